/*
 * Builds a maintenance screen with four actions and a volume slider: an update request that stores
 * a flag and leaves, a server ping whose listener writes progress and result into the status text,
 * a device reboot, and a jump to the system storage settings. onCreateView inflates the layout,
 * applies the shared font, wires the buttons and then calls initControls, which binds the slider
 * to the music stream through the AudioManager. The status view, slider and audio manager are kept
 * on the instance because callbacks that run later read them.
 */
package com.galnetor.spiresign.fragment;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.constantFiles.Constants;
import com.galnetor.spiresign.interfaces.SCPingListner;
import com.galnetor.spiresign.manager.ActivityManager;
import com.galnetor.spiresign.manager.DiagnosticsManager;
import com.galnetor.spiresign.manager.UtilityManager;

public class FragmentMiscellaneous extends Fragment {
    private String DEBUG_TAG = "FragmentMiscellaneous";
    /**
     * Root inflated in onCreateView; initControls looks up the slider inside it, so it has to be
     * set before that call.
     */
    View fragmentView;
    /**
     * Slider whose range is the music stream's volume steps; stays null until initControls runs.
     */
    private SeekBar volumeSeekbar = null;
    /**
     * Source of the music-stream volume, fetched in initControls and used by the slider listener
     * on every change.
     */
    private AudioManager audioManager = null;

    /**
     * Kept as a field because the ping callbacks write into it after onCreateView has returned.
     */
    TextView internetStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_miscellaneous, container, false);

        Button btn_update = (Button) fragmentView.findViewById(R.id.btn_refresh);
        Button btn_CheckStatus = (Button) fragmentView.findViewById(R.id.btn_check_internet_status);
        Button btn_restart = (Button) fragmentView.findViewById(R.id.btn_misc_restart);
        Button btn_ClearCache = (Button) fragmentView.findViewById(R.id.btn_misc_clearExtraCache);
        internetStatus = (TextView) fragmentView.findViewById(R.id.txt_internet_status);
        TextView lblInternetStatus = (TextView) fragmentView.findViewById(R.id.lbl_internet_status);
        TextView lblVolume = (TextView) fragmentView.findViewById(R.id.lbl_valume);
        TextView txtHeader = (TextView) fragmentView.findViewById(R.id.txt_miscellaneous_header);
        txtHeader.setTypeface(UtilityManager.getSharedInstance().getFont(getContext()));
        lblVolume.setTypeface(UtilityManager.getSharedInstance().getFont(getContext()));
        lblInternetStatus.setTypeface(UtilityManager.getSharedInstance().getFont(getContext()));

        internetStatus.setTypeface(UtilityManager.getSharedInstance().getFont(getContext()));
        // Before any ping, the text comes from the connectivity value held by the shared
        // ActivityManager, turned into display text by UtilityManager.
        internetStatus.setText(UtilityManager.getSharedInstance().getInternetStatus(getContext(), ActivityManager.getSharedInstance().getInternetConnectivity()));
        btn_update.setTypeface(UtilityManager.getSharedInstance().getFont(getContext()));
        btn_CheckStatus.setTypeface(UtilityManager.getSharedInstance().getFont(getContext()));
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the update flag as true, then acts as the Back key, so this screen is
                // left right after the request is recorded.
                UtilityManager.getSharedInstance().setControlFlag(getContext(), Constants.KEY_UPDATE_FLAG, Constants.KEY_TRUE);
                getActivity().onBackPressed();
            }
        });

        btn_CheckStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(DEBUG_TAG, "Check status");
                // The listener reports in two steps: onPingStart sets the interim text, then
                // onPingComplete replaces it with reachable or timeout depending on the status
                // flag.
                DiagnosticsManager.getSharedInstance().pingServer(getContext(), new SCPingListner() {
                    @Override
                    public void onPingStart() {
                        Log.d(DEBUG_TAG, "Ping Start=");
                        internetStatus.setText("Checking...");
                    }

                    @Override
                    public void onPingComplete(Boolean status, String msg) {
                        Log.d(DEBUG_TAG, "Ping Status=" + status);
                        if (status) {
                            internetStatus.setText("Server reachable");
                        } else {
                            internetStatus.setText("Server timeout");
                        }
                    }
                });
            }
        });


        btn_restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reboot is handed to UtilityManager together with the host activity.
                UtilityManager.getSharedInstance().rebootDevice(getActivity());
            }
        });

        btn_ClearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearExtraCache();
            }
        });

        // Runs last, once fragmentView is inflated, because initControls finds the slider inside
        // it.
        initControls();
        return fragmentView;
    }

    /**
     * Binds the slider to the music stream: its max is the stream's top volume index and its
     * progress the current index, so slider positions map one to one onto volume steps. Any
     * exception on the way is printed, and the slider is then left without a listener.
     */
    private void initControls() {
        try {
            volumeSeekbar = (SeekBar) fragmentView.findViewById(R.id.seekbar1);
            audioManager = (AudioManager) getActivity().getSystemService(getActivity().AUDIO_SERVICE);

            Log.d(DEBUG_TAG, "AudioVolume=" + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

            volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            // Progress is set before the listener is attached, so this starting value does not
            // trigger a setStreamVolume call.
            volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

            volumeSeekbar.setOnSeekBarChangeListener(
                    new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(SeekBar arg0) {

                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar arg0) {

                        }

                        @Override
                        public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                            // Every change goes straight to the stream; flags 0 means no volume
                            // panel and no sound. Example: with a maximum of 15, dragging to the
                            // middle gives progress 7 and volume index 7.
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the system internal-storage settings in a new task; NO_HISTORY drops it from the stack
     * once the user leaves it, and EXCLUDE_FROM_RECENTS keeps it out of the recent-apps list.
     */
    private void clearExtraCache() {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }
}
