/*
 * Feeds a list view with saved Wi-Fi configurations, one row per entry showing its SSID in the app
 * font. The SSID that NetworkManager reports for auto-connect is read once in the constructor, and
 * every row whose SSID matches it is labelled Selected while the rest get an empty status.
 */
package com.galnetor.spiresign.adapters;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.manager.UtilityManager;
import com.galnetor.spiresign.wifiScan.NetworkManager;

import java.util.ArrayList;

public class AdapterAutoReconnect extends BaseAdapter
{

    private Context _ctnx;
    private ArrayList<WifiConfiguration> array_devices;
    private LayoutInflater lInflater;
    private String selectedSSID;
    private String DEBUG_TAG = "AdapterAutoReconnect";
    
    /*
     ********************************
     Public Class Methods
     ********************************
     */
    
    public AdapterAutoReconnect(Context ctnx, ArrayList<WifiConfiguration> objects)
    {
        _ctnx = ctnx;
        array_devices = objects;
        // Reads the auto-connect SSID once; if it is null, selectedSSID stays null and getView
        // labels no row, and later changes to the setting are not seen by this adapter instance.
        if(NetworkManager.getSharedInstance().getAutoconnectNetworkSSID(_ctnx)!=null)
        {
            // Wraps the name in double quotes so it can match WifiConfiguration.SSID, which
            // Android stores quoted for plain-text names; for example MyNet becomes "MyNet".
            selectedSSID = "\""+NetworkManager.getSharedInstance().getAutoconnectNetworkSSID(_ctnx)+"\"";
        }
        lInflater = (LayoutInflater) _ctnx.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    
    @Override
    public int getCount()
    {
        return array_devices.size();
    }

    @Override
    public Object getItem(int position)
    {
        return array_devices.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Returns the index of the first element equal to the one at position, which equals
        // position unless an earlier element is equal to it.
        return array_devices.indexOf(array_devices.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        if (view == null)
        {
            view = lInflater.inflate(R.layout.cell_autoreconnect, parent, false);
        }
        
        TextView txt_ssid_autoreconnect = view.findViewById(R.id.txt_ssid_autoreconnect);
        TextView txt_wifistatus_autoreconnect = view.findViewById(R.id.txt_wifistatus_autoreconnect);
        
        
        
        WifiConfiguration _data = array_devices.get(position);
        
        txt_ssid_autoreconnect.setText(_data.SSID);
        
        // Clears the status first because a recycled row may still say Selected from the position
        // it showed before.
        txt_wifistatus_autoreconnect.setText("");
        
        if(selectedSSID!=null)
        {
            Log.d(DEBUG_TAG,""+_data.SSID+" = "+selectedSSID);
            if(_data.SSID.equals(selectedSSID))
            {
                txt_wifistatus_autoreconnect.setText("Selected");
            }
        }
        
        
        txt_ssid_autoreconnect.setTypeface(UtilityManager.getSharedInstance().getFont(_ctnx));
        
        
        return view;
    }

    public ArrayList<WifiConfiguration> getArray_devices()
    {
        return array_devices;
    }
    
}
