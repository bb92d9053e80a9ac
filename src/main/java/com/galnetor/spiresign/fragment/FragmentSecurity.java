/*
 * Lets the user switch an app password on or off and change it, using two persisted control flags
 * in UtilityManager: the password-enabled flag and the stored password. When the switch is turned
 * on, its click handler opens the set-password dialog. When it is turned off, the handler opens
 * the disable dialog. Each dialog writes the flags only after its input checks pass. Every cancel
 * and most failed checks re-read the enabled flag and set the switch back to match it, so the
 * switch shows what is stored. The change-password button is enabled after a password is set and
 * disabled after it is turned off.
 */
package com.galnetor.spiresign.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.constantFiles.Constants;
import com.galnetor.spiresign.manager.UtilityManager;

public class FragmentSecurity extends Fragment {

    /**
     * Root view inflated in onCreateView; init and all three dialogs look up their controls
     * through it, so it must be set before any of them run.
     */
    private View fragmentView;
    private Button changepassword;
    private Switch switch_security;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching to the container, and init runs only after this
        // assignment because every findViewById in init goes through fragmentView.
        fragmentView = inflater.inflate(R.layout.fragment_security, container, false);
        init();
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //------------------- My Methods

    //initialise data and ui component
    private void init() {
        changepassword = (Button) fragmentView.findViewById(R.id.btn_changepassword);
        switch_security = (Switch) fragmentView.findViewById(R.id.switch_security);

        TextView txt_security_header = (TextView) fragmentView.findViewById(R.id.txt_security_header);

        txt_security_header.setTypeface(UtilityManager.getSharedInstance().getFont(getContext()));

        // The switch starts from the stored flag: it is checked only when the enabled flag equals
        // KEY_TRUE.
        switch_security.setChecked(UtilityManager.getSharedInstance().getControlFlag(getContext(), Constants.KEY_PASSWORD_ENABLED).equals(Constants.KEY_TRUE));
        // The change button is disabled only for an explicit KEY_FALSE; any other stored value
        // leaves it in the state the layout gives it.
        if (UtilityManager.getSharedInstance().getControlFlag(getContext(), Constants.KEY_PASSWORD_ENABLED).equals(Constants.KEY_FALSE)) {
            changepassword.setEnabled(false);
        }

        // A click listener is used rather than a checked-change listener, so the setChecked calls
        // that resync the switch inside the dialogs do not reopen a dialog. By the time onClick
        // runs, the switch has already flipped, so a checked switch means the user asked to turn
        // the password on.
        switch_security.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enabled = switch_security.isChecked();
                if (enabled) {
                    dialog_SetPassword(enabled);
                } else {
                    showDialog(enabled);
                }
            }
        });

        changepassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_ChangePassword();
            }
        });
    }

    //show dialog to disable password
    private void showDialog(final boolean enabled) {
        // Disable flow: the user must type the current password before the stored flags are
        // cleared.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View dialogView = layoutInflater.inflate(R.layout.alertdialoglayout, null);


        dialog.setTitle(getString(R.string.main_activity_msg_dialog_title));
        dialog.setMessage(getString(R.string.main_activity_msg_dialog_enterpassword));
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setIcon(R.drawable.mainactivity_dialog_icon);

        final EditText pwd1 = (EditText) dialogView.findViewById(R.id.et_password1);
        final CheckBox showpassword = (CheckBox) dialogView.findViewById(R.id.checkbox);


        // Unchecked masks the field with PasswordTransformationMethod, and checked shows plain
        // text through HideReturnsTransformationMethod; the same pattern repeats in the other two
        // dialogs.
        showpassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == false) {
                    showpassword.setText("Show Password");
                    pwd1.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    showpassword.setText("Hide Password");
                    pwd1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });

        dialog.setPositiveButton(getString(R.string.setting_security_msg_dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The builder's buttons close the dialog after this handler returns, so each early
                // return below still ends with the dialog gone.
                String password = pwd1.getText().toString();

                // All checks run only when a stored password exists; otherwise the click writes
                // nothing.
                if (UtilityManager.getSharedInstance().getControlFlag(getContext(), Constants.KEY_SETTING_PASSWORD) != null) {
                    // An empty entry leaves both flags alone and puts the switch back to the
                    // stored state, which is still on.
                    if (password.equals("")) {
                        Toast.makeText(getContext(), getString(R.string.setting_security_msg_dialog_enterpassword), Toast.LENGTH_SHORT).show();
                        switch_security.setChecked(UtilityManager.getSharedInstance().getControlFlag(getContext(), Constants.KEY_PASSWORD_ENABLED).equals(Constants.KEY_TRUE));
                        return;
                    }

                    // On a match, enabled is false here, so the flag is stored as the text
                    // "false", the stored password is removed and the change button is disabled.
                    // Example: stored "abc", typed "abc" disables the password; typed "abd" shows
                    // the mismatch toast and turns the switch back on.
                    if (UtilityManager.getSharedInstance().getControlFlag(getContext(), Constants.KEY_SETTING_PASSWORD).equals(password)) {
                        dialogInterface.dismiss();
                        changepassword.setEnabled(false);
                        UtilityManager.getSharedInstance().setControlFlag(getContext(), Constants.KEY_PASSWORD_ENABLED, enabled + "");
                        UtilityManager.getSharedInstance().clearControlFlag(getContext(), Constants.KEY_SETTING_PASSWORD);
                        Toast.makeText(getContext(), getString(R.string.setting_security_msg_password_disable_success), Toast.LENGTH_SHORT).show();
                    } else {
                        switch_security.setChecked(UtilityManager.getSharedInstance().getControlFlag(getContext(), Constants.KEY_PASSWORD_ENABLED).equals(Constants.KEY_TRUE));
                        Toast.makeText(getContext(), getString(R.string.setting_security_msg_dialog_password_not_matched), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Cancel writes nothing, so resyncing from the flag turns the switch back on.
        dialog.setNegativeButton(getString(R.string.setting_security_msg_dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                switch_security.setChecked(UtilityManager.getSharedInstance().getControlFlag(getContext(), Constants.KEY_PASSWORD_ENABLED).equals(Constants.KEY_TRUE));
            }
        });
        dialog.show();
    }

    //show dialog to set a new password
    private void dialog_SetPassword(final boolean enabled) {

        // Set flow: the new password is typed twice and saved only when both entries match.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext(), R.style.AlertDialogStyle);

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View dialogView = layoutInflater.inflate(R.layout.dialoglayout, null);


        dialog.setTitle(getString(R.string.main_activity_msg_dialog_title));
        dialog.setMessage(getString(R.string.main_activity_msg_dialog_enterpassword));
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setIcon(R.drawable.mainactivity_dialog_icon);

        final EditText pwd1 = (EditText) dialogView.findViewById(R.id.et_password1);
        final EditText pwd2 = (EditText) dialogView.findViewById(R.id.et_password2);
        final CheckBox showpassword = (CheckBox) dialogView.findViewById(R.id.checkbox);


        showpassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == false) {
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

        dialog.setPositiveButton(getString(R.string.setting_security_msg_dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String password1 = pwd1.getText().toString();
                String password2 = pwd2.getText().toString();
                // If either field is empty, nothing is stored and the switch goes back to the
                // stored state, which is off.
                if (password1.equals("") || password2.equals("")) {
                    Toast.makeText(getContext(), getString(R.string.setting_security_msg_dialog_enterpassword), Toast.LENGTH_SHORT).show();
                    switch_security.setChecked(UtilityManager.getSharedInstance().getControlFlag(getContext(), Constants.KEY_PASSWORD_ENABLED).equals(Constants.KEY_TRUE));
                    return;
                }

                // Example: "pass1"/"pass1" stores the password, enables the change button and
                // stores the enabled flag as "true". "pass1"/"pass2" shows the mismatch toast and
                // the switch falls back off.
                if (password1.equals(password2)) {
                    // pwd1.getText() + "" yields the same text as password1.
                    UtilityManager.getSharedInstance().setControlFlag(getContext(), Constants.KEY_SETTING_PASSWORD, pwd1.getText() + "");
                    changepassword.setEnabled(true);
                    UtilityManager.getSharedInstance().setControlFlag(getContext(), Constants.KEY_PASSWORD_ENABLED, enabled + "");
                    Toast.makeText(getContext(), getString(R.string.setting_security_msg_password_set_success), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), R.string.setting_security_msg_dialog_password_not_matched, Toast.LENGTH_SHORT).show();
                    switch_security.setChecked(UtilityManager.getSharedInstance().getControlFlag(getContext(), Constants.KEY_PASSWORD_ENABLED).equals(Constants.KEY_TRUE));
                }
            }
        });
        dialog.setNegativeButton(getString(R.string.setting_security_msg_dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancel leaves both flags as they were, so the resync turns the switch back off.
                switch_security.setChecked(UtilityManager.getSharedInstance().getControlFlag(getContext(), Constants.KEY_PASSWORD_ENABLED).equals(Constants.KEY_TRUE));

                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    //show dialog to change the password
    private void dialog_ChangePassword() {
        // Change flow: the old password plus the new one typed twice; only the stored password can
        // change here, never the enabled flag.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext(), R.style.AlertDialogStyle);

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View dialogView = layoutInflater.inflate(R.layout.dialog_changepassword, null);


        dialog.setTitle(getString(R.string.setting_security_msg_dialog_title));
        dialog.setMessage(getString(R.string.setting_security_msg_dialog_changepassword));
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setIcon(R.drawable.mainactivity_dialog_icon);

        final EditText pwd1 = (EditText) dialogView.findViewById(R.id.et_password1);
        final EditText pwd2 = (EditText) dialogView.findViewById(R.id.et_password2);
        final EditText oldpassword = (EditText) dialogView.findViewById(R.id.et_oldpassword);
        final CheckBox showpassword = (CheckBox) dialogView.findViewById(R.id.checkbox);

        showpassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == false) {
                    showpassword.setText("Show Password");
                    pwd1.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwd2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    oldpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    showpassword.setText("Hide Password");
                    pwd1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pwd2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    oldpassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });

        dialog.setPositiveButton(getString(R.string.setting_security_msg_dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String password1 = pwd1.getText().toString();
                String password2 = pwd2.getText().toString();
                // The old password is checked first. A mismatch returns with a toast before the
                // new fields are looked at, and the switch is not touched. Because equals is
                // called on the typed text, a null stored value never matches.
                if (!oldpassword.getText().toString().equals(UtilityManager.getSharedInstance().getControlFlag(getContext(), Constants.KEY_SETTING_PASSWORD))) {
                    Toast.makeText(getContext(), getString(R.string.setting_security_msg_dialog_invalid_old_password), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The empty check comes after the old-password check, so a wrong old password is
                // reported even when the new fields are blank.
                if (password1.equals("") || password2.equals("")) {
                    Toast.makeText(getContext(), getString(R.string.setting_security_msg_dialog_enterpassword), Toast.LENGTH_SHORT).show();
                    switch_security.setChecked(UtilityManager.getSharedInstance().getControlFlag(getContext(), Constants.KEY_PASSWORD_ENABLED).equals(Constants.KEY_TRUE));
                    return;
                }

                // On a match only the stored password is overwritten; the enabled flag and the
                // change button keep their current state.
                if (password1.equals(password2)) {
                    UtilityManager.getSharedInstance().setControlFlag(getContext(), Constants.KEY_SETTING_PASSWORD, pwd1.getText() + "");
                    Toast.makeText(getContext(), getString(R.string.setting_security_msg_password_changed_success), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), getString(R.string.setting_security_msg_dialog_password_not_matched), Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.setNegativeButton(getString(R.string.setting_security_msg_dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The switch is resynced although this dialog writes no flags, keeping the same
                // cancel behaviour as the other two dialogs.
                switch_security.setChecked(UtilityManager.getSharedInstance().getControlFlag(getContext(), Constants.KEY_PASSWORD_ENABLED).equals(Constants.KEY_TRUE));

                dialogInterface.dismiss();
            }
        });

        dialog.show();
    }


}
