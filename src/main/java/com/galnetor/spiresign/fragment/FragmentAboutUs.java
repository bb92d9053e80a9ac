package com.galnetor.spiresign.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.constantFiles.Constants;
import com.galnetor.spiresign.manager.UtilityManager;

/**
 * First settings pane: app name, logo and version. The developer unlock taps are counted by
 * SettingActivity on the list row, not here.
 */
public class FragmentAboutUs extends Fragment {

    View fragmentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_about_us, container, false);
        TextView txt_name = (TextView) fragmentView.findViewById(R.id.txt_about_app_name);
        TextView txt_version = (TextView) fragmentView.findViewById(R.id.txt_about_version);
        txt_version.setText(getString(R.string.setting_info_app_version) + " " + Constants.APP_VERSION);
        txt_name.setTypeface(UtilityManager.getSharedInstance().getFont(getContext()));
        txt_version.setTypeface(UtilityManager.getSharedInstance().getFont(getContext()));
        return fragmentView;
    }
}
