/*
 * Sets up a Wi-Fi Direct group through DirectNetShare so the device can share its connection, and
 * keeps the group's name and password in control flags. initVPN reads the stored SSID. If none is
 * stored, it calls checkWifiAndStart, which waits for Wi-Fi connectivity if needed. startShare
 * then creates the group, runs root forwarding commands and disables saved networks. On group
 * creation, groupCreatedListener passes the name and password to the listener in wdListner;
 * initVPN's listener saves them and calls stopVPN, which stops the share and re-enables saved
 * networks. The singleton keeps share, wdListner and the credentials between calls.
 */
package com.galnetor.spiresign.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.galnetor.spiresign.constantFiles.Constants;
import com.galnetor.spiresign.interfaces.WifiDirectListner;

import java.util.ArrayList;
import java.util.List;

import shinil.direct.share.DirectNetShare;

public class WIFIDirectManager {

    private static WIFIDirectManager sharedInstance = null;

    /**
     * Set only by startShare; stopVPN dereferences it, so a share must have been started first.
     */
    private DirectNetShare share;

    /**
     * Holds the listener from the latest checkWifiAndStart call, and groupCreatedListener reads it
     * when the group appears, so a later call replaces the target of a pending group.
     */
    private WifiDirectListner wdListner;

    /**
     * Both stay null until initVPN finds a stored SSID or the group callback fills them.
     */
    private String SSID, VPNPassword;

    public static WIFIDirectManager getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new WIFIDirectManager();
        }
        return sharedInstance;
    }

    public void initVPN(final Context context) {
        // A null flag means no group has been saved yet, so a new one is started; otherwise the
        // saved values are loaded without starting a share.
        String ssd = UtilityManager.getSharedInstance().getControlFlag(context, Constants.KEY_SSID);
        if(ssd == null){
            checkWifiAndStart(context, new WifiDirectListner() {
                @Override
                public void wifiDirectListner(Context listenerContext, String ssd, String password) {
                    // Uses the outer context because the group callback passes null as
                    // listenerContext; the flags are written and then read back, so the cached
                    // fields match what was stored.
                    UtilityManager.getSharedInstance().setControlFlag(context,Constants.KEY_SSID,ssd);
                    UtilityManager.getSharedInstance().setControlFlag(context,Constants.KEY_PASSWORD_NETWORD,password);
                    SSID = UtilityManager.getSharedInstance().getControlFlag(context,Constants.KEY_SSID);
                    VPNPassword = UtilityManager.getSharedInstance().getControlFlag(context,Constants.KEY_PASSWORD_NETWORD);
                    Log.d("WIFIDIRECTMANAGER"," ssid = "+SSID);
                    Log.d("WIFIDIRECTMANAGER"," password =  "+VPNPassword);
                    stopVPN(context);
                }
            });
        }else{
            SSID = UtilityManager.getSharedInstance().getControlFlag(context,Constants.KEY_SSID);
            VPNPassword = UtilityManager.getSharedInstance().getControlFlag(context,Constants.KEY_PASSWORD_NETWORD);
        }
    }

    public void stopVPN(Context context){
        share.stop();
        getSharedInstance().reConnectNetwork(context);
    }

    public void checkWifiAndStart(final Context context, WifiDirectListner wdListner){
        this.wdListner = wdListner;
        // When Wi-Fi is off, sharing waits for a connectivity broadcast that lacks the
        // no-connectivity flag.
        if (!getSharedInstance().isWifiEnabled(context)) {
            // start sharing once wifi has been switched on and is connected
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction() != null) {
                        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) &&
                                !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                            startShare(context);
                            // Unregistering after the first connected broadcast makes the share
                            // start only once for this call.
                            context.unregisterReceiver(this);
                        }
                    }
                }
            };
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            getSharedInstance().enableWifi(context);
        } else {
            startShare(context);
        }

    }

    DirectNetShare.GroupCreatedListener groupCreatedListener = new DirectNetShare.GroupCreatedListener() {
        @Override
        public void onGroupCreated(String SSID, String pass) {
            // The context argument is always null here, so listeners must not use it.
            wdListner.wifiDirectListner(null, SSID, pass);
        }
    };

    private void startShare(Context context){
        share = new DirectNetShare(context, groupCreatedListener);
        // Order is: group started, Wi-Fi enabled again with its result ignored, forwarding rules
        // applied, then saved networks disabled.
        share.start();
        getSharedInstance().enableWifi(context);
        getSharedInstance().exeShellCommond();
        disableNetworks(context);
    }


    private boolean enableWifi(Context context) {
        WifiManager wifimanager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifimanager.setWifiEnabled(true);
    }

    private boolean isWifiEnabled(Context context) {
        WifiManager wifimanager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifimanager.isWifiEnabled();
    }

    private void disableNetworks(Context context) {
        WifiManager wifimanager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Each saved network is disabled and the configuration saved after each one; an empty list
        // changes nothing.
        for (WifiConfiguration config : wifimanager.getConfiguredNetworks()) {
            wifimanager.disableNetwork(config.networkId);
            Log.d("MianActivity", "" + config.networkId);
            wifimanager.saveConfiguration();
        }
    }

    private void reConnectNetwork(Context context){
        WifiManager wifimanager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        for (WifiConfiguration config : wifimanager.getConfiguredNetworks()) {
            // Disconnect, enable and reconnect run once per saved network, so three saved networks
            // mean three disconnect and reconnect cycles.
            wifimanager.disconnect();
            // false: enabling one saved network leaves the others enabled, so every one is restored
            wifimanager.enableNetwork(config.networkId, false);
            wifimanager.reconnect();
            wifimanager.saveConfiguration();
        }
    }

    // enables ip forwarding and NAT for the shared group through root shell commands
    private void exeShellCommond() {
        List<String> commands = new ArrayList<String>();
        commands.add("echo 1 > /proc/sys/net/ipv4/ip_forward");
        // Flushing the filter table clears existing filter rules before the forward rules are
        // appended.
        commands.add("iptables -F");
        commands.add("iptables -t nat -A POSTROUTING  -j MASQUERADE");
        commands.add("iptables -A FORWARD -j ACCEPT");
        // UDP port 53 traffic is rewritten to the fixed resolver address, and the next rule
        // accepts forwarding to it.
        commands.add("iptables -t nat -A PREROUTING  -p udp --dport 53 -j DNAT --to-destination 8.8.8.8:53");
        commands.add("iptables -A FORWARD -p udp -d 8.8.8.8 --dport 53 -m state --state NEW,ESTABLISHED,RELATED -j ACCEPT");

        for (int i = 0; i < commands.size(); i++) {
            try {
                // Each command runs in its own su process and waitFor blocks until it exits, so
                // rules apply in list order; a failure is printed and the rest still run.
                Runtime.getRuntime().exec(new String[] {
                        "su",
                        "-c",
                        commands.get(i)
                }).waitFor();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null until initVPN has loaded or received the credentials.
     */
    public String getSSID() {
        return SSID;
    }

    public String getVPNPassword() {
        return VPNPassword;
    }
}
