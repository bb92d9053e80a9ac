/*
 * Shows a base layout and, each time it resumes, forwards to the kiosk screen or the main screen
 * depending on the stored kiosk visibility flag.
 */
package com.galnetor.spiresign.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.constantFiles.Constants;
import com.galnetor.spiresign.kiosk.activity.MainKiosActvity;
import com.galnetor.spiresign.manager.UtilityManager;

public class BaseActivity extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the exact string "true" opens MainKiosActvity; a missing flag or any other value
        // opens MainActivity. This activity is not finished, so each return to it routes again.
        if (UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), Constants.KEY_KIOSK_VISIBILITY) != null){
            if(UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), Constants.KEY_KIOSK_VISIBILITY).equals("true")){
                startActivity(new Intent(getApplicationContext(),MainKiosActvity.class));
            } else {
                startActivity(new Intent(getApplicationContext(),MainActivity.class));
            }

        } else {
            startActivity(new Intent(getApplicationContext(),MainActivity.class));
        }
    }
}
