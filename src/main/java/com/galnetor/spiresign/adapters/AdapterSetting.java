/*
 * Feeds a list of SettingElement rows, each a single text showing the element's name in the font
 * obtained from the UtilityManager shared instance.
 */
package com.galnetor.spiresign.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.manager.UtilityManager;
import com.galnetor.spiresign.model.SettingElement;

import java.util.ArrayList;

public class AdapterSetting extends BaseAdapter {

    private Context mContext;
    private ArrayList<SettingElement>arrayData;
    private LayoutInflater lInflater;

    public AdapterSetting(Context context, ArrayList<SettingElement>data){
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
        // Returns the index of the first element equal to the one at position, which matches
        // position when no earlier element compares equal.
        return arrayData.indexOf(arrayData.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Every call inflates a new row and ignores convertView, so each row is built from its
        // current list entry alone.
        convertView= lInflater.inflate(R.layout.item_setting, parent, false);
        TextView txt_list=(TextView)convertView.findViewById(R.id.txt_list);
        txt_list.setText(arrayData.get(position).getName());
        txt_list.setTypeface(UtilityManager.getSharedInstance().getFont(mContext));
        return convertView;
    }
}
