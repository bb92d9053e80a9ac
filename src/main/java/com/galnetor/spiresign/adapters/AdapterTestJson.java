/*
 * Binds a list of CacheElement objects to list rows, each showing the element's name in the font
 * from UtilityManager and a checked or unchecked icon. The adapter keeps a reference to the
 * caller's list, and setArrayData swaps that reference; visible rows redraw only after
 * notifyDataSetChanged, which this class does not call.
 */
package com.galnetor.spiresign.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.manager.UtilityManager;
import com.galnetor.spiresign.model.CacheElement;

import java.util.ArrayList;

public class AdapterTestJson extends BaseAdapter {

    private String DEBUG_TAG = "AdapterCache";

    private ArrayList<CacheElement> arrayData;
    private Context context;

    private LayoutInflater lInflater;

    public AdapterTestJson(Context context, ArrayList<CacheElement> data){
        this.context = context;
        this.arrayData = data;
        this.lInflater = (LayoutInflater) context.getApplicationContext().getSystemService(context.LAYOUT_INFLATER_SERVICE);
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
        // indexOf returns the first equal element, so equal entries share an id: with equal
        // entries at positions 0 and 2, both get id 0.
        return arrayData.indexOf(arrayData.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing false for attachToRoot applies the parent's layout params but leaves
            // attaching the row to the list.
            convertView = lInflater.inflate(R.layout.item_cache,parent,false);
        }
        ImageView checkStatus = (ImageView) convertView.findViewById(R.id.setting_cache_img_list);
        TextView cacheItemName = (TextView) convertView.findViewById(R.id.setting_cache_txt_list);

        CacheElement element = arrayData.get(position);
        // Both branches set the icon because a recycled row still shows its previous element's
        // icon.
        if (element.isChecked()) {
            checkStatus.setImageResource(R.drawable.settings_chache_checked);
        } else {
            checkStatus.setImageResource(R.drawable.setting_cache_unchecked);
        }

        cacheItemName.setText(element.getName());
        cacheItemName.setTypeface(UtilityManager.getSharedInstance().getFont(context));

        return convertView;
    }

    public void setArrayData(ArrayList<CacheElement> data) {
        arrayData = data;
    }
}
