/*
 * Turns a list of developer option entries into rows, each with a name, a left-hand icon and an
 * optional value text. An entry's visibility flag decides whether its value text is shown. Rows
 * are built fresh on each getView call from the caller's list, which is held by reference.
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
import com.galnetor.spiresign.model.DeveloperOptionElement;

import java.util.ArrayList;

public class AdapterDeveloper extends BaseAdapter {

    private LayoutInflater lInflater;
    private Context _ctnx;


    private ArrayList<DeveloperOptionElement> arrayData;

    public AdapterDeveloper(Context context, ArrayList<DeveloperOptionElement> data) {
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
        // The id is the index of the first equal element, so equal duplicate entries share the
        // earlier index.
        return arrayData.indexOf(arrayData.get(position));
    }

    // пункт списка
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and never reuses convertView, so the visibility set below
        // never carries over from another row.
        View view = lInflater.inflate(R.layout.item_developer, parent, false);
        TextView tvName = (TextView) view.findViewById(R.id.txt_list);
        TextView tvValue = (TextView) view.findViewById(R.id.txt_deactivated);


        // INVISIBLE hides the value but keeps its space in the layout, so rows with and without a
        // value keep the same shape.
        if(arrayData.get(position).isVisibility()){
            tvValue.setVisibility(View.VISIBLE);
            tvValue.setText(arrayData.get(position).getOptional());
        }else{
            tvValue.setVisibility(View.INVISIBLE);
        }


        tvName.setText(arrayData.get(position).getName());
        // заполняем иконку
        tvName.setCompoundDrawablesWithIntrinsicBounds(arrayData.get(position).getDrableIcon(),0,0,0);

        // The font is fetched from UtilityManager on every row, so a font change there shows up
        // the next time the rows are drawn.
        tvName.setTypeface(UtilityManager.getSharedInstance().getFont(_ctnx));
        return view;
    }
}
