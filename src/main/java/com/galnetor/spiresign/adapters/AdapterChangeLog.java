/*
 * Shows change-log lines as a list, one text row per string in the app font.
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

public class AdapterChangeLog extends BaseAdapter {

	private ArrayList<String> arrayData;
	private LayoutInflater lInflater;

	private Context context;

	public AdapterChangeLog(Context context, ArrayList<String> objects) {
		this.context = context;
		this.arrayData = objects;

		lInflater = (LayoutInflater) context.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

		// Gives the index of the first equal string, so duplicate lines share an id; for ["a",
		// "b", "a"] position 2 gets id 0.
		return arrayData.indexOf(arrayData.get(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflates a new row on every call without using convertView, so no content from an
		// earlier position can remain in it.
		View view = lInflater.inflate(R.layout.item_changelog, parent, false);

		TextView txtList = (TextView) view.findViewById(R.id.txt_chnglog);

		txtList.setText(arrayData.get(position));

		txtList.setTypeface(UtilityManager.getSharedInstance().getFont(context));

		return view;
	}

}
