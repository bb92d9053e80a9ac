/*
 * Feeds a list view with XLElement records, one row showing id, business name, city and two phone
 * numbers. Rows are recycled through convertView and all five fields are rewritten on each bind,
 * and setArrayData replaces the backing list by reference.
 */
package com.galnetor.spiresign.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.model.XLElement;

import java.util.ArrayList;

public class AdapterExcelList extends BaseAdapter {

	private String DEBUG_TAG = "AdapterExcelList";
	private ArrayList<XLElement> arrayData;
	private LayoutInflater lInflater;

	private Context context;

	public AdapterExcelList(Context context, ArrayList<XLElement> objects) {
		this.context = context;
		this.arrayData = objects;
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

		// Returns the index of the first element equal to the one at position, which is position
		// itself unless an earlier element is equal.
		return arrayData.indexOf( arrayData.get(position) );
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (view == null) {
			view = lInflater.inflate(R.layout.cell_excel_list, parent, false);
		}

		TextView txtId = (TextView) view.findViewById(R.id.excell_id);

		TextView txtBusinessName = (TextView) view.findViewById(R.id.excell_bussinessname);

		TextView txtCityName = (TextView) view.findViewById(R.id.excell_cityname);

		TextView txtPhone1 = (TextView) view.findViewById(R.id.excell_phone1);

		TextView txtPhone2 = (TextView) view.findViewById(R.id.excell_phone2);

		XLElement _data = arrayData.get(position);




		// Sets all five texts unconditionally; a field left out here would keep the value of
		// whatever record the recycled row showed last.
		txtId.setText(_data.getId());
		txtCityName.setText(_data.getCityName());
		txtBusinessName.setText(_data.getBusinessName());
		txtPhone1.setText(_data.getPhoneNumber_1());
		txtPhone2.setText(_data.getPhoneNumber_2());


		return view;
	}

	public void setArrayData(ArrayList<XLElement> arrayData) {
		this.arrayData = arrayData;
	}



}
