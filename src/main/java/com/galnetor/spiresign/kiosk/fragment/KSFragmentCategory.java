/*
 * Shows the kiosk's shops as a sticky-header grid that can be searched by name prefix, refreshed
 * by a swipe, and tapped to open a shop's map location or picture gallery. Data enters through
 * setOfflineData, which puts the stored rows into listProductEle (what the grid and taps index)
 * and a copy into arraylistProductElement (the unfiltered master that filter reads). initData,
 * init and populate then style the grid, attach a new adapter and fill it. A swipe calls
 * refreshData to download, and on success the stored data is reread the same way. Tapping the app
 * image three times within three seconds opens settings, behind a password when one is enabled.
 */
package com.galnetor.spiresign.kiosk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.onecode.stickyheadergrid.tonicartos.StickyGridHeadersGridView;
import com.galnetor.spiresign.R;
import com.galnetor.spiresign.activity.SettingActivity;
import com.galnetor.spiresign.constantFiles.Constants;
import com.galnetor.spiresign.constantFiles.UIDialogEnum;
import com.galnetor.spiresign.interfaces.UIDialogManagerListner;
import com.galnetor.spiresign.kiosk.adapter.CategoryGridAdapter;
import com.galnetor.spiresign.kiosk.constants.KSConstants;
import com.galnetor.spiresign.kiosk.interfaces.KSDataListener;
import com.galnetor.spiresign.kiosk.interfaces.KSTouchAckListner;
import com.galnetor.spiresign.kiosk.manager.KSDataManager;
import com.galnetor.spiresign.manager.CacheManager;
import com.galnetor.spiresign.manager.ContentManager;
import com.galnetor.spiresign.manager.UIDialogManager;
import com.galnetor.spiresign.manager.UtilityManager;
import com.galnetor.spiresign.model.KioskShopElement;
import com.galnetor.spiresign.util.SpTimer;

import java.util.ArrayList;
import java.util.Locale;

public class KSFragmentCategory extends Fragment implements AdapterView.OnItemClickListener {

    private StickyGridHeadersGridView mGridView;
    private CategoryGridAdapter mAdapter;
    private View fragmentView;
    private TextView txt_header_title;
    private String DEBUG_TAG = "KSFragmentCategory";

    private EditText txtSearch;
    private SwipeRefreshLayout swipeLayout; //view that supports a vertical swipe gesture to trigger a "refresh" or "reload"
    private SpTimer timer;

    private ImageView imageLogo, imageApp;
    /**
     * Taps on the app image counted toward the three-tap settings gesture; reset to 0 on the third
     * tap or by mResetCounter.
     */
    private int mCounter = 0;
    private Handler mHandler = new Handler();

    /**
     * Rows currently shown in the grid and indexed by onItemClick positions; after filter it holds
     * only the matching rows.
     */
    private ArrayList<KioskShopElement> listProductEle;
    /**
     * Unfiltered copy of the loaded rows; filter rebuilds listProductEle from it, so it is
     * refilled whenever new data is loaded.
     */
    private ArrayList<KioskShopElement> arraylistProductElement = new ArrayList<KioskShopElement>();
    private KSTouchAckListner touchAckListner;

    public KSFragmentCategory() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        fragmentView = inflater.inflate(R.layout.fragment_category, container, false);

        swipeLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_refresh_layout);
        txtSearch = (EditText) fragmentView.findViewById(R.id.txtsearch);
        imageLogo = (ImageView) fragmentView.findViewById(R.id.imageLogo);
        imageApp = (ImageView) fragmentView.findViewById(R.id.image_app);
        imageApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(DEBUG_TAG,"image app clicked");
                showDeveloperMode();
            }
        });

        // Keeps the soft keyboard from opening by itself when the window is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Fields outlive the view, so a fragment returning from the back stack keeps its list;
        // only a first creation starts with an empty one.
        if (listProductEle == null)
            listProductEle = new ArrayList<KioskShopElement>();

        Log.d(DEBUG_TAG, "onCreateView");

        initData();

        // refreshData only starts an asynchronous download, so the grid is rebuilt at once from
        // the current list and rebuilt again from stored data when the download succeeds.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //Called when the user swipes down to refresh.
                refreshData();
                initData();
                init();
                populate();
                KSConstants.timeInverval = 0;
            }
        });

        // With no rows yet, stored data is tried first, and a download starts only when nothing is
        // stored.
        if(listProductEle.size() == 0){
            if(!setOfflineData())
                refreshData();
        }

        // Every keystroke resets KSConstants.timeInverval and refilters; filtering is skipped
        // until init has created an adapter.
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                KSConstants.timeInverval = 0;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                KSConstants.timeInverval = 0;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // filter your list from your input
                KSConstants.timeInverval = 0;
                String text = txtSearch.getText().toString().toLowerCase(Locale.getDefault());

                if (mAdapter != null)
                    filter(text);
            }
        });

        return fragmentView;

    }


    /**
     * Rebuilds the grid from stored data on every resume and empties the search box, so returning
     * from settings or a map shows fresh rows with no search text.
     */
    @Override
    public void onResume() {
        super.onResume();
        setOfflineData();
        txtSearch.getText().clear();
        KSConstants.timeInverval = 0;

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Hides the keyboard opened for the search box by its window token; the fragment must be
     * attached, since getActivity supplies the service.
     */
    public void retractKeyboard(){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtSearch.getWindowToken(),0);
    }

    /**
     * Restyles the grid from control flags: the header title when set, horizontal spacing (default
     * 3), and column width as the image size plus 15 (the default 50 gives 65), with AUTO_FIT
     * choosing the column count. Both flag values must parse as integers, or parseInt throws.
     */
    private void initData() {

        txt_header_title = (TextView) fragmentView.findViewById(R.id.txt_header_title);
        if(UtilityManager.getSharedInstance().getControlFlag(getContext(), KSConstants.KEY_TITLE_VALUE)!=null){
            txt_header_title.setText(UtilityManager.getSharedInstance().getControlFlag(getContext(), KSConstants.KEY_TITLE_VALUE));
        }

        mGridView = (StickyGridHeadersGridView) fragmentView.findViewById(R.id.asset_grid);

        mGridView.setNumColumns(StickyGridHeadersGridView.AUTO_FIT);

        String value = UtilityManager.getSharedInstance().getControlFlag(getContext(),KSConstants.KEY_SAPERATION);
        if(value==null)
            value = "3";
        mGridView.setHorizontalSpacing(Integer.parseInt(value));


        String image_width = UtilityManager.getSharedInstance().getControlFlag(getContext(),KSConstants.KEY_IMAGE_SIZE);
        if(image_width==null)
            image_width = "50";

        mGridView.setColumnWidth(Integer.parseInt(image_width)+15);

        setOrganizationLogo();

    }

    /**
     * Skips when detached; falls back to the placeholder when ContentManager reports the logo
     * could not be set.
     */
    private void setOrganizationLogo(){

        if(getActivity() == null)
            return;

        if(!ContentManager.getSharedInstance().setImage(getContext().getApplicationContext(), KSDataManager.getSharedInstance().getOrganizationLogoFilename(getContext()), imageLogo))
            imageLogo.setImageResource(R.mipmap.placeholder);

    }

    /**
     * Returns true only when stored rows exist and the grid was rebuilt from them; returns false
     * on a detached fragment or an empty store and leaves the current list as it is.
     */
    private boolean setOfflineData(){

        if(getContext() == null){
            Log.d(DEBUG_TAG, "Null context");
            return false;
        }

        ArrayList<KioskShopElement> offlineData = KSDataManager.getSharedInstance().getOfflineData(getActivity());

        // getOfflineData gives an empty list, not null, when nothing is saved yet.
        if (offlineData == null || offlineData.size() == 0)
            return false;
        else{

            listProductEle = offlineData;
            // A separate copy is needed because filter clears and refills listProductEle; sharing
            // one list would lose the unfiltered rows.
            arraylistProductElement = new ArrayList<KioskShopElement>();
            arraylistProductElement.addAll(listProductEle);

            setOrganizationLogo();
            initData();
            // init must run before populate, which fills the adapter that init creates; a fresh
            // adapter each time means the grid holds only the newly loaded rows.
            init();
            populate();

            return true;

        }

    }

    /**
     * Clears the search and shows the spinner, then lets KSDataManager download. The listener
     * hides the spinner on both outcomes unless the fragment was detached in the meantime.
     */
    private void refreshData() {

        txtSearch.getText().clear();

        swipeLayout.setRefreshing(true);

        KSDataManager.getSharedInstance().downloadStreamData(getContext(), new KSDataListener() {
            @Override
            public void onSuccess(ArrayList<KioskShopElement> response, String message) {
                Log.d(DEBUG_TAG, "response=" + (response != null ? response.size() : 0));

                // The callback can arrive after the fragment has left its activity; returning
                // early avoids using a null context.
                if(getActivity() == null)
                    return;

                if (response != null){

                    // Rebuilds the grid from stored data rather than from response, then drops
                    // cache entries through clearUnusedCache.
                    setOfflineData();
                    CacheManager.getSharedInstance().clearUnusedCache(getContext());

                    // A non-null response can still carry the message "Request timeout", which is
                    // shown instead of the success text.
                    if(message.equals("Request timeout"))
                        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(getContext(), "Record updated successfully", Toast.LENGTH_LONG).show();
                }
                else{
                    Toast.makeText(getContext(), "Failed to update record.", Toast.LENGTH_LONG).show();
                }

                swipeLayout.setRefreshing(false);

            }

            @Override
            public void onFailure(String message) {

                if(getActivity() == null)
                    return;

                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                swipeLayout.setRefreshing(false);

            }
        });

    }

    /**
     * Creates a new adapter on each call, so the grid starts empty until populate fills it; the
     * fragment itself handles taps.
     */
    private void init() {

        mAdapter = new CategoryGridAdapter(getActivity());
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
    }

    private void populate() {
        mAdapter.appendBottomAll(listProductEle);
    }

    /**
     * position indexes listProductEle, which holds the same filtered rows the adapter was filled
     * with, so taps stay aligned after a search. A shop with no pictures goes straight to its map;
     * otherwise a selection dialog reports the chosen action and selectedIndex back.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        retractKeyboard();

        if (listProductEle.get(position).getArray_pics().size() == 0) {

            openMapDetail(position);

        } else {

            UIDialogManager.getSharedInstance().showKioskShopSelectionDialog(getActivity(), listProductEle.get(position), position, touchAckListner, new UIDialogManagerListner() {
                @Override
                public void UIDialogManagerActionInterface(UIDialogEnum uide, int selectedIndex) {

                    switch (uide) {

                        case openGallery: {
                            openGallery(selectedIndex);
                            break;
                        }
                        case openMapDetail: {
                            openMapDetail(selectedIndex);
                            break;
                        }
                        default: {
                            break;
                        }

                    }

                }
            });
        }
    }

    /**
     * Hands the shop, its floor name and float coordinates to a new map fragment and swaps it into
     * R.id.container; addToBackStack lets Back return to this grid.
     */
    private void openMapDetail(int pos) {

        Log.d(DEBUG_TAG, "Open MAP detail");

        KSFragmentMapDetail ksmapDetail = new KSFragmentMapDetail();
        ksmapDetail.setShopEle(listProductEle.get(pos));
        ksmapDetail.setPosition(pos);
        ksmapDetail.setFloorName(listProductEle.get(pos).getFloorname());
        ksmapDetail.setXcoordinate(listProductEle.get(pos).getXCoordinateFloat());
        ksmapDetail.setYcoordinate(listProductEle.get(pos).getYCoordinateFloat());

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, ksmapDetail).addToBackStack(null);
        transaction.commit();

    }

    /**
     * Shows the gallery as a dialog over the grid instead of replacing it, and passes on
     * touchAckListner, which the gallery calls as soon as its view is created.
     */
    private void openGallery(int pos) {
        Log.d(DEBUG_TAG, "Open Gallery");
        KSFragmentGallery ksFragmentGallery = new KSFragmentGallery();
        ksFragmentGallery.setShopElement(listProductEle.get(pos));
        ksFragmentGallery.setTouchAckListner(touchAckListner);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        ksFragmentGallery.show(transaction, "KSFragmentGallery");
    }

    /**
     * Case-insensitive prefix match on shop names in the default locale: typing "co" keeps "Coffee
     * Corner" but not "Deco Shop", and empty text restores every row. Rows keep the order of the
     * master list.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        listProductEle.clear();
        if (charText.length() == 0) {
            listProductEle.addAll(arraylistProductElement);
        } else {
            for (int i = 0; i < arraylistProductElement.size(); i++) {
                if (arraylistProductElement.get(i).getName().toLowerCase(Locale.getDefault()).startsWith(charText)) {
                    listProductEle.add(arraylistProductElement.get(i));

                }
            }
        }
        // A new adapter each time, so the grid shows only the rows just filtered.
        mAdapter = new CategoryGridAdapter(getActivity());
        mGridView.setAdapter(mAdapter);
        mAdapter.appendBottomAll(listProductEle);
    }


    //Counts taps on the app image
    private void showDeveloperMode() {

        // The first tap schedules mResetCounter 3000 ms ahead. Taps at 0 s, 1 s and 2 s reach 3
        // and open settings; a second tap at 3.5 s after a first at 0 s finds the count already
        // reset and starts again at 1.
        if (mCounter == 0) {
            mHandler.postDelayed(mResetCounter, 3000);
        }

        mCounter++;

        //If the user tapped 3 times then show password dialog or show the setting screen
        if (mCounter == 3) {

            // Cancels the pending reset so it cannot zero a count begun right after this one.
            mHandler.removeCallbacks(mResetCounter);
            mCounter = 0;

            //Check whether password protection is enabled
            if (Constants.KEY_TRUE.equals(UtilityManager.getSharedInstance().getControlFlag(getContext(), Constants.KEY_PASSWORD_ENABLED)) && UtilityManager.getSharedInstance().getControlFlag(getContext(), Constants.KEY_SETTING_PASSWORD) != null) {
                // The password is asked for only when the enabled flag equals Constants.KEY_TRUE
                // and a stored password exists; otherwise settings open directly.
                showAlertDialog();
            } else {
                Intent intent = new Intent(getContext(), SettingActivity.class);
                startActivity(intent);
            }

        }
    }

    //Resets the tap counter 3 seconds after the first tap
    private Runnable mResetCounter = new Runnable() {
        @Override
        public void run() {
            mCounter = 0;
        }
    };


    //This function shows the dialog to check password and open setting screen
    private void showAlertDialog() {

        KSConstants.timeInverval = 0;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext(),R.style.AlertDialogStyle);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        final View alertDialog = inflater.inflate(R.layout.alertdialoglayout, null);

        alertDialogBuilder.setTitle(getString(R.string.main_activity_msg_dialog_title));
        alertDialogBuilder.setMessage(getString(R.string.main_activity_msg_dialog_enterpassword));

        alertDialogBuilder.setView(alertDialog);
        // Not cancelable, so Back or a tap outside cannot close it; only the two buttons do.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setIcon(R.drawable.mainactivity_dialog_icon);

        final EditText pwd1 = (EditText) alertDialog.findViewById(R.id.et_password1);
        final CheckBox showpassword = (CheckBox) alertDialog.findViewById(R.id.checkbox);

        // Switches between masked and plain text; the checkbox label names what the next tap will
        // do.
        showpassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (!isChecked) {

                    showpassword.setText("Show Password");
                    pwd1.setTransformationMethod(PasswordTransformationMethod.getInstance());

                } else {

                    showpassword.setText("Hide Password");
                    pwd1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                }

            }
        });

        alertDialogBuilder.setPositiveButton(getString(R.string.setting_security_msg_dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                String mdpassword = pwd1.getText().toString();

                // AlertDialog buttons close the dialog after onClick returns, so a blank or wrong
                // entry shows a toast and the dialog is gone; retrying needs three more taps on
                // the image.
                if (mdpassword.equals("")) {
                    Toast.makeText(getContext(), getString(R.string.setting_security_msg_dialog_enterpassword), Toast.LENGTH_SHORT).show();
                } else if (UtilityManager.getSharedInstance().getControlFlag(getContext(), Constants.KEY_SETTING_PASSWORD).equals(mdpassword)) {
                    dialog.dismiss();

                    Intent intent = new Intent(getContext(), SettingActivity.class);
                    startActivity(intent);

                } else {
                    Toast.makeText(getContext(), getString(R.string.setting_security_msg_dialog_invalidpassword), Toast.LENGTH_SHORT).show();
                }

            }
        });

        alertDialogBuilder.setNegativeButton(getString(R.string.setting_security_msg_dialog_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        alertDialogBuilder.show();
    }

    public KSTouchAckListner getTouchAckListner() {
        return touchAckListner;
    }

    /**
     * Must be called before any shop with pictures is tapped, because the gallery calls this
     * listener without checking it.
     */
    public void setTouchAckListner(KSTouchAckListner touchAckListner) {
        this.touchAckListner = touchAckListner;
    }
}
