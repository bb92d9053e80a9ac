/*
 * Shows the remote-screen settings: a switch for the remote-screen flag, a list of setting rows
 * whose taps open dialogs for the device name or the remote password, a list of client records
 * from SCCommunicationManager, and a button that opens the system tethering screen. Every setting
 * is read from and written to string control flags through UtilityManager. After a dialog saves,
 * refreshFragment swaps in a new instance of this fragment, whose onCreateView reads the flags and
 * both lists again; that is how the rows and records pick up new values.
 */
package com.galnetor.spiresign.fragment;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.adapters.AdapterClientRecord;
import com.galnetor.spiresign.adapters.AdapterRemoteScreen;
import com.galnetor.spiresign.constantFiles.Constants;
import com.galnetor.spiresign.manager.SCCommunicationManager;
import com.galnetor.spiresign.manager.SettingsMananger;
import com.galnetor.spiresign.manager.UtilityManager;
import com.galnetor.spiresign.model.RemoteScreenElement;
import com.galnetor.spiresign.model.ScClientRecordElementDB;
import com.galnetor.spiresign.util.DBHelper;

import java.util.ArrayList;

public class FragmentRemoteConnectivty extends Fragment {
    private String DEBUG_TAG = "FragmentRemoteConnectivity";
    private View view_fragment;
    private Switch btn_switch;
    private ListView listView;
    private ListView listViewClientRecords;
    private Button btn_vpn;

    /**
     * Opened anew in each onCreateView.
     */
    DBHelper dbHelper = null;
    private ArrayList<ScClientRecordElementDB> arrayList = null;
    /**
     * Filled once per view creation from SCCommunicationManager's client records.
     */
    private AdapterClientRecord adapterClientRecord = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view_fragment = inflater.inflate(R.layout.fragment_remoteconnectivity, container, false);
        dbHelper = new DBHelper(getContext());
        listView = (ListView) view_fragment.findViewById(R.id.listview);
        TextView txtHeader = (TextView) view_fragment.findViewById(R.id.txt_connect_header);
        txtHeader.setTypeface(UtilityManager.getSharedInstance().getFont(getContext()));
        listViewClientRecords = (ListView) view_fragment.findViewById(R.id.list_records);
        btn_switch = (Switch) view_fragment.findViewById(R.id.switch_screen);
        btn_vpn = (Button) view_fragment.findViewById(R.id.btn_vpn);

        btn_vpn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activateVPN();
            }
        });

        // The switch starts on only when the stored flag equals Constants.KEY_TRUE; any other
        // stored value starts it off.
        boolean state = UtilityManager.getSharedInstance().getControlFlag(getContext(), Constants.KEY_REMOTE_SCREEN).equals(Constants.KEY_TRUE) ? true : false;
        btn_switch.setChecked(state);

        // A click listener, not a checked-change one, so the setChecked call above never writes
        // the flag back; only a user tap saves it.
        btn_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean onOff = btn_switch.isChecked();
                // Stored as the text of the boolean, "true" or "false".
                UtilityManager.getSharedInstance().setControlFlag(getContext(), Constants.KEY_REMOTE_SCREEN, "" + onOff);
            }
        });


        // Rows come from SettingsMananger once per view creation.
        AdapterRemoteScreen adapterRemoteScreen = new AdapterRemoteScreen(getContext(), SettingsMananger.getSharedInstance().getListRemoteScreen(getContext()));
        listView.setAdapter(adapterRemoteScreen);

        //For click operation
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list is read again by position, so it must keep the same order as the list
                // given to adapterRemoteScreen; functions other than the two cases below are
                // ignored.
                final RemoteScreenElement screenElement = SettingsMananger.getSharedInstance().getListRemoteScreen(getContext()).get(position);
                switch (screenElement.getFunction()) {
                    case RS_DEVICE_NAME:
                        showDialog();
                        break;
                    case RS_PASSWORD:
                        dialogSetPassword();
                        break;
                }

            }
        });


        // Records are loaded once here; new ones appear only when the view is created again, for
        // example through refreshFragment.
        adapterClientRecord = new AdapterClientRecord(getContext(), SCCommunicationManager.getSharedInstance().getclientRecord(getContext()));
        listViewClientRecords.setAdapter(adapterClientRecord);

        return view_fragment;
    }

    /**
     * Opens the system tethering screen by explicit component name. A device's settings app
     * without such an activity, or not exporting it, gets a toast. NEW_TASK lets it start as a
     * separate task.
     */
    private void activateVPN() {
        // MAIN with LAUNCHER plus an explicit component targets that single settings activity, so
        // no chooser is shown.
        final Intent it = new Intent("android.intent.action.MAIN", null);
        it.addCategory("android.intent.category.LAUNCHER");
        ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.TetherSettings");
        it.setComponent(cn);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(it);
        } catch (ActivityNotFoundException | SecurityException e) {
            // a settings app without that screen, or one that does not export it: a toast, not a crash
            Toast.makeText(getContext(), String.format("Component %s not found.", cn.flattenToShortString()), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onPause()
    {
        super.onPause();

    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    /**
     * Method display dialog for set remote password
     */
    private void dialogSetPassword() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext(), R.style.AlertDialogStyle);
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialoglayout, null);
        alertDialog.setTitle(getString(R.string.main_activity_msg_dialog_title));
        alertDialog.setMessage(getString(R.string.main_activity_msg_dialog_enterpassword));
        alertDialog.setView(dialogView);
        // Not cancelable, so only OK or Cancel closes it.
        alertDialog.setCancelable(false);
        alertDialog.setIcon(R.drawable.mainactivity_dialog_icon);

        final EditText pwd1 = (EditText) dialogView.findViewById(R.id.et_password1);
        final EditText pwd2 = (EditText) dialogView.findViewById(R.id.et_password2);
        final CheckBox showpassword = (CheckBox) dialogView.findViewById(R.id.checkbox);
        // Both fields are filled with the stored password, so pressing OK without edits saves the
        // same value again.
        if (UtilityManager.getSharedInstance().getControlFlag(getContext(), Constants.KEY_REMOTE_PASSWORD) != null) {
            pwd1.setText(UtilityManager.getSharedInstance().getControlFlag(getContext(), Constants.KEY_REMOTE_PASSWORD));
            pwd2.setText(UtilityManager.getSharedInstance().getControlFlag(getContext(), Constants.KEY_REMOTE_PASSWORD));
        }

        //For checkbox functionality
        showpassword.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Unchecked masks both fields; checked shows the typed characters. The label
                // changes to name what the next tap will do.
                if (!isChecked) {
                    showpassword.setText("Show Password");
                    pwd1.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwd2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    showpassword.setText("Hide Password");
                    pwd1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pwd2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });


        // Both fields must be non-empty and then equal to save. Example: "abc" and "abc" stores
        // "abc"; "abc" and "abd" shows the not-matched toast and stores nothing; "abc" and an
        // empty field shows the enter-password toast. The first two cases also replace the
        // fragment, the third does not. The button closes the dialog after this runs, so a
        // rejected entry has to be typed again.
        alertDialog.setPositiveButton(getString(R.string.setting_security_msg_dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String password1 = pwd1.getText().toString();
                String password2 = pwd2.getText().toString();

                if (!password1.equals("") && !password2.equals("")) {
                    if (password1.equals(password2)) {
                        // Same text as password1; the first field is the one stored.
                        UtilityManager.getSharedInstance().setControlFlag(getContext(), Constants.KEY_REMOTE_PASSWORD, "" + pwd1.getText());
                    } else {
                        Toast.makeText(getContext(), getString(R.string.setting_security_msg_dialog_password_not_matched), Toast.LENGTH_LONG).show();
                    }

                    //Refresh fragment

                    refreshFragment();

                } else {
                    Toast.makeText(getContext(), getString(R.string.setting_security_msg_dialog_enterpassword), Toast.LENGTH_SHORT).show();
                }
            }
        });

        alertDialog.setNegativeButton(getString(R.string.setting_security_msg_dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * This meth0d display dialog for edit device name
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);

        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.remotescreen_device_name_layout, null);
        builder.setTitle(getString(R.string.remote_screen_device_name));
        builder.setMessage(getString(R.string.remote_screen_set_device_name));
        builder.setView(dialogView);
        builder.setCancelable(false);
        builder.setIcon(R.drawable.mainactivity_dialog_icon);

        // In this layout the name field has the id et_password1.
        final EditText editText = (EditText) dialogView.findViewById(R.id.et_password1);
        // An existing name is shown for editing; with none stored the field starts empty.
        if (UtilityManager.getSharedInstance().getControlFlag(getContext(), Constants.KEY_DEVICE_NAME) != null) {
            editText.setText(UtilityManager.getSharedInstance().getControlFlag(getContext(), Constants.KEY_DEVICE_NAME));
        }


        builder.setPositiveButton(getString(R.string.setting_security_msg_dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String deviceName = editText.getText().toString();
                // An empty name gets the same prompt string the password dialog uses, and the
                // dialog closes without saving or refreshing.
                if (!deviceName.equals("")) {
                    UtilityManager.getSharedInstance().setControlFlag(getContext(), Constants.KEY_DEVICE_NAME, deviceName);
                    // Runs after the new name is stored, so the stored value is already current
                    // when SCCommunicationManager is told to update the device name.
                    SCCommunicationManager.getSharedInstance().updateDeviceName(getContext());
                    refreshFragment();
                } else {
                    Toast.makeText(getContext(), getString(R.string.setting_security_msg_dialog_enterpassword), Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder.setNegativeButton(getString(R.string.setting_security_msg_dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * This method reloade current fragment
     */
    private void refreshFragment() {
        // Replaces whatever sits in R.id.content_frame with a fresh instance instead of updating
        // views in place, so the switch and both lists are rebuilt from stored values. The
        // transaction is not added to the back stack, so Back does not return to the old copy, and
        // commit only schedules it to run on the main thread.
        FragmentRemoteConnectivty fragmentRemoteConnectivty = new FragmentRemoteConnectivty();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragmentRemoteConnectivty);
        transaction.commit();
    }
}
