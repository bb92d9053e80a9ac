/*
 * Keeps Spire Signal control state and turns key presses into navigation signals for registered
 * listeners. Enable and visibility flags are stored as UtilityManager control flags and default to
 * false when absent. Fragments register listeners with setSPSignalSetup and remove them with
 * unRegisterSPControl. onKeyDown maps page up and page down to left and right signals and sends
 * them to each listener whose context and listener are still set, pruning the rest. isDoubleTap,
 * performSingleTap and cancelSingleTap share a one-second window, so a second press can cancel a
 * pending single tap. skipFormation raises a two-second flag that callers read through
 * isFormationSkipDelayinEffect.
 */
package com.galnetor.spiresign.manager;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;

import com.galnetor.spiresign.constantFiles.Constants;
import com.galnetor.spiresign.constantFiles.SPSignalEnum;
import com.galnetor.spiresign.interfaces.SPListner;
import com.galnetor.spiresign.model.SPRefrenceElement;

import java.io.IOException;
import java.util.ArrayList;

public class SPManager {
    private String DEBUG_TAG = SPManager.class.getSimpleName();
    private static SPManager sharedInstance;
    /**
     * Created on the first registration, so it stays null until setSPSignalSetup runs.
     */
    private ArrayList<SPRefrenceElement> array_refrences;

    /**
     * In milliseconds, used both as the double-tap window and as the delay before a pending single
     * tap fires.
     */
    private int TIME_OUT = 1000;
    /**
     * In milliseconds, how long isSkipFormationDelayInEffect stays true after a skip.
     */
    private int SKIP_FORMATION_DELAY = 2000;

    private long lastTapTime = 0;
    private boolean isSkipFormationDelayInEffect = false;

    /**
     * Set by cancelSingleTap and read by the delayed runnable in performSingleTap. It is reset to
     * false each time a new single tap is scheduled.
     */
    private boolean isCancelSingleTap;

    public static SPManager getSharedInstance(){
        if(sharedInstance == null){
            sharedInstance = new SPManager();
        }
        return sharedInstance;
    }
    //Turn Spire Signal on or off
    public void toggleSPOnOff(Context _context, Boolean _isON){
        if(_isON == true){
            UtilityManager.getSharedInstance().setControlFlag(_context, Constants.KEY_SP_ENABLE, Constants.KEY_TRUE);
        }
        else{
            UtilityManager.getSharedInstance().setControlFlag(_context,Constants.KEY_SP_ENABLE,Constants.KEY_FALSE);
        }
    }
    //Show Hide Spire Signal selector
    public void toggleSPEnableDisableForDevOops(Context _context, Boolean _isShow){
        // Hiding the selector also disables signals, so a hidden selector never leaves them on.
        // Showing it leaves the enable flag as it was.
        if(_isShow == true){
            UtilityManager.getSharedInstance().setControlFlag(_context, Constants.KEY_SP_VISIBILITY, Constants.KEY_TRUE);
        }
        else{
            UtilityManager.getSharedInstance().setControlFlag(_context,Constants.KEY_SP_VISIBILITY,Constants.KEY_FALSE);
            UtilityManager.getSharedInstance().setControlFlag(_context,Constants.KEY_SP_ENABLE,Constants.KEY_FALSE);
        }
    }
    public boolean getSPVisibility(Context _context){
        // When no flag is stored yet, false is written as the default before the value is read
        // again and compared with KEY_TRUE.
        if(UtilityManager.getSharedInstance().getControlFlag(_context, Constants.KEY_SP_VISIBILITY) == null){
            //Set to default
            UtilityManager.getSharedInstance().setControlFlag(_context,Constants.KEY_SP_VISIBILITY,Constants.KEY_FALSE);
        }
        return (UtilityManager.getSharedInstance().getControlFlag(_context, Constants.KEY_SP_VISIBILITY).equals(Constants.KEY_TRUE)) ? true:false;
    }
    public boolean getSPStatus(Context _context){
        if(UtilityManager.getSharedInstance().getControlFlag(_context, Constants.KEY_SP_ENABLE) == null){
            //Set to default
            UtilityManager.getSharedInstance().setControlFlag(_context,Constants.KEY_SP_ENABLE,Constants.KEY_FALSE);
        }
        return (UtilityManager.getSharedInstance().getControlFlag(_context, Constants.KEY_SP_ENABLE).equals(Constants.KEY_TRUE)) ? true:false;
    }
    //Register Spire Signal listener
    public void setSPSignalSetup(Context _context, Fragment _fragment, SPListner _listner){
        if(array_refrences == null){
            array_refrences = new ArrayList<SPRefrenceElement>();
        }
        // A null listener is ignored, so every stored element starts with a listener.
        if(_listner != null){
            SPRefrenceElement element = new SPRefrenceElement();
            element.setContext(_context);
            element.setListner(_listner);
            element.setFragRefrence(_fragment);
            array_refrences.add(element);
        }
    }
    //UnRegister Spire Signal listener
    public void unRegisterSPControl(Context _context,Fragment _fragment){
        // Expects setSPSignalSetup to have been called at least once, since the list is created
        // there. Only the first element holding this exact fragment object is removed, so
        // duplicates for the same fragment remain.
        for (int i=0; i< array_refrences.size(); i++){
            SPRefrenceElement element = array_refrences.get(i);
            if(element.getFragRefrence() == _fragment){
                array_refrences.remove(element);
                break;
            }
        }
        //Check all null references for Control
        for (int i=0; i< array_refrences.size(); i++){
            SPRefrenceElement element = array_refrences.get(i);
            if(element.getContext() == null){
                array_refrences.remove(element);
                // Stepping i back keeps the element that shifted into slot i from being skipped.
                i--;
            }
        }
    }
    public boolean isFormationSkipDelayinEffect() {
        return isSkipFormationDelayInEffect;
    }
    public void cancelSingleTap(){
        isCancelSingleTap = true;
    }
    /**
     * Every call records the current time. Presses at 0, 400 and 900 ms return false, true and
     * true, because the gaps of 400 and 500 ms are both under 1000. The first press returns false
     * because lastTapTime starts at 0.
     */
    public boolean isDoubleTap(){
        boolean _isDoubleTap = false;

        long currentTime = System.currentTimeMillis();
            if (currentTime - lastTapTime < TIME_OUT) {
                _isDoubleTap = true;
            }
            lastTapTime = currentTime;

        return _isDoubleTap;
    }
    public void performSingleTap(final int keyCode, final KeyEvent event){
        isCancelSingleTap = false;
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one. onKeyDown later runs on that same thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // A cancelSingleTap call during the 1000 ms delay stops the key from being
                // forwarded.
                if(isCancelSingleTap == false) {
                    Log.d(DEBUG_TAG, "Single Tap success");
                    onKeyDown(keyCode, event);
                }
            }

        }, TIME_OUT);
    }
    public void skipFormation(int keyCode, KeyEvent event, SPListner _listner){
        //check which button click then implement that
        SPSignalEnum signal = getCodeForKey(keyCode);

        // The key is mapped before this check, but nothing is sent while signals are disabled.
        if (getSPStatus(ActivityManager.getSharedInstance().getMain_context().getApplicationContext()) == false){
            Log.d(DEBUG_TAG,"Spire Presentation Disabled");
            return;
        }

        if(signal == SPSignalEnum.sp_left || signal == SPSignalEnum.sp_right) {
            Log.d(DEBUG_TAG,"Skip Formation=" +keyCode );
            if(_listner != null){
                // Only the given listener is called, and it receives a null context. The flag is
                // raised before the call, so the listener already sees it as true.
                isSkipFormationDelayInEffect = true;
                _listner.onSignalRecieved(null, signal);
                // Clears the flag after 2000 ms. A second skip inside that time schedules another
                // reset, and the earlier reset can clear the flag before the second window ends.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        isSkipFormationDelayInEffect = false;
                    }

                }, SKIP_FORMATION_DELAY);
            }
        }

    }
    public void onKeyDown(int keyCode, KeyEvent event) {
        //check which button click then implement that
        SPSignalEnum signal = getCodeForKey(keyCode);
        if (getSPStatus(ActivityManager.getSharedInstance().getMain_context().getApplicationContext()) ==false){
                Log.d(DEBUG_TAG,"Spire Presentation Disabled");
            return;
        }

        if(signal == SPSignalEnum.sp_left || signal == SPSignalEnum.sp_right) {
                if(array_refrences != null){
                    SPRefrenceElement refElement;
                    // Delivers to listeners in registration order. An element missing its context
                    // or listener is removed, and i is stepped back so the next element is not
                    // skipped.
                    for (int i = 0; i < array_refrences.size(); i++) {
                        refElement = array_refrences.get(i);
                        //Check the context and listner reference is still there
                        if(refElement.getListner() != null && refElement.getContext() != null){
                            refElement.getListner().onSignalRecieved(refElement.getContext(),signal);
                        }
                        else{
                            //Remove the reference object if anyone of them is null
                            Log.d(DEBUG_TAG,"Remove Listner=");
                            array_refrences.remove(i);
                            i--;
                        }
                    }
                }
        }
    }
    public boolean onKeyDownSettings(int keyCode, KeyEvent event) {
        //check which button click then implement that
        Log.d(DEBUG_TAG,"SP Setting control");
        SPSignalEnum signal = getCodeForKey(keyCode);
        // Only the key mapped to sp_setting_android, which is left shift, runs the command and
        // returns false. Every other key returns true.
        if(signal == SPSignalEnum.sp_setting_android) {
            try{
                Log.d(DEBUG_TAG, "Shutdown Android Settings");
                // Runs the command through su, so it only works where su is available. waitFor
                // blocks the calling thread until the process exits. Exceptions are printed and
                // false is still returned.
                Process procServer = Runtime.getRuntime().exec(new String[]{ "su", "-c", "am force-stop com.android.settings" });
                procServer.waitFor();

            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }
    private SPSignalEnum getCodeForKey(int keyCode) {
        // Keys outside the four mapped ones give sp_unknown, which onKeyDown and skipFormation
        // ignore. Back maps to sp_mouseRight, which none of the shown methods acts on.
        SPSignalEnum signal = SPSignalEnum.sp_unknown;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                signal = SPSignalEnum.sp_mouseRight;
                break;
            case KeyEvent.KEYCODE_PAGE_UP:
                signal = SPSignalEnum.sp_left;
                break;
            case KeyEvent.KEYCODE_PAGE_DOWN:
                signal = SPSignalEnum.sp_right;
                break;
            case KeyEvent.KEYCODE_SHIFT_LEFT:
                signal = SPSignalEnum.sp_setting_android;
                break;
        }
        return signal;
    }
}
