/*
 * Shows a product's address and the latitude and longitude of its first coordinate entry, and
 * opens that point in an external map viewer when the map area is tapped. The product must be
 * handed in through newInstance or setProductEle before the fragment's views are built.
 * onCreateView inflates the layout and keeps its root view, and onActivityCreated then calls init,
 * which looks up child views from that stored root, so init relies on onCreateView having already
 * run.
 */
package com.galnetor.spiresign.kiosk.fragment.productDetail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.kiosk.model.productDetail.KSPDCoordinatesElement;
import com.galnetor.spiresign.kiosk.model.productDetail.ProductDetailElement;

/**
 * This class displays address details of a particular product. It possess the
 * longitude , latitude and address details and location address in a map.
 * 
 * 
 */

public class KSFragmentAddressPD extends Fragment
{
	private View fragmentView;
	private TextView txtAddress, txtLatitude, txtLongitude;
	private RelativeLayout mapLayout;

	/**
	 * Read by init and by the click handler with no null check, so it has to be set before
	 * onActivityCreated fires.
	 */
	private ProductDetailElement ProductEle;

	private static final String NEW_POSITION = "position2";

	public KSFragmentAddressPD() {
		super();
	}

	public void setProductEle(ProductDetailElement productEle1) {
		ProductEle = productEle1;
	}

	/**
	 * The product is stored on the instance field, not in the fragment's argument bundle.
	 */
	public static KSFragmentAddressPD newInstance(ProductDetailElement productEle) {
		KSFragmentAddressPD fragment_new = new KSFragmentAddressPD();
		fragment_new.setProductEle(productEle);
		return fragment_new;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the view to the container
		// itself; the root is kept for init.
		fragmentView = inflater.inflate(R.layout.fragment_address_ks, container, false);
		return fragmentView;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	private void init() {

		txtAddress = (TextView) fragmentView.findViewById(R.id.txt_address);
		txtLatitude = (TextView) fragmentView.findViewById(R.id.txt_latitude);
		txtLongitude = (TextView) fragmentView.findViewById(R.id.txt_longitude);
		mapLayout = (RelativeLayout) fragmentView.findViewById(R.id.map_layout);

		txtAddress.setText(ProductEle.getItemAddress());
		// Only index 0 of the coordinate list is used, so the list needs at least one entry or
		// get(0) throws; extra entries are ignored.
		txtLatitude.setText(((KSPDCoordinatesElement) ProductEle.getKSPDCoordinatesElements().get(0)).getLatitude());
		txtLongitude.setText(((KSPDCoordinatesElement) ProductEle.getKSPDCoordinatesElements().get(0)).getLongitude());
		mapLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The same first coordinate builds the query, so latitude 12.5 and longitude 77.6
				// give maps.google.com/maps?q=loc:12.5,77.6 (Connect), where the text after the
				// numbers serves as a label.
				String newCoordinates = "http://maps.google.com/maps?q=loc:" + ((KSPDCoordinatesElement) ProductEle.getKSPDCoordinatesElements().get(0)).getLatitude() + "," + ((KSPDCoordinatesElement) ProductEle.getKSPDCoordinatesElements().get(0)).getLongitude() + " (Connect)";

				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(newCoordinates));
				// The ACTION_VIEW intent is started through the hosting activity, so the fragment
				// must still be attached when the tap arrives.
				getActivity().startActivity(intent);
			}
		});

	}

}
