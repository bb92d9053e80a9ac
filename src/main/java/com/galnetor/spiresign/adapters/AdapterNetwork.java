/*
 * Shows network settings as rows with a name, an icon and a status line. The status depends on the
 * row's function and is read live from stored control flags through UtilityManager and from the
 * WiFi state through NetworkManager. The custom WiFi row shows the connected SSID, or why there is
 * none. The auto-reconnect row shows the saved SSID when that network is still known. Any other
 * row shows the current SSID only while the custom network flag is off.
 */
package com.galnetor.spiresign.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.constantFiles.Constants;
import com.galnetor.spiresign.constantFiles.NetworkListEnum;
import com.galnetor.spiresign.manager.UtilityManager;
import com.galnetor.spiresign.model.NetworkListElement;
import com.galnetor.spiresign.wifiScan.NetworkManager;

import java.util.ArrayList;

public class AdapterNetwork extends BaseAdapter {

    private LayoutInflater lInflater;
    private Context _ctnx;


    private ArrayList<NetworkListElement> arrayData;

    public AdapterNetwork(Context context, ArrayList<NetworkListElement> data) {
        _ctnx = context;
        arrayData = data;
        lInflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // кол-во элементов
    @Override
    public int getCount() {
        return arrayData.size();
    }

    // элемент по позиции
    @Override
    public Object getItem(int position) {
        return arrayData.get(position);
    }

    // id по позиции
    @Override
    public long getItemId(int position) {
        return arrayData.indexOf(arrayData.get(position));
    }

    // пункт списка
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = lInflater.inflate(R.layout.item_networks, parent, false);
        TextView tvName = (TextView) view.findViewById(R.id.txt_list);
        TextView tvStatus = (TextView) view.findViewById(R.id.txt_wifistatus);
        // A fresh row is inflated for each call, so visibility left as set by one branch never
        // reaches another row.
        NetworkListElement element = arrayData.get(position);


        // Custom WiFi row: "Disabled" unless the flag equals KEY_TRUE, then "WiFi Disabled", "No
        // WiFi Connected" or the current SSID.
        if(element.getFunction() == NetworkListEnum.CUSTOM_WIFI){
            // equals is called on the stored flag, so the flag must be non-null here. Any value
            // other than KEY_TRUE counts as disabled.
            if(!(UtilityManager.getSharedInstance().getControlFlag(_ctnx, Constants.KEY_CUSTOM_NETWORL_ENABLED).equals(Constants.KEY_TRUE))) {
                tvStatus.setText("Disabled");
            } else {
                // getCurrentSsid is called twice, once to test for null and once for the text.
                if (NetworkManager.getSharedInstance().isWifiTurnOn(_ctnx)) {
                    if (NetworkManager.getSharedInstance().getCurrentSsid(_ctnx) != null)
                        tvStatus.setText(NetworkManager.getSharedInstance().getCurrentSsid(_ctnx));
                    else
                        tvStatus.setText("No WiFi Connected");

                } else {
                    tvStatus.setText("WiFi Disabled");
                }
            }
        }else if(element.getFunction() == NetworkListEnum.AUTORECONNECT){

            // Auto-reconnect row: the status stays "Disabled" unless the enabled flag equals
            // KEY_TRUE.
            if(!(UtilityManager.getSharedInstance().getControlFlag(_ctnx, Constants.KEY_AUTO_RECONNECT_ENABLED).equals(Constants.KEY_TRUE))) {

                tvStatus.setText("Disabled");

            } else {
                // The saved SSID is shown first, then replaced by "No Selection" if NetworkManager
                // no longer knows it. With no saved SSID the status is also "No Selection".
                if(UtilityManager.getSharedInstance().getControlFlag(_ctnx, Constants.KEY_AUTO_RECONNECT_SSID)!=null) {
                    tvStatus.setText(UtilityManager.getSharedInstance().getControlFlag(_ctnx, Constants.KEY_AUTO_RECONNECT_SSID));


                    if(!NetworkManager.getSharedInstance().isAutoconnectIDExists(_ctnx, UtilityManager.getSharedInstance().getControlFlag(_ctnx, Constants.KEY_AUTO_RECONNECT_SSID))){
                        tvStatus.setText("No Selection");
                    }
                }else{
                    tvStatus.setText("No Selection");
                }

            }


        }else{
            // Other rows: the status is made visible first, then hidden when the custom network is
            // on or WiFi is off.
            tvStatus.setVisibility(View.VISIBLE);

            // When the custom network is enabled, the SSID is shown on the custom WiFi row, so
            // this row hides its status.
            if(UtilityManager.getSharedInstance().getControlFlag(_ctnx, Constants.KEY_CUSTOM_NETWORL_ENABLED).equals(Constants.KEY_TRUE)){
                tvStatus.setVisibility(View.INVISIBLE);
            } else {
                if (NetworkManager.getSharedInstance().isWifiTurnOn(_ctnx)) {
                    if (NetworkManager.getSharedInstance().getCurrentSsid(_ctnx) != null)
                        tvStatus.setText(NetworkManager.getSharedInstance().getCurrentSsid(_ctnx));
                    else
                        tvStatus.setText("No WiFi Connected");

                } else {
                    // Hidden with INVISIBLE, so the row keeps its height when WiFi is off.
                    tvStatus.setVisibility(View.INVISIBLE);
                }
            }
        }


        // The name and icon are set the same way for every function.
        tvName.setText(arrayData.get(position).getName());
        // заполняем иконку
        tvName.setCompoundDrawablesWithIntrinsicBounds(arrayData.get(position).getDrableIcon(),0,0,0);

        tvName.setTypeface(UtilityManager.getSharedInstance().getFont(_ctnx));
        return view;
    }
}
