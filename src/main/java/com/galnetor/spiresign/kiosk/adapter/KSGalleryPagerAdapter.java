package com.galnetor.spiresign.kiosk.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.galnetor.spiresign.kiosk.fragment.KSFragmentGalleyPage;
import com.galnetor.spiresign.model.KioskShopElement;

/**
 * Gives the pager one KSFragmentGalleyPage for each picture of a single shop.
 */
public class KSGalleryPagerAdapter extends FragmentStatePagerAdapter {


    private KioskShopElement shopElement;
    private Context context;
    private String DEBUG_TAG = "KSGalleryPagerAdapter";


    /** constructor
     * @param fm
     * @param context
     * @param shopElement
     */
    public KSGalleryPagerAdapter(FragmentManager fm, Context context, KioskShopElement shopElement) {
        super(fm);
        this.context = context;
        this.shopElement = shopElement;

    }

    /*
    * return the count of pictures we will show in the gallery pager
    * */
    @Override
    public int getCount() {
        // After setShopElement, the pager shows the new count only once notifyDataSetChanged is
        // called.
        return shopElement.getArray_pics().size();
    }
    /*
    * return the fragment which we are going to view in each page
    * */
    @Override
    public Fragment getItem(int i) {
        // A new fragment on each call, because FragmentStatePagerAdapter destroys pages that go
        // off screen and asks for them again.
        KSFragmentGalleyPage imgFragment = new KSFragmentGalleyPage();
        imgFragment.setPicElement(shopElement.getArray_pics().get(i));
        return imgFragment;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public KioskShopElement getShopElement() {
        return shopElement;
    }

    public void setShopElement(KioskShopElement shopElement) {
        this.shopElement = shopElement;
    }
}
