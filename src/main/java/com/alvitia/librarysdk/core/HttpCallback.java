/*
 * Receives a request's outcome: parsed data, the server's rejection message, or the transport
 * exception.
 */
package com.alvitia.librarysdk.core;

public interface HttpCallback {
    void onSuccess(Object obj);
    void onReadFaile(String str);
    void onFailed(Exception e);
}
