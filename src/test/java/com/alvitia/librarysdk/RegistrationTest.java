/*
 * Tests device registration and the group and resource-server choices against the platform server.
 * setUp gives each test a fresh SDK, a new server the app points at, and a listener recording
 * events such as "registered" or "err 1001". register supplies the MAC and waits for the first
 * event. The tests that follow rely on the keys stored by registration and on the JSON entries the
 * SDK keeps in preferences for the selected group and server.
 */
package com.alvitia.librarysdk;

import static com.alvitia.librarysdk.SdkTestSupport.MAC;
import static com.alvitia.librarysdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.alvitia.librarysdk.Basic.Vanz;
import com.alvitia.librarysdk.constants.AppConstants;
import com.alvitia.librarysdk.stubs.PlatformServer;
import com.alvitia.librarysdk.util.PrefsStore;

import com.alibaba.fastjson.JSON;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    /**
     * Records each listener callback as text such as "registered" or "err 2000".
     */
    private final SdkTestSupport.Events events = new SdkTestSupport.Events();
    private Application app;
    private PlatformServer server;
    private PrefsStore prefs;
    private Vanz vanz;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshSdk();
        app = RuntimeEnvironment.getApplication();
        prefs = PrefsStore.getInstance(app);
        server = new PlatformServer();
        SdkTestSupport.pointAt(app, server);
        vanz = Vanz.getInstance();
        vanz.setOnVanzListener(events);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Waits for any event, not only success, so each test's assertions show which event came.
     */
    private void register() throws Exception {
        SdkTestSupport.setMac(app, MAC);
        vanz.init(app);
        await("registration", () -> !events.list.isEmpty());
    }

    @Test
    public void registersTheDeviceAndKeepsItsKeys() throws Exception {
        register();
        assertEquals("[registered]", events.list.toString());
        // The device is stored under its MAC.
        assertEquals(MAC, prefs.get(AppConstants.KEY_DEVICE_ID));
        assertTrue(prefs.get(AppConstants.KEY_APP_KEY).startsWith("ak"));
        assertFalse(prefs.get(AppConstants.KEY_APP_SECRET).isEmpty());
    }

    @Test
    public void registrationErrors() throws Exception {
        // The assertion comes without an await, which shows init reports this error before it
        // returns.
        vanz.init(app); // Robolectric's Wi-Fi hides the MAC
        assertEquals("[err 1000]", events.list.toString());

        // a server that answers success:false
        prefs.put(AppConstants.KEY_SERVER_ADDRESS, server.url() + "/tjpsc/refused");
        SdkTestSupport.setMac(app, MAC);
        vanz.init(app);
        await("the refusal", () -> events.list.size() == 2);
        assertEquals("[err 1000, err 1001]", events.list.toString());

        // an empty answer
        prefs.put(AppConstants.KEY_SERVER_ADDRESS, server.url() + "/empty");
        vanz.init(app);
        await("the empty answer", () -> events.list.size() == 3);
        assertEquals("err 2000", events.list.get(2));

        server.close();
        SdkTestSupport.freshSdk();
        vanz = Vanz.getInstance();
        // The SDK reached after freshSdk needs its listener set again before init.
        vanz.setOnVanzListener(events);
        vanz.init(app);
        await("the unreachable server", () -> events.list.size() == 4);
        // An unreachable server also reports 2000, the same as an empty reply.
        assertEquals("err 2000", events.list.get(3));
    }

    @Test
    public void labelGroupsSelectTheStoredGroup() throws Exception {
        register();
        // The stored group is a JSON entry with a name and a UUID, and only the name is matched.
        // "Bakery" is second in the server's list, so its index is 1.
        prefs.put(AppConstants.KEY_GROUP_NAME, "{\"groupName\":\"Bakery\",\"groupUuid\":\"group-bakery\"}");
        List<String> names = new ArrayList<>();
        int[] index = {-1};
        boolean[] onMainThread = {false};
        vanz.getGruopData((name, selectIndex) -> {
            names.addAll(name);
            index[0] = selectIndex;
            // Records the thread so the test can check that the answer is posted to the main
            // looper.
            onMainThread[0] = Looper.myLooper() == Looper.getMainLooper();
        });
        await("the groups", () -> index[0] >= 0);
        assertTrue("the answer comes on the main thread", onMainThread[0]);
        assertEquals("[Fruit, Bakery]", names.toString());
        assertEquals(1, index[0]);

        // Choosing a group by name stores its full entry, including the UUID the server gave.
        vanz.setGroupData("Fruit");
        assertEquals("group-fruit", JSON.parseObject(prefs.get(AppConstants.KEY_GROUP_NAME)).getString("groupUuid"));
    }

    @Test
    public void resourceServersSelectTheStoredServer() throws Exception {
        register();
        // Only the name is stored here. Once loading matches "Backup OSS", the SDK rewrites the
        // entry with that server's content, "backup".
        prefs.put(AppConstants.KEY_RESC_SER, "{\"name\":\"Backup OSS\"}");
        List<String> names = new ArrayList<>();
        int[] index = {-1};
        vanz.getRescSerData((name, selectIndex) -> {
            names.addAll(name);
            index[0] = selectIndex;
        });
        await("the servers", () -> index[0] >= 0);
        assertEquals("[Local OSS, Backup OSS]", names.toString());
        assertEquals(1, index[0]);
        assertEquals("backup", JSON.parseObject(prefs.get(AppConstants.KEY_RESC_SER)).getString("content"));

        // Choosing by name stores the server's content, "trays", and builds the xyOss object the
        // uploads go through.
        vanz.setRescSer("Local OSS");
        assertEquals("trays", JSON.parseObject(prefs.get(AppConstants.KEY_RESC_SER)).getString("content"));
        assertNotNull(ReflectionHelpers.getField(vanz, "xyOss"));
    }

    @Test
    public void aWrongSignatureIsRefused() throws Exception {
        register();
        // Requests are now signed with the wrong secret, so the server refuses them and the
        // callback never runs.
        prefs.put(AppConstants.KEY_APP_SECRET, "not-the-secret");
        boolean[] called = {false};
        vanz.getGruopData((name, selectIndex) -> called[0] = true);
        // Waits a fixed time, because a call that never happens cannot be awaited.
        SdkTestSupport.idle(1000);
        assertFalse(called[0]);
    }
}
