/*
 * Shows a device-information list. The view and heading are set up once in onCreateView. A new
 * adapter with a fresh getInfoList result is set in every onResume, so the list is fetched again
 * each time the fragment returns to the foreground.
 */
package com.galnetor.spiresign.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.adapters.AdapterInfo;
import com.galnetor.spiresign.manager.SettingsMananger;
import com.galnetor.spiresign.manager.UtilityManager;

public class FragmentInfo extends Fragment {

    private String DEBUG_TAG = "FragmentInfo";


    private ListView listInfo;
    View fragmentView;

    public FragmentInfo() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_info, container, false);
        // Kept as a field because onResume fills it. onResume always runs after onCreateView, so
        // it is set by then.
        listInfo = (ListView)fragmentView.findViewById(R.id.listview_info);

        TextView txt_heading = (TextView) fragmentView.findViewById(R.id.setting_info_txt_heading);
        txt_heading.setTypeface(UtilityManager.getSharedInstance().getFont(getContext()));

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(DEBUG_TAG, "Reload info");
        // A new adapter on each resume avoids relying on the old list; whatever getInfoList
        // returns now replaces it fully.
        AdapterInfo info = new AdapterInfo(getContext(), SettingsMananger.getSharedInstance().getInfoList(getContext()));
        listInfo.setAdapter(info);
    }
}
