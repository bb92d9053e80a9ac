/*
 * Holds app-wide helpers behind one lazily created shared instance: it seeds default settings,
 * decides from stored dates when token and subscription refreshes are due, identifies the device
 * model, and reports network details such as the MAC and IP address. Most persistent state lives
 * in key/value control flags read and written through UtilityManager, so these methods share data
 * only through those keys. The MAC lookup tries the live Wi-Fi address, then the wlan0 interface,
 * then a sysfs file, and caches any result for when Wi-Fi is off. On EMISH_ANDROID_BOX devices it
 * can also cover the status bar with a touch-swallowing overlay.
 */
package com.galnetor.spiresign.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.galnetor.spiresign.constantFiles.Constants;
import com.galnetor.spiresign.constantFiles.DevicesEnum;
import com.galnetor.spiresign.util.ConnectionReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/*
    This class contains constants and methods most commonly used throughout the app
 */

public class ActivityManager {
    private static ActivityManager sharedInstance;
    /**
     * Tag for this class's log lines.
     */
    private String DEBUG_TAG = "KSActivityManager";
    /**
     * Set only by initData, so getMain_context returns null until initData has run.
     */
    private Context main_context;
    /**
     * WifiInfo reports this fixed address when the real one is hidden; recupAdresseMAC treats it
     * as "unknown" and tries other sources.
     */
    private static final String marshmallowMacAddress = "02:00:00:00:00:00";
    private static final String fileAddressMac = "/sys/class/net/wlan0/address";

    //Shareable Instance of this class
    public static ActivityManager getSharedInstance(){
        // Lazy creation with no locking, so concurrent first calls from different threads could
        // each build an instance.
        if(sharedInstance == null){
            sharedInstance = new ActivityManager();
        }
        return sharedInstance;
    }


    //Check token and subscription refresh dates and set the update flags
    public void checkForGenericStuff(Context context){
        // This branch only raises the update flag and leaves the token check date alone, so it
        // keeps firing on every call until updateSubscriptionData stamps a new date.
        if(compareDates(context, Constants.KEY_TOKEN_REFRESH_CHECK_DATE, Constants.KEY_TOKEN_REFRESH_INTERVAL) == true){
            //refresh token Here
            UtilityManager.getSharedInstance().setControlFlag(context,Constants.KEY_UPDATE_FLAG,Constants.KEY_TRUE);
        }

        if(compareDates(context, Constants.KEY_SUBSCRIPTION_CHECK_DATE, Constants.KEY_SUBSCRIPTION_REFRESH_INTERVAL) == true){
            //refresh Subscription Here
            Log.e(DEBUG_TAG,"Subscription Refresh Required");
            // Stamping today's date here means the next call will not report a due subscription
            // refresh again until the interval has passed once more.
            UtilityManager.getSharedInstance().setControlFlag(context,Constants.KEY_SUBSCRIPTION_CHECK_DATE,getCurrentDate());
            UtilityManager.getSharedInstance().setControlFlag(context,Constants.KEY_UPDATE_FLAG,Constants.KEY_TRUE);
            UtilityManager.getSharedInstance().setControlFlag(context,Constants.KEY_SUBSCRIPTION_REFRESH_FLAG,Constants.KEY_TRUE);
        }
    }

    public void updateSubscriptionData(Context context){
        // Counterpart to checkForGenericStuff: clears the refresh flag and restarts both intervals
        // from today.
        UtilityManager.getSharedInstance().setControlFlag(context,Constants.KEY_SUBSCRIPTION_REFRESH_FLAG,Constants.KEY_FALSE);
        UtilityManager.getSharedInstance().setControlFlag(context,Constants.KEY_SUBSCRIPTION_CHECK_DATE,getCurrentDate());
        UtilityManager.getSharedInstance().setControlFlag(context,Constants.KEY_TOKEN_REFRESH_CHECK_DATE,getCurrentDate());
    }


    //Date Comparison generic Method
    public boolean compareDates(Context context, String keyDate, long dateInterval){
        // Returns true only when a date is stored under keyDate and more than dateInterval has
        // passed since it; a missing key gives false.
        boolean dateMatched = false;

        String savedDate = UtilityManager.getSharedInstance().getControlFlag(context, keyDate);
        SimpleDateFormat dateFormat= new SimpleDateFormat(Constants.KEY_DATE_FORMAT_SIMPLE);
        Date currentDate= new Date();
        String dateOutput = dateFormat.format(currentDate);
        Date startDate = null;

        if(savedDate != null){
            try {
                // The saved string is parsed with the same format getCurrentDate writes, so a date
                // coarser than the current time (for example day-only) counts as that day's
                // midnight.
                startDate = new SimpleDateFormat(Constants.KEY_DATE_FORMAT_SIMPLE).parse(savedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }


            // The difference is in milliseconds, so dateInterval must be in milliseconds too; for
            // example a one-day interval is 86400000.
            if(currentDate.getTime() - startDate.getTime()>dateInterval){
                dateMatched = true;
                dateFormat.setLenient(false);
            }
        }
        return dateMatched;
    }

    //Get and returns current date
    public String getCurrentDate(){
        // Formats the local current time with the simple date format, the form compareDates
        // expects when it parses stored dates.
        Calendar c = Calendar.getInstance();
        final SimpleDateFormat df = new SimpleDateFormat(Constants.KEY_DATE_FORMAT_SIMPLE);
        String strDate = df.format(c.getTime());
        return strDate;
    }

    private String getGMTDate(){
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(Constants.KEY_DATE_FORMAT_DETAIL);
        // Forcing GMT makes the detailed timestamp independent of the device's own time zone.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(date).toString();
    }

    public DevicesEnum getDeviceModel() {
        // Any Build.MODEL not listed below falls back to X96_mini, both here and in the default
        // case.
        DevicesEnum deviceModel = DevicesEnum.X96_mini;
        switch (Build.MODEL) {
            case "SS-NB2x16-01":
                deviceModel= DevicesEnum.NexboxA1;
                break;
            case "SpireSign":
                deviceModel= DevicesEnum.spire_Signage;
                break;
            case "NEXBOX-A1":
                deviceModel= DevicesEnum.NexboxA1;
                break;
            case "SS-Em1x8-01":
                deviceModel= DevicesEnum.EMISH_ANDROID_BOX;
                break;
            // Both SS-XM2x16 variants map to the same enum value, as do rk3368-box, X800 and
            // SS-Em1x8-01 to EMISH_ANDROID_BOX.
            case "SS-XM2x16-01":
                deviceModel= DevicesEnum.SS_XM02x16_01;
                break;
            case "SS-XM2x16-02":
                deviceModel= DevicesEnum.SS_XM02x16_01;
                break;
            case "rk3368-box":
                deviceModel= DevicesEnum.EMISH_ANDROID_BOX;
                break;
            case "NEXBOX-A95X":
                deviceModel= DevicesEnum.NexboxA95x;
                break;
            case "X96mini":
                deviceModel= DevicesEnum.X96_mini;
                break;
            case "X800":
                deviceModel= DevicesEnum.EMISH_ANDROID_BOX;
                break;
            case "x96":
                deviceModel= DevicesEnum.X96;
                break;
            default:
                deviceModel= DevicesEnum.X96_mini;
                break;
        }
        return deviceModel;
    }

    public void initData(Context c){
        // Writes through the static field, so getSharedInstance must have been called before
        // initData.
        sharedInstance.main_context = c;
        // Each default is written only when the key is absent, so values already chosen by the
        // user survive repeated calls.
        if(UtilityManager.getSharedInstance().getControlFlag(c,Constants.KEY_CACHE_ENABLED)==null){
            UtilityManager.getSharedInstance().setControlFlag(c,Constants.KEY_CACHE_ENABLED,Constants.KEY_TRUE);
        }
        if(UtilityManager.getSharedInstance().getControlFlag(c,Constants.KEY_REMOTE_SCREEN)==null){
            UtilityManager.getSharedInstance().setControlFlag(c,Constants.KEY_REMOTE_SCREEN,Constants.KEY_FALSE);
        }
        if(UtilityManager.getSharedInstance().getControlFlag(c,Constants.KEY_LOG_DATE)==null){
            UtilityManager.getSharedInstance().setControlFlag(c,Constants.KEY_LOG_DATE,getCurrentDate());
        }
        if(UtilityManager.getSharedInstance().getControlFlag(c,Constants.KEY_LOG_FILE_DATE)==null){
            UtilityManager.getSharedInstance().setControlFlag(c,Constants.KEY_LOG_FILE_DATE,getCurrentDate());
        }
        if(UtilityManager.getSharedInstance().getControlFlag(c,Constants.KEY_PASSWORD_ENABLED)==null){
            UtilityManager.getSharedInstance().setControlFlag(c,Constants.KEY_PASSWORD_ENABLED,Constants.KEY_FALSE);
        }
        if(UtilityManager.getSharedInstance().getControlFlag(c,Constants.KEY_CACHE_IMAGES)==null){
            UtilityManager.getSharedInstance().setControlFlag(c,Constants.KEY_CACHE_IMAGES,Constants.KEY_TRUE);
        }
        if(UtilityManager.getSharedInstance().getControlFlag(c,Constants.KEY_CACHE_VIDEOS)==null){
            UtilityManager.getSharedInstance().setControlFlag(c,Constants.KEY_CACHE_VIDEOS,Constants.KEY_TRUE);
        }
        if(UtilityManager.getSharedInstance().getControlFlag(c,Constants.KEY_SUBSCRIPTION_REFRESH_FLAG)==null){
            UtilityManager.getSharedInstance().setControlFlag(c,Constants.KEY_SUBSCRIPTION_REFRESH_FLAG,Constants.KEY_FALSE);
        }
        String subExpDate = UtilityManager.getSharedInstance().getControlFlag(c,Constants.KEY_SUBSCRIPTION_EXPIRY_DATE);

        if(UtilityManager.getSharedInstance().getControlFlag(c,Constants.KEY_LOGO_VISIBILITY)==null){
            UtilityManager.getSharedInstance().setControlFlag(c,Constants.KEY_LOGO_VISIBILITY,"false");
        }

        if(UtilityManager.getSharedInstance().getControlFlag(c,Constants.KEY_KIOSK_VISIBILITY)==null){
            UtilityManager.getSharedInstance().setControlFlag(c,Constants.KEY_KIOSK_VISIBILITY,"false");
        }
    }




    public boolean getInternetConnectivity(){
        // Reports the static flag kept by ConnectionReceiver rather than testing the network here.
        return ConnectionReceiver.isNetwork;
    }
    private boolean pingInternet(){
        try {
            // Any failure to connect or fetch within the one-second connect timeout yields false.
            HttpURLConnection urlc = (HttpURLConnection)(new URL("http://www.google.com").openConnection());
            urlc.setConnectTimeout(1000);
            try {
                urlc.getContent();
            } catch (Exception e) {
                return false;
            }
            System.out.println("Connection established.");
            return true;
        } catch (NullPointerException | IOException e) {
            return false;
        }
    }



    /**
     * Returns the live Wi-Fi MAC when one is found, caching it under KEY_MAC_ADRESS; otherwise the
     * cached value, or null if none was ever stored.
     */
    public String getMacAddress(Context context) {
        String macAddressString = null;

        // Get the MAC address, falling back to the stored one
        String wifiMAC=null;
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi off the live address cannot be read, so only the cached value is used.
        if(wm.isWifiEnabled()){
            wifiMAC= recupAdresseMAC(wm);
            if(wifiMAC==null){
                if(UtilityManager.getSharedInstance().getControlFlag(context, Constants.KEY_MAC_ADRESS)!=null){
                    macAddressString = UtilityManager.getSharedInstance().getControlFlag(context, Constants.KEY_MAC_ADRESS);
                }

            }else{
                UtilityManager.getSharedInstance().setControlFlag(context, Constants.KEY_MAC_ADRESS, wifiMAC);
                macAddressString=wifiMAC;

            }

        }else{
            if(UtilityManager.getSharedInstance().getControlFlag(context, Constants.KEY_MAC_ADRESS)!=null){
                macAddressString = UtilityManager.getSharedInstance().getControlFlag(context, Constants.KEY_MAC_ADRESS);
            }

        }
        return macAddressString;
    }

    private static String recupAdresseMAC(WifiManager wifiMan) {
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        String s = wifiInf.getMacAddress();

        // Only the placeholder address triggers the fallbacks; any other value from WifiInfo is
        // returned as is.
        if(s.equals(marshmallowMacAddress)){
            String ret = null;
            try {
                ret = getAdressMacByInterface();
                // An empty string from the interface lookup is non-null, so it is returned and the
                // file read is skipped.
                if (ret != null) {
                    return ret;
                } else {
                    ret = getAddressMacByFile(wifiMan);
                    if (ret != null) {
                        return ret;
                    } else {
                        // When every source fails, the placeholder itself is returned, so callers
                        // can receive 02:00:00:00:00:00.
                        return marshmallowMacAddress;
                    }
                }
            } catch (IOException e) {
                Log.e("MobileAccess", "Erreur lecture propriete Adresse MAC");
            } catch (Exception e) {
                Log.e("MobileAcces", "Erreur lecture propriete Adresse MAC ");
            }
        }else{
            return wifiInf.getMacAddress();
        }
        return marshmallowMacAddress;
    }

    private static String getAdressMacByInterface() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the wlan0 interface is considered; returns null if it is absent or listing
                // fails, and "" if it has no hardware address.
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }
                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte becomes two uppercase hex digits plus a colon, so six bytes
                        // give 18 characters before the trailing colon is removed.
                        res1.append(String.format("%02X:",b));
                    }
                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    return res1.toString();
                }
            }
        } catch (Exception e) {
            Log.e("MobileAcces", "Erreur lecture propriete Adresse MAC ");
        }
        return null;
    }

    private static String getAddressMacByFile(WifiManager wifiMan) throws Exception {
        String ret;
        // The starting state is captured so Wi-Fi can be put back after the forced enable below.
        int wifiState = wifiMan.getWifiState();

        wifiMan.setWifiEnabled(true);
        File fl = new File(fileAddressMac);
        FileInputStream fin = new FileInputStream(fl);
        StringBuilder builder = new StringBuilder();
        int ch;
        // The file is copied byte by byte, so any trailing newline in it is kept in the result.
        while((ch = fin.read()) != -1){
            builder.append((char)ch);
        }

        ret = builder.toString();
        fin.close();

        // Wi-Fi stays on afterwards only if it was fully enabled before; a state such as ENABLING
        // counts as off.
        boolean enabled = WifiManager.WIFI_STATE_ENABLED == wifiState;
        wifiMan.setWifiEnabled(enabled);
        return ret;
    }



    public String getIpAddress(Context context){
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        return ip;
    }

    //OS SDK version of the device
    public String getOsVersion(){
        // The API level as text, for example "25".
        return Build.VERSION.SDK_INT+"";
    }

    //Compile time app version
    public double getAppVersion(){
        // Dots are removed and the result divided by 100, so a version "1.2.3" becomes 123 and
        // then 1.23.
        double ret = Double.parseDouble(Constants.APP_VERSION.replace(".",""))/100;
        return ret;

    }

    public Context getMain_context() {

        return main_context;
    }

    public void getLocationPermission(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int hasLocationPermission = activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);

            if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {

                // The result arrives in the activity's permission callback under request code 87.
                activity.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 87);
            }
        }
    }

    public void hideTopNotificationBar(Context context){
        DevicesEnum device =  ActivityManager.getSharedInstance().getDeviceModel();
        switch (device){
            // Only EMISH_ANDROID_BOX devices get the overlay; every other model leaves the status
            // bar untouched.
            case EMISH_ANDROID_BOX:
                WindowManager manag = (WindowManager) context.getSystemService (Context.WINDOW_SERVICE);

                WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams ();
                // A system-level window type sits above the status bar, which needs the system
                // alert window permission.
                localLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                localLayoutParams.gravity = Gravity.TOP;
                localLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|
                        // this is to enable the notification to recieve touch events
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        // Draws over status bar
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

                localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                // Height is 40 scaled pixels, for example 80 px at a scaled density of 2.0.
                localLayoutParams.height = (int) (40 * context.getResources ().getDisplayMetrics ().scaledDensity);
                localLayoutParams.format = PixelFormat.TRANSPARENT;

                customViewGroup view = new customViewGroup(context);

                // Each call adds another overlay window; no reference to the view is kept here.
                manag.addView(view, localLayoutParams);
                break;
            default:
        }
    }

    /**
     * Empty, invisible view whose only job is to consume touches in the overlay area.
     */
    public class customViewGroup extends ViewGroup {

        public customViewGroup(Context context) {
            super(context);
        }

        /**
         * No children are ever added, so there is nothing to position.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Intercepted touch!
            Log.v("customViewGroup", "**********Intercepted");
            // Returning true keeps every touch in this view, so swipes over the top strip cannot
            // reach the status bar.
            return true;
        }
    }
}
