/*
 * Shows one switch that mirrors and changes the on/off status kept by SPManager, with the header
 * and the switch drawn in the shared app font.
 */
package com.galnetor.spiresign.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.manager.SPManager;
import com.galnetor.spiresign.manager.UtilityManager;

public class SPFragmentSettings extends Fragment {
    View fragmentView;
    TextView header_title;
    Switch switch_cntrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.spfragment_settings, container, false);
        header_title = (TextView) fragmentView.findViewById(R.id.txt_title_spfragment_settings);
        switch_cntrl = (Switch) fragmentView.findViewById(R.id.switch_spfragment_settings);
        header_title.setTypeface(UtilityManager.getSharedInstance().getFont(getContext()));
        switch_cntrl.setTypeface(UtilityManager.getSharedInstance().getFont(getContext()));
        // The stored status is applied before the listener is attached, so setting the initial
        // state does not call toggleSPOnOff.
        switch_cntrl.setChecked(SPManager.getSharedInstance().getSPStatus(getContext()) ? true : false);
        switch_cntrl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each user flip passes the switch's new checked value straight to SPManager.
                SPManager.getSharedInstance().toggleSPOnOff(getContext(), isChecked);
            }
        });
        return fragmentView;
    }
}
