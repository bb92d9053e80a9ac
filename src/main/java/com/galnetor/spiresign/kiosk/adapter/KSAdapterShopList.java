/*
 * Builds one row per KioskShopElement for the shop list, showing the shop's name, its floor name
 * and a coloured dot. The list passed in is used directly, so it must not be null and the caller
 * must set a new adapter when the data changes.
 */
package com.galnetor.spiresign.kiosk.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.model.KioskShopElement;

import java.util.List;

// class we use to show the value of each shop value
// we show the shop name,floor and position status here
public class KSAdapterShopList extends BaseAdapter {
    private Context _ctnx;
    private String DEBUG_TAG = "KSAdapterShopList";
    /**
     * The list is the caller's own instance. Later changes to it show up only after a redraw.
     */
    private List<KioskShopElement> listData;
    private LayoutInflater lInflater;

    public KSAdapterShopList(Context _ctnx, List<KioskShopElement> listData) {
        this._ctnx = _ctnx;
        this.listData = listData;
    }

    @Override
    public int getCount() {

        // A null list throws here. ShopListActivity passes an empty list in that case instead.
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the index of the first element in the list that equals this item. If the list
        // contains equal elements, a later row gets the earlier row's index.
        return listData.indexOf(listData.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused as it is. Only new rows are inflated, which is also the only
        // time the inflater is fetched.
        if (view == null) {
            lInflater = (LayoutInflater) _ctnx.getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing false inflates the row with the parent's layout params but leaves adding it
            // to the ListView.
            view = lInflater.inflate(R.layout.item_shoplist, parent,
                    false);
        }
        TextView txt_shopNmae = (TextView) view.findViewById(R.id.txt_shopname);
        TextView txt_floorName = (TextView) view.findViewById(R.id.txt_floorname);
        TextView txt_position = (TextView) view.findViewById(R.id.txt_position);
        KioskShopElement data = listData.get(position);
        txt_shopNmae.setText(data.getName());
        txt_floorName.setText(data.getFloorname());
        Log.d(DEBUG_TAG, "shop position=" + data.getPositionX() + " " + data.getPositionY());
        // The dot depends only on the float X coordinate. An X of exactly 0 shows red and any
        // other value shows green, whatever the logged position values are.
        if (data.getXCoordinateFloat() == 0)
            txt_position.setBackgroundResource(R.drawable.red_circle);
        else
            txt_position.setBackgroundResource(R.drawable.green_circle);

        return view;
    }
}
