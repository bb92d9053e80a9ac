/*
 * Shows a plain list of device name strings, one text row per string, in the shared font. The list
 * is held by reference, so the caller's changes show up after the next redraw.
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

import java.util.ArrayList;

public class AdapterDevices extends BaseAdapter {

    private LayoutInflater lInflater;
    private Context _ctnx;
    private ArrayList<String> arrayData;


    public AdapterDevices(Context context, ArrayList<String> data) {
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
        // For strings this is the index of the first equal string, so two devices with the same
        // name both get the first one's index.
        return arrayData.indexOf(arrayData.get(position));
    }

    // пункт списка
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row view is inflated on every call and convertView is ignored.
        View view = lInflater.inflate(R.layout.item_devices, parent, false);
        TextView tvName = (TextView) view.findViewById(R.id.txt_list);

        // The string is set as is; no formatting or trimming is applied.
        tvName.setText(arrayData.get(position));

        tvName.setTypeface(UtilityManager.getSharedInstance().getFont(_ctnx));
        return view;
    }
}
