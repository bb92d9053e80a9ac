/*
 * Shows permission names with "Permission Granted" or "Permission Not Granted" beside each one. It
 * uses two parallel lists, names and flags, matched by index. The row count comes from the names
 * list, so the flags list must be at least as long. The class also carries the same byte-size
 * formatting helpers as AdapterLog.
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

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AdapterPermission extends BaseAdapter {

    private Context _ctnx;
    private LayoutInflater lInflater;


    private ArrayList<String> permissionData;
    private ArrayList<Boolean> permissionStatus;

    /**
     * Both lists are kept by reference; no inflater is made here, as getView gets one on each
     * call.
     */
    public AdapterPermission(Context context, ArrayList<String> permission, ArrayList<Boolean> status) {
        _ctnx = context;
        permissionData = permission;
        permissionStatus = status;
    }

    // кол-во элементов
    @Override
    public int getCount() {
        return permissionData.size();
    }

    // элемент по позиции
    @Override
    public Object getItem(int position) {
        return permissionData.get(position);
    }

    // id по позиции
    @Override
    public long getItemId(int position) {

        // Every row reports id -1, so callers identify rows by position.
        return -1;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is fetched from _ctnx itself, not its application context, each time a row
        // is built.
        lInflater = (LayoutInflater) _ctnx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        View view = lInflater.inflate(R.layout.item_permission, parent, false);
        TextView permissionName = (TextView) view.findViewById(R.id.txt_permissionName);
        TextView permissionStatusText = (TextView) view.findViewById(R.id.txt_value);

        // The flag at the same index as the name picks the text; the Boolean is unboxed here.
        if(permissionStatus.get(position))
            permissionStatusText.setText("Permission Granted");
        else
            permissionStatusText.setText("Permission Not Granted");

        permissionName.setText(permissionData.get(position));

        permissionName.setTypeface(UtilityManager.getSharedInstance().getFont(_ctnx));
        return view;
    }





    /**
     * Formats with at most two decimals and no trailing zeros, e.g. 2.50 gives "2.5".
     */
    public static String floatForm (double d) {
        return new DecimalFormat("#.##").format(d);
    }

    /**
     * Divides by the largest power of 1024 not above size. For example, 3221225472 gives "3 Gb"
     * and 512 gives "512 byte".
     */
    public static String bytesToHuman (long size) {

        long Kb = 1  * 1024;
        long Mb = Kb * 1024;
        long Gb = Mb * 1024;

        if (size <  Kb)                 return floatForm(        size     ) + " byte";
        if (size >= Kb && size < Mb)    return floatForm((double)size / Kb) + " Kb";
        if (size >= Mb && size < Gb)    return floatForm((double)size / Mb) + " Mb";
        if (size >= Gb)                 return floatForm((double)size / Gb) + " Gb";

        return "???";
    }
}
