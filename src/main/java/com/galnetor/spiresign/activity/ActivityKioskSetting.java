/*
 * A settings screen for the kiosk display: it reads each display value from the UtilityManager
 * control-flag store into a text field and a "current value" label, and writes the fields back
 * when Save is pressed. The kiosk switch is not part of Save; each tap writes straight to
 * DeveloperManager. The status read at creation is kept in previousKioskStatus, and back
 * navigation is refused while the live status differs from it, which leaves the restart button
 * (close every activity in the task, then exit the process) as the way out. The upload button
 * sends kiosk map data through KSDataManager behind a progress dialog. Touch dispatch hides the
 * soft keyboard when a gesture ends outside the focused text field.
 */
package com.galnetor.spiresign.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.kiosk.activity.ShopListActivity;
import com.galnetor.spiresign.kiosk.constants.KSConstants;
import com.galnetor.spiresign.kiosk.interfaces.KSDataListener;
import com.galnetor.spiresign.kiosk.manager.KSDataManager;
import com.galnetor.spiresign.manager.DeveloperManager;
import com.galnetor.spiresign.manager.UtilityManager;
import com.galnetor.spiresign.model.KioskShopElement;

import java.util.ArrayList;

public class ActivityKioskSetting extends AppCompatActivity {


    /**
     * Each editable setting has an et_ field for input and a txt_ label that echoes the stored
     * value; the pairs share a control-flag key.
     */
    private EditText et_separation, et_imagesize, et_textsize, et_title, et_timer, et_titleTextSize, et_kioskURL, et_kioskDataURL;
    private Button btn_back, btn_save, btn_restart, btn_loadList, btn_upload;
    private TextView txt_imagesizevalue, txt_textsizevalue, txt_titlevalue, txt_timervalue, txt_spacesizevalue, txt_titleSize, txt_kioskURL, txt_kioskDataURL;
    private Switch btn_switch;
    private ProgressDialog dialog;
    /**
     * Log tag used only by the upload callbacks.
     */
    private String DEBUG_TAG = "ActivityKioskSetting";
    /**
     * Kiosk status as it stood when the screen opened, taken before the switch listener can change
     * it; onBackPressed compares the live status against it.
     */
    private boolean previousKioskStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kiosk_setting);
        et_separation = findViewById(R.id.et_separation);
        et_imagesize = findViewById(R.id.et_imagesize);
        et_textsize = findViewById(R.id.et_textsize);
        et_title = findViewById(R.id.et_title);
        et_timer = findViewById(R.id.et_timer);
        et_titleTextSize = findViewById(R.id.et_titleSizeValue);
        et_kioskURL = findViewById(R.id.et_urlLink_kiosk);
        et_kioskDataURL = findViewById(R.id.et_urldataLink_kiosk);
        btn_back = findViewById(R.id.btn_back);
        btn_upload = findViewById(R.id.btn_uploadpostition_kiosksetting);
        btn_restart = findViewById(R.id.btn_restartApp_kiosksetting);
        txt_imagesizevalue = findViewById(R.id.txt_imagesizevalue);
        txt_textsizevalue = findViewById(R.id.txt_sizevalue);
        txt_spacesizevalue = findViewById(R.id.txt_separation_value);
        txt_titlevalue = findViewById(R.id.txt_titlevalue);
        txt_timervalue = findViewById(R.id.txt_timervalue);
        txt_titleSize = findViewById(R.id.txt_titleSizeText);
        txt_kioskURL = findViewById(R.id.txt_urlLink_kiosk);
        txt_kioskDataURL = findViewById(R.id.txt_urldataLink_kiosk);
        btn_switch = findViewById(R.id.switch_enable_kiosk);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Snapshot is read before the switch listener is attached, so it always holds the pre-edit
        // status.
        previousKioskStatus = DeveloperManager.getSharedInstance().getKioskStatus(getApplicationContext());
        btn_switch.setChecked(DeveloperManager.getSharedInstance().getKioskStatus(getApplicationContext()));
        btn_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean value = btn_switch.isChecked();
                // Persisted on every tap rather than on Save, so toggling twice returns storage to
                // the original value and lifts the back-button block again.
                DeveloperManager.getSharedInstance().setKioskStatus(getApplicationContext(), value);
                if (value) {
                    Toast.makeText(getApplicationContext(), "Kiosk Enabled", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Kiosk Disabled", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Restart app for kiosk shift
        btn_restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartApp();
            }
        });

        // function to upload position
        dialog = new ProgressDialog(this);
        dialog.setMessage("Uploading data");
        dialog.setCancelable(true);

        btn_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown before the request starts; both the success and the failure callback
                // dismiss it and report the outcome with a toast.
                dialog.show();
                KSDataManager.getSharedInstance().uploadKioskMapData(getApplicationContext(), new KSDataListener() {
                    @Override
                    public void onSuccess(ArrayList<KioskShopElement> shopList, String response) {
                        Log.d(DEBUG_TAG, "Data successfully uploaded");
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Data successfully uploaded", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(String errorString) {
                        Log.d(DEBUG_TAG, "Request Failed");
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Request Failed=" + errorString, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        // Each setting follows the same pattern: a non-null stored value fills the label as
        // "Current Value = value" and the field as the bare value; a null value puts a fallback
        // into both views without the prefix.
        if (UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KSConstants.KEY_TITLE_VALUE) != null) {
            txt_titlevalue.setText("Current Value = " +
                    UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KSConstants.KEY_TITLE_VALUE));
            et_title.setText(UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KSConstants.KEY_TITLE_VALUE));
        } else {
            txt_titlevalue.setText("Kiosk Display");
            et_title.setText("Kiosk Display");
        }
        if (UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KSConstants.KEY_DEFAULT_TIMER) != null) {
            txt_timervalue.setText("Current Value = " +
                    UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KSConstants.KEY_DEFAULT_TIMER));
            et_timer.setText(UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KSConstants.KEY_DEFAULT_TIMER));
        } else {
            // These fallbacks live only in the views; they reach the store only if the user
            // presses Save.
            txt_timervalue.setText("45");
            et_timer.setText("45");
        }
        //image size default value
        if (UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KSConstants.KEY_IMAGE_SIZE) != null) {
            txt_imagesizevalue.setText("Current Value = " +
                    UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KSConstants.KEY_IMAGE_SIZE));
            et_imagesize.setText(UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KSConstants.KEY_IMAGE_SIZE));
        } else {
            txt_imagesizevalue.setText("100");
            et_imagesize.setText("100");
        }
        // spacing default value
        if (UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KSConstants.KEY_SAPERATION) != null) {
            txt_spacesizevalue.setText("Current Value = " +
                    UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KSConstants.KEY_SAPERATION));
            et_separation.setText(UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KSConstants.KEY_SAPERATION));
        } else {
            txt_spacesizevalue.setText("3");
            et_separation.setText("3");
        }
        // Text default value
        if (UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KSConstants.KEY_TEXTSIZE) != null) {
            txt_textsizevalue.setText("Current Value = " +
                    UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KSConstants.KEY_TEXTSIZE));
            et_textsize.setText(UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KSConstants.KEY_TEXTSIZE));
        } else {
            et_textsize.setText("15");
            txt_textsizevalue.setText("15");
        }

        // Title text size default value
        if (UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KSConstants.KEY_TITLE_TEXTSIZE) != null) {
            txt_titleSize.setText("Current Value = " +
                    UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KSConstants.KEY_TITLE_TEXTSIZE));
            et_titleTextSize.setText(UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KSConstants.KEY_TITLE_TEXTSIZE));
        } else {
            txt_titleSize.setText("30");
            et_titleTextSize.setText("30");
        }

        // Custom Kiosk URL value
        if (UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KSConstants.KEY_CUSTOM_KIOSK_URL) != null) {
            txt_kioskURL.setText("Current Value = " +
                    UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KSConstants.KEY_CUSTOM_KIOSK_URL));
            et_kioskURL.setText(UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KSConstants.KEY_CUSTOM_KIOSK_URL));
        } else {
            // Unlike the fallbacks above, both URL fallbacks are written to the store at once, so
            // later reads (including the next opening of this screen) find a stored value even if
            // Save is never pressed; on this first run the label shows the bare URL without the
            // "Current Value =" prefix.
            UtilityManager.getSharedInstance().setControlFlag(getApplicationContext(), KSConstants.KEY_CUSTOM_KIOSK_URL, "https://catalog.example/categories");
            txt_kioskURL.setText(UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KSConstants.KEY_CUSTOM_KIOSK_URL));
            et_kioskURL.setText(UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KSConstants.KEY_CUSTOM_KIOSK_URL));
        }


        // Custom Kiosk data URL value
        if (UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KSConstants.KEY_CUSTOM_KIOSK_DATA_URL) != null) {
            txt_kioskDataURL.setText("Current Value = " +
                    UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KSConstants.KEY_CUSTOM_KIOSK_DATA_URL));
            et_kioskDataURL.setText(UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KSConstants.KEY_CUSTOM_KIOSK_DATA_URL));
        } else {
            // Same store-first fallback as the kiosk URL, so the data URL key is never left null
            // after this screen has opened once.
            UtilityManager.getSharedInstance().setControlFlag(getApplicationContext(), KSConstants.KEY_CUSTOM_KIOSK_DATA_URL, "https://kiosk.example/api/index.php?f=saveCoordinates&ApiKey=YOUR_API_KEY");
            txt_kioskDataURL.setText(UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KSConstants.KEY_CUSTOM_KIOSK_DATA_URL));
            et_kioskDataURL.setText(UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KSConstants.KEY_CUSTOM_KIOSK_DATA_URL));
        }


        // Looked up after the value loading; neither button depends on it.
        btn_save = findViewById(R.id.btn_save);
        btn_loadList = findViewById(R.id.btn_loadList);
        btn_loadList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ShopListActivity on top of this screen, so back from it returns here.
                Intent i = new Intent(getApplicationContext(), ShopListActivity.class);
                startActivity(i);
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the four size fields are required; title, timer and both URLs may be saved
                // empty. Checks run in order and stop at the first empty field, so one error shows
                // at a time and nothing is stored. Example: image size "100" and separation empty
                // gives "Required" on separation and no writes.
                if (et_imagesize.getText().toString().equals("") || et_imagesize.getText().toString().isEmpty()) {
                    et_imagesize.setError("Required");
                    return;
                }
                if (et_separation.getText().toString().equals("") || et_separation.getText().toString().isEmpty()) {
                    et_separation.setError("Required");
                    return;
                }
                if (et_textsize.getText().toString().equals("") || et_textsize.getText().toString().isEmpty()) {
                    et_textsize.setError("Required");
                    return;
                }
                if (et_titleTextSize.getText().toString().equals("") || et_titleTextSize.getText().toString().isEmpty()) {
                    et_titleTextSize.setError("Required");
                    return;
                }
                // Values are stored as raw text with no numeric check.
                UtilityManager.getSharedInstance().setControlFlag(getApplicationContext(), KSConstants.KEY_IMAGE_SIZE, et_imagesize.getText().toString());
                UtilityManager.getSharedInstance().setControlFlag(getApplicationContext(), KSConstants.KEY_SAPERATION, et_separation.getText().toString());
                UtilityManager.getSharedInstance().setControlFlag(getApplicationContext(), KSConstants.KEY_TEXTSIZE, et_textsize.getText().toString());
                UtilityManager.getSharedInstance().setControlFlag(getApplicationContext(), KSConstants.KEY_TITLE_VALUE, et_title.getText().toString());
                UtilityManager.getSharedInstance().setControlFlag(getApplicationContext(), KSConstants.KEY_DEFAULT_TIMER, et_timer.getText().toString());
                UtilityManager.getSharedInstance().setControlFlag(getApplicationContext(), KSConstants.KEY_TITLE_TEXTSIZE, et_titleTextSize.getText().toString());
                UtilityManager.getSharedInstance().setControlFlag(getApplicationContext(), KSConstants.KEY_CUSTOM_KIOSK_URL, et_kioskURL.getText().toString());
                UtilityManager.getSharedInstance().setControlFlag(getApplicationContext(), KSConstants.KEY_CUSTOM_KIOSK_DATA_URL, et_kioskDataURL.getText().toString());
                // Labels are refreshed by reading the store back rather than copying the fields,
                // so they show exactly what was saved.
                txt_imagesizevalue.setText("Current Value = " +
                        UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KSConstants.KEY_IMAGE_SIZE));
                txt_spacesizevalue.setText("Current Value = " +
                        UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KSConstants.KEY_SAPERATION));
                txt_textsizevalue.setText("Current Value = " +
                        UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KSConstants.KEY_TEXTSIZE));
                txt_titlevalue.setText("Current Value = " +
                        UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KSConstants.KEY_TITLE_VALUE));
                txt_timervalue.setText("Current Value = " +
                        UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KSConstants.KEY_DEFAULT_TIMER));
                txt_titleSize.setText("Current Value = " +
                        UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KSConstants.KEY_TITLE_TEXTSIZE));
                txt_kioskURL.setText("Current Value = " +
                        UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KSConstants.KEY_CUSTOM_KIOSK_URL));
                txt_kioskDataURL.setText("Current Value = " +
                        UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KSConstants.KEY_CUSTOM_KIOSK_DATA_URL));
            }
        });

        // Keeps the keyboard closed when the screen opens, even if a text field takes focus first.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Hide soft key board
    }

    /**
     * finishAffinity closes this activity and every activity below it in the same task;
     * System.exit(0) then ends the process, so the next launch starts a fresh process that reads
     * the kiosk status again.
     */
    private void restartApp() {
        previousKioskStatus = DeveloperManager.getSharedInstance().getKioskStatus(getApplicationContext());
        finishAffinity();
        System.exit(0);
    }

    @Override
    public void onBackPressed() {
        // Back is blocked only while the status differs from the snapshot. Example: opened with
        // kiosk off and switched on, back shows the toast; switched off again, back works
        // normally.
        if (DeveloperManager.getSharedInstance().getKioskStatus(getApplicationContext()) != previousKioskStatus) {
            Toast.makeText(getApplicationContext(), "Kiosk Status Changed. App restart required", Toast.LENGTH_LONG).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();
        // Acts only on move and up events, and only when the focused view is an EditText whose
        // class is outside android.webkit.
        if (v != null &&
                (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) &&
                v instanceof EditText &&
                !v.getClass().getName().startsWith("android.webkit.")) {
            int[] scrcoords = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Turns the raw screen touch into the focused view's parent coordinates: raw minus the
            // view's screen position gives the offset inside the view, plus getLeft/getTop moves
            // it into the parent. Example: left 20, screen x 120, raw x 150 gives x = 150 + 20 −
            // 120 = 50, inside if right is at least 50.
            float x = event.getRawX() + v.getLeft() - scrcoords[0];
            float y = event.getRawY() + v.getTop() - scrcoords[1];
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom())
                hideKeyboard(this);
        }
        // The event is always passed on, so the touch still reaches its target after the keyboard
        // is hidden.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Hides whatever keyboard is open for the activity's window by using the decor view's window
     * token; a null activity, window or decor view makes it do nothing.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }
}
