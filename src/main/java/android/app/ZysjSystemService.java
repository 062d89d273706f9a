/*
 * Wraps an IZysjSystemService binder so that callers get plain int results. Each of the three
 * methods forwards its arguments to the wrapped service. If the call throws RemoteException, the
 * method logs the message and returns -1 instead of propagating the exception.
 */
package android.app;

import android.os.IZysjSystemService;
import android.os.RemoteException;
import android.util.Log;

public class ZysjSystemService {
    /**
     * This is supplied by the constructor and used directly by every method, so it must be
     * non-null before any call.
     */
    IZysjSystemService service;

    public ZysjSystemService(IZysjSystemService mService) {
        service = mService;
    }

    public int getValue(int cmd) {
        try {
            return service.getValue(cmd);
        } catch (RemoteException e) {
            Log.e("ZysjSystemService", "get RemoteException: " + e.getMessage());
            return -1;
        }
    }

    public int setValue(int cmd ,int value) {
        try {
            return service.setValue(cmd, value);
        } catch (RemoteException e) {
            Log.e("ZysjSystemService", "set RemoteException: " + e.getMessage());
            return -1;
        }
    }

    public int setTimeToRtc(int hctosys, String date, String time) {
        try {
            return service.setTimeToRtc(hctosys, date, time);
        } catch (RemoteException e) {
            Log.e("ZysjSystemService", "setTimeToRtc RemoteException: " + e.getMessage());
            return -1;
        }
    }
}
