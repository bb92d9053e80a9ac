/*
 * Builds the product detail header and the tabbed pager below it. The host must call setProductEle
 * before onActivityCreated, because initData reads the element directly and, unlike the sibling
 * fragments, nothing restores it from arguments. onCreateView inflates the layout and hides the
 * host's action bar. initData then binds the name and two images, wires the back arrow to the
 * activity's back handling, and hands the element to a KSFragmentPageAdapter whose pages appear as
 * tabs.
 */
package com.galnetor.spiresign.kiosk.fragment.productDetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.budiyev.android.imageloader.ImageLoader;
import com.google.android.material.tabs.TabLayout;
import com.galnetor.spiresign.R;
import com.galnetor.spiresign.kiosk.adapter.KSFragmentPageAdapter;
import com.galnetor.spiresign.kiosk.model.productDetail.ProductDetailElement;

public class FragmentDetail extends Fragment {
    private View fragmentView;
    private ProductDetailElement ProductEle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_detail_ks, container, false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private void initData(){
        ImageView imageBackground = (ImageView) fragmentView.findViewById(R.id.img_background);
        ImageView imageBack = (ImageView) fragmentView.findViewById(R.id.imgback);
        ImageView imageProfile = (ImageView) fragmentView.findViewById(R.id.image_profile);
        TextView txtProfileName = (TextView) fragmentView.findViewById(R.id.txt_profileName);
        TextView txtCategory = (TextView) fragmentView.findViewById(R.id.txt_category);
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        String productName = ProductEle.getItemName();
        txtProfileName.setText(productName);
        // The same item name fills both the profile name and the category line.
        txtCategory.setText(productName);
        loadImage(imageBackground,ProductEle.getItembgUrl());
        loadImage(imageProfile,ProductEle.getItemIcon());
        ViewPager viewPager = fragmentView.findViewById(R.id.pager);
        viewPager.setOffscreenPageLimit(0);
        // The child fragment manager makes the pager's pages nested fragments owned by this one,
        // so they go away with it.
        viewPager.setAdapter(new KSFragmentPageAdapter(getContext(),getChildFragmentManager(), ProductEle));
        TabLayout tabLayout = fragmentView.findViewById(R.id.tab_layout);
        // Tabs are created from the adapter's page titles and follow the pager's selection.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void loadImage(ImageView detailImage, String detailUrl) {
        // Shows the placeholder until the image at detailUrl is loaded into the view.
        ImageLoader.with(getContext()).from(detailUrl).placeholder(R.mipmap.placeholder).load(detailImage);
    }

    public void setProductEle(ProductDetailElement productEle) {
        ProductEle = productEle;
    }
}
