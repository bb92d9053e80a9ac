/*
 * Supplies the two tabbed pages of a product detail screen, offering and contact. Both pages are
 * built from the same product element passed to the constructor.
 */
package com.galnetor.spiresign.kiosk.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.kiosk.fragment.productDetail.FragmentContact;
import com.galnetor.spiresign.kiosk.fragment.productDetail.FragmentOffering;
import com.galnetor.spiresign.kiosk.model.productDetail.ProductDetailElement;

public class KSFragmentPageAdapter extends FragmentStatePagerAdapter {

	private Context mContext;
	private ProductDetailElement ProductEle;
	
	public  KSFragmentPageAdapter (Context c, FragmentManager fm, ProductDetailElement shopElement) {
		super(fm);
		mContext = c;
		ProductEle = shopElement;

	}

	@Override
	public Fragment getItem(int position) {
		// Any position other than 0 yields the contact page.
		if (position == 0) {
			return FragmentOffering.newInstance(ProductEle);
		} else {
			return FragmentContact.newInstance(ProductEle);
		}
	}

	// This determines the title for each tab
	@Override
	public CharSequence getPageTitle(int position) {
		// Generate title based on item position
		switch (position) {
			case 0:
				return mContext.getString(R.string.offering);
			case 1:
				return mContext.getString(R.string.contact);
			// Positions beyond the two pages have no title.
			default:
				return null;
		}
	}

	@Override
	public int getCount() {
		// Fixed at two, matching the pages getItem can create.
		return 2;
	}

}
