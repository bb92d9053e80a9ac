/*
 * Lets the user list nearby Wi-Fi networks and connect to, disconnect from or forget one, all
 * gated by a stored custom-network flag that the switch writes and that scans, taps and onResume
 * read. Scan results fill deviceList, which backs the list adapter, so status changes made in
 * place show up through notifyDataSetChanged. A tapped network found by DatabaseHandler opens a
 * details dialog; any other opens a password dialog, and both lead to connectWifi. connectWifi
 * waits 3000 ms, asks NetworkManager to connect, then registers a WiFiConnectionVerification
 * receiver for NETWORK_STATE_CHANGED_ACTION, while ntimer holds a 10000 ms deadline that reopens
 * the password dialog with an error if no matching SSID arrives.
 */
package com.galnetor.spiresign.wifiScan;

import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.adapters.AdapterWiFiScan;
import com.galnetor.spiresign.constantFiles.Constants;
import com.galnetor.spiresign.constantFiles.NetworkStatusEnum;
import com.galnetor.spiresign.manager.UtilityManager;
import com.galnetor.spiresign.model.WiFiListElement;
import com.galnetor.spiresign.util.WiFiConnectionVerification;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ScanNetworkActivity extends AppCompatActivity {
    private String DEBUG_TAG = "ScanNetworlActivity";
    private ListView wifiList;
    /**
     * Counts receiver results for the current connect attempt; connectWifi resets it to 0 and
     * invalidRequest only logs it.
     */
    private int requestCounter = 0;
    /**
     * Holds only the 10000 ms connection deadline from timerMethod, never the 3000 ms delay timer
     * of connectWifi, so stopTimer cancels just the deadline.
     */
    private Timer ntimer = null;
    /**
     * Receiver of the current connect attempt; replaced on each successful connect request and
     * unregistered on a match, on the deadline, on the next attempt or in onDestroy.
     */
    private WiFiConnectionVerification outgoingReceiver;
    /**
     * Shared with the adapter built in scanWifi, so list positions from item clicks index this
     * list and in-place status changes need only notifyDataSetChanged.
     */
    private ArrayList<WiFiListElement> deviceList = new ArrayList<>();
    private AdapterWiFiScan adapterWiFiScan;
    private ImageView back;
    private TextView label_loading;
    private Switch btn_switch = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_scan);

        wifiList = findViewById(R.id.wifiList);
        back = findViewById(R.id.img_back);
        label_loading = findViewById(R.id.label_loading);
        Button btn_scan = findViewById(R.id.scanBtn);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btn_switch = findViewById(R.id.switch_custom_network);
        // The switch starts in the stored state; the flag is compared with Constants.KEY_TRUE, so
        // any other stored value shows it off.
        btn_switch.setChecked(UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), Constants.KEY_CUSTOM_NETWORL_ENABLED).equals(Constants.KEY_TRUE));

        btn_switch.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (btn_switch.isChecked()) {
                    UtilityManager.getSharedInstance().setControlFlag(getApplicationContext(), Constants.KEY_CUSTOM_NETWORL_ENABLED, Constants.KEY_TRUE);
                    label_loading.setVisibility(View.VISIBLE);
                    scanWifi();
                } else {
                    UtilityManager.getSharedInstance().setControlFlag(getApplicationContext(), Constants.KEY_CUSTOM_NETWORL_ENABLED, Constants.KEY_FALSE);
                    label_loading.setVisibility(View.INVISIBLE);
                    // Only the adapter is emptied; deviceList keeps its old entries, but item
                    // clicks return early while the flag is false, so they are not reached.
                    adapterWiFiScan = new AdapterWiFiScan(getApplicationContext(), new ArrayList<>());
                    wifiList.setAdapter(adapterWiFiScan);
                }
            }
        });

        btn_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check is against KEY_FALSE, so only a flag equal to it, ignoring case,
                // blocks the scan and shows the toast.
                if (UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), Constants.KEY_CUSTOM_NETWORL_ENABLED).equalsIgnoreCase(Constants.KEY_FALSE)) {
                    Toast.makeText(getApplicationContext(), R.string.error_msg_custom_network, Toast.LENGTH_SHORT).show();
                    return;
                }
                scanWifi();
            }
        });

        wifiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                if (UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), Constants.KEY_CUSTOM_NETWORL_ENABLED).equalsIgnoreCase(Constants.KEY_FALSE)) {
                    return;
                }

                // Position maps into deviceList because the adapter set in scanWifi is built from
                // that same list.
                String ssidName = deviceList.get(position).getName();

                DatabaseHandler databaseHandler = new DatabaseHandler(getApplicationContext());
                WifiElement wifiElement = databaseHandler.getNetworkByName(ssidName);

                if (wifiElement != null) {
                    // With no current SSID the saved network is shown as Saved.
                    String ssid = NetworkManager.getSharedInstance().getCurrentSsid(getApplicationContext());
                    if (ssid != null) {
                        // The current SSID is compared in its quoted form, so a saved name MyNet
                        // matches only the value "MyNet" with surrounding quotes.
                        if (ssid.equals("\"" + ssidName + "\"")) {
                            customDialog(wifiElement, "Connected");
                        } else {
                            customDialog(wifiElement, "Saved");
                        }
                    } else {
                        customDialog(wifiElement, "Saved");
                    }

                } else {
                    // Networks with no stored entry go straight to the password prompt, without
                    // the invalid-password error.
                    showAlertDialog(ssidName, true);
                }

            }
        });
    }

    /**
     * Hides the list and shows the loading label until NetworkManager hands back the scanned
     * networks through the callback.
     */
    private void scanWifi() {
        label_loading.setText("Loading..");
        wifiList.setVisibility(View.GONE);
        label_loading.setVisibility(View.VISIBLE);
        NetworkManager.getSharedInstance().getListOfScannedNetwork(ScanNetworkActivity.this, new ScannedNetworkList() {
            @Override
            public void networkList(ArrayList<WiFiListElement> wiFiListElements) {
                Log.d(DEBUG_TAG, "numberOfNetworks=" + wiFiListElements.size());

                // An empty result leaves deviceList and the adapter as they were and only swaps
                // the hidden list for the No WiFi Available label.
                if (wiFiListElements.size() > 0) {
                    wifiList.setVisibility(View.VISIBLE);
                    label_loading.setVisibility(View.GONE);
                    deviceList.clear();
                    deviceList.addAll(wiFiListElements);
                    adapterWiFiScan = new AdapterWiFiScan(getApplicationContext(), deviceList);
                    wifiList.setAdapter(adapterWiFiScan);
                } else {
                    wifiList.setVisibility(View.GONE);
                    label_loading.setVisibility(View.VISIBLE);
                    label_loading.setText("No WiFi Available");
                }
            }
        });
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // a connect attempt still pending is let go with the screen
        stopTimer();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, which happens here when no attempt was made or it already ended, so the
        // exception is swallowed.
        try {
            unregisterReceiver(outgoingReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onCreate starts no scan itself; the scan on first show comes from here, and each return
        // to the screen rescans while the flag is KEY_TRUE.
        if (UtilityManager.getSharedInstance().getControlFlag(this, Constants.KEY_CUSTOM_NETWORL_ENABLED).equalsIgnoreCase(Constants.KEY_TRUE)) {
            scanWifi();
        } else {
            label_loading.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Prompts for a password for network name and passes it to connectWifi; isPasswordValid is
     * true from an item tap and false when the 10000 ms deadline expires, which marks the field
     * with an error.
     */
    private void showAlertDialog(String name, boolean isPasswordValid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);

        View signview = LayoutInflater.from(
                getApplicationContext()).inflate(
                R.layout.alertdialoglayout, null);
        builder.setTitle(getString(R.string.main_activity_msg_dialog_title));
        builder.setMessage(getString(R.string.main_activity_msg_dialog_enterpassword));
        builder.setView(signview);
        builder.setCancelable(false);
        builder.setIcon(R.drawable.mainactivity_dialog_icon);
        final EditText pwd1 = signview
                .findViewById(R.id.et_password1);
        final CheckBox showpassword = signview
                .findViewById(R.id.checkbox);

        if (!isPasswordValid) {
            pwd1.setError("Invalid Password");
        }

        showpassword.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecked masks the text with PasswordTransformationMethod; checked shows it in
                // clear with HideReturnsTransformationMethod.
                if (!isChecked) {

                    showpassword.setText("Show Password");
                    pwd1.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                } else {

                    showpassword.setText("Hide Password");
                    pwd1.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                }
            }
        });

        builder.setPositiveButton("Connect",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0,
                                        int arg1) {

                        String passwordValue = pwd1.getText()
                                .toString();

                        // An empty password only shows a toast and skips connectWifi; the
                        // AlertDialog button still closes the dialog, so the user taps the network
                        // again to retry.
                        if (passwordValue.equals("")) {
                            Toast.makeText(
                                    getApplicationContext(),
                                    getString(R.string.setting_security_msg_dialog_enterpassword),
                                    Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        connectWifi(name, passwordValue);
                    }
                });

        builder.setNegativeButton(
                getString(R.string.setting_security_msg_dialog_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0,
                                        int arg1) {
                        arg0.dismiss();
                    }
                });

        builder.show();
    }

    /**
     * Shows a stored network with its password; status is the text Connected or Saved from the
     * item click, and Saved enables Connect while any other status enables Disconnect instead.
     */
    private void customDialog(final WifiElement wifiElement, String status) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);

        View signview = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_wifi_layout, null);

        builder.setView(signview);
        builder.setCancelable(true);

        TextView networkName = signview.findViewById(R.id.btn_networkName);
        final TextView password = signview.findViewById(R.id.btn_password);
        TextView stat = signview.findViewById(R.id.btn_status);
        CheckBox btn_show_hide = signview.findViewById(R.id.btn_show_hide);
        Button btn_cancel = signview.findViewById(R.id.btn_cancel);
        Button btn_forget = signview.findViewById(R.id.btn_forget);
        Button btn_disconnect = signview.findViewById(R.id.btn_disconnect);
        Button btn_connect = signview.findViewById(R.id.btn_connect);

        if (status.equals("Saved")) {
            btn_connect.setEnabled(true);
            btn_disconnect.setEnabled(false);
        } else {
            btn_connect.setEnabled(false);
            btn_disconnect.setEnabled(true);
        }
        networkName.setText(wifiElement.getName());
        password.setText(wifiElement.getPassword());
        stat.setText(status);

        btn_show_hide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    btn_show_hide.setText("Show");
                    password.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                } else {
                    btn_show_hide.setText("Hide");
                    password.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                }
            }
        });

        // Button listeners are set after show() because they need the returned dialog ad to
        // dismiss it.
        final AlertDialog ad = builder.show();

        btn_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectWifi(wifiElement.getName(), wifiElement.getPassword());
                ad.dismiss();
            }
        });

        btn_disconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a true result from forgetNetwork with false, every entry marked CONNECTED,
                // whatever its name, drops to SAVED; the dialog closes either way.
                boolean result = NetworkManager.getSharedInstance().forgetNetwork(getApplicationContext(), wifiElement.getName(), false);
                if (result) {
                    for (int i = 0; i < deviceList.size(); i++) {
                        if (deviceList.get(i).getStatus() == NetworkStatusEnum.STATUS_CONNECTED) {
                            deviceList.get(i).setStatus(NetworkStatusEnum.STATUS_SAVED);
                        }
                    }
                    adapterWiFiScan.notifyDataSetChanged();
                }
                ad.dismiss();
            }
        });

        btn_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a true result from forgetNetwork with true, only entries with this
                // network's name become UNKNOWN.
                boolean result = NetworkManager.getSharedInstance().forgetNetwork(getApplicationContext(), wifiElement.getName(), true);
                if (result) {
                    for (int i = 0; i < deviceList.size(); i++) {
                        if (wifiElement.getName().equals(deviceList.get(i).getName())) {
                            deviceList.get(i).setStatus(NetworkStatusEnum.STATUS_UNKNOWN);
                        }
                    }
                    adapterWiFiScan.notifyDataSetChanged();
                }
                ad.dismiss();
            }
        });


        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });

    }

    /**
     * Forgets the currently joined network with the false flag, then tries the requested network
     * after a delay and watches broadcasts for the result.
     */
    private void connectWifi(final String name, final String passwordValue) {
        String ssid = NetworkManager.getSharedInstance().getCurrentSsid(getApplicationContext());
        if (ssid != null) {
            // strip the surrounding quotes of the SSID
            String ssidName = ssid.substring(1, ssid.length() - 1);
            // For a current value "Home", with quotes, the name passed is Home.
            NetworkManager.getSharedInstance().forgetNetwork(getApplicationContext(), ssidName, false);
        }

        requestCounter = 0;

        // This timer is never stored, so stopTimer and onDestroy cannot cancel the 3000 ms delay;
        // its task runs on the Timer's own thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // Only a true return sets up the receiver and, through its first result, the
                // deadline; on false nothing follows, with no status change and no dialog.
                if (NetworkManager.getSharedInstance().ConnectToNetworkWPA(getApplicationContext(), name, passwordValue)) {

                    // An earlier attempt's receiver and pending check are let go first.
                    stopTimer();
                    try {
                        unregisterReceiver(outgoingReceiver);
                    } catch (Exception e) {
                    }
                    outgoingReceiver = new WiFiConnectionVerification(new WifiResponseListener() {
                        @Override
                        public void onResult(boolean connectivity_status, String connectedSsid, String ipAddress) {
                            Log.d("ScanNetworkActivity", " Wifi name = " + connectedSsid);

                            // Every result, success or not, schedules a fresh 10000 ms check in
                            // place of the one pending. On a match, stopTimer cancels that check
                            // straight away.
                            timerMethod(name);
                            requestCounter++;
                            if (connectivity_status && connectedSsid != null) {
                                if (connectedSsid.equals("\"" + name + "\"")) {
                                    stopTimer();

                                    // No try here: the receiver is registered at this point, since
                                    // it is the one just delivering this result.
                                    unregisterReceiver(outgoingReceiver);

                                    // Two passes in this order: first any entry marked CONNECTED
                                    // drops to SAVED, then entries named name become CONNECTED, so
                                    // the new network ends as the only connected one.
                                    for (int i = 0; i < deviceList.size(); i++) {
                                        if (deviceList.get(i).getStatus() == NetworkStatusEnum.STATUS_CONNECTED) {
                                            deviceList.get(i).setStatus(NetworkStatusEnum.STATUS_SAVED);
                                        }
                                    }

                                    for (int i = 0; i < deviceList.size(); i++) {
                                        if (deviceList.get(i).getName().equals(name)) {
                                            deviceList.get(i).setStatus(NetworkStatusEnum.STATUS_CONNECTED);
                                        }
                                    }
                                    adapterWiFiScan.notifyDataSetChanged();

                                } else {
                                    // A connected SSID other than the quoted name, or no
                                    // connection, marks the network CONNECTING and keeps the
                                    // receiver and the fresh deadline running.
                                    invalidRequest(outgoingReceiver, name);
                                }
                            } else {
                                invalidRequest(outgoingReceiver, name);
                            }
                        }
                    });

                    IntentFilter filter = new IntentFilter();
                    filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                    // The registration completes the setup that stopTimer and the earlier
                    // unregister cleared above, so at most one receiver from this screen is live.
                    registerReceiver(outgoingReceiver, filter);
                }
            }
        }, 3000);
    }

    /**
     * Marks every entry named name CONNECTING and refreshes the list; the receiver argument is not
     * used.
     */
    private void invalidRequest(WiFiConnectionVerification outgoingReceiver, String name) {
        Log.d("ScanNetworkActivity", "request = " + requestCounter);

        for (int i = 0; i < deviceList.size(); i++) {
            if (deviceList.get(i).getName().equals(name)) {
                deviceList.get(i).setStatus(NetworkStatusEnum.STATUS_CONNECTING);
            }
        }
        adapterWiFiScan.notifyDataSetChanged();

    }

    /**
     * Replaces any pending deadline with one that fires after 10000 ms without a matching result,
     * because each receiver result calls this again.
     */
    private void timerMethod(final String name) {

        stopTimer();
        ntimer = new Timer();
        ntimer.schedule(new TimerTask() {
            @Override
            public void run() {

                // if the receiver is already gone the connection succeeded, so no retry dialog
                try {
                    unregisterReceiver(outgoingReceiver);
                } catch (Exception e) {
                    return;
                }

                // The dialog is built on the UI thread because this task runs on the Timer's
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAlertDialog(name, false);
                    }
                });
            }
        }, 10000);
    }

    /**
     * Cancels and purges the deadline timer and clears the field, so repeated calls do nothing
     * further; the delay timer from connectWifi is not affected.
     */
    private void stopTimer() {
        if (ntimer != null) {
            ntimer.cancel();
            ntimer.purge();
            ntimer = null;
        }
    }
}
