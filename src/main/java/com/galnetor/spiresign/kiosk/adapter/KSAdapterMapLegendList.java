/*
 * Backs a list of map legend entries, each row showing a title in its own text color beside an
 * icon resource. The caller supplies the element list through setArrayData, and rows are built
 * from it on demand.
 */
package com.galnetor.spiresign.kiosk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.kiosk.model.KSLegendListElement;

import java.util.ArrayList;

public class KSAdapterMapLegendList extends BaseAdapter {
	
	Context context;
	/**
	 * Must be set before the list is shown, since getCount and getView read it directly.
	 */
	private ArrayList<KSLegendListElement> arrayData;

	public KSAdapterMapLegendList(Context context) {
		this.context = context;
	}
	
	public ArrayList<KSLegendListElement> getArrayData() {
		return arrayData;
	}

	public void setArrayData(ArrayList<KSLegendListElement> arrayData) {
		this.arrayData = arrayData;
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
	public long getItemId(int i) {
		// Gives i, or the index of an earlier equal element when one exists.
		return arrayData.indexOf(arrayData.get(i));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=convertView;
		// Inflates a new row only when no recycled view is passed in; otherwise the row is reused
		// and refilled.
		if(view==null) {
			LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.cell_legendlist, parent, false);
		}
		
		KSLegendListElement ksElement = arrayData.get(position);

		TextView txtCellLegend = (TextView)view.findViewById(R.id.txt_cell_legend);
		ImageView imgLegend = (ImageView)view.findViewById(R.id.icon_cell_legend);

		txtCellLegend.setText(ksElement.getTitle());
		// The element's color string must be in a form Color.parseColor accepts, such as
		// "#RRGGBB".
		txtCellLegend.setTextColor(Color.parseColor(ksElement.getTextColor()));
		imgLegend.setImageResource(ksElement.getIconResId());

		return view;
	}
}
