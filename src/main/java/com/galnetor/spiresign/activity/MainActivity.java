/*
 * Runs the main display screen. A fixed-rate timer drives timerMethod on the UI thread, which does
 * housekeeping through shared managers, downloads stream data when flags allow, and rotates the
 * stream's formations; each formation is laid out as a grid of FragmentMedia panels sized from the
 * measured main layout. A session from SCCommunicationManager can replace that grid with one
 * full-screen SCFragmentMedia, through its delegate callback or through a status check on each
 * tick. informationResponseMachine turns current state into a MessageEnum shown on the InfoBoard
 * and tells callers whether to stop. onResume starts the timer; onPause or a back press stops it,
 * and isSettingActivite records which ran last.
 */
package com.galnetor.spiresign.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.constantFiles.Constants;
import com.galnetor.spiresign.constantFiles.EnteryPointEnum;
import com.galnetor.spiresign.constantFiles.MessageEnum;
import com.galnetor.spiresign.constantFiles.SCServerFunctions;
import com.galnetor.spiresign.constantFiles.SCStatusEnum;
import com.galnetor.spiresign.constantFiles.SPSignalEnum;
import com.galnetor.spiresign.fragment.FragmentMedia;
import com.galnetor.spiresign.fragment.SCFragmentMedia;
import com.galnetor.spiresign.interfaces.CoordinateListener;
import com.galnetor.spiresign.interfaces.DataListener;
import com.galnetor.spiresign.interfaces.SCCommunicationDelegate;
import com.galnetor.spiresign.interfaces.SPListner;
import com.galnetor.spiresign.interfaces.SPTimerListner;
import com.galnetor.spiresign.kiosk.interfaces.KSDataListener;
import com.galnetor.spiresign.kiosk.manager.KSDataManager;
import com.galnetor.spiresign.manager.ActivityManager;
import com.galnetor.spiresign.manager.CacheManager;
import com.galnetor.spiresign.manager.CoordinateManager;
import com.galnetor.spiresign.manager.DeveloperManager;
import com.galnetor.spiresign.manager.DownloadManager;
import com.galnetor.spiresign.manager.LogManager;
import com.galnetor.spiresign.manager.MessageControlManager;
import com.galnetor.spiresign.manager.SCCommunicationManager;
import com.galnetor.spiresign.manager.SPManager;
import com.galnetor.spiresign.manager.UtilityManager;
import com.galnetor.spiresign.manager.WebApiManager;
import com.galnetor.spiresign.manager.XLManager;
import com.galnetor.spiresign.model.FormationElement;
import com.galnetor.spiresign.model.KioskShopElement;
import com.galnetor.spiresign.model.PanelElement;
import com.galnetor.spiresign.model.SCPacketElement;
import com.galnetor.spiresign.model.ServerResponseElement;
import com.galnetor.spiresign.model.StreamElement;
import com.galnetor.spiresign.util.ConnectionReceiver;
import com.galnetor.spiresign.util.InfoBoard;
import com.galnetor.spiresign.util.SpTimer;
import com.galnetor.spiresign.wifiScan.NetworkManager;

import java.util.ArrayList;

import static com.galnetor.spiresign.constantFiles.Constants.*;

public class MainActivity extends FragmentActivity {
    private String DEBUG_TAG = "MainActivity";

    /**
     * Recreated by every startTimer call and set to null by stopTimer, so at most one timer held
     * here schedules timerMethod at a time.
     */
    private SpTimer timer;
    /**
     * Period handed to SpTimer. It is also subtracted from the stream's remaining time on each
     * tick that does not build a formation.
     */
    private long timerInterval = Constants.formationTimerInterval;
    /**
     * Size of the main layout in pixels. Both stay 0 until the global layout listener in
     * updateDimensionsAndData measures it, and timerMethod does nothing while their product is 0.
     */
    private float width = 0, height = 0;

    private RelativeLayout relativelayout;
    /**
     * Panel fragments of the formation now on screen. buildFormation, SCbuildFormation and
     * destroyFragmentMedia clear their resources, remove them from the FragmentManager and empty
     * this list before anything else is drawn.
     */
    private ArrayList<FragmentMedia> array_frags = new ArrayList<FragmentMedia>();

    private ConnectionReceiver connectionReceiver = new ConnectionReceiver();

    /**
     * Full-screen fragment made by SCbuildFormation. sCHandler uses it for reconnect and
     * destroySCFragmentMedia removes it.
     */
    private SCFragmentMedia scfragmentMedia = null;

    /**
     * True while the timer is stopped (after onPause or a back press) and false after startTimer.
     * While true, session callbacks are ignored and destroyFragmentMedia leaves the views alone.
     */
    private boolean isSettingActivite = false;
    /**
     * The delegate callback sets this to the opposite of isSettingActivite. A callback that
     * arrives while settings are active leaves it false, so the next tick after resuming applies
     * the client's current status once and then sets it true.
     */
    private boolean isFragmentCreated = false;

    /**
     * Counted down by 2 on each tick while the kiosk is visible. From 30 it takes 15 ticks to
     * reach 0, and the kiosk container is removed on the 16th tick. Nothing resets it, so every
     * tick after that takes the removal branch again.
     */
    private int kioskCountdown = 30;
    private InfoBoard infoBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means FragmentActivity restores no saved
        // fragments; each launch starts with an empty panel area that buildFormation fills.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        ActivityManager.getSharedInstance().hideTopNotificationBar(getApplicationContext());
        LogManager.getSharedInstance().rootPermission(getApplicationContext());
        ActivityManager.getSharedInstance().getLocationPermission(MainActivity.this);

        // Paired with unregisterReceiver in onDestroy. The same applies to the local
        // "notifications" receiver registered just below.
        this.registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        initData();
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("notifications"));
        // Registers a one-shot layout listener. Until it fires, width and height are 0 and
        // timerMethod returns early, so no formation is built against a zero-sized area.
        updateDimensionsAndData();
        DeveloperManager.getSharedInstance().hideTopbar();
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_base);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the kiosk visibility flag is the string "true", tapping the base layout
                // closes this activity; with the flag absent or any other value the tap does
                // nothing.
                if (UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), Constants.KEY_KIOSK_VISIBILITY)!=null&&
                        UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), Constants.KEY_KIOSK_VISIBILITY).equals("true")){
                    finish();
                }
            }
        });

        // The InfoBoard view is added to the main layout so that showDialog can show or hide
        // messages above the content.
        RelativeLayout infoView = (RelativeLayout) findViewById(R.id.mainLayout);
        infoBox = new InfoBoard(this);
        View dialogView = infoBox.initBoard(this);
        infoView.addView(dialogView);

        // Shows the start-up message right away, before the first timer tick.
        informationResponseMachine(EnteryPointEnum.EP_APPSTART);
    }

    private void initData() {

        ActivityManager.getSharedInstance().initData(getApplicationContext());
        // Both flags are forced to true on each start. The first tick that has connectivity, a MAC
        // address and a device token therefore downloads fresh stream data.
        UtilityManager.getSharedInstance().setControlFlag(getApplicationContext(), KEY_UPDATE_FLAG, KEY_TRUE);
        UtilityManager.getSharedInstance().setControlFlag(getApplicationContext(), KEY_CACHE_FLAG, KEY_TRUE);
        CacheManager.getSharedInstance().updateCacheStatus(getApplicationContext());

        // The result of this download is only logged. Success or failure changes nothing on this
        // screen.
        KSDataManager.getSharedInstance().passiveDownload(getApplicationContext(), new KSDataListener() {
            @Override
            public void onSuccess(ArrayList<KioskShopElement> array_shop, String msg) {
                Log.d(DEBUG_TAG, "kiosk msg=" + msg);
            }

            @Override
            public void onFailure(String msg) {
                Log.d(DEBUG_TAG, "kiosk msg=" + msg);

            }
        });

        XLManager.getSharedInstance().initRSS(getApplicationContext());

        // Rewinds any stream kept from an earlier run so that rotation starts from its initial
        // state. Skipped when there is no stored response or stream.
        if(WebApiManager.getSharedInstance().getServerResponse(getApplicationContext())!=null
        &&WebApiManager.getSharedInstance().getServerResponse(getApplicationContext()).getStream()!=null) {
            WebApiManager.getSharedInstance().getServerResponse(getApplicationContext()).getStream().reset();
        }

        ImageView logo = ((ImageView) findViewById(R.id.app_logo));
        // Each block below writes a default only when the flag is absent (null), so values already
        // saved, for example from SettingActivity, survive a restart.
        if (UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KEY_SPIRE_CONNECT_ENABLE) == null) {
            UtilityManager.getSharedInstance().setControlFlag(getApplicationContext(), KEY_SPIRE_CONNECT_ENABLE, KEY_FALSE);
        }
        if (UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KEY_CUSTOM_NETWORL_VISIBILITY) == null) {
            UtilityManager.getSharedInstance().setControlFlag(getApplicationContext(), KEY_CUSTOM_NETWORL_VISIBILITY, KEY_FALSE);
        }
        if (UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KEY_CUSTOM_NETWORL_ENABLED) == null) {
            UtilityManager.getSharedInstance().setControlFlag(getApplicationContext(), KEY_CUSTOM_NETWORL_ENABLED, KEY_FALSE);
        }
        if (UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KEY_DRAWER_NETWORL_VISIBILITY) == null) {
            UtilityManager.getSharedInstance().setControlFlag(getApplicationContext(), KEY_DRAWER_NETWORL_VISIBILITY, KEY_TRUE);
        }
        if (UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KEY_ADVANCE_NETWORL_ENABLE) == null) {
            UtilityManager.getSharedInstance().setControlFlag(getApplicationContext(), KEY_ADVANCE_NETWORL_ENABLE, KEY_FALSE);
        }
        if (UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), Constants.KEY_AUTO_RECONNECT_VISIBILITY) == null) {
            UtilityManager.getSharedInstance().setControlFlag(getApplicationContext(), Constants.KEY_AUTO_RECONNECT_VISIBILITY, Constants.KEY_TRUE);
        }
        if (UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), Constants.KEY_AUTO_RECONNECT_ENABLED) == null) {
            UtilityManager.getSharedInstance().setControlFlag(getApplicationContext(), Constants.KEY_AUTO_RECONNECT_ENABLED, Constants.KEY_FALSE);
        }
        if (UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KEY_ADVANCE_DISPLAY_ENABLE) == null) {
            UtilityManager.getSharedInstance().setControlFlag(getApplicationContext(), KEY_ADVANCE_DISPLAY_ENABLE, KEY_FALSE);
        }
        if (UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KEY_LOGS_ENABLE) == null) {
            UtilityManager.getSharedInstance().setControlFlag(getApplicationContext(), KEY_LOGS_ENABLE, KEY_FALSE);
        }
        if (UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KEY_SETTINGS_STRETCH_CONTENT) == null) {
            UtilityManager.getSharedInstance().setControlFlag(getApplicationContext(), KEY_SETTINGS_STRETCH_CONTENT, KEY_TRUE);
        }
        // The test-server label is visible only when the flag is exactly "true". An absent flag or
        // any other value hides it.
        if (
                UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KEY_TEST_URL)!=null) {
                    if(UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KEY_TEST_URL).equals("true")){
                        ((TextView)findViewById(R.id.txt_text_server)).setVisibility(View.VISIBLE);
                    } else{
                        ((TextView)findViewById(R.id.txt_text_server)).setVisibility(View.INVISIBLE);
                    }
        }else{
            ((TextView)findViewById(R.id.txt_text_server)).setVisibility(View.INVISIBLE);

        }

        // When the logo flag is absent, the logo keeps whatever visibility the layout gives it;
        // only a stored value changes it.
        if (UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KEY_LOGO_VISIBILITY) != null) {
            if (UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KEY_LOGO_VISIBILITY).equals("true")) {
                logo.setVisibility(View.VISIBLE);
            } else {
                logo.setVisibility(View.INVISIBLE);
            }
        }

        // On API 23 and later the app needs permission to write system settings. Without it, the
        // settings screen for this package opens in a new task and finishAffinity closes this
        // activity and the activities below it in the task.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.System.canWrite(this.getApplicationContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + this.getPackageName()));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainActivity.this.startActivity(intent);
                MainActivity.this.finishAffinity();
            }
        }
        Log.d( DEBUG_TAG, "SCScoket Manager calllse");


    }
    /**
     * Called from onResume and from the password dialog when the user cancels or fails. It clears
     * isSettingActivite so session callbacks and fragment teardown work again.
     */
    public void startTimer() {
        isSettingActivite = false;
        timer = new SpTimer();
        timer.scheduleAtFixedRate(MainActivity.this, timerInterval, new SPTimerListner() {

            @Override
            public void spTimer() {
                // SpTimer calls back off the main thread, so timerMethod is posted to the UI
                // thread, where it can touch views and fragments.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timerMethod();
                    }
                });
            }
        });
    }

    /**
     * Purges and drops the timer so no further ticks arrive, then sets isSettingActivite, which
     * makes session callbacks and destroyFragmentMedia ignore their work until startTimer runs.
     */
    private void stopTimer() {

        if (timer != null) {
            timer.purgeTimer();
            timer = null;
        }
        isSettingActivite = true;
    }

    private void updateDimensionsAndData() {

        relativelayout = (RelativeLayout) findViewById(R.id.mainLayout);
        relativelayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Before API 16 the listener can only be removed through the older
                // removeGlobalOnLayoutListener method. In both cases it is removed on the first
                // layout so the size is read only once.
                if (android.os.Build.VERSION.SDK_INT < 16) {
                    relativelayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    relativelayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // Measured size of mainLayout. Every panel size and position in buildFormation is
                // a fraction of these two values.
                width = relativelayout.getMeasuredWidth();
                height = relativelayout.getMeasuredHeight();
                Log.e(DEBUG_TAG, "layout x=" + width + " y=" + height);

            }
        });

    }

    @Override
    public void onBackPressed() {

        // The timer stops first, so no tick rebuilds the screen while the password dialog or
        // settings are showing. The dialog restarts it on cancel or failure, and onResume restarts
        // it when returning from settings.
        stopTimer();

        // The password dialog appears only when the password flag equals KEY_TRUE and a password
        // is stored; otherwise settings open directly.
        if (UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KEY_PASSWORD_ENABLED).equals(KEY_TRUE)
                && UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KEY_SETTING_PASSWORD) != null) {
            showAlertDialog();
        } else {
            startActivity(new Intent(getApplicationContext(), SettingActivity.class));
        }

    }

    @Override
    protected void onPause() {
        Log.d(DEBUG_TAG,"methodpaused");
        // Stopping here sets isSettingActivite, so session callbacks that arrive while paused are
        // dropped and handled by the status switch on the first tick after resuming.
        stopTimer();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startTimer();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(this.connectionReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        // Drops the cache listener that buildFormation and the teardown methods also clear, so it
        // no longer points at panels of this screen.
        CacheManager.getSharedInstance().clearCacheListner();

        super.onDestroy();


    }

    private void timerMethod() {
        Log.e(DEBUG_TAG,"main timer_method");
        // Ticks are posted through runOnUiThread, so this guard only stops a call made from any
        // other thread.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            Log.e("UIres", "Non UI Thread");
            return;
        }
        if ((height * width) == 0)
            return;

        // While the kiosk is visible, the first ticks only count down and the rest of the tick is
        // skipped. Once the count reaches 0, the kiosk container is removed and the tick goes on.
        if(UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(),KEY_KIOSK_VISIBILITY).equals(KEY_TRUE)){
            if(kioskCountdown>0) {
                kioskCountdown = kioskCountdown - 2;
                return;
            }else {
                Log.d(DEBUG_TAG, "KIOSK expired");
                RelativeLayout l = (RelativeLayout) findViewById(R.id.kioskmainLayout);
                RelativeLayout v = (RelativeLayout) l.findViewById(R.id.kiosk_container);
                l.removeView(v);
            }
        }

        ActivityManager.getSharedInstance().checkForGenericStuff(getApplicationContext());
        NetworkManager.getSharedInstance().autoConnect(MainActivity.this);
        LogManager.getSharedInstance().processLogs(getApplicationContext());
        CacheManager.getSharedInstance().cacheStream(getApplicationContext());
        XLManager.getSharedInstance().cacheRSS(getApplicationContext());

        // The delegate runs on the UI thread. While settings are active it only clears
        // isFragmentCreated; otherwise it marks the status as handled and passes the function to
        // sCHandler.
        SCCommunicationManager.getSharedInstance().startCommunication(getApplicationContext(), new SCCommunicationDelegate() {
            @Override
            public void scPerformActionDelegate(final SCPacketElement packet, final SCServerFunctions streamType) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isSettingActivite
                            ){
                            isFragmentCreated = false;
                        }else{
                            isFragmentCreated = true;
                        }
                        if(isSettingActivite)
                            return;
                        sCHandler(streamType,packet);
                    }
                });
            }
        });
         // Applies the connected client's current status once after each callback that was skipped
         // or on the first tick. Connected clears the panels, disconnect ends the process, sharing
         // shows the last packet full screen, and stopsharing removes the shared fragment.
         if(!isSettingActivite) {
             if (SCCommunicationManager.getSharedInstance().getConnectedClient() != null) {
                 if(!isFragmentCreated){
                    isFragmentCreated =true;
                     switch (SCCommunicationManager.getSharedInstance().getConnectedClient().getStatus()) {
                         case connected:
                             destroyFragmentMedia();
                             break;
                         case disconnect: {
                             Log.d(DEBUG_TAG, "Disconnected");
                             System.exit(0);
                             break;
                         }
                         case sharing:
                             SCbuildFormation(SCCommunicationManager.getSharedInstance().getPacket(), SCServerFunctions.startVLCShare);
                             break;

                     case stopsharing: {
                         Log.d(DEBUG_TAG, "SCCommunication stop share till mainActivity");

                         destroySCFragmentMedia();
                         break;
                     }
                 }
                 }

         }
         }
        // While a session device is connected, only the message state is refreshed. Downloading
        // and formation rotation wait until it disconnects.
        if (SCCommunicationManager.getSharedInstance().isDeviceConnected()) {
            informationResponseMachine(EnteryPointEnum.EP_TIMERMETHOD);
            return;
        }


        // A download starts only with the update flag set, internet available, a MAC address and a
        // device token, the last two checked again inside checkAllParameters.
        if (
                UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KEY_UPDATE_FLAG).equals(KEY_TRUE)
                        && ActivityManager.getSharedInstance().getInternetConnectivity()
                        && (ActivityManager.getSharedInstance().getMacAddress(getApplicationContext()) != null)
                        && checkAllParameters()
                ) {
            handlingDownload();
        }

        // A true result means the shown message should stop this tick, so the formation is neither
        // rebuilt nor advanced.
        if (informationResponseMachine(EnteryPointEnum.EP_TIMERMETHOD)) {

            return;
        }

        StreamElement stream = WebApiManager.getSharedInstance().getServerResponse(getApplicationContext()).getStream();
        // A build happens only when remaining time equals the current formation's duration. For a
        // duration D, the tick that sees D builds the panels and lowers the time to D-1, so the
        // next tick fails the test and subtracts timerInterval instead. The stream also needs at
        // least one non-empty formation.
        if (stream.getRemainingTime() == stream.getCurrentFormationElement().getFormationDuration() && stream.hasNonEmptyFormations() > 0) {
            // The cover hides the panels while their fragments attach. The Handler is created on
            // the UI thread, so the cover is hidden there one second later.
            final RelativeLayout cover = (RelativeLayout) findViewById(R.id.coverLayout);
            cover.setVisibility(View.VISIBLE);
            buildFormation(stream);
            stream.decreaseRemainingTimeBy(1);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    cover.setVisibility(View.GONE);
                }
            }, 1000);
        } else {
            stream.decreaseRemainingTimeBy(timerInterval);
        }

    }
    /**
     * Maps a session function to a screen change. Connect clears the panels, disconnect ends the
     * process, the two share functions build a full-screen fragment of that type, reconnect
     * restarts an existing shared stream, and stopShare removes it. Other functions are ignored.
     */
    private void sCHandler(SCServerFunctions streamType,SCPacketElement packet){

        switch (streamType) {
            case connect: {
                destroyFragmentMedia();
                break;
            }

            case disconnect: {
                Log.d(DEBUG_TAG, "Disconnected");
                // System.exit(0) ends the whole process, so the break is never reached.
                System.exit(0);
                break;
            }

            case startVLCShare:

                SCbuildFormation(packet, SCServerFunctions.startVLCShare);
                break;

            case startWebRTCShare:

                SCbuildFormation(packet, SCServerFunctions.startWebRTCShare);


                break;

            case reconnect:{
                // Reconnect does nothing unless a shared fragment has been built earlier.
                if (scfragmentMedia != null)
                    scfragmentMedia.reConnectStream();

                break;
            }
            case stopShare: {
                Log.d(DEBUG_TAG, "SCCommunication stop share till mainActivity");
                destroySCFragmentMedia();
                break;
            }
            default:
                break;
        }

    }

    /**
     * Runs on ticks that pass the download test. Success resets the retry counter and refreshes
     * subscription, RSS, message and cache state. Failure updates the retry counter and shows the
     * failure message.
     */
    private void handlingDownload() {
        WebApiManager.getSharedInstance().downloadStreamData(getApplicationContext(), new DataListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ServerResponseElement serverResponse, String msg) {
                Log.d(DEBUG_TAG, " Success");
                // A successful download clears the notification mark and sets the cache flag so
                // the next tick's cacheStream call processes the new data.
                WebApiManager.getSharedInstance().isNotificationFlag = false;
                DownloadManager.getSharedInstance().downloadRetryNo = 0;
                UtilityManager.getSharedInstance().setControlFlag(getApplicationContext(), KEY_CACHE_FLAG, KEY_TRUE);
                ActivityManager.getSharedInstance().updateSubscriptionData(getApplicationContext());
                XLManager.getSharedInstance().updateForRSS(getApplicationContext());
                informationResponseMachine(EnteryPointEnum.EP_DOWNLOAD_SUCCESS);
                // Runs after the response is stored, so cache entries that the new stream no
                // longer needs can be told apart.
                CacheManager.getSharedInstance().clearUnusedCache(getApplicationContext());
            }

            @Override
            public void onFailure(String msg) {
                // A failure after a notification-triggered update resets the retry counter instead
                // of raising it, so notification-driven attempts never count as retries.
                if (WebApiManager.getSharedInstance().isNotificationFlag) {
                    DownloadManager.getSharedInstance().downloadRetryNo = 0;
                } else {
                    DownloadManager.getSharedInstance().downloadRetryNo++;
                }
                informationResponseMachine(EnteryPointEnum.EP_DOWNLOAD_FAILURE);
            }
        });
    }

    /**
     * Gathers the update flag, connectivity, the subscription-refresh flag, the stored response,
     * the MAC address, session state and checkAllParameters, asks MessageControlManager which
     * message applies at this entry point, and shows it. The returned flag tells timerMethod to
     * end the tick; the other callers ignore it.
     */
    private boolean informationResponseMachine(EnteryPointEnum epe) {
        boolean updateFlag = UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KEY_UPDATE_FLAG).equals(KEY_TRUE);
        boolean connectivity = ActivityManager.getSharedInstance().getInternetConnectivity();
        boolean subscription_Refresh = UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), Constants.KEY_SUBSCRIPTION_REFRESH_FLAG).equals(KEY_TRUE);
        ServerResponseElement r = WebApiManager.getSharedInstance().getServerResponse(getApplicationContext());
        String macAddress = ActivityManager.getSharedInstance().getMacAddress(getApplicationContext());
        boolean sc_Status;
        // Counts as connected only when a device is connected and its client reports the connected
        // status; a client that is sharing or stopping gives false.
        if (SCCommunicationManager.getSharedInstance().isDeviceConnected() && SCCommunicationManager.getSharedInstance().getConnectedClient().getStatus()== SCStatusEnum.connected) {
            sc_Status = true;
        } else {
            sc_Status = false;
        }
        Log.d("SEStatus","SC Status" +sc_Status);
        MessageEnum me = MessageControlManager.getSharedInstance().getMessageNotation(epe, updateFlag, connectivity, subscription_Refresh, r, macAddress, sc_Status,checkAllParameters());
        boolean isDisplay = MessageControlManager.getSharedInstance().shouldMessageReturn(me);
        showDialog(me);
        return isDisplay;
    }

    /**
     * Replaces the panels with those of the stream's current formation. Old fragments are removed,
     * then each panel gets a view placed and sized on a grid of weight units and a FragmentMedia
     * in a container of its own.
     */
    private void buildFormation(StreamElement stream) {

        CacheManager.getSharedInstance().clearCacheListner();

        FormationElement f = stream.getCurrentFormationElement();
        // Lets the formation refresh its panels' origins before they are read below as grid
        // positions.
        f.updateFormationPosition();
        RelativeLayout r = (RelativeLayout) findViewById(R.id.relative_layout);
        FragmentManager fm = getSupportFragmentManager();

        if (!array_frags.isEmpty()) {

            for (int i = 0; i < array_frags.size(); i++) {
                FragmentMedia frag = array_frags.get(i);
                frag.clearResouces();
                // A fragment without a view is only logged and is left out of the remove
                // transaction, but it is still dropped from the list.
                if (frag.getView() != null)
                    fm.beginTransaction().remove(frag).commit();
                else
                    Log.e(DEBUG_TAG, "fragment has null view " + frag);

            }
            array_frags.clear();
        }
        r.removeAllViews();
        // One grid unit is the layout size divided by the formation's total weight, with integer
        // truncation. For a width of 1920 and a total x-weight of 4 the unit is 480, so a panel
        // with weightX 2 at originX 1 is 960 pixels wide and starts at x 480.
        int width_unit = (int) ((width) / f.getInfo().getTotalWeight_x());
        int height_unit = (int) ((height) / f.getInfo().getTotalWeight_y());
        for (int i = 0; i < f.getArray_panels().size(); i++) {
            PanelElement panelElement = f.getArray_panels().get(i);
            panelElement.reset();
            panelElement.updateCacheStatus(getApplicationContext());
            int l_width = panelElement.getInfo().getWeightX() * width_unit;
            int l_height = panelElement.getInfo().getWeightY() * height_unit;
            View v = getLayoutInflater().inflate(R.layout.tag_layout, null, false);
            v.setX(panelElement.getOriginX() * width_unit);
            v.setY(panelElement.getOriginY() * height_unit);
            RelativeLayout contentLayout = (RelativeLayout) v.findViewById(R.id.customlayout);
            // The divider width pads all four sides of each panel, so adjacent panels show a gap
            // of twice that width.
            contentLayout.setPadding(f.getInfo().getDeviderWidthPx(), f.getInfo().getDeviderWidthPx(), f.getInfo().getDeviderWidthPx(), f.getInfo().getDeviderWidthPx());
            ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
            params.height = l_height;
            // The content is one pixel narrower than its share of the grid, while the fragment is
            // given the full l_width.
            params.width = l_width - 1;
            contentLayout.setLayoutParams(params);
            FragmentMedia fm_media = new FragmentMedia();
            // Panel ids follow list order: the first panel is "_id=0".
            panelElement.setPanelID("_id=" + i);
            fm_media.setPanelElement(panelElement);
            fm_media.setHeight(l_height);
            fm_media.setWidth(l_width);
            array_frags.add(fm_media);
            //for customFragment Container
            RelativeLayout customContentLayout = new RelativeLayout(getApplicationContext());
            // Ids start at 1 and differ per panel, so each replace() below targets the container
            // of its own panel.
            customContentLayout.setId(i + 1);
            contentLayout.addView(customContentLayout);
            fm.beginTransaction().replace(customContentLayout.getId(), fm_media).commit();
            customContentLayout.setBackgroundColor(Color.BLUE);
            r.addView(v);
        }
    }

    // Receives "notifications" broadcasts and forces a fresh download of the stream data.
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Setting the update flag makes the next eligible tick download again. The
            // notification mark makes a failed download reset the retry counter instead of raising
            // it.
            UtilityManager.getSharedInstance().setControlFlag(getApplicationContext(), Constants.KEY_UPDATE_FLAG, Constants.KEY_TRUE);
            WebApiManager.getSharedInstance().isNotificationFlag = true;

            String message = intent.getStringExtra("notifications");
            Log.e(DEBUG_TAG, "Notification = " + message);
            // The current panels are cleared at once rather than waiting for the download to
            // finish.
            destroyFragmentMedia();
            informationResponseMachine(EnteryPointEnum.EP_NOTIFICATION);
        }
    };


    /**
     * True only when both a device token and a MAC address are present.
     */
    private boolean checkAllParameters() {
        boolean isTrue = true;
        if (UtilityManager.getSharedInstance().getDeviceToken() == null) {
            isTrue = false;
        } else if(ActivityManager.getSharedInstance().getMacAddress(getApplicationContext())==null){
                isTrue = false;
        }
        return isTrue;
    }


    private void showDialog(MessageEnum me) {

        // The cover layout follows the InfoBoard: visible when a message is shown, gone otherwise.
        boolean status = infoBox.showHideDialog(getApplicationContext(), me);
        if (status)
            ((RelativeLayout) findViewById(R.id.coverLayout)).setVisibility(View.VISIBLE);
        else
            ((RelativeLayout) findViewById(R.id.coverLayout)).setVisibility(View.GONE);

    }

    /**
     * Asks for the settings password. Empty or wrong input shows a toast and restarts the timer. A
     * match opens SettingActivity without restarting it, because onResume does that on return.
     */
    private void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialogStyle);
        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.alertdialoglayout, null);

        builder.setTitle(getString(R.string.main_activity_msg_dialog_title));
        builder.setMessage(getString(R.string.main_activity_msg_dialog_enterpassword));
        builder.setView(view);
        builder.setCancelable(false);
        builder.setIcon(R.drawable.mainactivity_dialog_icon);

        final EditText pwd1 = (EditText) view.findViewById(R.id.et_password1);
        final CheckBox showpassword = (CheckBox) view.findViewById(R.id.checkbox);

        showpassword.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecked masks the password; checked shows it in plain text through
                // HideReturnsTransformationMethod.
                if (!isChecked) {
                    showpassword.setText("Show Password");
                    pwd1.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    showpassword.setText("Hide Password");
                    pwd1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });


        builder.setPositiveButton(getString(R.string.setting_security_msg_dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String passwordEntered = pwd1.getText().toString();
                if (passwordEntered.equals("")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.setting_security_msg_dialog_enterpassword), Toast.LENGTH_SHORT).show();
                    startTimer();
                } else {

                    // The comparison is exact and case-sensitive against the stored password
                    // string.
                    if (UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(), KEY_SETTING_PASSWORD).equals(passwordEntered)) {
                        dialog.dismiss();
                        Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.setting_security_msg_dialog_invalidpassword), Toast.LENGTH_SHORT).show();
                        startTimer();
                    }

                }
            }
        });
        builder.setNegativeButton(getString(R.string.setting_security_msg_dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startTimer();
            }
        });
        builder.show();
    }


    private void getLocation() {
        CoordinateManager.getSharedInstance().getCurrentLatLong(MainActivity.this, new CoordinateListener() {
            @Override
            public void onlatlang(double latitude, double longitude) {
                Log.e("MainActivity", " Latitude = " + latitude);
                Log.e("MainActivity", " Longitude = " + longitude);

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the permission result so CoordinateManager can act on a location permission
        // request.
        CoordinateManager.getSharedInstance().permissionRequestHandler(requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is passed to CoordinateManager, and super is not called.
        CoordinateManager.getSharedInstance().onActivityRequestHandler(requestCode, resultCode);
    }

    private void destroyFragmentMedia() {

        // The cache listener is cleared even when settings are active, and in that case the panels
        // stay on screen.
        CacheManager.getSharedInstance().clearCacheListner();
        if(isSettingActivite)
            return;
        // Removes every panel fragment and empties the panel area, leaving nothing on screen until
        // the next build.
        RelativeLayout r = (RelativeLayout) findViewById(R.id.relative_layout);
        FragmentManager fm = getSupportFragmentManager();

        if (!array_frags.isEmpty()) {

            for (int i = 0; i < array_frags.size(); i++) {
                FragmentMedia frag = array_frags.get(i);
                frag.clearResouces();
                if (frag != null)
                    fm.beginTransaction().remove(frag).commit();
                else
                    Log.e(DEBUG_TAG, "fragment has null view " + frag);

            }
            array_frags.clear();

        }
        r.removeAllViews();
    }
    /**
     * Frees the shared fragment's resources and removes it. The field keeps its reference, so a
     * later reconnect still reaches this fragment.
     */
    private void destroySCFragmentMedia() {

        if(scfragmentMedia!=null) {

            FragmentManager fm = getSupportFragmentManager();
            scfragmentMedia.releaseResources();
            fm.beginTransaction().remove(scfragmentMedia).commit();


        }

    }
    /**
     * Clears any panels and shows one SCFragmentMedia that covers the entire measured layout at
     * the origin, with the packet and stream type it is meant to play.
     */
    private void SCbuildFormation(SCPacketElement packet, SCServerFunctions streamType) {
        CacheManager.getSharedInstance().clearCacheListner();
        RelativeLayout r = (RelativeLayout) findViewById(R.id.relative_layout);
        FragmentManager fm = getSupportFragmentManager();
        if (!array_frags.isEmpty()) {
            for (int i = 0; i < array_frags.size(); i++) {
                FragmentMedia frag = array_frags.get(i);
                frag.clearResouces();
                if (frag.getView() != null)
                    fm.beginTransaction().remove(frag).commit();
                else
                    Log.e(DEBUG_TAG, "fragment has null view " + frag);
            }
            array_frags.clear();
        }
        r.removeAllViews();
        float l_width = width;
        float l_height = height;
        View v = getLayoutInflater().inflate(R.layout.tag_layout, null, false);
        v.setX(0);
        v.setY(0);
        final RelativeLayout contentLayout = (RelativeLayout) v.findViewById(R.id.customlayout);
        ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
        params.height = (int) l_height;
        // As in buildFormation, the content is one pixel narrower than the measured width.
        params.width = (int) l_width - 1;
        contentLayout.setLayoutParams(params);


        scfragmentMedia = new SCFragmentMedia();

        scfragmentMedia.setPacket(packet);
        scfragmentMedia.setheight(height);
        scfragmentMedia.setwidth(width);
        scfragmentMedia.setSCmediaType(streamType);
        RelativeLayout customContentLayout = new RelativeLayout(getApplicationContext());
        // A fixed id is used because at most one shared container is on screen at a time.
        int l_id = 91;
        customContentLayout.setId(l_id);
        contentLayout.addView(customContentLayout);
        fm.beginTransaction().replace(customContentLayout.getId(), scfragmentMedia).commit();
        customContentLayout.setBackgroundColor(Color.BLUE);
        r.addView(v);
    }
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // Only key-up events are inspected. Each one cancels a pending single tap, and a double
        // tap asks SPManager to skip formations unless a skip delay is still in effect. Every
        // event is still passed to super.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            SPManager.getSharedInstance().cancelSingleTap();
            if (SPManager.getSharedInstance().isDoubleTap()) {
                //input is double tapped.
                if (!SPManager.getSharedInstance().isFormationSkipDelayinEffect()) {

                    SPManager.getSharedInstance().skipFormation(event.getKeyCode(), event, new SPListner() {
                        @Override
                        public void onSignalRecieved(Context context, SPSignalEnum signal) {
                            skipFormation(signal);
                            Log.d("SPM", "event is double tap=");
                        }
                    });
                }

                Log.d("SPM", "input skipped=" + event.getKeyCode());
            } else {
                //perform single click
                SPManager.getSharedInstance().performSingleTap(event.getKeyCode(), event);
            }
        }
        return super.dispatchKeyEvent(event);
    }
    /**
     * Moves the stream one formation: sp_left goes to the next and sp_right to the previous; other
     * signals rebuild the current one. Nothing happens without a stream or without a non-empty
     * formation.
     */
    private void skipFormation(SPSignalEnum signal) {
        StreamElement stream = WebApiManager.getSharedInstance().getServerResponse(getApplicationContext()).getStream();

        if(stream==null)
            return;

        if (stream.hasNonEmptyFormations() > 0) {

            if (signal == SPSignalEnum.sp_left) {
                stream.nextFormation();
            } else if (signal == SPSignalEnum.sp_right) {
                stream.previousFormation();
            }

            final RelativeLayout cover = (RelativeLayout) findViewById(R.id.coverLayout);
            cover.setVisibility(View.VISIBLE);

            // The formation is rebuilt at once under the cover instead of waiting for the timer.
            buildFormation(stream);
            // As after a timer build, the remaining time moves one off the duration so that the
            // timer's equality test does not rebuild the same formation on its next tick.
            stream.decreaseRemainingTimeBy(1L);

            // The cover stays up for one second while the new fragments attach, as in timerMethod.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    cover.setVisibility(View.GONE);
                }
            }, 1000);
        }

    }


}
