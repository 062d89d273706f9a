/*
 * Checks the hex helpers and the request signature. The check byte must reproduce the fixed scale
 * commands, hex must convert both ways, and a signature must change with its content, its time and
 * the stored secret.
 */
package com.alvitia.librarysdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alvitia.librarysdk.constants.AppConstants;
import com.alvitia.librarysdk.util.CodecUtils;
import com.alvitia.librarysdk.util.PrefsStore;
import com.alvitia.librarysdk.util.SignUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CodecAndSignTest {
    @Test
    public void checksumReproducesTheFixedCommands() {
        // heartbeat, zero, boot, display type, reset: the byte before 0D checks the four before it
        for (String command : new String[]{"02524453412A0D", "02302F3341530D", "025A503C41270D", "02445433410C0D", "02525354413A0D"}) {
            // Each command is seven bytes. Digits 2 to 10 are the four checked bytes, and digits
            // 10 to 12 are the check byte itself.
            assertEquals(command, command.substring(10, 12), CodecUtils.computeChecksum(command.substring(2, 10)));
        }
    }

    @Test
    public void hexRoundTripsInEitherCase() {
        // Includes 0xAB and 0x80, which are negative as Java bytes, to exercise the 0xFF mask.
        byte[] bytes = {0x02, (byte) 0xAB, 0x7F, (byte) 0x80, 0x0D};
        assertEquals("02AB7F800D", CodecUtils.bytesToHex(bytes));
        // Input in mixed case must read the same as upper case.
        assertArrayEquals(bytes, CodecUtils.hexStringToBytes("02ab7F800d"));
    }

    @Test
    public void signatureDependsOnContentTimeAndSecret() {
        Application app = RuntimeEnvironment.getApplication();
        PrefsStore.getInstance(app).put(AppConstants.KEY_APP_SECRET, "secret-1");
        String sign = SignUtils.buildSign("a=1", "2026-12-15 10:00:00", app);
        // 64 digits, being 32 bytes of HMAC-SHA256 in lower-case hex.
        assertTrue(sign, sign.matches("[0-9a-f]{64}"));
        // The same inputs give the same signature, and changing either string or the stored secret
        // changes it.
        assertEquals(sign, SignUtils.buildSign("a=1", "2026-12-15 10:00:00", app));
        assertNotEquals(sign, SignUtils.buildSign("a=2", "2026-12-15 10:00:00", app));
        assertNotEquals(sign, SignUtils.buildSign("a=1", "2026-12-15 10:00:01", app));
        PrefsStore.getInstance(app).put(AppConstants.KEY_APP_SECRET, "secret-2");
        assertNotEquals(sign, SignUtils.buildSign("a=1", "2026-12-15 10:00:00", app));
    }
}
