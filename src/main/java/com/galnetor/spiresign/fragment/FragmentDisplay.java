/*
 * Shows the display-settings list and runs the action of the row tapped. Rotation opens the system
 * display screen on API 22 and below. On newer versions it opens a dialog whose rows rotate the
 * screen through UtilityManager.rotateDevice. Advanced display launches an explicit component by
 * name. Stretch content toggles its setting, then closes the task's activities and ends the
 * process.
 */
package com.galnetor.spiresign.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.adapters.AdapterDisplay;
import com.galnetor.spiresign.adapters.AdapterRotation;
import com.galnetor.spiresign.manager.SettingsMananger;
import com.galnetor.spiresign.manager.UtilityManager;
import com.galnetor.spiresign.model.DisplayListElement;
import com.galnetor.spiresign.model.RotateScreenElement;

public class FragmentDisplay extends Fragment {

    AdapterDisplay adapterDisplay;
    ListView listDisplay;
    /**
     * The inflated root, kept so the list and header can be looked up from it in onCreateView.
     */
    View fragmentView;

    public FragmentDisplay() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_display, container, false);
        listDisplay = (ListView) fragmentView.findViewById(R.id.list_display);


        TextView txtHeader = (TextView) fragmentView.findViewById(R.id.txt_display_header);
        txtHeader.setTypeface(UtilityManager.getSharedInstance().getFont(getContext()));
        // Like the item listener below, this calls getDisplayList once for the adapter and again
        // on each tap. Positions only match if both calls give the same order.
        adapterDisplay = new AdapterDisplay(getContext(), SettingsMananger.getSharedInstance().getDisplayList(getContext()));
        listDisplay.setAdapter(adapterDisplay);
        listDisplay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DisplayListElement displayListElement = SettingsMananger.getSharedInstance().getDisplayList(getContext()).get(position);
                switch (displayListElement.getFunction()){
                    case DS_ROTATION :
                        int sdk = android.os.Build.VERSION.SDK_INT;
                        // LOLLIPOP_MR1 is API 22. Up to that level the system display settings are
                        // opened; above it the app's own rotation dialog is used.
                        if (sdk <= Build.VERSION_CODES.LOLLIPOP_MR1){

                            Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
                            getActivity().startActivity(intent);

                        }else {
                            showAlertDialog();
                        }


                        break;
                    case DS_ADVANCE_DISPLAY:

                        launchComponent(getActivity(),"com.zenvarel.tv.settings/.display.DisplayActivity");

                        break;
                    case DS_STRETCH_CONTENT:

                        SettingsMananger.getSharedInstance().stretch_content_onOff(getContext());
                        // Runs right after the toggle, so the new value is read on the next start.
                        restartApp();
                        break;
                }

            }
        });
        return fragmentView;
    }
    /**
     * finishAffinity closes the task's activities first, then System.exit(0) ends the whole
     * process.
     */
    private void restartApp(){
        getActivity().finishAffinity();
        System.exit(0);
    }

    /**
     * componentString uses the package/.Class form; unflattenFromString expands a leading dot into
     * the package name. Because the component is explicit, it alone decides what starts.
     */
    void launchComponent(Context context, String componentString) {
        try {
            Intent intent = new Intent("com.intent.MAIN");
            intent.setComponent(ComponentName.unflattenFromString(componentString));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A missing target shows a toast naming the component instead of crashing.
            Toast.makeText(context, String.format("Component %s not found.", componentString), Toast.LENGTH_LONG).show();
        }
    }


    private void showAlertDialog(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The root is null because the dialog supplies the parent. The annotation silences the
        // lint warning about that.
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.dialog_rotate, null);

        alertDialog.setTitle(getString(R.string.setting_display_dialog_title));
        alertDialog.setView(view);
        alertDialog.setCancelable(true);
        alertDialog.setIcon(R.drawable.rotate_white);

        // Kept final so the inner item listener can call notifyDataSetChanged on it.
        final AdapterRotation adapterRotation = new AdapterRotation(getActivity(), SettingsMananger.getSharedInstance().getRotationList(getContext()));

        ListView listViewRotation = (ListView) view.findViewById(R.id.rotate_list);
        listViewRotation.setAdapter(adapterRotation);

        listViewRotation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions are looked up in a fresh getRotationList call, not in the adapter's
                // copy.
                RotateScreenElement rotateScreenElement = SettingsMananger.getSharedInstance().getRotationList(getContext()).get(position);
                switch (rotateScreenElement.getFunction()){

                    case RA_ROTATE_0:
                            UtilityManager.getSharedInstance().rotateDevice(getContext(), Surface.ROTATION_0);
                            break;

                    case RA_ROTATE_90:
                        UtilityManager.getSharedInstance().rotateDevice(getContext(), Surface.ROTATION_90);
                        break;

                    case RA_ROTATE_180:
                        UtilityManager.getSharedInstance().rotateDevice(getContext(), Surface.ROTATION_180);
                        break;

                    case RA_ROTATE_270:
                        UtilityManager.getSharedInstance().rotateDevice(getContext(), Surface.ROTATION_270);
                        break;
                }
             // Redraws the rows after a rotation is applied. The dialog stays open, so the user
             // can pick again.
             adapterRotation.notifyDataSetChanged();
            }
        });



        alertDialog.show();
    }

}
