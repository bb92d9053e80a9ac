/*
 * Shows the server-supplied changelog and downloads a newer APK when the user taps update. init
 * reads the server response cached in WebApiManager to choose between the no-update text and the
 * changelog list, and it registers a NetworkListener with DownloadManager. updateVersion passes a
 * second listener with the same routing. Both listeners send download events to startUpdate,
 * progressUpdate, successResponse and failureResponse, which toggle the update button and the
 * progress views. checkForUpdate starts a download only when update info exists, the network is
 * reachable and the latest version is greater than the installed one.
 */
package com.galnetor.spiresign.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.adapters.AdapterChangeLog;
import com.galnetor.spiresign.constantFiles.Constants;
import com.galnetor.spiresign.interfaces.NetworkListener;
import com.galnetor.spiresign.manager.ActivityManager;
import com.galnetor.spiresign.manager.DownloadManager;
import com.galnetor.spiresign.manager.UtilityManager;
import com.galnetor.spiresign.manager.WebApiManager;
import com.galnetor.spiresign.model.UpdateInfoElement;

import java.util.ArrayList;

public class FragmentUpgrade extends Fragment {

    private View fragmentView;
    private Button btnUpdate;
    private TextView downloadPercent;
    private ProgressBar numberProgressBar;
    /**
     * Changelog lines taken from the server's update info and given to the list adapter; stays
     * null when there is no update info.
     */
    private ArrayList<String> listItems;
    private String DEBUG_TAG = "FragmentUpgrade";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init needs the inflated view first, since every control it sets up is found through
        // fragmentView.
        fragmentView = inflater.inflate(R.layout.fragment_upgrade, container, false);
        init();
        return fragmentView;
    }

    //------------------------------ My Methods
    //initialise data and ui component
    private void init() {
        //-------------------- Find Control
        downloadPercent = (TextView) fragmentView.findViewById(R.id.txt_downloadpercent);
        numberProgressBar = (ProgressBar) fragmentView.findViewById(R.id.progressBar);
        TextView txt_update_header = (TextView) fragmentView.findViewById(R.id.txt_update_header);
        TextView txt_no_update = (TextView) fragmentView.findViewById(R.id.txt_no_update);
        btnUpdate = (Button) fragmentView.findViewById(R.id.btn_update);

        //-------------------- Set Controls
        txt_update_header.setTypeface(UtilityManager.getSharedInstance().getFont(getActivity().getApplicationContext()));
        txt_no_update.setTypeface(UtilityManager.getSharedInstance().getFont(getActivity().getApplicationContext()));
        btnUpdate.setTypeface(UtilityManager.getSharedInstance().getFont(getActivity().getApplicationContext()));
        ListView listview_update_changelog = (ListView) fragmentView.findViewById(R.id.listview_update_changelog);
        // When there is no server response at all, neither branch runs and the no-update text and
        // the list keep the visibility given by the layout.
        if (WebApiManager.getSharedInstance().getServerResponse(getActivity().getApplicationContext()) != null) {
            UpdateInfoElement updateInfo = WebApiManager.getSharedInstance().getServerResponse(getActivity().getApplicationContext()).getUpdateInfo();
            if (WebApiManager.getSharedInstance().getServerResponse(getActivity().getApplicationContext()).getUpdateInfo() == null) {
                txt_no_update.setVisibility(View.VISIBLE);
                listview_update_changelog.setVisibility(View.GONE);
            } else {
                txt_no_update.setVisibility(View.GONE);
                listview_update_changelog.setVisibility(View.VISIBLE);
                // The list shown is the one held by the update info, which the adapter receives
                // directly.
                listItems = updateInfo.getArrayListChangeLog();
                listview_update_changelog.setAdapter(new AdapterChangeLog(getActivity().getApplicationContext(), listItems));
            }
        }

        // The listener registered here routes each event to the same four methods as the one
        // passed in updateVersion.
        DownloadManager.getSharedInstance().setUpdateNetworkListener(new NetworkListener() {
            @Override
            public void onStart(Context context) {
                startUpdate(context);
            }

            @Override
            public void OnUpdateProgress(Context context, int progress) {
                progressUpdate(context, progress);
            }

            @Override
            public void onSuccess(Context context, String path, String response) {
                successResponse(context, path, response);
            }

            @Override
            public void onFailure(Context context, String response) {
                failureResponse(context, response);
            }
        });
        //-------------------- Set Listeners
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkForUpdate();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //check is new update available or not
    private void checkForUpdate() {
        // silentPermission runs on every tap, before any of the checks below.
        UtilityManager.getSharedInstance().silentPermission(getContext());
        // without the server's update info (the "no update" state init shows) there is nothing to install
        if (WebApiManager.getSharedInstance().getServerResponse(getActivity().getApplicationContext()) == null
                || WebApiManager.getSharedInstance().getServerResponse(getActivity().getApplicationContext()).getUpdateInfo() == null) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.settings_update_no_update, Toast.LENGTH_SHORT).show();
            return;
        }
        Log.e("Update Fragment", "version" + Constants.APP_VERSION + " latestVersion=" + WebApiManager.getSharedInstance().getServerResponse(getActivity().getApplicationContext()).getUpdateInfo().getLatestversion());
        // When offline, a long toast is shown and nothing is downloaded.
        if (!ActivityManager.getSharedInstance().getInternetConnectivity()) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.settings_update_checknetwork, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity().getApplicationContext(), R.string.settings_update_checking_update, Toast.LENGTH_SHORT).show();
            Log.d(DEBUG_TAG, WebApiManager.getSharedInstance().getServerResponse(getActivity().getApplicationContext()).getUpdateInfo().getLatestversion() + " = " + ActivityManager.getSharedInstance().getAppVersion());
            // Versions are compared as numbers: with the latest at 5 and the installed version at
            // 5, no update is reported, and with the latest at 6 the download starts.
            if (WebApiManager.getSharedInstance().getServerResponse(getActivity().getApplicationContext()).getUpdateInfo().getLatestversion() <= ActivityManager.getSharedInstance().getAppVersion()) {
                Toast.makeText(getActivity().getApplicationContext(), R.string.settings_update_no_update, Toast.LENGTH_SHORT).show();
            } else {
                // The download goes to the external path UtilityManager gives for APK_NAME +
                // ".apk", using the main context held by ActivityManager and the URL from the
                // update info.
                updateVersion(ActivityManager.getSharedInstance().getMain_context(), WebApiManager.getSharedInstance().getServerResponse(getActivity().getApplicationContext()).getUpdateInfo().getUrl(), Constants.APK_NAME + ".apk");
            }
        }
    }

    /**
     * Shows the downloading toast, then hands the target path, URL and callbacks to
     * DownloadManager, whose events drive the progress views through the listener below.
     */
    public void updateVersion(Context context, String url, String apkName) {
        Log.d("FragmentActivity", url);
        Toast.makeText(getActivity().getApplicationContext(), R.string.settings_update_downloading_update, Toast.LENGTH_SHORT).show();
        DownloadManager.getSharedInstance().DownloadUpdate(context, UtilityManager.getSharedInstance().getExternalUpdateApkPath(apkName), url, new NetworkListener() {
            @Override
            public void onStart(Context context) {
                startUpdate(context);
            }

            @Override
            public void OnUpdateProgress(Context context, int progress) {
                progressUpdate(context, progress);
            }

            @Override
            public void onSuccess(Context context, String path, String response) {
                successResponse(context, path, response);
            }

            @Override
            public void onFailure(Context context, String response) {
                failureResponse(context, response);
            }
        });
    }

    /**
     * The button is disabled while downloading so another tap cannot start a second download, and
     * the progress views are made visible.
     */
    private void startUpdate(Context context) {
        btnUpdate.setEnabled(false);
        Log.e(DEBUG_TAG, "OnStart Called");
        numberProgressBar.setVisibility(View.VISIBLE);
        downloadPercent.setVisibility(View.VISIBLE);
    }

    /**
     * Visibility is set again on every progress event, so the views show even if onStart was not
     * delivered first. Example: progress 42 sets the bar to 42 and the text to "Downloading...
     * 42%".
     */
    private void progressUpdate(Context context, int progress) {
        btnUpdate.setEnabled(false);
        Log.e(DEBUG_TAG, "Update Progress");
        numberProgressBar.setVisibility(View.VISIBLE);
        downloadPercent.setVisibility(View.VISIBLE);
        numberProgressBar.setProgress(progress);
        downloadPercent.setText("Downloading... " + progress + "%");
    }

    /**
     * Hides the progress views, re-enables the button and asks UtilityManager to install the APK
     * using the fragment's context.
     */
    private void successResponse(Context context, String path, String response) {
        numberProgressBar.setVisibility(View.INVISIBLE);
        downloadPercent.setVisibility(View.INVISIBLE);
        btnUpdate.setEnabled(true);
        UtilityManager.getSharedInstance().InstallAPK(getContext());
    }

    /**
     * Re-enables the button so the user can retry, and replaces the percent text with the failure
     * message; the progress bar keeps whatever visibility it had.
     */
    private void failureResponse(Context context, String response) {
        btnUpdate.setEnabled(true);
        Log.e("FragmentUpgrade", "download failed=" + response);
        downloadPercent.setText(R.string.settings_update_download_fail);
    }
}
