/*
 * Shows client records as list rows with a name, a MAC address, a date and a block switch.
 * Flipping the switch writes the new block state into the record and sends it to
 * SCCommunicationManager.updateBlock with that row's MAC address. It then redraws the list so the
 * label follows the new state. The adapter holds the caller's list by reference, so edits made
 * here are seen by the caller and edits made by the caller are seen here. Each record keeps its
 * block state as the text "true" or "false".
 */
package com.galnetor.spiresign.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.manager.SCCommunicationManager;
import com.galnetor.spiresign.manager.UtilityManager;
import com.galnetor.spiresign.model.ScClientRecordElementDB;

import java.util.ArrayList;

public class AdapterClientRecord extends BaseAdapter {

    private LayoutInflater lInflater;
    private Context _ctnx;
    private ArrayList<ScClientRecordElementDB> arrayData;


    public AdapterClientRecord(Context context, ArrayList<ScClientRecordElementDB> data) {
        _ctnx = context;
        arrayData = data;
        // The inflater comes from the application context, while _ctnx keeps the passed context
        // for the font lookup and the block update call.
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
        // The id is the index of the first element equal to the one at position, so with equal
        // duplicate records a later row reports the earlier row's index.
        return arrayData.indexOf(arrayData.get(position));
    }

    // пункт списка
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused, so each row starts
        // from the layout's defaults and keeps no state from another row.
        View view = lInflater.inflate(R.layout.item_clientrecord, parent, false);
        TextView tvName = view.findViewById(R.id.txt_list);
        TextView tvMac = view.findViewById(R.id.txt_mac);
        TextView tvLastOnline = view.findViewById(R.id.txt_date);
        Switch blocked = view.findViewById(R.id.switch_blockstatus);

        // Only the exact text "true" counts as blocked, shown as switch off. Any other value,
        // "false" included, shows the row as allowed with the switch on.
        if(arrayData.get(position).getBlockStatus().equals("true")){
            blocked.setChecked(false);
            blocked.setText("Blocked  ");
        }else{
            blocked.setChecked(true);
            blocked.setText("Allowed  ");
        }

        // a checked switch means the client is allowed, so the block status is the inverse
        blocked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When onClick runs the switch has already toggled, so isChecked gives the new
                // state. For example, turning it off gives status false, so "true" (blocked) is
                // stored and sent.
                boolean status = blocked.isChecked();
                blocked.setChecked(status);
                arrayData.get(position).setBlockStatus(!status+"");
                SCCommunicationManager.getSharedInstance().updateBlock(_ctnx, !status+"", arrayData.get(position).getMacAddress());
                // The redraw makes getView read the record again, so the label changes between
                // "Blocked  " and "Allowed  " to match the switch.
                notifyDataSetChanged();
            }
        });


        tvLastOnline.setText(arrayData.get(position).getClientDate());
        tvName.setText(arrayData.get(position).getClientName());
        tvMac.setText(arrayData.get(position).getMacAddress());

        tvName.setTypeface(UtilityManager.getSharedInstance().getFont(_ctnx));
        return view;
    }
}
