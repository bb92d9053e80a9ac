/*
 * Keeps one shared Wi-Fi helper that joins WPA-PSK networks, forgets them and rejoins a stored
 * auto-connect network. autoConnect checks the stored flag, whether Wi-Fi is on and whether it is
 * already connected, then throttles itself with a counter. On an attempt it calls
 * getListOfScannedNetwork, which collects scan broadcasts for five seconds. If the stored SSID was
 * seen, connectToSSID enables the matching configured network. ConnectToNetworkWPA stores names
 * and keys through DatabaseHandler, and forgetNetwork later reads them back. The singleton holds
 * shared state in wifiManager, receiverWifi, databaseHandler, delay_iteration_counter and
 * isScanInProgress.
 */
package com.galnetor.spiresign.wifiScan;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.constantFiles.Constants;
import com.galnetor.spiresign.constantFiles.NetworkStatusEnum;
import com.galnetor.spiresign.manager.UtilityManager;
import com.galnetor.spiresign.model.WiFiListElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NetworkManager {

    /**
     * Created on the first getSharedInstance call and reused afterwards, so the counters and flags
     * below persist across calls.
     */
    private static NetworkManager sharedInstance=null;
    private String DEBUG_TAG="NetworkManager";


    private final int MY_PERMISSIONS_ACCESS_COARSE_LOCATION = 1;

    private WifiManager wifiManager=null;
    WifiReceiver receiverWifi;
    DatabaseHandler databaseHandler=null;

    private ArrayList<Integer> array_availableDevices=new ArrayList<>();
    private int delay_iteration_counter=0;

    /**
     * Set when a scan attempt starts and cleared by that scan's callback. It is also cleared when
     * the throttle counter resets, so a callback that never ran cannot block later attempts
     * forever.
     */
    private Boolean isScanInProgress=false;

    public static NetworkManager getSharedInstance()
    {
        if(sharedInstance==null)
        {
            sharedInstance=new NetworkManager();
        }
        return sharedInstance;
    }


    public void autoConnect(final Activity activity)
    {
        // A missing flag is treated as enabled and written back as true, so auto-reconnect is on
        // by default.
        if(UtilityManager.getSharedInstance().getControlFlag(activity,Constants.KEY_AUTO_RECONNECT_ENABLED)==null)
        {
            UtilityManager.getSharedInstance().setControlFlag(activity,Constants.KEY_AUTO_RECONNECT_ENABLED,Constants.KEY_TRUE);
        }

        if(!UtilityManager.getSharedInstance().getControlFlag(activity,Constants.KEY_AUTO_RECONNECT_ENABLED).equalsIgnoreCase(Constants.KEY_TRUE))
        {
            return;
        }
        if(!isWifiTurnOn(activity.getApplicationContext()))
        {
            return;
        }
        // A non-null SSID means Wi-Fi is already connected, so no scan is needed.
        if(getCurrentSsid(activity.getApplicationContext())!=null)
        {
            Log.d(DEBUG_TAG,"Internet Connected = "+getCurrentSsid(activity.getApplicationContext()));
            return;
        }

        Log.d(DEBUG_TAG,"autoConnect");

        // after an attempt, the following calls are skipped until the counter passes 7
        if(delay_iteration_counter>0)
        {
            // Trace: call 1 finds counter 0, attempts, and leaves it at 1. Calls 2 to 7 raise it
            // to 2 through 7. Call 8 raises it to 8 and resets it to 0. Call 9 attempts again, so
            // each attempt is followed by seven skipped calls.
            delay_iteration_counter++;
            if(delay_iteration_counter>7)
            {
                delay_iteration_counter=0;
                isScanInProgress=false;
            }
            Log.d(DEBUG_TAG,"autoConnect connection skipped");
        }
        else
        {
            // The counter rises even when no SSID is stored or a scan is running, so the skip
            // window still applies.
            delay_iteration_counter++;

            Log.d(DEBUG_TAG, "Starting connecting process");
            final String autoConnectNetworkSSID=getAutoconnectNetworkSSID(activity.getApplicationContext());
            if(autoConnectNetworkSSID!=null&&!isScanInProgress) {
                isScanInProgress=true;
                getListOfScannedNetwork(activity, new ScannedNetworkList() {
                    @Override
                    public void networkList(ArrayList<WiFiListElement> list) {
                        Log.d(DEBUG_TAG,"ScannedDevicesFound="+list.size());
                        Log.d(DEBUG_TAG,"autoconnectnetworkSSID="+autoConnectNetworkSSID);
                        WiFiListElement proceedToConnect=null;

                        for(int i=0;i<list.size();i++)
                        {
                            WiFiListElement element=list.get(i);
                            // Matching ignores case, and only the first matching scan result is
                            // used.
                            if(autoConnectNetworkSSID.toLowerCase().equals(element.getName().toLowerCase()))
                            {
                                proceedToConnect=element;
                                break;
                            }
                        }
                        if(proceedToConnect!=null)
                        {
                            Log.d(DEBUG_TAG,"proceedToConnect="+proceedToConnect.getName());
                            connectToSSID(activity.getApplicationContext(),proceedToConnect.getName());
                        }
                        isScanInProgress=false;
                    }
                });
            }
        }
    }



    public boolean  ConnectToNetworkWPA(Context context,String SSID, String Key)
    {
        Log.d(DEBUG_TAG,"connectToWPA");
        try {
            WifiConfiguration wifiConfig = new WifiConfiguration();
            // WifiConfiguration expects an ASCII SSID and passphrase wrapped in double quotes,
            // e.g. Home becomes "Home".
            wifiConfig.SSID = String.format("\"%s\"", SSID);
            wifiConfig.preSharedKey = String.format("\"%s\"", Key);

            wifiConfig.status = WifiConfiguration.Status.ENABLED;
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            Log.d("connecting", wifiConfig.SSID);

            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            int networkId = wifiManager.addNetwork(wifiConfig);


            Log.d("after connecting", wifiConfig.SSID);


            WifiConfiguration conf=null;
            List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
            // addNetwork returns the new id, or -1 on failure. The loop finds that configuration,
            // drops the current link, enables this one with other networks disabled, and
            // reconnects.
            for( WifiConfiguration i : list ) {
                if(i.networkId == networkId) {
                    wifiManager.disconnect();
                    wifiManager.enableNetwork(i.networkId, true);
                    wifiManager.reconnect();
                    conf=i;
                    break;
                }
            }
            // If the network was not added (no configured network has its id), this returns false
            // and nothing is written to the database.
            if(conf==null)
            {
                return false;
            }
            Log.d("re connecting", conf.SSID);
            // Credentials are stored only after the added configuration was enabled;
            // forgetNetwork reads them back by name.
            databaseHandler=new DatabaseHandler(context);
            WifiElement element=new WifiElement();
            element.setName(SSID);
            element.setPassword(Key);
            // The record for this SSID is deleted before saving, so joining the same network again
            // does not leave a second record.
            databaseHandler.deleteNetwork(SSID);
            databaseHandler.saveWifi(element);
        } catch (Exception e) {
            // Any exception is printed and reported as false. A database step that throws after
            // the network was enabled also yields false.
            System.out.println(Arrays.toString(e.getStackTrace()));
            return false;
        }
        return true;
    }


    /**
     * Turns Wi-Fi on if needed, registers a receiver for scan-result broadcasts, and starts a
     * scan. Five seconds later it hands the collected list to the callback. The list can be empty
     * if no broadcast arrived, or hold results from several broadcasts. The no-argument Handler
     * binds to the calling thread's Looper, so the caller must be on a Looper thread such as the
     * UI thread.
     */
    public void  getListOfScannedNetwork(final Activity activity,final ScannedNetworkList scannedNetworkList)
    {
        Log.d(DEBUG_TAG,"get list of available networks");
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(!wifi.isWifiEnabled())
        {
            wifi.setWifiEnabled(true);
        }
        // Stored in the field so that connectToSSID, called later from the scan callback, uses the
        // same manager.
        wifiManager=wifi;
        // One list is shared by the receiver callback, which appends to it, and by the delayed
        // runnable, which delivers it.
        final ArrayList<WiFiListElement> array_wifis=new ArrayList<>();
        receiverWifi = new WifiReceiver(wifiManager, new WifiScanListner() {
            @Override
            public void onStartScan(String text) {
            }

            @Override
            public void onFinishScan(ArrayList<WiFiListElement> arrayList) {
                array_wifis.addAll(arrayList);
                Log.d(DEBUG_TAG,"wifi detected="+array_wifis.size());
            }
        });

        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        activity.getApplicationContext().registerReceiver(receiverWifi, intentfilter);
        wifiManager.startScan();

        // deliver whatever was collected after 5 seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(DEBUG_TAG,"scan Finished="+array_wifis.size());
                    scannedNetworkList.networkList(array_wifis);
                    // Unregistering after delivery stops further scan broadcasts from reaching
                    // this receiver.
                    activity.getApplicationContext().unregisterReceiver(receiverWifi);
                }
                catch (Exception k)
                {

                }
             }
        }, 5000);

        Log.d(DEBUG_TAG,"scan started");
    }


    public ArrayList<WifiConfiguration> getSavedNetworkds(Context context)
    {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> savedItemsList= wifiManager.getConfiguredNetworks();
        // The platform can return null here, for example while Wi-Fi is off, so an empty list is
        // returned instead.
        if(savedItemsList==null)
        {
            return new ArrayList<>();
        }
        return  (ArrayList<WifiConfiguration>)savedItemsList;
    }

    public String getAutoconnectNetworkSSID(Context context)
    {
        if(UtilityManager.getSharedInstance().getControlFlag(context,Constants.KEY_AUTO_RECONNECT_SSID)==null)
        {
            return null;
        }
        // Quotes are stripped, so a stored "Home" comes back as Home. Returns null when nothing is
        // stored.
        return UtilityManager.getSharedInstance().getControlFlag(context,Constants.KEY_AUTO_RECONNECT_SSID).replace("\"","");
    }

    public void setAutoconnectSSID(Context context,String ssid)
    {
        // Quotes are removed before storing so the value matches the unquoted form that
        // getAutoconnectNetworkSSID returns.
        ssid=ssid.replace("\"","");
        UtilityManager.getSharedInstance().setControlFlag(context,Constants.KEY_AUTO_RECONNECT_SSID,ssid);
    }

    public Boolean isAutoconnectIDExists(Context context,String ssid)
    {
        Boolean isExist=false;
        // Configured SSIDs are held quoted, so Home becomes "Home" before the exact,
        // case-sensitive comparison.
        ssid="\""+ssid+"\"";
        ArrayList<WifiConfiguration> list=getSavedNetworkds(context);
        for(int i=0;i<list.size();i++)
        {
            WifiConfiguration element=list.get(i);
            if(element.SSID.equals(ssid))
            {
                isExist=true;
                break;
            }
        }
        return isExist;
    }




    /**
     * Uses the wifiManager field set by getListOfScannedNetwork, which always runs before this
     * from autoConnect. The loop does not break, so when several configurations share the name,
     * the last one enabled stays active.
     */
    private void connectToSSID(Context context,String ssid)
    {
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        for( WifiConfiguration i : list ) {
            if(i.SSID.equals("\"" + ssid + "\"")) {
                wifiManager.disconnect();
                wifiManager.enableNetwork(i.networkId, true);
                wifiManager.reconnect();
            }
        }
    }
    /**
     * Returns true without touching the system when the database has no record for the SSID.
     * Otherwise it rebuilds the WPA configuration from the stored key and adds it. It then removes
     * every configured network with that quoted name, including the copy just added. The database
     * record is deleted only when isDeleteFromDatabase is true.
     */
    public boolean forgetNetwork(Context context,String SSID,boolean isDeleteFromDatabase) {

        if(databaseHandler==null)
        {
            databaseHandler=new DatabaseHandler(context);
        }
        WifiElement networkObject=databaseHandler.getNetworkByName(SSID);
        if(networkObject==null)
        {
            return true;
        }
        Log.e(DEBUG_TAG,"Network name="+networkObject.getName());

        try {
            WifiConfiguration wifiConfig = new WifiConfiguration();
            wifiConfig.SSID = String.format("\"%s\"", SSID);
            wifiConfig.preSharedKey = String.format("\"%s\"", networkObject.getPassword());

            wifiConfig.status = WifiConfiguration.Status.ENABLED;
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            Log.d("connecting", wifiConfig.SSID);

            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            wifiManager.addNetwork(wifiConfig);


            Log.d("after connecting", wifiConfig.SSID);


            WifiConfiguration conf=null;
            List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
            for( WifiConfiguration i : list ) {
                // Some configured networks have a null SSID, so that is checked before comparing.
                if(i.SSID != null && i.SSID.equals("\"" + SSID + "\"")) {
                    // Removing every configuration of the name and saving makes the system drop it.
                    wifiManager.removeNetwork(i.networkId);
                    wifiManager.saveConfiguration();
                    conf=i;
                }
            }
            if(conf==null)
            {
                // Reached when no configuration carried the name, in which case the database
                // record is kept.
                return true;
            }
            Log.d("re connecting", conf.SSID);

            if(isDeleteFromDatabase)
            {
                if(databaseHandler!=null)
                {
                    databaseHandler=new DatabaseHandler(context);
                }
                databaseHandler.deleteNetwork(SSID);
            }
        } catch (Exception e) {
            System.out.println(Arrays.toString(e.getStackTrace()));
            return false;
        }
        return true;
    }

    /**
     * True when the database holds at least one saved network.
     */
    public boolean networkRecordExist(Context context)
    {
        if(databaseHandler==null)
        {
            databaseHandler=new DatabaseHandler(context);
        }
        ArrayList<WifiElement> list=databaseHandler.getAllSavedNetwork();
        if(list.size()>0)
        {
            return true;
        }
        return false;
    }

    /**
     * level must be 0 to 4. For example, 3 maps to wifi_signal_3, and any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getSignalDrawable(int level)
    {
        int[] icons={R.drawable.wifi_signal_0,R.drawable.wifi_signal_1,R.drawable.wifi_signal_2,R.drawable.wifi_signal_3,R.drawable.wifi_signal_4};
        return icons[level];
    }

    public String getNetworkStatusString(NetworkStatusEnum status)
    {
        // Any status other than the three handled ones yields a single space.
        String statusValue=" ";
        switch (status)
        {
            case STATUS_CONNECTED: statusValue="Connected";
                break;
            case STATUS_CONNECTING:statusValue="Connecting..";
                break;
            case STATUS_SAVED:statusValue="Saved";
                break;
        }
        return statusValue;
    }

    public boolean isWifiTurnOn(Context context)
    {
        // Fills the shared field lazily if no scan has set it yet.
        if(wifiManager==null)
        {
            wifiManager=(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }
        if (!wifiManager.isWifiEnabled())
        {
            Log.d(DEBUG_TAG,"WiFi Disabled");
            return false;
        }
            return true;
    }
    /**
     * Returns the SSID as WifiInfo reports it, often with quotes. Returns null when the Wi-Fi
     * network is not connected or the SSID is empty.
     */
    public String getCurrentSsid(Context context)
    {
        ConnectivityManager connManager =
                (ConnectivityManager) context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (netInfo.isConnected())
        {
            final WifiManager wifiManager =
                    (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null && !"".equals(connectionInfo.getSSID()))
            {
                return connectionInfo.getSSID();
            }
        }
        return null;
    }

}
