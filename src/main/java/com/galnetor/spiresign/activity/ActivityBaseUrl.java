/*
 * Lets the user view and override the stored base URL: the field is filled from
 * UtilityManager.getbaseUrl and stays read-only until Edit is pressed. The Edit button switches
 * between Edit and Save, and Save stores the text under KEY_BASEURL and sets KEY_UPDATE_FLAG to
 * KEY_TRUE. Cancel drops unsaved text, and Default removes the stored override and sets the update
 * flag. All three refill the field through setBaseUrl, so the field always shows what is currently
 * stored.
 */
package com.galnetor.spiresign.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.constantFiles.Constants;
import com.galnetor.spiresign.manager.UtilityManager;

public class ActivityBaseUrl extends AppCompatActivity {

    /**
     * Enabled only while in edit mode; every other path disables it again.
     */
    private EditText base_url;
    private Button editUrl, btn_cancel, btn_default, btn_restart;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_url);


        base_url = (EditText) findViewById(R.id.base_url);
        // Starts read-only, so the text can only change after Edit is pressed.
        base_url.setEnabled(false);

        editUrl = (Button) findViewById(R.id.btn_edit);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_default = (Button) findViewById(R.id.btn_default);
        btn_restart = (Button) findViewById(R.id.btn_restartApp);


        editUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The test-URL flag is compared as the string "false"; any other stored value
                // blocks editing and shows the toast instead.
                if (UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), Constants.KEY_TEST_URL).equals("false")) {
                    // The button label is the only mode state: "Edit" means read-only and the
                    // press enters edit mode, while any other label means editing and the press
                    // saves.
                    if (editUrl.getText().equals("Edit")) {
                        base_url.setEnabled(true);
                        editUrl.setText("Save");
                    } else {
                        base_url.setEnabled(false);
                        editUrl.setText("Edit");
                        // The raw field text is stored as-is, with no format check, so an empty or
                        // malformed URL is saved too.
                        UtilityManager.getSharedInstance().setControlFlag(getApplicationContext(), Constants.KEY_BASEURL, base_url.getText().toString());
                        // Marks the change by storing KEY_TRUE under the update flag; Default sets
                        // the same flag.
                        UtilityManager.getSharedInstance().setControlFlag(getApplicationContext(), Constants.KEY_UPDATE_FLAG, Constants.KEY_TRUE);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Disable Test Url", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                base_url.setEnabled(false);
                editUrl.setText("Edit");
                // Hides the soft keyboard that may still be open from editing.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // Reloads from storage, which discards anything typed since Edit.
                setBaseUrl();

            }
        });

        btn_default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes only the stored URL key; the field is then refilled from whatever
                // getbaseUrl returns without it.
                UtilityManager.getSharedInstance().clearControlFlag(getApplicationContext(),Constants.KEY_BASEURL);
                base_url.setEnabled(false);
                editUrl.setText("Edit");
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                UtilityManager.getSharedInstance().setControlFlag(getApplicationContext(), Constants.KEY_UPDATE_FLAG, Constants.KEY_TRUE);
               setBaseUrl();

            }
        });



        // Initial fill; editing is not possible until Edit is pressed.
        setBaseUrl();
    }

    /**
     * The single place where the field's text is loaded from storage.
     */
    private void setBaseUrl() {
        base_url.setText(UtilityManager.getSharedInstance().getbaseUrl(getApplicationContext()));
    }
}
