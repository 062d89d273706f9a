// Stand-in for the board's GPIO: a Robolectric shadow of android.os.Power's gpio natives that keeps
// each pin's level (all low at the start of a test).
package com.alvitia.librarysdk.stubs;

import android.os.Power;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(Power.class)
public class ShadowPower {
    private static final Map<Integer, Integer> pins = new ConcurrentHashMap<>();

    @Implementation
    public static int set_zysj_gpio_value(int gpio, int state) {
        pins.put(gpio, state);
        return 0;
    }

    @Implementation
    public static int get_zysj_gpio_value(int gpio) {
        return pins.getOrDefault(gpio, 0);
    }

    @Resetter
    public static void reset() {
        pins.clear();
    }
}
