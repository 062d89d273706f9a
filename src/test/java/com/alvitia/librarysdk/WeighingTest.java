package com.alvitia.librarysdk;

import static com.alvitia.librarysdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Power;

import com.alvitia.librarysdk.Basic.Vanz;
import com.alvitia.librarysdk.Modules.SerialWeightReader;
import com.alvitia.librarysdk.stubs.PlatformServer;
import com.alvitia.librarysdk.stubs.ScaleDevice;
import com.alvitia.librarysdk.stubs.ShadowPower;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ShadowPower stands in for android.os.Power, so these tests can poll the relay's GPIO value.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPower.class)
public class WeighingTest {
    private final SdkTestSupport.Events events = new SdkTestSupport.Events();
    private Application app;
    private PlatformServer server;
    private ScaleDevice scale;

    @Before
    public void setUp() throws Exception {
        // freshSdk runs before start calls Vanz.getInstance; its folder goes to ScaleDevice, so
        // the SDK finds the scale's port there.
        scale = new ScaleDevice(SdkTestSupport.freshSdk());
        app = RuntimeEnvironment.getApplication();
        server = new PlatformServer();
        SdkTestSupport.pointAt(app, server);
        SdkTestSupport.setMac(app, SdkTestSupport.MAC);
    }

    @After
    public void tearDown() throws Exception {
        scale.close();
        server.close();
    }

    private Vanz start() throws Exception {
        Vanz vanz = Vanz.getInstance();
        vanz.setOnVanzListener(events);
        vanz.init(app);
        // Every test built on start begins only after the Initialize callback; a scale that never
        // answers makes the test fail here after 20 s.
        await("the scale's first data", () -> events.list.contains("initialize"));
        return vanz;
    }

    @Test
    public void aLoadIsWeighedAndSwitchesTheRelay() throws Exception {
        start();
        scale.put(500);
        await("the load", () -> events.list.contains("weighing 500"));
        assertTrue(events.list.contains("wight 500"));
        // The hex callback must carry this exact frame text, matched anywhere in the event.
        assertTrue(events.list.stream().anyMatch(e -> e.startsWith("hex") && e.contains("024144343F313030414B0D")));
        assertEquals(500, SerialWeightReader.getCurrentWeight());
        await("the relay on", () -> Power.get_zysj_gpio_value(1) == 1);

        scale.put(0);
        // Comparing with indexOf demands a weighing 0 after the load: a weighing 0 from before the
        // load, at index 0 say, would leave lastIndexOf below the load's index.
        await("the empty pan", () -> events.list.lastIndexOf("weighing 0") > events.list.indexOf("weighing 500"));
        await("the relay off", () -> Power.get_zysj_gpio_value(1) == 0);
        assertEquals(0, SerialWeightReader.getCurrentWeight());
    }

    @Test
    public void scaleCommandsReachTheScale() throws Exception {
        Vanz vanz = start();
        vanz.setZero();
        vanz.setBoot();
        vanz.setFac();
        vanz.setFull(3000);
        // weightReader is private in Vanz, so the field name here must match it.
        SerialWeightReader reader = ReflectionHelpers.getField(vanz, "weightReader");
        reader.setDisplayType();
        // This is the hex text of what the five calls above must have written; containsAll ignores
        // order and any other writes sent meanwhile.
        List<String> commands = Arrays.asList("02302F3341530D", "025A503C41270D", "02525354413A0D",
                "024143383B3B3030120D", "02445433410C0D");
        await("the commands", () -> scale.received.containsAll(commands));

        reader.setEnabled(false);
        // The 300 ms lets a write already under way arrive; after that, nothing at all may reach
        // the scale for 500 ms while the reader is disabled.
        SdkTestSupport.idle(300);
        int heartbeats = scale.received.size();
        SdkTestSupport.idle(500);
        assertEquals(heartbeats, scale.received.size());
        reader.setEnabled(true);
        await("the heartbeat again", () -> scale.received.size() > heartbeats);
    }

    @Test
    public void frameRules() throws Exception {
        SerialWeightReader reader = new SerialWeightReader(app);
        List<String> seen = new CopyOnWriteArrayList<>();
        reader.setListener(new SerialWeightReader.WeightListener() {
            @Override
            public void getWeightData(int weight, int flag) {
                seen.add(weight + "/" + flag);
            }

            @Override
            public void getRealData(int weight) {
                seen.add("raw " + weight);
            }

            @Override
            public void getWeightHex(String hexValue) {
            }

            @Override
            public void connected() {
            }
        });
        // three frames in reads of five bytes: the first whole frame is parsed once the buffer holds 26 bytes
        byte[] three = new byte[33];
        for (int i = 0; i < 3; i++) {
            // Frames are 11 bytes long, so the copies sit at offsets 0, 11 and 22.
            System.arraycopy(ScaleDevice.frame(500), 0, three, 11 * i, 11);
        }
        // Slices start at 0, 5, and so on up to 30; the last holds only bytes 30 to 32, as a
        // serial read may end anywhere.
        for (int i = 0; i < three.length; i += 5) {
            byte[] part = Arrays.copyOfRange(three, i, Math.min(i + 5, three.length));
            reader.onDataReceived(part, part.length);
        }
        assertEquals("[raw 500]", seen.toString());

        // a frame whose end byte is not at its place is dropped
        byte[] bad = Arrays.copyOf(three, 33);
        // Byte 10 ends the first frame; with it changed, this 33-byte read must add no report at
        // all.
        bad[10] = 0x41;
        reader.onDataReceived(bad, bad.length);
        assertEquals(1, seen.size());

        // the same weight again is stable; a change within the threshold is not reported
        reader.onDataReceived(three, three.length);
        byte[] near = new byte[33];
        for (int i = 0; i < 3; i++) {
            System.arraycopy(ScaleDevice.frame(508), 0, near, 11 * i, 11);
        }
        reader.onDataReceived(near, near.length);
        // Repeating 500 gives raw 500 and then 500/1, the stable report; 508 gives only its raw
        // report, because its change from 500 is within the threshold.
        assertEquals("[raw 500, raw 500, 500/1, raw 508]", seen.toString());
    }
}
