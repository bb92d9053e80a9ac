/*
 * Runs the kiosk home screen and sends it back to MainActivity after a period with no user
 * activity. onCreate puts a KSFragmentCategory into the container and wires two inputs that reset
 * the shared idle counter: touches on the cover layout and touch acknowledgements from the
 * fragment. onResume starts a repeating SpTimer and onPause stops it, so idle time is counted only
 * while the activity is in the foreground. Each tick reads the timeout flag, calls
 * NetworkManager.autoConnect, and then either advances the counter or leaves the activity.
 */
package com.galnetor.spiresign.kiosk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.activity.MainActivity;
import com.galnetor.spiresign.interfaces.SPTimerListner;
import com.galnetor.spiresign.kiosk.constants.KSConstants;
import com.galnetor.spiresign.kiosk.fragment.KSFragmentCategory;
import com.galnetor.spiresign.kiosk.interfaces.KSTouchAckListner;
import com.galnetor.spiresign.manager.UtilityManager;
import com.galnetor.spiresign.util.SpTimer;
import com.galnetor.spiresign.wifiScan.NetworkManager;

public class MainKiosActvity extends AppCompatActivity {

    private String DEBUG_TAG = "MainKiosActvity";
    KSFragmentCategory fragmentItemList;
    private SpTimer timer;
    /**
     * Idle time in the timer's units, counted up in steps of 2 on each tick. Touches, the
     * fragment's acknowledgement, back presses and startTimer set it to 0.
     */
    private int countingInterval = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_main);
        FrameLayout ly_cover = (FrameLayout) findViewById(R.id.container_cover_kioskmain);
        // Returning false lets the touch continue to the views underneath, so the cover only
        // watches for activity and never consumes it.
        ly_cover.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.d(DEBUG_TAG, "Timer Refreshed=" + countingInterval);
                countingInterval = 0;
                return false;
            }
        });
        Log.d(DEBUG_TAG, "onCreate");
        fragmentItemList = new KSFragmentCategory();
        // Touches handled inside the fragment may never reach the cover listener, so the fragment
        // reports them through this callback.
        fragmentItemList.setTouchAckListner(new KSTouchAckListner() {
            @Override
            public void onTouchRecieved(Context context) {
                countingInterval = 0;
            }
        });
        FragmentTransaction activityTransaction = getSupportFragmentManager().beginTransaction();
        activityTransaction.add(R.id.container, fragmentItemList);
        activityTransaction.commit();
    }

    public void startTimer() {
        countingInterval = 0;
        this.timer = new SpTimer();
        // The period of 2 matches the step added to countingInterval. With the default timeout of
        // 30, the counter goes 0, 2, …, 30 over 15 ticks, and the 16th tick sees 30 >= 30 and
        // leaves the activity.
        timer.scheduleAtFixedRate(this, 2, new SPTimerListner() {
            @Override
            public void spTimer() {
                // The tick's work is posted to the UI thread, so the counter, finish and
                // startActivity all run there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is read again on every tick, so a change to the timeout takes
                        // effect without a restart. If the flag is absent the timeout is 30. A
                        // value that is not an integer makes parseInt throw.
                        String flagTimer = UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KSConstants.KEY_DEFAULT_TIMER);
                        int timerout = 30;
                        if (flagTimer != null)
                            timerout = Integer.parseInt(flagTimer);
                        // Runs on every tick, whether or not the timeout has been reached.
                        NetworkManager.getSharedInstance().autoConnect(MainKiosActvity.this);
                        // after the idle timeout, go back to the main activity
                        if (countingInterval >= timerout) {
                            // The activity finishes before MainActivity starts, so the kiosk
                            // screen does not stay in the back stack.
                            countingInterval = 0;
                            finish();
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            startActivity(intent);

                        } else
                            countingInterval += 2;


                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Pressing back counts as activity. Fragments on the back stack are popped one at a time
        // before the activity's own back handling runs.
        countingInterval = 0;
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // startTimer creates a new SpTimer and overwrites the field. It relies on onPause having
        // stopped the previous timer.
        startTimer();
    }
    private void stopTimer() {
        if (this.timer != null) {
            timer.purgeTimer();
            // Clearing the reference lets a second stopTimer call, or a pause before any start, do
            // nothing.
            timer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopTimer();
    }
}
