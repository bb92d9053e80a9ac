/*
 * Reads each WiFiListElement from the caller's list and converts its signal strength and status
 * into an icon resource and display text through the NetworkManager shared instance. Only the name
 * is taken from the element unchanged.
 */
package com.galnetor.spiresign.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.model.WiFiListElement;
import com.galnetor.spiresign.wifiScan.NetworkManager;

import java.util.ArrayList;

/**
 * Adapter for scanned Wi-Fi networks. Each row shows the network name, its signal and a status text.
 */
public class AdapterWiFiScan extends BaseAdapter {

    private Context mContext;
    private ArrayList<WiFiListElement>arrayData;
    private LayoutInflater lInflater;

    public AdapterWiFiScan(Context context, ArrayList<WiFiListElement>data){
        mContext=context;
        arrayData=data;
        lInflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return arrayData.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the index of the first element equal to the one at position, so it equals
        // position unless an earlier element compares equal.
        return arrayData.indexOf(arrayData.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        convertView= lInflater.inflate(R.layout.item_wifiscan, parent, false);
        TextView txt_list=convertView.findViewById(R.id.txt_list);
        TextView txt_wifistatus=convertView.findViewById(R.id.txt_wifistatus);
        // The element is fetched once and reused for the name, signal icon and status text.
        WiFiListElement wiFiListElement=arrayData.get(position);
        txt_list.setText(wiFiListElement.getName());
        // getSignalDrawable must return a drawable resource id, because the int overload of this
        // call is used. The three zeros leave the top, right and bottom sides empty.
        txt_list.setCompoundDrawablesWithIntrinsicBounds(NetworkManager.getSharedInstance().getSignalDrawable(wiFiListElement.getSignalStrength()),0,0,0);
        txt_wifistatus.setText(NetworkManager.getSharedInstance().getNetworkStatusString(wiFiListElement.getStatus()));
        return convertView;
    }
}
