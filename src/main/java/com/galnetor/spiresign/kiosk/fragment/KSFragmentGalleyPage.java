/*
 * Displays one gallery picture and its name as a single pager page. setPicElement must be called
 * before the view is created, because onCreateView reads picElement without a check and loads the
 * high-resolution bitmap for the element's file name through ContentManager.
 */
package com.galnetor.spiresign.kiosk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.kiosk.model.KSPicElement;
import com.galnetor.spiresign.manager.ContentManager;

public class KSFragmentGalleyPage extends Fragment{

    private KSPicElement picElement;
    private String DEBUG_TAG="KSFragmentGalleyPage";
    private View fragmentView;
    private ImageView image_cntrl;
    private TextView txt_desc;

    public void setPicElement(KSPicElement picElement) {
        this.picElement = picElement;
    }

    public KSFragmentGalleyPage() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fragmentView = inflater.inflate(R.layout.ksfragment_gallerypage, container, false);
        image_cntrl = (ImageView)fragmentView.findViewById(R.id.imageView_ksgallerypage);
        txt_desc = (TextView)fragmentView.findViewById(R.id.txt_ksgallerypage);

        // The bitmap is fetched synchronously while the page's view is built, and again each time
        // the pager re-creates the view.
        image_cntrl.setImageBitmap(ContentManager.getSharedInstance().getHighResBitmap(getContext(), picElement.getPicFileName()));
        txt_desc.setText(picElement.getPicName());

        return fragmentView;

    }

}
