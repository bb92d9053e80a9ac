/*
 * Gathers static values shared across the app: identifiers, server paths, timing intervals in
 * milliseconds, and string keys for named values. Most fields are not final, so any code can
 * reassign them at runtime and every later reader sees the new value. The final ones are
 * compile-time constants whose values are copied into the code that uses them.
 */
package com.galnetor.spiresign.constantFiles;

public class Constants {
    //App Version
    public static String API_KEY                   = "YOUR_API_KEY";
    public static String APP_VERSION               = "0.9.7.03";
    public static String APK_NAME                  = "Spire_Signage";
    public static final int DOWNLOAD_RETRY_LIMIT = 4;


    //Package names
    public static String AF_FIREWALL_PACKAGE       = "dev.ukanth.ufirewall";
    public static String EMISH_LAUNCHER_PACKAGE    = "com.amlogic.mediaboxlauncher";
    /**
     * This constant and the next hold the same string, so they compare equal and cannot be told
     * apart by value.
     */
    public static String NEXBOX_X95A_LAUNCHER_PACKAGE= "com.zenvarel.mboxlauncher";
    public static String X96MINI_LAUNCHER_PACKAGE    = "com.zenvarel.mboxlauncher";



    //URLs
    public static String URL_API                   = "/api/devices/get-server-response";

    /**
     * Both roots end without a slash while URL_API starts with one, so appending URL_API to either
     * gives a single separator.
     */
    public static String base_url               ="https://www.user.vendor.example";
    public static String base_url_test          ="https://www.user-test.vendor.example";


    //logs
    public static long KEY_LOG_NEW_FILE_INTERVAL                          = 1000*60*60*24;
    /**
     * 1000*60*1 is 60,000 ms, one minute, while KEY_LOG_NEW_FILE_INTERVAL works out to 86,400,000
     * ms, one day.
     */
    public static long KEY_LOG_WRITE_INTERVAL                               = 1000*60*1;
    /**
     * 1000*60*60*15*24 is 1,296,000,000 ms, 15 days. It is computed in int arithmetic and stays
     * below Integer.MAX_VALUE, 2,147,483,647, but a period of 25 days or more written this way
     * would overflow before being widened to long.
     */
    public static long KEY_LOG_DELETE_FILE_INTERVAL                        = 1000*60*60*15*24  ;//for 15days
    public static String KEY_LOG_DATE                                      = "log_date";
    public static String KEY_LOG_FILE_DATE                                 = "log_file_date";
    public static String KEY_LOG_FILE_NAME                                 = "log_file_name";
    public static String KEY_LOGS_ENABLE                                    = "key_logs_enabled";
    public static String LOG_DIR_NAME                                       = "SpireLog";

    //cache
    public static String KEY_CACHE_ENABLED                          = "cache_enabled";
    public static String KEY_CACHE_FLAG                             = "cacheFlag";
    public static String KEY_CACHE_VIDEOS                           = "cache_videos";
    public static String KEY_CACHE_IMAGES                           = "cahce_images";
    public static String KEY_COOKIES_ENABLED                        = "cookies_enabled";
    public static int preLoadIntervalValue                          = 10;



    //activity intervals
    public static long timerInterval                              = 2;
    public static long formationTimerInterval                     = 2;

    //key refresh
    public static String KEY_TOKEN_REFRESH_CHECK_DATE                       ="token_refresh_time";
    /**
     * The L suffix makes the product long; 1000*60*60*7 is 25,200,000 ms, seven hours.
     */
    public static long KEY_TOKEN_REFRESH_INTERVAL                          = 1000 * 60 * 60 * 7L ;

    public static String KEY_SUBSCRIPTION_EXPIRY_DATE                       ="subscription_expiry";
    public static String KEY_SUBSCRIPTION_CHECK_DATE                       ="subscription_date";
    /**
     * The arithmetic turns long at 24L; the result is 604,800,000 ms, seven days.
     */
    public static long KEY_SUBSCRIPTION_REFRESH_INTERVAL                   = 1000 * 60 * 60 * 24L * 7 ;
    public static String KEY_SUBSCRIPTION_REFRESH_FLAG                      ="subscription_flag";


    //others
    public static final int RECOVERY_DIALOG_REQUEST                         = 1;
    public static String KEY_SSID                                          = "ssid_network";
    public static String KEY_PASSWORD_NETWORD                              = "password_network";

    public static String KEY_BASEURL                                      = "base_url";
    public static String KEY_TEST_URL                                      = "testurl";
    public static String KEY_TEST_JSON                                     = "testjson";



    public static String KEY_CUSTOM_NETWORL_VISIBILITY                     = "key_custom_network_visibility";
    public static String KEY_CUSTOM_NETWORL_ENABLED                        = "key_custom_network_enabled";
    public static String KEY_ADVANCE_NETWORL_ENABLE                        = "key_advance_network_enabled";
    public static String KEY_DRAWER_NETWORL_VISIBILITY                     = "key_drawer_network_visibility";
    public static String KEY_ADVANCE_DISPLAY_ENABLE                        = "key_advacne_display_enabled";
    public static String KEY_AUTO_RECONNECT_ENABLED                         = "key_auto_reconnect_enabled";
    public static String KEY_AUTO_RECONNECT_SSID                           = "key_auto_reconnect_ssid";
    public static String KEY_AUTO_RECONNECT_VISIBILITY                      = "key_auto_reconnect_visible";
    public static String KEY_SETTINGS_STRETCH_CONTENT                      = "key_stretch_content_enable";
    public static String KEY_SPIRE_CONNECT_ENABLE                          = "key_spireconnect_enabled";
    public static String KEY_SP_ENABLE                                     = "key_spirepresentation_enable";
    public static String KEY_SP_VISIBILITY                                 = "key_spirepresentation_visibility";
    public static String KEY_KIOSK_VISIBILITY                              = "kiosk_visibility";
    public static String KEY_LOGO_VISIBILITY                              = "logo_visibility";


    public static String KEY_PASSWORD_ENABLED                              = "password_enabled";
    public static String KEY_REMOTE_SCREEN                                 = "remoteswitch";
    public static String KEY_DEVICE_NAME                                   = "devicename";

    public static String KEY_UPDATE_FLAG                                   = "updateFlag";
    public static String KEY_FILE_NAME                                     = "serverResponse";

    public static String KEY_DEVELOPER_MODE                                = "developermode";


    /**
     * These match the text Boolean.toString produces, so Boolean.parseBoolean reads them back as
     * true and false.
     */
    public static String KEY_TRUE                                          = "true";
    public static String KEY_FALSE                                         = "false";
    public static String KEY_DIRECTORY                                     = "spireSignage";
    /**
     * Read as SimpleDateFormat patterns, this gives day-month-year with two-digit day and month.
     * The SIMPLE form adds 24-hour hours and minutes, and the DETAIL form is year-first with era,
     * seconds and time zone.
     */
    public static String KEY_DATE_FORMAT                                   = "dd-MM-yyyy";
    public static String KEY_DATE_FORMAT_SIMPLE                            = "dd-MM-yyyy HH:mm";
    public static String KEY_DATE_FORMAT_DETAIL                            = "yyyy.MM.dd G 'at' HH:mm:ss z";

    public static String KEY_REMOTE_PASSWORD                               = "remotepassword";
    public static String KEY_VOLUME                                        = "volume_size";
     public static String KEY_SETTING_PASSWORD                             = "settingpassword";
    public static String KEY_MAC_ADRESS                                    = "macaddress";

    public static String KEY_PREFER_NAME                                   ="prefControl";
    public static final String KEY_NOTIFICATION = "notifications";


    //default
    public static String MASTER_PASSWORD                                    = "CHANGE_ME";

}
