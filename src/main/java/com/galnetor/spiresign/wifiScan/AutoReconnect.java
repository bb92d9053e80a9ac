/*
 * Screen for the auto-reconnect setting. A switch stores the enabled flag through UtilityManager
 * and, when on, fills a list with the device's saved Wi-Fi configurations taken from
 * NetworkManager. Tapping a row stores that network's SSID as the auto-connect target and rebuilds
 * the list. The adapter field always holds the adapter attached to the list, and the row click
 * relies on this to map a position to a configuration.
 */
package com.galnetor.spiresign.wifiScan;

import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.adapters.AdapterAutoReconnect;
import com.galnetor.spiresign.constantFiles.Constants;
import com.galnetor.spiresign.manager.UtilityManager;

import java.util.ArrayList;

public class AutoReconnect extends AppCompatActivity {

    private String DEBUG_TAG = "AutoReconnect";

    private ImageView back;
    private ListView list;
    private TextView label_loading;
    private Switch btn_switch;
    private AdapterAutoReconnect adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_reconnect);

        //init views
        list = findViewById(R.id.wifiList_autoconnect);
        back = findViewById(R.id.img_back_autoconnect);
        label_loading = findViewById(R.id.label_loading_autoconnect);

        //init buttons
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back image acts like the system back key.
                AutoReconnect.this.onBackPressed();
            }
        });

        btn_switch = findViewById(R.id.switch_autoconnect);

        // The switch starts from the stored flag; only the exact KEY_TRUE string counts as
        // enabled, and any other stored value leaves it off.
        btn_switch.setChecked(UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), Constants.KEY_AUTO_RECONNECT_ENABLED).equals(Constants.KEY_TRUE));

        // When the flag is off, the list gets no adapter at all, so it stays empty and row clicks
        // cannot fire.
        if (btn_switch.isChecked()) {

            //get saved wifi devices
            adapter = new AdapterAutoReconnect(getApplicationContext(), NetworkManager.getSharedInstance().getSavedNetworkds(getApplicationContext()));
            list.setAdapter(adapter);
        }

        btn_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // By the time onClick runs the switch has already toggled, so isChecked() gives
                // the new state the user chose.
                if (btn_switch.isChecked()) {

                    //save mode
                    UtilityManager.getSharedInstance().setControlFlag(getApplicationContext(), Constants.KEY_AUTO_RECONNECT_ENABLED, Constants.KEY_TRUE);

                    label_loading.setVisibility(View.VISIBLE);

                    //refresh list
                    adapter = new AdapterAutoReconnect(getApplicationContext(), NetworkManager.getSharedInstance().getSavedNetworkds(getApplicationContext()));
                    list.setAdapter(adapter);

                } else {

                    //save mode
                    UtilityManager.getSharedInstance().setControlFlag(getApplicationContext(), Constants.KEY_AUTO_RECONNECT_ENABLED, Constants.KEY_FALSE);

                    label_loading.setVisibility(View.INVISIBLE);

                    //clear list
                    adapter = new AdapterAutoReconnect(getApplicationContext(), new ArrayList<>());
                    list.setAdapter(adapter);
                }
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // i indexes the array of the adapter attached to the list, which is the one this
                // field holds.
                WifiConfiguration configuration = adapter.getArray_devices().get(i);

                Log.d(DEBUG_TAG, "SSID raw=" + configuration.SSID);

                //save wifi SSID
                NetworkManager.getSharedInstance().setAutoconnectSSID(getApplicationContext(), configuration.SSID);


                //refresh list
                adapter = new AdapterAutoReconnect(getApplicationContext(), NetworkManager.getSharedInstance().getSavedNetworkds(getApplicationContext()));
                list.setAdapter(adapter);

            }
        });
    }
}
