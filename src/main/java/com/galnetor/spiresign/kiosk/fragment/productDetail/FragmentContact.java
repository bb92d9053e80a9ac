/*
 * Shows the contact details of a product's first address entry and turns six tappable views into
 * outside actions: dial, email, website, Instagram, Twitter and Facebook. The element arrives
 * through newInstance and is read back from the arguments in onCreate. The layout is inflated in
 * onCreateView, and init, run from onActivityCreated, fills the text views and registers this
 * fragment as the single click listener. onClick then routes each tap by view id to a method that
 * builds and starts a VIEW, DIAL or SENDTO intent from element 0 of getKSPDAddressElement.
 */
package com.galnetor.spiresign.kiosk.fragment.productDetail;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.kiosk.manager.KSSocialPageManager;
import com.galnetor.spiresign.kiosk.model.productDetail.ProductDetailElement;

public class FragmentContact extends Fragment implements View.OnClickListener {
    private View fragmentView;
    /**
     * Supplies every shown value and every intent target through its first address entry; it must
     * be non-null and have at least one address entry before init or any click handler runs.
     */
    private ProductDetailElement ProductEle;

    public void setProductEle(ProductDetailElement productEle) {
        ProductEle = productEle;
    }

    /**
     * The element is kept in the arguments Bundle as well, so a fragment recreated by the system
     * gets it back in onCreate.
     */
    public static FragmentContact newInstance(ProductDetailElement productEle){
        FragmentContact frag = new FragmentContact();
        frag.setProductEle(productEle);
        Bundle args = new Bundle();
        args.putSerializable("productEle", productEle);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When arguments exist, the deserialized element replaces whatever setProductEle stored,
        // and after the system recreates the fragment they are its only source.
        if (getArguments() != null)
            ProductEle = (ProductDetailElement) getArguments().getSerializable("productEle");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_contact_ks, container, false);
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so fragmentView is already inflated when init looks up its
        // children.
        init();
    }

    private void init(){
        ImageView btn_facebook = (ImageView)fragmentView.findViewById(R.id.btn_facebook);
        ImageView btn_web = (ImageView)fragmentView.findViewById(R.id.btn_web);
        ImageView btn_twitter = (ImageView)fragmentView.findViewById(R.id.btn_twitter);
        ImageView btn_insta = (ImageView)fragmentView.findViewById(R.id.btn_insta);
        RelativeLayout layout_call = (RelativeLayout)fragmentView.findViewById(R.id.layout_call);
        RelativeLayout layout_email = (RelativeLayout)fragmentView.findViewById(R.id.layout_email);
        // All six clickable views share this fragment as listener, and onClick tells them apart by
        // id.
        layout_email.setOnClickListener(this);
        layout_call.setOnClickListener(this);
        btn_facebook.setOnClickListener(this);
        btn_web.setOnClickListener(this);
        btn_twitter.setOnClickListener(this);
        btn_insta.setOnClickListener(this);
        TextView txtEmail = (TextView) fragmentView.findViewById(R.id.txt_email);
        TextView txtPhone = (TextView) fragmentView.findViewById(R.id.txt_phone);
        // Each read goes to index 0 of the address list, so an empty list throws here before any
        // text is set.
        String email = ProductEle.getKSPDAddressElement().get(0).getAddressEmail();
        txtEmail.setText(email);
        txtPhone.setText(ProductEle.getKSPDAddressElement().get(0).getAddressPhone());
        final TextView txt_phone2 = (TextView) fragmentView.findViewById(R.id.txt_phone2);
        final TextView txt_contact_address = (TextView) fragmentView.findViewById(R.id.txt_contact_address);
        final TextView txt_contact_web = (TextView) fragmentView.findViewById(R.id.txt_contact_web);
        txt_phone2.setText(ProductEle.getKSPDAddressElement().get(0).getAddressPhone2());
        txt_contact_address.setText(ProductEle.getKSPDAddressElement().get(0).getAddressAddress());
        txt_contact_web.setText(ProductEle.getKSPDAddressElement().get(0).getAddressWeb());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_facebook:
                facebook();
                break;
            case R.id.btn_insta:
                instagram();
                break;
            case R.id.btn_twitter:
                twitter();
                break;
            case R.id.btn_web:
                webPage();
                break;
            case R.id.layout_call:
                phoneCall();
                break;
            case R.id.layout_email:
                sendEmail();
                break;
        }
    }

    private void webPage() {
        Uri uri = Uri.parse(ProductEle.getKSPDAddressElement().get(0).getAddressWeb());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        String packageName = "";
        intent.setPackage(packageName);
        // If no activity accepts the intent with its package set, the catch starts a plain VIEW
        // intent for the same URL with no package restriction.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(ProductEle.getKSPDAddressElement().get(0).getAddressWeb())));
        }
    }

    private void instagram(){
        Uri uri = Uri.parse("http://instagram.com/"+ProductEle.getKSPDAddressElement().get(0).getAddressInstagram());
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
        likeIng.setPackage("com.instagram.android");
        try {
            startActivity(likeIng);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://instagram.com/"+ProductEle.getKSPDAddressElement().get(0).getAddressInstagram())));
        }
    }

    private void twitter(){
        try {
            getActivity().getPackageManager().getPackageInfo("com.twitter.android", 0);
            String url = "twitter://user?screen_name=" + ProductEle.getKSPDAddressElement().get(0).getAddressTwitter();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/"+ProductEle.getKSPDAddressElement().get(0).getAddressTwitter())));
        }
    }

    private void facebook(){
        Intent intent =new Intent(Intent.ACTION_VIEW);
        // The URL is the prefix from KSSocialPageManager followed by the stored Facebook value;
        // with no fallback, an unresolvable URL makes startActivity throw out of onClick.
        intent.setData(Uri.parse(KSSocialPageManager.getSharedInstance().getFacebookPageURL(getContext())+ProductEle.getKSPDAddressElement().get(0).getAddressFacebook()));
        startActivity(intent);
    }

    private void phoneCall() {
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call, so
        // no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts(
                "tel", ProductEle.getKSPDAddressElement().get(0).getAddressPhone(), null));
        startActivity(intent);
    }

    private void sendEmail(){
        String email = ProductEle.getKSPDAddressElement().get(0).getAddressEmail();
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", email, null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        // SENDTO with a mailto URI limits the chooser to email apps; subject and body start empty.
        startActivity(Intent.createChooser(emailIntent, "Send email"));
    }
}
