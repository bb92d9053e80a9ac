/*
 * Builds the row lists shown by the settings screens. Each method turns string resources and enum
 * tags into model elements, and decides which optional rows appear by reading control flags
 * through UtilityManager, a few other managers and the saved server response. The class keeps no
 * settings of its own beyond the lazily created shared instance, so every list is built fresh from
 * the current flags on each call. getSettingsArrayList also writes flags as a side effect. The
 * stretch-content methods toggle one flag, and the other two methods report on that same flag.
 */
package com.galnetor.spiresign.manager;

import android.content.Context;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.constantFiles.CacheEnum;
import com.galnetor.spiresign.constantFiles.Constants;
import com.galnetor.spiresign.constantFiles.DisplayListEnum;
import com.galnetor.spiresign.constantFiles.InfoListEnum;
import com.galnetor.spiresign.constantFiles.NetworkListEnum;
import com.galnetor.spiresign.constantFiles.RemoteScreenEnum;
import com.galnetor.spiresign.constantFiles.RotationAnglesEnum;
import com.galnetor.spiresign.constantFiles.SettingsEnum;
import com.galnetor.spiresign.model.CacheElement;
import com.galnetor.spiresign.model.DisplayListElement;
import com.galnetor.spiresign.model.InfoListElement;
import com.galnetor.spiresign.model.NetworkListElement;
import com.galnetor.spiresign.model.RemoteScreenElement;
import com.galnetor.spiresign.model.RotateScreenElement;
import com.galnetor.spiresign.model.SettingElement;

import java.util.ArrayList;

public class SettingsMananger {

    private String DEBUG_TAG = "SeetingsManager";

    private static SettingsMananger sharedInstance = null;

    /**
     * Creates the instance on first request and returns that same object afterwards. Because no
     * field holds settings, an instance made through the public constructor gives the same
     * results.
     */
    public static SettingsMananger getSharedInstance() {

        if (sharedInstance == null) {
            sharedInstance = new SettingsMananger();
        }

        return sharedInstance;
    }
    public SettingsMananger() {


    }

    /**
     * Builds the top-level settings menu in display order. Wi-Fi, display and upgrade always come
     * first, the flag-gated rows follow, and cache, security, info, about us and miscellaneous
     * always close the list.
     */
    public ArrayList getSettingsArrayList(Context context_act) {

        ArrayList list_main = new ArrayList();

         list_main.add( new SettingElement(context_act.getResources().getString(R.string.setting_list_wifi),SettingsEnum.wiFi));

        list_main.add(new SettingElement(context_act.getResources().getString(R.string.setting_list_display), SettingsEnum.display));


        list_main.add( new SettingElement(context_act.getResources().getString(R.string.setting_list_upgrade),SettingsEnum.upgrade));


        // Screen sharing is listed only when the connect flag equals KEY_TRUE. Otherwise the
        // remote screen flag is written as false, so that feature is switched off while its menu
        // entry is hidden.
        if(UtilityManager.getSharedInstance().getControlFlag(context_act,Constants.KEY_SPIRE_CONNECT_ENABLE).equals(Constants.KEY_TRUE))
        list_main.add(new SettingElement(context_act.getResources().getString(R.string.setting_list_screenshare), SettingsEnum.screenshare));
        else
        {
            UtilityManager.getSharedInstance().setControlFlag(context_act, Constants.KEY_REMOTE_SCREEN,"" + false);
        }

        // When no developer mode flag is stored yet, it is written as KEY_FALSE and the developer
        // row is skipped on that call. Later calls show the row only if the flag has since been
        // set to KEY_TRUE.
        if(UtilityManager.getSharedInstance().getControlFlag(context_act,Constants.KEY_DEVELOPER_MODE)==null)
        {
            UtilityManager.getSharedInstance().setControlFlag(context_act,Constants.KEY_DEVELOPER_MODE,Constants.KEY_FALSE);
        }
        else
        {
            if(UtilityManager.getSharedInstance().getControlFlag(context_act,Constants.KEY_DEVELOPER_MODE).equals(Constants.KEY_TRUE))
                list_main.add( new SettingElement(context_act.getResources().getString(R.string.setting_list_developer_option),SettingsEnum.developeroptions));
        }
        // The presentation row depends on SPManager's visibility check rather than on a control
        // flag.
        if(SPManager.getSharedInstance().getSPVisibility(context_act))
            list_main.add( new SettingElement(context_act.getResources().getString(R.string.setting_list_spire_presentation),SettingsEnum.spire_presentation));

       list_main.add( new SettingElement(context_act.getResources().getString(R.string.setting_list_cache),SettingsEnum.clear_cache));
       list_main.add( new SettingElement(context_act.getResources().getString(R.string.setting_list_security),SettingsEnum.security));
        list_main.add( new SettingElement(context_act.getResources().getString(R.string.setting_list_info),SettingsEnum.info));
        list_main.add( new SettingElement(context_act.getResources().getString(R.string.setting_list_aboutus),SettingsEnum.about_us));
        list_main.add( new SettingElement(context_act.getResources().getString(R.string.setting_list_miscellaneous),SettingsEnum.miscellaneous));

        return list_main;
    }

    /**
     * Builds the image and video cache rows. Each row's check state comes from its own flag, while
     * both rows take their enabled state from the one cache-enabled flag, so turning caching off
     * disables both rows together.
     */
    public ArrayList getCacheArrayList(Context context_act) {

        ArrayList list_main = new ArrayList();

        CacheElement image_element = new CacheElement(context_act.getResources().getString(R.string.cache_image), CacheEnum.image);
        image_element.setChecked(UtilityManager.getSharedInstance().getControlFlag(context_act, Constants.KEY_CACHE_IMAGES).equals(Constants.KEY_TRUE));
        image_element.setEnabled(UtilityManager.getSharedInstance().getControlFlag(context_act, Constants.KEY_CACHE_ENABLED).equals(Constants.KEY_TRUE));
        list_main.add(image_element);

        CacheElement video_element = new CacheElement(context_act.getResources().getString(R.string.cache_video), CacheEnum.video);
        video_element.setChecked(UtilityManager.getSharedInstance().getControlFlag(context_act, Constants.KEY_CACHE_VIDEOS).equals(Constants.KEY_TRUE));
        video_element.setEnabled(UtilityManager.getSharedInstance().getControlFlag(context_act, Constants.KEY_CACHE_ENABLED).equals(Constants.KEY_TRUE));
        list_main.add(video_element);

        return list_main;
    }

    /**
     * Produces the same two rows, from the same flags and in the same order, as getCacheArrayList.
     */
    public ArrayList getcacheArrayList(Context context_act) {

        ArrayList list_main = new ArrayList();

        CacheElement image_element = new CacheElement(context_act.getResources().getString(R.string.cache_image), CacheEnum.image);
        image_element.setChecked(UtilityManager.getSharedInstance().getControlFlag(context_act, Constants.KEY_CACHE_IMAGES).equals(Constants.KEY_TRUE));
        image_element.setEnabled(UtilityManager.getSharedInstance().getControlFlag(context_act, Constants.KEY_CACHE_ENABLED).equals(Constants.KEY_TRUE));
        list_main.add(image_element);

        CacheElement video_element = new CacheElement(context_act.getResources().getString(R.string.cache_video), CacheEnum.video);
        video_element.setChecked(UtilityManager.getSharedInstance().getControlFlag(context_act, Constants.KEY_CACHE_VIDEOS).equals(Constants.KEY_TRUE));
        video_element.setEnabled(UtilityManager.getSharedInstance().getControlFlag(context_act, Constants.KEY_CACHE_ENABLED).equals(Constants.KEY_TRUE));
        list_main.add(video_element);

        return list_main;
    }

    /**
     * Builds two remote screen rows, device name then password. Each row's hint is the stored
     * value when one exists and a prompt string otherwise.
     */
    public ArrayList<RemoteScreenElement> getListRemoteScreen(Context context) {

        ArrayList list_main = new ArrayList();


        String device_name_hint = context.getResources().getString(R.string.remote_screen_set_device_name);

        // A stored device name replaces the prompt, so the row shows the current name instead of
        // asking for one.
        if(UtilityManager.getSharedInstance().getControlFlag(context, Constants.KEY_DEVICE_NAME)!=null)
            device_name_hint=UtilityManager.getSharedInstance().getControlFlag(context, Constants.KEY_DEVICE_NAME);

         // The device name row always gets true for its boolean, whether or not a name is stored.
         list_main.add(new RemoteScreenElement(context.getResources().getString(R.string.remote_screen_device_name), RemoteScreenEnum.RS_DEVICE_NAME, R.drawable.ic_screen_rotation_black_24dp, true,device_name_hint));

         boolean password_hint_status= true ;
        String password_hint ;
        // The boolean handed to the password row is false when a password is stored, in which case
        // the stored value becomes the hint. It is true when none is stored, and then the prompt
        // text is the hint.
        if (UtilityManager.getSharedInstance().getControlFlag(context, Constants.KEY_REMOTE_PASSWORD) != null) {
            password_hint = UtilityManager.getSharedInstance().getControlFlag(context, Constants.KEY_REMOTE_PASSWORD);
            password_hint_status=false;
        } else {
            password_hint = context.getResources().getString(R.string.remote_screen_set_password) ;
            password_hint_status= true;
        }


        list_main.add(new RemoteScreenElement(context.getResources().getString(R.string.remote_screen_password), RemoteScreenEnum.RS_PASSWORD, R.drawable.ic_screen_rotation_black_24dp, password_hint_status, password_hint));


        return list_main;
    }

    /**
     * Rotation is always the first display row. The advanced display row is appended only when its
     * enable flag equals KEY_TRUE, so the list has one or two entries.
     */
    public ArrayList<DisplayListElement> getDisplayList(Context context)
    {

        ArrayList<DisplayListElement> list_main = new ArrayList<DisplayListElement>();
        list_main.add( new DisplayListElement(context.getResources().getString(R.string.setting_display_list_rotation),DisplayListEnum.DS_ROTATION,R.drawable.ic_screen_rotation_black_24dp));


        if(UtilityManager.getSharedInstance().getControlFlag(context,Constants.KEY_ADVANCE_DISPLAY_ENABLE).equals(Constants.KEY_TRUE))
            list_main.add( new DisplayListElement(context.getResources().getString(R.string.developer_option_txt_advance_display),DisplayListEnum.DS_ADVANCE_DISPLAY,R.drawable.ic_screen_rotation_black_24dp));

        return list_main;
    }
    /**
     * Each of the four network rows is gated by its own flag and checked independently, so any
     * subset can appear, always in the order custom Wi-Fi, drawer network, advanced list,
     * auto-reconnect. If no flag equals KEY_TRUE, the list comes back empty.
     */
    public ArrayList<NetworkListElement> getNetworkList(Context context)
    {

        ArrayList<NetworkListElement> list_main = new ArrayList<NetworkListElement>();

        if(UtilityManager.getSharedInstance().getControlFlag(context,Constants.KEY_CUSTOM_NETWORL_VISIBILITY).equals(Constants.KEY_TRUE))
            list_main.add(new NetworkListElement(context.getResources().getString(R.string.set_networks_wifi), NetworkListEnum.CUSTOM_WIFI, R.drawable.ic_screen_rotation_black_24dp));

        if(UtilityManager.getSharedInstance().getControlFlag(context,Constants.KEY_DRAWER_NETWORL_VISIBILITY).equals(Constants.KEY_TRUE))
            list_main.add(new NetworkListElement(context.getResources().getString(R.string.set_networks_network), NetworkListEnum.DRAWER_NETWORK, R.drawable.ic_screen_rotation_black_24dp));

        if(UtilityManager.getSharedInstance().getControlFlag(context,Constants.KEY_ADVANCE_NETWORL_ENABLE).equals(Constants.KEY_TRUE))
            list_main.add(new NetworkListElement(context.getResources().getString(R.string.set_networks_list), NetworkListEnum.ADVANCE_NETWORK, R.drawable.ic_screen_rotation_black_24dp));

        if(UtilityManager.getSharedInstance().getControlFlag(context,Constants.KEY_AUTO_RECONNECT_VISIBILITY).equals(Constants.KEY_TRUE))
            list_main.add(new NetworkListElement(context.getResources().getString(R.string.set_networks_autoreconnect), NetworkListEnum.AUTORECONNECT, R.drawable.ic_screen_rotation_black_24dp));


        return list_main;
    }
    /**
     * Builds the device information rows. Seven local values are always listed first, then the
     * device name and user email from the saved server response when those are usable.
     */
    public ArrayList<InfoListElement> getInfoList(Context context)
    {

        ArrayList list_main = new ArrayList();

        // The version constant is joined to an empty string so the row receives it as text.
        list_main.add( new InfoListElement(context.getResources().getString(R.string.setting_info_app_version),""+ Constants.APP_VERSION,InfoListEnum.IN_appVersion));
        list_main.add( new InfoListElement(context.getResources().getString(R.string.setting_info_os_version),UtilityManager.getSharedInstance().getOsVersion(),InfoListEnum.IN_osVersion));
        list_main.add( new InfoListElement(context.getResources().getString(R.string.setting_info_device_model),UtilityManager.getSharedInstance().getDeviceModel(),InfoListEnum.IN_deviceModel));
        String mac_address=ActivityManager.getSharedInstance().getMacAddress(context);
        list_main.add(new InfoListElement(context.getResources().getString(R.string.setting_info_mac_address), mac_address,InfoListEnum.IN_macAddress));
        list_main.add( new InfoListElement(context.getResources().getString(R.string.setting_info_ram),UtilityManager.getSharedInstance().getTotalRAM(),InfoListEnum.IN_deviceRam));
        list_main.add( new InfoListElement(context.getResources().getString(R.string.setting_info_storage),UtilityManager.getSharedInstance().getDeviceStorage() ,InfoListEnum.IN_totalStorage));
        list_main.add( new InfoListElement(context.getResources().getString(R.string.setting_info_avl_storage),UtilityManager.getSharedInstance().freeStorage() ,InfoListEnum.IN_availableStorage));

        // A server field is added only when the response, its info section and the field itself
        // are all non-null, and the field is not the word null in any letter case. So a device
        // name sent as "NULL" is skipped just like a missing one.
        if(WebApiManager.getSharedInstance().getServerResponse(context)!=null) {
            if (WebApiManager.getSharedInstance().getServerResponse(context).getInfo() != null) {
                if (WebApiManager.getSharedInstance().getServerResponse(context).getInfo().getDeviceName() != null && !WebApiManager.getSharedInstance().getServerResponse(context).getInfo().getDeviceName().equalsIgnoreCase("null")) {
                    list_main.add(new InfoListElement(context.getResources().getString(R.string.setting_info_device_name), WebApiManager.getSharedInstance().getServerResponse(context).getInfo().getDeviceName(), InfoListEnum.IN_deviceName));
                }
                if (WebApiManager.getSharedInstance().getServerResponse(context).getInfo().getUserInfo() != null && !WebApiManager.getSharedInstance().getServerResponse(context).getInfo().getUserInfo().equalsIgnoreCase("null")) {
                    list_main.add(new InfoListElement(context.getResources().getString(R.string.setting_info_user_email), WebApiManager.getSharedInstance().getServerResponse(context).getInfo().getUserInfo(), InfoListEnum.IN_userEmail));
                }
            }
        }
        return list_main;
    }

    /**
     * Lists the four rotation choices in rising order of angle, 0, 90, 180 then 270, each tagged
     * with its RotationAnglesEnum value.
     */
    public ArrayList<RotateScreenElement> getRotationList(Context context)
    {

        ArrayList<RotateScreenElement> list_main = new ArrayList<RotateScreenElement>();

        list_main.add( new RotateScreenElement(context.getResources().getString(R.string.setting_display_rotate_list_rotate_0),RotationAnglesEnum.RA_ROTATE_0));
        list_main.add( new RotateScreenElement(context.getResources().getString(R.string.setting_display_rotate_list_rotate_90),RotationAnglesEnum.RA_ROTATE_90));
        list_main.add( new RotateScreenElement(context.getResources().getString(R.string.setting_display_rotate_list_rotate_180),RotationAnglesEnum.RA_ROTATE_180));
        list_main.add( new RotateScreenElement(context.getResources().getString(R.string.setting_display_rotate_list_rotate_270),RotationAnglesEnum.RA_ROTATE_270));


        return list_main;
    }

    /**
     * Flips the stretch flag. An unset flag becomes KEY_TRUE, a stored "true" becomes KEY_FALSE,
     * and any other stored text becomes KEY_TRUE, so the first toggle on a fresh install turns
     * stretching on.
     */
    public void stretch_content_onOff(Context context)
    {
        if(UtilityManager.getSharedInstance().getControlFlag(context, Constants.KEY_SETTINGS_STRETCH_CONTENT)==null) {
            UtilityManager.getSharedInstance().setControlFlag(context, Constants.KEY_SETTINGS_STRETCH_CONTENT, Constants.KEY_TRUE);
        }
        else
        if(UtilityManager.getSharedInstance().getControlFlag(context, Constants.KEY_SETTINGS_STRETCH_CONTENT).equals("true")) {
            UtilityManager.getSharedInstance().setControlFlag(context, Constants.KEY_SETTINGS_STRETCH_CONTENT, Constants.KEY_FALSE);
        }
        else
        {
            UtilityManager.getSharedInstance().setControlFlag(context, Constants.KEY_SETTINGS_STRETCH_CONTENT, Constants.KEY_TRUE);
        }
    }

    /**
     * Because the literal is compared first, only the exact text "true" reads as enabled; any
     * other stored text, such as "TRUE", reads as disabled.
     */
    public Boolean getStretchStatus(Context context)
    {
        // an unset flag counts as disabled
        if("true".equals(UtilityManager.getSharedInstance().getControlFlag(context,Constants.KEY_SETTINGS_STRETCH_CONTENT)))
            return true;
        else
            return false;
    }
    /**
     * Returns the enabled or disabled label using the same exact "true" test as getStretchStatus,
     * so the label always matches the status.
     */
    public String stretchContentStatus(Context context)
    {
        if("true".equals(UtilityManager.getSharedInstance().getControlFlag(context, Constants.KEY_SETTINGS_STRETCH_CONTENT)))
            return context.getResources().getString(R.string.settings_txt_enable);
        else
            return context.getResources().getString(R.string.settings_txt_disabled);
    }

}
