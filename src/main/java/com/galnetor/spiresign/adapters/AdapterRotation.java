/*
 * Builds a single-choice list of rotation options, where each row shows an element's name in the
 * shared font and a radio icon on the right. Only the row whose position equals the activity's
 * current display rotation is shown as checked. The Activity is kept because the rotation is read
 * from its window manager each time a row is built.
 */
package com.galnetor.spiresign.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.manager.UtilityManager;
import com.galnetor.spiresign.model.RotateScreenElement;

import java.util.ArrayList;

public class AdapterRotation extends BaseAdapter {

    private Activity mContext;
    private ArrayList<RotateScreenElement>arrayData;
    private LayoutInflater lInflater;

    public AdapterRotation(Activity context, ArrayList<RotateScreenElement>data){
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
        // Returns the index of the first element equal to the one at position, which equals
        // position unless an earlier element compares equal.
        return arrayData.indexOf(arrayData.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        convertView= lInflater.inflate(R.layout.item_rotate, parent, false);
        TextView txt_list=(TextView)convertView.findViewById(R.id.txt_list);
        txt_list.setText(arrayData.get(position).getName());
        // the item at the index of the current display rotation is marked as selected
        if(position==getRotation(mContext)){
            txt_list.setCompoundDrawablesWithIntrinsicBounds(0, 0,  R.drawable.ic_radio_button_checked_black_24dp, 0);
        }else {
            txt_list.setCompoundDrawablesWithIntrinsicBounds(0, 0,  R.drawable.ic_radio_button_unchecked_black_24dp, 0);
        }
        txt_list.setTypeface(UtilityManager.getSharedInstance().getFont(mContext));
        return convertView;
    }

    private int getRotation(Activity context) {
        // Display.getRotation returns a Surface rotation constant from 0 to 3. A display turned 90
        // degrees gives 1, so the second row gets the checked icon and every other row the
        // unchecked one.
        int rotation = context.getWindowManager().getDefaultDisplay()
                .getRotation();
         Log.d("Rotation",rotation+"");
        return rotation;
    }
}
