/*
 * Reads the stored app key and builds request signatures from the AppSecret kept in preferences,
 * which registration fills in.
 */
package com.alvitia.librarysdk.util;

import android.content.Context;

import com.alvitia.librarysdk.constants.AppConstants;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignUtils {
    public static String getAppKey(Context context) {
        return PrefsStore.getInstance(context).get(AppConstants.KEY_APP_KEY);
    }

    /**
     * Lower-case hex HMAC-SHA256 of content + createTime, keyed with the stored AppSecret.
     */
    public static String buildSign(String content, String createTime, Context context) {
        // The secret is read on every call, so a newly stored secret takes effect on the next
        // signature.
        String secret = PrefsStore.getInstance(context).get(AppConstants.KEY_APP_SECRET);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] sign = mac.doFinal((content + createTime).getBytes(StandardCharsets.UTF_8));
            // The 32 MAC bytes become 64 lower-case hex digits.
            return CodecUtils.bytesToHex(sign).toLowerCase(Locale.US);
        } catch (GeneralSecurityException e) {
            // Rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
