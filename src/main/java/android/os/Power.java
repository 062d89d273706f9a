/*
 * Exposes static native calls that read and set numbered GPIO and user I/O lines, switch LVDS on
 * or off, and set the RTC, each returning an int from native code.
 */
package android.os;

public class Power {
    /**
     * The private constructor blocks instantiation, so all use goes through the static methods.
     */
    private Power() {
    }

    public static native int set_zysj_gpio_value(int gpio, int state);
    public static native int get_zysj_gpio_value(int gpio);

    //user
    public static native int setuserio01high();
    public static native int setuserio01low();
    public static native int setuserio02high();
    public static native int setuserio02low();
    public static native int setuserio03high();
    public static native int setuserio03low();
    public static native int setuserio04high();
    public static native int setuserio04low();
    public static native int getuserio01value();
    public static native int getuserio02value();
    public static native int getuserio03value();
    public static native int getuserio04value();
    public static native int setPowerToGpio(int gpio, int state);
    public static native int setlvdsoff();
    public static native int setlvdson();
    public static native int setTimeToRtc(int hctosys, int uctosys);
}
