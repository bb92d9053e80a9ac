/*
 * Shows one shop's pictures in a 1000 by 600 pixel dialog whose pager holds the shop's pictures,
 * with left and right buttons stepping one page at a time. Every touch on the cover frame and
 * every button press is reported to touchAckListner, and one report is sent as the view is
 * created. setShopElement and setTouchAckListner must therefore both be called before the dialog
 * is shown.
 */
package com.galnetor.spiresign.kiosk.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.kiosk.adapter.KSGalleryPagerAdapter;
import com.galnetor.spiresign.kiosk.interfaces.KSTouchAckListner;
import com.galnetor.spiresign.model.KioskShopElement;

public class KSFragmentGallery extends DialogFragment {

    private KioskShopElement shopElement;
    private String DEBUG_TAG = "KSFragmentGallery";

    private View fragmentView;

    private ViewPager pager;
    private KSGalleryPagerAdapter adapter;
    private KSTouchAckListner touchAckListner;

    private int currentItem = 0;

    public void setShopElement(KioskShopElement shopElement) {
        this.shopElement = shopElement;
    }

    public KSFragmentGallery() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fragmentView = inflater.inflate(R.layout.fragment_ksgallery, container, false);

        Button btnLeft = (Button) fragmentView.findViewById(R.id.btn_left_ksgalleryfrag);
        Button btnRight = (Button) fragmentView.findViewById(R.id.btn_right_ksgalleryfrag);

        FrameLayout frame = (FrameLayout) fragmentView.findViewById(R.id.gallery_cover_kioskmain);
        // Returning false lets the touch go on to the views beneath once the listener has been
        // told.
        frame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                touchAckListner.onTouchRecieved(getContext());
                return false;
            }
        });

        touchAckListner.onTouchRecieved(getContext());

        pager = (ViewPager) fragmentView.findViewById(R.id.viewpager_ksgallery_dialogfragment);
        pager.setOffscreenPageLimit(0);

        adapter = new KSGalleryPagerAdapter(getChildFragmentManager(), getContext(), shopElement);
        pager.setAdapter(adapter);

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                touchAckListner.onTouchRecieved(getContext());
                // Steps from the pager's actual page rather than from currentItem, so swipes made
                // between presses are respected.
                currentItem = pager.getCurrentItem() - 1;
                jumpToPage();
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                touchAckListner.onTouchRecieved(getContext());
                currentItem = pager.getCurrentItem() + 1;
                jumpToPage();
            }
        });


        return fragmentView;

    }

    /**
     * Clamps currentItem into the picture range. With 4 pictures, pressing right on page 3 gives
     * 4, and 4+1 >= 4 pulls it back to 3; pressing left on page 0 gives -1, which is raised to 0.
     */
    private void jumpToPage(){

        if(currentItem<0)
            currentItem = 0;

        if(currentItem+1>=shopElement.getArray_pics().size()) {
            currentItem = shopElement.getArray_pics().size()-1;
        }

        pager.setCurrentItem(currentItem);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Sizes the dialog window on every resume; the values are raw pixels, so the physical size
     * changes with display density.
     */
    @Override
    public void onResume() {
        super.onResume();

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = 1000;
        params.height = 600;

        getDialog().getWindow().setAttributes(params);

    }

    public void setTouchAckListner(KSTouchAckListner touchAckListner) {
        this.touchAckListner = touchAckListner;
    }
}
