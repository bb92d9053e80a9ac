/*
 * Lists display settings as rows with a name, an icon and a status text. Only the entry whose
 * function is DS_STRETCH_CONTENT gets a status, which is read from SettingsMananger each time the
 * row is drawn. Other rows show an empty status.
 */
package com.galnetor.spiresign.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.constantFiles.DisplayListEnum;
import com.galnetor.spiresign.manager.SettingsMananger;
import com.galnetor.spiresign.manager.UtilityManager;
import com.galnetor.spiresign.model.DisplayListElement;

import java.util.ArrayList;

public class AdapterDisplay extends BaseAdapter {

    private LayoutInflater lInflater;
    private Context _ctnx;


    public AdapterDisplay(Context context, ArrayList<DisplayListElement> data) {
        _ctnx = context;
        arrayData = data;
        lInflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The caller's list is held by reference, not copied; getCount and getView read it live.
     */
    private ArrayList<DisplayListElement> arrayData;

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
        return arrayData.indexOf(arrayData.get(position));
    }

    // пункт списка
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call builds a fresh row from the layout and ignores convertView.
        View view = lInflater.inflate(R.layout.item_display, parent, false);
        TextView tvName = (TextView) view.findViewById(R.id.txt_list);
        TextView status = (TextView) view.findViewById(R.id.txt_displaylist_status);

        tvName.setText(arrayData.get(position).getName());


        // The status is cleared first so that every row not matched below shows empty text.
        status.setText("");



            // Enum constants are compared by identity. The status text is read again on each
            // redraw, so calling notifyDataSetChanged after the setting changes updates it. The
            // parent's context is used here rather than _ctnx.
            if(arrayData.get(position).getFunction() == DisplayListEnum.DS_STRETCH_CONTENT){
                status.setText(SettingsMananger.getSharedInstance().stretchContentStatus(parent.getContext()));
            }



        // заполняем иконку
        tvName.setCompoundDrawablesWithIntrinsicBounds(arrayData.get(position).getDrableIcon(),0,0,0);

        // The name keeps the shared font; the status text keeps the layout's font.
        tvName.setTypeface(UtilityManager.getSharedInstance().getFont(_ctnx));
        return view;
    }
}
