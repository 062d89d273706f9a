/*
 * Shared constants: a log tag and prefix, a 2500 ms timeout, and the SharedPreferences file name
 * with the keys read and written in it. Server, MQ and reader addresses each get four numbered
 * keys plus one address key, and readers also get four numbered power keys. A broadcast action and
 * an extra name close the set. Every member is a static final String or long, so any caller can
 * use them without an instance.
 */
package com.alvitia.librarysdk.constants;

/**
 * 应用常量类。
 */
public final class AppConstants {

    public static final String LOG_TAG = "czx";
    public static final String LOG_PREFIX = "===>";

    /**
     * 2500L milliseconds is 2.5 seconds; the long suffix keeps the value a long literal.
     */
    public static final long TIMEOUT_MILLIS = 2500L;

    // ===== SharedPreferences 文件名 =====
    public static final String PREFS_NAME = "SP_SETTING";

    // ===== 测试状态 =====
    public static final String KEY_TEST_COMPLETE = "IsTestComplete";
    /**
     * Keys for flags that record whether the door and reader tests have run, next to the overall
     * completion key above.
     */
    public static final String KEY_TEST_DOOR = "IsTestDoor";
    public static final String KEY_TEST_READER = "IsTestReader";

    // ===== 注册相关 =====
    public static final String KEY_REGISTERED = "isRegister";

    // ===== 服务器地址 =====
    public static final String KEY_IP_01 = "IP_01";
    /**
     * Numbered keys 01 to 04 are separate entries, one per IP part. They sit beside PORT and the
     * single ServerAddress key.
     */
    public static final String KEY_IP_02 = "IP_02";
    public static final String KEY_IP_03 = "IP_03";
    public static final String KEY_IP_04 = "IP_04";
    public static final String KEY_PORT = "PORT";
    public static final String KEY_SERVER_ADDRESS = "ServerAddress";
    public static final String KEY_OSS_AUTH_URL = "OssAuthUrl";

    // ===== MQ 地址 =====
    public static final String KEY_MQ_IP_01 = "MQ_IP_01";
    /**
     * The MQ group repeats the same four-part-plus-port-plus-address key pattern under MQ-prefixed
     * names, so it never collides with the server keys.
     */
    public static final String KEY_MQ_IP_02 = "MQ_IP_02";
    public static final String KEY_MQ_IP_03 = "MQ_IP_03";
    public static final String KEY_MQ_IP_04 = "MQ_IP_04";
    public static final String KEY_MQ_PORT = "MQ_PORT";
    public static final String KEY_MQ_SERVER_ADDRESS = "MQServerAddress";

    // ===== 读卡器地址 =====
    public static final String KEY_READER_IP_01 = "READER_IP_01";
    /**
     * The reader group has four numbered IP keys and one address key but no port key.
     */
    public static final String KEY_READER_IP_02 = "READER_IP_02";
    public static final String KEY_READER_IP_03 = "READER_IP_03";
    public static final String KEY_READER_IP_04 = "READER_IP_04";
    public static final String KEY_READER_IP_ADDRESS = "ReaderIpAddress";

    // ===== 读卡器功率 =====
    public static final String KEY_READER_POWER_01 = "READER_POWER_01";
    /**
     * The power keys use the same 01 to 04 numbering as the reader IP keys.
     */
    public static final String KEY_READER_POWER_02 = "READER_POWER_02";
    public static final String KEY_READER_POWER_03 = "READER_POWER_03";
    public static final String KEY_READER_POWER_04 = "READER_POWER_04";

    // ===== 设备基础配置 =====
    public static final String KEY_IS_FIRST_RUN = "isFirstRun";
    public static final String KEY_DEVICE_ID = "DeviceId";
    public static final String KEY_APP_KEY = "AppKey";
    /**
     * This is only the preference key name; the stored value lives in the preferences file.
     */
    public static final String KEY_APP_SECRET = "AppSecret";
    public static final String KEY_RESC_SER = "RescSer";
    public static final String KEY_BUCKET = "Bucket";
    public static final String KEY_GROUP_NAME = "GroupName";
    /**
     * Same string as the default device type in TabletSettings; change both together.
     */
    public static final String KEY_TABLET_NAME = "settlement_tablet";
    public static final String KEY_DEVICE_REGISTER_TIME = "DeviceRegisterTime";

    // ===== 广播动作 =====
    public static final String ACTION_UPDATE_COMMODITY = "android.intent.action.ACTION_UPDATE_COMMODITY";
    public static final String RESULT_SUBMIT_ORDER_ENTITY = "ResultSubmitOrderEntity";
}
