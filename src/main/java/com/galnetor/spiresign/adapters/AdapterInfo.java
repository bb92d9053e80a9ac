/*
 * Shows name and value pairs from the caller's list as two-column rows. Both columns get the
 * shared font from UtilityManager. Each row is built from scratch from the element at its
 * position.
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
import com.galnetor.spiresign.model.InfoListElement;

import java.util.ArrayList;

public class AdapterInfo extends BaseAdapter {

    private LayoutInflater lInflater;
    private Context _ctnx;


    private ArrayList<InfoListElement> arrayData;

    public AdapterInfo(Context context, ArrayList<InfoListElement> data) {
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
        // The index of the first equal element, so equal duplicate entries report the earlier
        // index.
        return arrayData.indexOf(arrayData.get(position));
    }

    // пункт списка
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated anew on each call; convertView is never reused.
        View view = lInflater.inflate(R.layout.item_info, parent, false);
        TextView tvName = (TextView) view.findViewById(R.id.txt_info_name);
        TextView tvValue = (TextView) view.findViewById(R.id.txt_info_val);


        tvName.setText(arrayData.get(position).getName());
        tvValue.setText(arrayData.get(position).getValue());

        // Both text views are styled, unlike the adapters that style only the name, so the value
        // column uses the same font as the name.
        tvName.setTypeface(UtilityManager.getSharedInstance().getFont(_ctnx));
        tvValue.setTypeface(UtilityManager.getSharedInstance().getFont(_ctnx));
        return view;
    }
}
