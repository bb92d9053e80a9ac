/*
 * Holds shared string keys for settings and control flags, the kiosk's network endpoints, and
 * prefixes for social links. MainKiosActvity uses KEY_DEFAULT_TIMER to look up the idle timeout
 * through UtilityManager.
 */
package com.galnetor.spiresign.kiosk.constants;

public class KSConstants {




    /**
     * The key string differs from the constant's name. Stored settings depend on the string
     * itself.
     */
    public static String KEY_SAPERATION = "cellspace";
    public static String KEY_IMAGE_SIZE = "imagesize";
    public static String KEY_TEXTSIZE = "textsize";
    public static String KEY_TITLE_TEXTSIZE = "titletextsize";
    public static String KEY_TITLE_VALUE = "titlevalue";
    public static String MASTER_PASSWORD = "YOUR_MASTER_PASSWORD";


    /**
     * The flag's value must be an integer string. MainKiosActvity parses it and uses 30 when it is
     * missing.
     */
    public static String KEY_DEFAULT_TIMER = "default_timer";

    public static String KEY_FILE_NAME = "ksserverResponse";
    public static String KEY_CUSTOM_KIOSK_URL = "kiosk_url";
    public static String KEY_CUSTOM_KIOSK_DATA_URL = "kiosk_data_url";

    /**
     * Several settings come in pairs of a file-name key and a matching URL key.
     */
    public static String KEY_KIOSK_MAPPOINTER_ICON = "key_kiosk_mappointer_icon";
    public static String KEY_KIOSK_MAPPOINTER_ICON_URL = "key_kiosk_mappointer_icon_url";
    public static String KEY_KIOSK_MAPENTRANCE_POINTER_ICON = "key_kiosk_mapentrance_pointer_icon";
    public static String KEY_KIOSK_MAPENTRANCE_POINTER_ICON_URL = "key_kiosk_mapentrance_pointer_icon_url"; // entrance icon url
    /**
     * The entrance X and Y keys are meant to be read together.
     */
    public static String KEY_KIOSK_MAPENTRANCE_X = "key_kiosk_mapentrance_x"; // entrance X position
    public static String KEY_KIOSK_MAPENTRANCE_Y = "key_kiosk_mapentrance_y"; // entrance Y position

    public static String KEY_ORGANIZATION_LOGO_FILE = "key_organization_logo_filename";
    public static String KEY_ORGANIZATION_LOGO_URL = "key_organization_logo_url";

    /**
     * The stored key strings here spell "gellery". Correcting the spelling would stop previously
     * saved values from being found.
     */
    public static String KEY_KIOSK_SELECTION_DIALOG_GALLERY_ICON = "key_kiosk_selection_dialog_gellery_icon"; // gallery selection icon file name
    public static String KEY_KIOSK_SELECTION_DIALOG_GALLERY_ICON_URL = "key_kiosk_selection_dialog_gellery_icon_url"; // gallery selection icon file url
    public static String KEY_KIOSK_SELECTION_DIALOG_MAP_ICON = "key_kiosk_selection_dialog_map_icon"; // map selection icon file name
    public static String KEY_KIOSK_SELECTION_DIALOG_MAP_ICON_URL = "key_kiosk_selection_dialog_map_icon_url"; // map selection icon file url



    /**
     * These are fixed endpoints, whereas the KEY_CUSTOM_KIOSK keys above name settings.
     */
    public static final String URL = "https://catalog.example/categories";
    public static final String URL_DATA_UPLOAD = "https://kiosk-backend.example/api/index.php?f=saveCoordinates&ApiKey=YOUR_API_KEY";
    /**
     * This field is a mutable static with no initializer, so it starts at 0.
     */
    public static int timeInverval;

    /**
     * These are prefixes that a handle or user name is appended to.
     */
    public static final String INSTAGRAM_URL = "http://instagram.com/";
    public static final String FACEBOOK_URL = "https://www.facebook.com/";
    public static final String TWITTER_URL_DIRECT = "https://twitter.com/#!/";
    public static final String TWITTER_URL = "twitter://user?screen_name=";
    public static final String APP_URL = "https://play.google.com/store/apps/details?id=com.galnetor.connect";

}
