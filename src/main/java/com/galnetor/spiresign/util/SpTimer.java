/*
 * Runs a listener callback over and over on an Android Handler, with each run posting itself
 * again, until purgeTimer sets the cancel flag and drops the handler and listener.
 * scheduleAtFixedRate, the posted Runnable and purgeTimer share the cancel flag, handler and
 * listener fields.
 */
package com.galnetor.spiresign.util;

import android.content.Context;
import android.os.Handler;

import com.galnetor.spiresign.interfaces.SPTimerListner;

public class SpTimer {

    private Handler handler = new Handler();
    private boolean isCancel;
    private SPTimerListner timerListner;
    private Context context;

    public void scheduleAtFixedRate(final Context context, final long timeInterval, SPTimerListner timerListner) {
        this.context = context;
        this.isCancel = false;
        // purgeTimer nulls the handler, so a new one is made here and the timer can be started
        // again.
        if (handler == null) {
            handler = new Handler();
        }
        // Clears runs still pending from an earlier call, so a second call does not leave two
        // loops running.
        handler.removeCallbacksAndMessages(null);
        // A listener already held is kept and the argument is ignored; a new listener only takes
        // effect after purgeTimer has cleared the old one.
        if (this.timerListner == null) {
            this.timerListner = timerListner;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isCancel || SpTimer.this.timerListner == null || handler == null || context == null) {
                    return;
                } else {
                    SpTimer.this.timerListner.spTimer();
                    handler.postDelayed(this, (timeInterval * 1000));
                }
            }
        }, timeInterval);
    }

    /**
     * Drops the pending run and nulls the handler and listener, so no tick fires again.
     */
    public void purgeTimer() {
        isCancel = true;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        timerListner = null;
    }
}
