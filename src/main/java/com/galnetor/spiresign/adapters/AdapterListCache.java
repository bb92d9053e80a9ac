/*
 * Feeds a list view with MediaElement rows showing display name, a size text and a cache status.
 * The status is settled in layers that overwrite each other: first a size or download-progress
 * check, then a Not cacheable label for web and social types, then a presence check for kiosk
 * images. Moving these blocks changes which label wins.
 */
package com.galnetor.spiresign.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.constantFiles.MediaTypeEnum;
import com.galnetor.spiresign.manager.UtilityManager;
import com.galnetor.spiresign.model.MediaElement;

import java.util.ArrayList;

public class AdapterListCache extends BaseAdapter {

	private String DEBUG_TAG = "AdapterCache";
	private ArrayList<MediaElement> arrayData;
	private LayoutInflater lInflater;
	private Context context;

	public AdapterListCache(Context context, ArrayList<MediaElement> objects) {
		this.context = context;
		this.arrayData = objects;
		lInflater = (LayoutInflater) context.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public ArrayList<MediaElement> getArrayData() {
		return arrayData;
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

		return arrayData.indexOf(arrayData.get(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (view == null) {
			view = lInflater.inflate(R.layout.item_list_cache, parent, false);
		}

		TextView txtcache_item = (TextView) view
				.findViewById(R.id.txt_cache_item);

		TextView txt_duration = (TextView) view.findViewById(R.id.txt_duration);

		TextView txtcache = (TextView) view.findViewById(R.id.txt_cache);

		MediaElement _data = arrayData.get(position);

		if (_data.getType() == MediaTypeEnum.mtKioskImage) {

		}

		// A file counts as cached when the local size UtilityManager reports for this name equals
		// the element's size; otherwise download progress is shown.
		if (UtilityManager.getSharedInstance().getFileSize(context,
				_data.getName()) == _data.getSize()) {
			txtcache.setText("Cached");

		} else {

			if (_data.getPercentage() != null) {
				// The percentage must be a plain integer string, otherwise parseInt throws. Only
				// values strictly between 0 and 100 are shown; 0 and 100 show as waiting.
				int value = Integer.parseInt(_data.getPercentage());
				if (value != 100 && value != 0) {
					txtcache.setText(_data.getPercentage() + "%");
				} else {
					txtcache.setText("waiting");
				}
			} else {

				txtcache.setText("waiting");
			}

		}

		// Overrides any Cached, percentage or waiting text set above for these five types, and
		// shows dashes instead of a size.
		if (_data.getType() == MediaTypeEnum.mtFacebook
				|| _data.getType() == MediaTypeEnum.mtFacebookLive
				|| _data.getType() == MediaTypeEnum.mtYoutubeLive
				|| _data.getType() == MediaTypeEnum.mtYoutube
				|| _data.getType() == MediaTypeEnum.mtWebUrl) {
			txtcache.setText("Not cacheable");
			txt_duration.setText("- - -");

		} else {
			// The view named txt_duration shows the element's size as formatted by
			// getStringSizeLengthFile.
			txt_duration.setText(UtilityManager.getSharedInstance()
					.getStringSizeLengthFile(_data.getSize()));
		}

		// Runs last, so it replaces both the size text and the status from the earlier checks;
		// kiosk images are judged only by whether the file is present, not by size, so a present
		// kiosk image whose local size differs still shows Cached.
		if (_data.getType() == MediaTypeEnum.mtKioskImage) {
			txt_duration.setText("---");
			String filename = _data.getName();
			if (UtilityManager.getSharedInstance().isMediaPresent(context,
					filename)) {
				txtcache.setText("Cached");
			} else {
				txtcache.setText("waiting");
			}

		}

		txtcache_item.setText(_data.getDisplayName());
		txtcache_item.setTypeface(UtilityManager.getSharedInstance()
				.getFont(context));

		return view;
	}

}
