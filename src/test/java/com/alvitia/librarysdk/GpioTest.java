/*
 * Tests GpioController and the "zysj" service binding it goes through. ZysjService implements the
 * AIDL stub, keeping pin values in a map and logging every call. Passed directly, the stub serves
 * calls in-process. With remote set, asInterface wraps it in the generated Proxy, so each call is
 * marshalled through Binder. The tests cover switching a pin, the proxy's round trip, and
 * ZysjSystemService turning a RemoteException into -1.
 */
package com.alvitia.librarysdk;

import static com.alvitia.librarysdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.ZysjSystemService;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.IBinder;
import android.os.IInterface;
import android.os.IZysjSystemService;
import android.os.RemoteException;

import com.alvitia.librarysdk.core.GpioController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class GpioTest {
    /**
     * The board's "zysj" service: keeps values and the calls it got. Remote, it is reached through the Proxy.
     */
    static class ZysjService extends IZysjSystemService.Stub {
        final Map<Integer, Integer> values = new ConcurrentHashMap<>();
        final List<String> calls = new CopyOnWriteArrayList<>();
        /**
         * When true, queryLocalInterface returns null, which makes Stub.asInterface build a Proxy
         * instead of returning the stub itself.
         */
        boolean remote;

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return remote ? null : super.queryLocalInterface(descriptor);
        }

        @Override
        public int getValue(int key) throws RemoteException {
            calls.add("get " + key);
            // An unset pin reads as 0.
            return values.getOrDefault(key, 0);
        }

        @Override
        public int setValue(int key, int value) throws RemoteException {
            calls.add("set " + key + " " + value);
            values.put(key, value);
            return 0;
        }

        @Override
        public int setTimeToRtc(int hctosys, String date, String time) throws RemoteException {
            calls.add("rtc " + hctosys + " " + date + " " + time);
            // Returns 7 so the proxy test can see a return value cross the Binder transaction.
            return 7;
        }
    }

    @Test
    public void anMStarBoardSwitchesPinOneThroughTheZysjService() throws Exception {
        // The model string selects the board path whose GpioController goes through the "zysj"
        // service.
        ShadowBuild.setModel("MStar Android TV");
        ZysjService service = new ZysjService();
        Context board = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Object getSystemService(String name) {
                // Only the "zysj" lookup is replaced, and everything else falls through to the
                // real application context.
                return name.equals("zysj") ? new ZysjSystemService(service) : super.getSystemService(name);
            }
        };
        GpioController relay = new GpioController(board);
        relay.setValue(1);
        // Polled rather than checked at once, since the pin may be set asynchronously.
        await("pin 1 high", () -> relay.getValue() == 1);
        relay.setValue(0);
        await("pin 1 low", () -> relay.getValue() == 0);
        assertEquals(0, (int) service.values.get(1));
        // Only set calls are compared, because the polling adds an unknown number of get calls.
        assertEquals("[set 1 1, set 1 0]", service.calls.stream().filter(c -> c.startsWith("set")).toList().toString());
    }

    @Test
    public void theProxyCarriesEachCallToTheService() throws Exception {
        ZysjService service = new ZysjService();
        service.remote = true;
        IZysjSystemService proxy = IZysjSystemService.Stub.asInterface(service);
        // Each call below is marshalled by the Proxy into a transaction and unpacked by the stub's
        // onTransact, so the logged calls show the arguments arrived intact.
        assertEquals(0, proxy.setValue(3, 9));
        assertEquals(9, proxy.getValue(3));
        assertEquals(7, proxy.setTimeToRtc(1, "2026-12-15", "10:20:30"));
        assertEquals("[set 3 9, get 3, rtc 1 2026-12-15 10:20:30]", service.calls.toString());
        // Shows asInterface returned a Proxy and not the stub itself.
        assertNotSame(service, proxy);
    }

    @Test
    public void aRemoteExceptionReadsAsMinusOne() {
        // Every method throws, to check that each wrapper method turns the failure into -1.
        ZysjSystemService failing = new ZysjSystemService(new ZysjService() {
            @Override
            public int getValue(int key) throws RemoteException {
                throw new RemoteException("gone");
            }

            @Override
            public int setValue(int key, int value) throws RemoteException {
                throw new RemoteException("gone");
            }

            @Override
            public int setTimeToRtc(int hctosys, String date, String time) throws RemoteException {
                throw new RemoteException("gone");
            }
        });
        assertEquals(-1, failing.getValue(1));
        assertEquals(-1, failing.setValue(1, 1));
        assertEquals(-1, failing.setTimeToRtc(1, "2026-12-15", "10:20:30"));
    }
}
