/*
 * Shows a two-row list of permissions with their current grant state and lets the user fix each
 * one. External storage is checked with checkSelfPermission, and write-settings access with
 * Settings.System.canWrite from API 23, otherwise it counts as granted. Both states are read once
 * in onCreate and handed to AdapterPermission alongside the labels. Tapping row 0 requests storage
 * access at runtime, and row 1 opens the system write-settings screen. A granted storage result
 * restarts the activity, so the list is rebuilt with fresh states.
 */
package com.galnetor.spiresign.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.adapters.AdapterPermission;
import com.galnetor.spiresign.manager.ActivityManager;

import java.util.ArrayList;

public class ActivityHandlePersmissions extends AppCompatActivity {
    /**
     * Built from two parallel lists, labels and states, which must stay the same length and order.
     */
    AdapterPermission adapterPermission;
    /**
     * Matched in onRequestPermissionsResult to recognise the storage request.
     */
    private static final int PERMISSION_REQUEST_CODE = 11;
    private String DEBUG_TAG = "ActivityHandlePermission";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handle_persmissions);
        // Index order is fixed: 0 is external storage and 1 is write settings, matching
        // listPermission and managePermissions.
        ArrayList<Boolean> permissionSelected = new ArrayList<>();
        permissionSelected.add(checkExternalStoragePermission());
        // canWrite exists only from API 23; older versions have no runtime check, so the row is
        // shown as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionSelected.add(Settings.System.canWrite(getApplicationContext()));
        } else {
            permissionSelected.add(true);
        }

        PackageInfo info = null;
        try {
            PackageManager pm = this.getPackageManager();
            // GET_PERMISSIONS is required for requestedPermissions to be populated in the returned
            // PackageInfo.
            info = pm.getPackageInfo(this.getApplicationContext().getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String[] permissionsname = info.requestedPermissions;        //This Array contain all the permission strings


        // Logs each manifest-requested permission under DEBUG_TAG; the output does not affect the
        // list shown.
        for (int i = 0; i < permissionsname.length; i++) {
            Log.d(DEBUG_TAG, permissionsname[i]);
        }


        // Labels in the same order as permissionSelected so each row pairs with its state.
        ArrayList<String> listPermission = new ArrayList<>();
        listPermission.add("External Storage");
        listPermission.add("Write Settings");


        ListView listviewPermissions = (ListView) findViewById(R.id.list_permissions);
        adapterPermission = new AdapterPermission(getApplicationContext(), listPermission, permissionSelected);
        listviewPermissions.setAdapter(adapterPermission);
        listviewPermissions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is passed straight through as the permission index.
                managePermissions(position);
            }
        });
    }


    /**
     * Below API 23, indexes 0 and 1 do nothing because there is nothing to request at runtime.
     * Index 2 hands location permission to ActivityManager.
     */
    private void managePermissions(int index) {
        switch (index) {
            case 0:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermission();
                }
                break;

            case 1:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Write-settings access cannot be requested through requestPermissions, so the
                    // user toggles it on the system screen.
                    Intent writeSettingsPermission = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    startActivity(writeSettingsPermission);
                }
                break;
            case 2:
                ActivityManager.getSharedInstance().getLocationPermission(this);
                break;
        }
    }


    /**
     * True only when the result equals PERMISSION_GRANTED.
     */
    private boolean checkExternalStoragePermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private void requestPermission() {
        // The rationale check is true after an earlier denial, so the user gets a toast instead of
        // a second prompt.
        if (ActivityCompat.shouldShowRequestPermissionRationale(ActivityHandlePersmissions.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(ActivityHandlePersmissions.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // grantResults can be empty when the request is interrupted, so the length is
                // checked before reading index 0.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Restarts with its own intent so onCreate runs again and the list shows the
                    // new grant state.
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);
                } else {
                    // A denial is only logged, and the list keeps showing the old state.
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
        }
    }
}
