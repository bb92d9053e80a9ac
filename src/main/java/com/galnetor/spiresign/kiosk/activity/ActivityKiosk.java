/*
 * Runs a kiosk screen with an idle counter: a repeating SpTimer adds 2 per tick on the UI thread,
 * and a tap on the container resets it. Once the counter reaches 30, MainActivity is started. The
 * timer exists only while the activity is resumed.
 */
package com.galnetor.spiresign.kiosk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.activity.MainActivity;
import com.galnetor.spiresign.interfaces.SPTimerListner;
import com.galnetor.spiresign.util.SpTimer;

public class ActivityKiosk extends AppCompatActivity {
    private String DEBUG_TAG="ActivityKiosk";
    private SpTimer timer;
    /**
     * Idle counter, changed only on the UI thread by taps and by the ticks posted there; it is not
     * cleared when the timer restarts in onResume.
     */
    private int timeInverval=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kiosk);
    }

    @Override
    protected void onResume() {
        super.onResume();


        startTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopTimer();
    }

    public void startTimer(){

        RelativeLayout kiosk_parent = (RelativeLayout) findViewById(R.id.kiosk_container);
        kiosk_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeInverval = 0;
            }
        });
        // A new timer is created on each resume, and stopTimer purges it in onPause, so only one
        // ticks at a time.
        this.timer = new SpTimer();
        this.timer.scheduleAtFixedRate(this, 2L, new SPTimerListner() {
            @Override
            public void spTimer() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(DEBUG_TAG,"Timer Method Called");
                        // Starting from 0 with no taps, the counter reaches 30 after 15 ticks; the
                        // 16th tick starts MainActivity and resets the counter.
                        if(timeInverval >= 30) {
                            timeInverval = 0;
                            Intent i = new Intent(getApplicationContext(), MainActivity.class);
                            startActivity(i);
                        }else{
                            timeInverval=timeInverval+2;
                        }
                    }
                });

    }
        });
    }

    private void stopTimer(){
        if(this.timer!=null) {
            this.timer.purgeTimer();
            this.timer=null;
        }
    }


}
