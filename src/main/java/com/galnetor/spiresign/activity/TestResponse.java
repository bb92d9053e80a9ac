/*
 * Test settings screen. The server switch flips the stored test-URL flag and marks an update as
 * pending. While a restart is needed, the back key stays on this screen. The restart button ends
 * the whole process.
 */
package com.galnetor.spiresign.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.Toast;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.constantFiles.Constants;
import com.galnetor.spiresign.manager.UtilityManager;

public class TestResponse extends AppCompatActivity{
    private Switch serverSwitch;
    private Switch jsonSwitch;
    private Button btn_restart;
    /**
     * Set by any click on the server switch and never cleared, so back stays blocked for the rest
     * of this screen's life.
     */
    private boolean isRestartRequired = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_response);

        serverSwitch = (Switch)findViewById(R.id.switch_testServer);
        jsonSwitch = (Switch)findViewById(R.id.switch_testjson);
        serverSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isRestartRequired = true;
                UtilityManager.getSharedInstance().setControlFlag(getApplicationContext(), Constants.KEY_UPDATE_FLAG, Constants.KEY_TRUE);
                // Toggles based on the stored flag rather than the switch state: "true" becomes
                // KEY_FALSE, and anything else, including null, becomes KEY_TRUE. The check is
                // null-safe because the literal is the receiver.
                if ("true".equals(UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(),
                        Constants.KEY_TEST_URL))){
                    UtilityManager.getSharedInstance().setControlFlag(getApplicationContext(),Constants.KEY_TEST_URL,Constants.KEY_FALSE);
                }else{
                    UtilityManager.getSharedInstance().setControlFlag(getApplicationContext(),Constants.KEY_TEST_URL,Constants.KEY_TRUE);
                }
            }
        });
        if (UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), Constants.KEY_TEST_URL)!=null) {
           // Boolean.parseBoolean ignores case and returns false for any value other than "true".
           serverSwitch.setChecked(Boolean.parseBoolean(UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), Constants.KEY_TEST_URL)));
        }else{
            serverSwitch.setChecked(false);
        }
        btn_restart = (Button)findViewById(R.id.btn_restartApp);
        btn_restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // System.exit(0) ends the whole process, not just this activity.
                System.exit(0);
            }
        });
    }
      public void onBackPressed(){
        // While a restart is pending, back shows a reminder and stays on this screen.
        if(isRestartRequired){
            Toast.makeText(getApplicationContext(),"Please Restart app for changes to take effect",Toast.LENGTH_LONG).show();
        }else {
            super.onBackPressed();
        }
    }
}
