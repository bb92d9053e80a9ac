/*
 * Shows a product's detail text and offer text in one layout. The element comes through
 * newInstance and is restored from the arguments in onCreate. onCreateView runs after onCreate and
 * reads it, so the text is bound as soon as the view is inflated.
 */
package com.galnetor.spiresign.kiosk.fragment.productDetail;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.kiosk.model.productDetail.ProductDetailElement;

public class FragmentOffering extends Fragment {
    private static final String NEW_POSITION = "position2";
    private View fragmentView;
    private ProductDetailElement ProductEle;

    public void setProductEle(ProductDetailElement productEle) {
        ProductEle = productEle;
    }

    /**
     * The element is kept in the arguments Bundle as well, so a fragment recreated by the system
     * gets it back in onCreate.
     */
    public static FragmentOffering newInstance(ProductDetailElement productEle){
        FragmentOffering frag = new FragmentOffering();
        frag.setProductEle(productEle);
        Bundle args = new Bundle();
        args.putSerializable("productEle", productEle);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the element stays whatever setProductEle stored, and onCreateView
        // throws if that was null.
        if (getArguments() != null)
            ProductEle = (ProductDetailElement) getArguments().getSerializable("productEle");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_offering_ks, container, false);
        TextView txtOfferDetail = (TextView)fragmentView.findViewById(R.id.txt_offer_detail);
        txtOfferDetail.setText(ProductEle.getItemDetail());
        TextView txtOffer = (TextView)fragmentView.findViewById(R.id.txt_offer);
        txtOffer.setText(ProductEle.getItemOffer());
        // Writes the host activity and the inflated view to the debug log, each turned into a
        // string by concatenation.
        Log.d("KSFragmentAddressPD", getActivity()+"");
        Log.d("KSFragmentAddressPD", fragmentView+"");
        return fragmentView;
    }

}
