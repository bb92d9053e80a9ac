/*
 * Supplies one list row per RemoteScreenElement, showing its name beside its icon in the shared
 * font and a second text holding its optional value. That value is masked when the element is not
 * marked visible. The adapter reads the caller's list directly rather than a copy.
 */
package com.galnetor.spiresign.adapters;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.manager.UtilityManager;
import com.galnetor.spiresign.model.RemoteScreenElement;

import java.util.ArrayList;

public class AdapterRemoteScreen extends BaseAdapter {

    private Context mContext;
    private ArrayList<RemoteScreenElement>arrayData;
    private LayoutInflater lInflater;

    public AdapterRemoteScreen(Context context,ArrayList<RemoteScreenElement>data){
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
        // The id is the index of the first element equal to this one, so it matches position
        // unless an earlier element compares equal.
        return arrayData.indexOf(arrayData.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call and convertView is discarded, so the password
        // input type set on a hidden row never carries over to a visible one.
        convertView= lInflater.inflate(R.layout.item_remotescreen, parent, false);
        TextView txt_list=(TextView)convertView.findViewById(R.id.txt_list);
        TextView txt_deactivated=(TextView)convertView.findViewById(R.id.txt_deactivated);
        if(arrayData.get(position).isVisibility()){
            txt_deactivated.setVisibility(View.VISIBLE);
            txt_deactivated.setText(arrayData.get(position).getOptional());
        }else{
            // hidden values are shown masked like a password
            txt_deactivated.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
            txt_deactivated.setMaxLines(1);
            txt_deactivated.setText(arrayData.get(position).getOptional());
        }
        txt_list.setText(arrayData.get(position).getName());
        // Only the left side gets the icon resource; the zeros leave the top, right and bottom
        // empty.
        txt_list.setCompoundDrawablesWithIntrinsicBounds(arrayData.get(position).getDrableIcon(), 0, 0, 0);
        txt_list.setTypeface(UtilityManager.getSharedInstance().getFont(mContext));
        return convertView;
    }
}
