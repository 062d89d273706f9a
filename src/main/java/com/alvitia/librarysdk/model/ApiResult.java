/*
 * Carries the fields of a server reply: payload, numeric code, success flag, total count and
 * message. Setters fill it and getters hand back the values unchanged.
 */
package com.alvitia.librarysdk.model;

public class ApiResult {
    /**
     * Typed as Object, so readers must cast the payload to the type they expect.
     */
    private Object data;
    private int code;
    /**
     * Boxed Boolean stays null until set, and unboxing a null into boolean throws
     * NullPointerException.
     */
    private Boolean success;
    private int count;//总数量
    private String message;

    public void setData(Object data) {
        this.data = data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public Boolean getSuccess() {
        return success;
    }

    public int getCount(){return  count;}
}
