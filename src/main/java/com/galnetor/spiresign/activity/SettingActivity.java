/*
 * Settings screen with a list of setting entries and a content frame that shows the fragment for
 * the chosen entry. The entries come from SettingsMananger, and each click passes the element to
 * listHandling, which switches on its function and replaces the frame. The about-us fragment is
 * shown first. Taps on the about-us entry also feed a counter: five taps within three seconds open
 * a password dialog, and a matching password stores the developer-mode flag and restarts the
 * activity. A static helper launches another installed app by its package name.
 */
package com.galnetor.spiresign.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.adapters.AdapterSetting;
import com.galnetor.spiresign.constantFiles.Constants;
import com.galnetor.spiresign.fragment.FragmentAboutUs;
import com.galnetor.spiresign.fragment.FragmentCache;
import com.galnetor.spiresign.fragment.FragmentDeveloperOptions;
import com.galnetor.spiresign.fragment.FragmentDisplay;
import com.galnetor.spiresign.fragment.FragmentInfo;
import com.galnetor.spiresign.fragment.FragmentMiscellaneous;
import com.galnetor.spiresign.fragment.FragmentNetwork;
import com.galnetor.spiresign.fragment.FragmentRemoteConnectivty;
import com.galnetor.spiresign.fragment.FragmentSecurity;
import com.galnetor.spiresign.fragment.FragmentUpgrade;
import com.galnetor.spiresign.fragment.SPFragmentSettings;
import com.galnetor.spiresign.manager.SettingsMananger;
import com.galnetor.spiresign.manager.UtilityManager;
import com.galnetor.spiresign.model.SettingElement;

import java.util.ArrayList;

public class SettingActivity extends AppCompatActivity{

    AdapterSetting adapterSetting;
    private ListView list_settingItem;
    private ImageView imgBack;
    private ArrayList<SettingElement> listItems;
    /**
     * Counts taps on the about-us entry toward the developer-mode unlock. It is reset to zero by
     * mResetCounter or on the fifth tap.
     */
    private int mCounter = 0;
    /**
     * Created on the thread that builds the activity, which is the main thread, so mResetCounter
     * runs there and mCounter is touched from only one thread.
     */
    private Handler mHandler = new Handler();
    private String Tag = "SettingActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        imgBack = (ImageView)findViewById(R.id.img_icon);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        list_settingItem = (ListView)findViewById(R.id.list_settingItem);
        TextView date = (TextView)findViewById(R.id.txt_date);
        date.setText(UtilityManager.getSharedInstance().getDate());
        date.setTypeface(UtilityManager.getSharedInstance().getFont(getApplicationContext()));

        listItems = SettingsMananger.getSharedInstance().getSettingsArrayList(getApplicationContext());
        adapterSetting = new AdapterSetting(getApplicationContext(),listItems);
        list_settingItem.setAdapter(adapterSetting);
        list_settingItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row index maps directly into listItems, the same list the adapter shows.
                listHandling(listItems.get(i));

            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentAboutUs aboutUs = new FragmentAboutUs();
        // Default content shown before any entry is chosen.
        fragmentManager.beginTransaction().replace(R.id.content_frame,aboutUs).commit();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    private void listHandling(SettingElement settingElement){

        FragmentManager fragmentManager;
        fragmentManager = getSupportFragmentManager();
        // Every case builds a new fragment and replaces content_frame. A function with no case
        // leaves the current fragment in place.
        switch (settingElement.getFunction()) {

            case wiFi:
                    FragmentNetwork fragmentNetwork = new FragmentNetwork();
                    fragmentManager.beginTransaction().replace(R.id.content_frame,fragmentNetwork).commit();
                break;
            case screenshare:
                FragmentRemoteConnectivty remoteConnectivty = new FragmentRemoteConnectivty();
                fragmentManager.beginTransaction().replace(R.id.content_frame,remoteConnectivty).commit();
                break;
            case upgrade:
                FragmentUpgrade fragmentUpgrade = new FragmentUpgrade();
                fragmentManager.beginTransaction().replace(R.id.content_frame,fragmentUpgrade).commit();
                break;
            case about_us:
                FragmentAboutUs fragmentAboutUs = new FragmentAboutUs();
                fragmentManager.beginTransaction().replace(R.id.content_frame,fragmentAboutUs).commit();
                // Called after the about-us fragment is committed, so each tap both shows the page
                // and counts toward the unlock.
                showDeveloperMode();
                break;
            case developeroptions:
                FragmentDeveloperOptions fragmentDeveloperOptions = new FragmentDeveloperOptions();
                fragmentManager.beginTransaction().replace(R.id.content_frame,fragmentDeveloperOptions).commit();
                break;
            case security:
                FragmentSecurity fragmentSecurity = new FragmentSecurity();
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragmentSecurity).commit();
                break;
            case spire_presentation:
                SPFragmentSettings spFragmentSettings = new SPFragmentSettings();
                fragmentManager.beginTransaction().replace(R.id.content_frame, spFragmentSettings).commit();
                break;
            case info:
                FragmentInfo fragmentInfo = new FragmentInfo();
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragmentInfo).commit();
                break;
            case miscellaneous:
                FragmentMiscellaneous fragmentMiscellaneous = new FragmentMiscellaneous();
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragmentMiscellaneous).commit();
                break;
            case clear_cache:
                FragmentCache fragmentCache = new FragmentCache();
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragmentCache).commit();
                break;
            case display:
                FragmentDisplay fragmentDisplay = new FragmentDisplay();
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragmentDisplay).commit();
                break;
        }
    }

    // Five taps on "about us" within three seconds unlock developer mode.
    private void showDeveloperMode() {
        // The first tap of a run schedules the reset three seconds ahead, so the window starts at
        // the first tap and not the latest one. For example, taps at 0, 0.5, 1, 1.5 and 2 seconds
        // reach five before the reset at 3 seconds and unlock. A fifth tap at 3.2 seconds finds
        // the counter already reset and counts as 1.
        if (mCounter == 0) {
            mHandler.postDelayed(mResetCounter, 3000);
        }
        mCounter++;
        if (mCounter == 5) {
            // Cancels the pending reset so it cannot clear a new run that starts right after this
            // one.
            mHandler.removeCallbacks(mResetCounter);
            mCounter = 0;
            // Compares against the literal "true", the same value the dialog's OK handler stores.
            if(UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(),Constants.KEY_DEVELOPER_MODE).equals("true")){
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.msg_developermode_already_active),Toast.LENGTH_SHORT).show();
            }else {
                showAlertDialog();
            }
        }
    }

    /**
     * Builds a password dialog from alertdialoglayout that cannot be cancelled by tapping outside
     * it, with a show-password checkbox. OK compares the entry with Constants.MASTER_PASSWORD;
     * Cancel only dismisses the dialog.
     */
    private void showAlertDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialogStyle);
        final View alertLayout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.alertdialoglayout, null);
        builder.setTitle(getString(R.string.main_activity_msg_dialog_title));
        builder.setMessage(getString(R.string.main_activity_msg_dialog_enterpassword));
        builder.setView(alertLayout);
        builder.setCancelable(false);
        builder.setIcon(R.drawable.mainactivity_dialog_icon);

        final EditText pwd1 = (EditText)alertLayout.findViewById(R.id.et_password1);
        final CheckBox showpassword=(CheckBox)alertLayout.findViewById(R.id.checkbox);

        showpassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When unchecked the characters are masked; when checked they are shown as typed.
                if (!isChecked) {
                    showpassword.setText("Show Password");
                    pwd1.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    showpassword.setText("Hide Password");
                    pwd1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });

        builder.setPositiveButton(getString(R.string.setting_security_msg_dialog_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String password = pwd1.getText().toString();
                        // An empty entry and a wrong one only raise a toast. AlertDialog buttons
                        // close the dialog by default, so the user must tap five times again to
                        // retry.
                        if (password.equals("")) {
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.setting_security_msg_dialog_enterpassword), Toast.LENGTH_SHORT).show();
                        } else if(Constants.MASTER_PASSWORD.equals(password)) {
                            dialogInterface.dismiss();
                            UtilityManager.getSharedInstance().setControlFlag(getApplicationContext(), Constants.KEY_DEVELOPER_MODE, "true");
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.msg_developermode_active),Toast.LENGTH_SHORT).show();
                            // Restarting with the same intent runs onCreate again, so the setting
                            // list is reloaded after the flag changes.
                            Intent intent = getIntent();
                            finish();
                            startActivity(intent);
                        }else{
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.setting_security_msg_dialog_invalidpassword), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        builder.setNegativeButton(getString(R.string.setting_security_msg_dialog_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Clears the tap counter when the three-second window posted by showDeveloperMode runs out.
     */
    private Runnable mResetCounter = new Runnable() {
        @Override
        public void run() {
            mCounter = 0;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Starts another app's launcher activity. Returns false when the package manager has no launch
     * intent for the package or when the start throws ActivityNotFoundException, and true once
     * startActivity is called.
     */
    public static boolean openApp(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        try {
            Intent i = manager.getLaunchIntentForPackage(packageName);
            if (i == null) {
                return false;
            }
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(i);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
