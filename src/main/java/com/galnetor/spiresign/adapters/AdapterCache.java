/*
 * Feeds a list view with CacheElement rows, each showing a checked or unchecked image chosen by
 * isChecked and the element's name in the app font. The list passed in is read directly, and
 * setArrayData swaps it for another.
 */
package com.galnetor.spiresign.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.manager.UtilityManager;
import com.galnetor.spiresign.model.CacheElement;

import java.util.ArrayList;

public class AdapterCache extends BaseAdapter{

	private String DEBUG_TAG = "AdapterCache";
	private ArrayList<CacheElement> arrayData;
	private LayoutInflater lInflater;
	private Context context;

	public AdapterCache(Context context, ArrayList<CacheElement> objects) {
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

		// Returns the index of the first element equal to the one at position, so equal elements
		// share an id.
		return arrayData.indexOf( arrayData.get(position) );
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (view == null) {
			view = lInflater.inflate(R.layout.item_cache, parent, false);
		}

		ImageView img = (ImageView) view.findViewById(R.id.setting_cache_img_list);


		TextView txtList = (TextView) view.findViewById(R.id.setting_cache_txt_list);

	

		CacheElement _data = arrayData.get(position);
		// Both branches set an image so a recycled row never keeps the icon of the element it
		// showed before.
		if(_data.isChecked())
		{
			img.setImageResource(R.drawable.settings_chache_checked);
		}
		else{
			img.setImageResource(R.drawable.setting_cache_unchecked);
		}
		
		
		txtList.setText(_data.getName());

	
		txtList.setTypeface(UtilityManager.getSharedInstance().getFont(context));
		
		return view;
	}

	/**
	 * Only replaces the reference; the view refreshes from the new list once notifyDataSetChanged
	 * is called.
	 */
	public void setArrayData(ArrayList<CacheElement> arrayData) {
		this.arrayData = arrayData;
	}

}
