/*
 * Shows the network settings list and turns a row tap into a screen: the element at the tapped
 * position is fetched from SettingsMananger, and its function picks the Wi-Fi scan activity, the
 * system Wi-Fi settings, the system network picker or the auto-reconnect activity. The adapter is
 * rebuilt in onResume, so each return to this fragment redraws the list from current settings. The
 * click handler relies on that list keeping the same order.
 */
package com.galnetor.spiresign.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.adapters.AdapterNetwork;
import com.galnetor.spiresign.manager.SettingsMananger;
import com.galnetor.spiresign.manager.UtilityManager;
import com.galnetor.spiresign.model.NetworkListElement;
import com.galnetor.spiresign.wifiScan.AutoReconnect;
import com.galnetor.spiresign.wifiScan.NetworkManager;
import com.galnetor.spiresign.wifiScan.ScanNetworkActivity;

public class FragmentNetwork extends Fragment {
    View fragmentView;                          //Store fragement view object
    /**
     * Replaced with a new instance on every onResume rather than created in onCreateView.
     */
    AdapterNetwork adapterNetwork;              //Adapter from network setting
    ListView listDisplay;                       //Listview object

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_network, container, false);
        listDisplay = (ListView) fragmentView.findViewById(R.id.list_display);        //Initialize listivew
        TextView txtHeader = (TextView) fragmentView.findViewById(R.id.txt_display_header);     //header
        txtHeader.setTypeface(UtilityManager.getSharedInstance().getFont(getContext()));



        listDisplay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The list is fetched again rather than read from the adapter, so position only
                // names the row shown while getNetworkList returns elements in the same order as
                // when onResume built the adapter.
                final NetworkListElement item = SettingsMananger.getSharedInstance().getNetworkList(getContext()).get(position);
                switch (item.getFunction()) {
                    case CUSTOM_WIFI://For wifi
                        // The scan screen opens only when Wi-Fi is on; otherwise the user is first
                        // asked to enable it.
                        if (!NetworkManager.getSharedInstance().isWifiTurnOn(getContext())) {
                            allertDialog();
                        } else {
                                Intent intent = new Intent(getContext(), ScanNetworkActivity.class);
                                startActivity(intent);
                        }
                        break;

                    case DRAWER_NETWORK:
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        break;

                    case ADVANCE_NETWORK:
                        startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
                        break;

                    case AUTORECONNECT://For autoReconnect
                        Intent intent = new Intent(getContext(), AutoReconnect.class);
                        startActivity(intent);
                        break;

                    // Any other function does nothing on tap.
                    default:
                        break;
                }
            }
        });

        return fragmentView;
    }


    /**
     * Show dialog request to turn on wifi
     */
    private void allertDialog() {
        // OK opens the system Wi-Fi settings and then dismisses the dialog; when the user comes
        // back, onResume rebuilds the list.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        dialog.dismiss();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Only an OK button is registered; the builder's default leaves the dialog cancelable by
        // Back or an outside tap.
        builder.setMessage("Please enable Wi-Fi.").setPositiveButton("OK", dialogClickListener).show();
    }


    @Override
    public void onResume() {
        super.onResume();
        // onCreateView runs before onResume, so listDisplay is already set when the new adapter is
        // attached.
        adapterNetwork = new AdapterNetwork(getContext(), SettingsMananger.getSharedInstance().getNetworkList(getContext()));
        listDisplay.setAdapter(adapterNetwork);
    }
}
