/*
 * Shows a list of maintenance actions and runs the one tapped: it opens system or app screens,
 * flips stored string control flags, clears the default preferences, or installs and uninstalls a
 * launcher or firewall package picked by device model. init sets up the exit button and the list.
 * A tap looks its element up by position and hands it to develoerOption, which switches on the
 * element's function. After the switch the fragment swaps itself for a new instance, which
 * rebuilds the list. Installs take one of two routes: a FileProvider URI sent with
 * ACTION_INSTALL_PACKAGE, or, on the Emish box model, a plain file URI sent with ACTION_VIEW.
 */
package com.galnetor.spiresign.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.activity.ActivityBaseUrl;
import com.galnetor.spiresign.activity.ActivityDevices;
import com.galnetor.spiresign.activity.ActivityHandlePersmissions;
import com.galnetor.spiresign.activity.ActivityKioskSetting;
import com.galnetor.spiresign.activity.ActivityLoglist;
import com.galnetor.spiresign.activity.TestResponse;
import com.galnetor.spiresign.adapters.AdapterDeveloper;
import com.galnetor.spiresign.constantFiles.Constants;
import com.galnetor.spiresign.manager.ActivityManager;
import com.galnetor.spiresign.manager.DeveloperManager;
import com.galnetor.spiresign.manager.SPManager;
import com.galnetor.spiresign.manager.UtilityManager;
import com.galnetor.spiresign.model.DeveloperOptionElement;

public class FragmentDeveloperOptions extends Fragment {
    /**
     * Filled in init; the item listener reads from a separate list fetch, not from this view's
     * adapter.
     */
    private ListView list_developer;
    private String DEBUG_TAG = "FragmentDeveloperOptions";
    /**
     * Built once in init from the option list. refreshFragment builds a whole new fragment rather
     * than updating this adapter.
     */
    private AdapterDeveloper adapterDeveloper;

    /**
     * Android needs a public no-argument constructor to recreate the fragment. refreshFragment
     * also uses it to build the replacement instance.
     */
    public FragmentDeveloperOptions() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_developer, container, false);
        init(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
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

    /**
     * Needs the fragment attached, since the font lookup goes through getActivity(). onCreateView
     * meets this.
     */
    private void init(View view){
        Button btn_exit = (Button) view.findViewById(R.id.btn_exit);
        btn_exit.setTypeface(UtilityManager.getSharedInstance().getFont(getActivity().getApplicationContext()));

        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If either launcher package is installed, the exit clears this app's
                // preferred-activity defaults, so a HOME intent no longer resolves to it by
                // default. It then sends HOME so the system opens another launcher.
                if (DeveloperManager.getSharedInstance().isAppInstalled(Constants.X96MINI_LAUNCHER_PACKAGE,getContext())  ||
                    DeveloperManager.getSharedInstance().isAppInstalled(Constants.EMISH_LAUNCHER_PACKAGE,getContext())) {

                    getActivity().getPackageManager().clearPackagePreferredActivities(getActivity().getPackageName());

                    Intent home = new Intent(Intent.ACTION_MAIN);
                    home.addCategory(Intent.CATEGORY_HOME);
                    // NEW_TASK lets the home screen open in its own task, not on top of this one.
                    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(home);

                } else {
                    // With neither launcher present, this finishes the host activity and every
                    // activity below it in the task that shares its affinity.
                    getActivity().finishAffinity();
                }

            }
        });

        list_developer = (ListView) view.findViewById(R.id.list_developer);
        // The adapter gets one list from getDeveloperOptionList. Each tap calls it again, so both
        // calls must return the same elements in the same order for positions to match.
        adapterDeveloper = new AdapterDeveloper(getContext(),DeveloperManager.getSharedInstance().getDeveloperOptionList(getContext()));
        list_developer.setAdapter(adapterDeveloper);

        list_developer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes a fresh list, not the adapter. Example: a tap on row 3 runs
                // whatever element sits at index 3 of the new list.
                DeveloperOptionElement developerOptionElement = DeveloperManager.getSharedInstance().getDeveloperOptionList(getContext()).get(position);
                develoerOption(developerOptionElement);
            }
        });
    }



    /**
     * Runs the action for one element. Each case ends in break and falls through to
     * refreshFragment, except the firewall-install branch.
     */
    private void develoerOption(DeveloperOptionElement developerOptionElement){

        switch (developerOptionElement.getFunction()){

            case DO_adb:
                // Opens the system developer-options screen.
                startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                break;

            case Do_kiosk_setting:
                startActivity(new Intent(getActivity(), ActivityKioskSetting.class));
                break;

            case DO_firewall:
                // getLaunchIntentForPackage returns null when the package is missing or has no
                // launcher activity. Both cases show the toast.
                if ( (getActivity().getPackageManager().getLaunchIntentForPackage("dev.ukanth.ufirewall") != null)) {

                    startActivity(getActivity().getPackageManager().getLaunchIntentForPackage("dev.ukanth.ufirewall"));

                } else {
                    Toast.makeText(getContext(),"App not installed", Toast.LENGTH_LONG).show();
                }
                break;

            case DO_clearDefault:
                // Wipes every key in the app's default SharedPreferences file, not only one
                // setting.
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().clear().apply();
                break;

            case DO_installFireWall:

                // Acts as a toggle. If the firewall package is present it asks to uninstall it. If
                // not, the instruction dialog is shown, and its OK button starts the install.
                if (DeveloperManager.getSharedInstance().isAppInstalled(Constants.AF_FIREWALL_PACKAGE,getContext())){
                    uninstall(Constants.AF_FIREWALL_PACKAGE);
                }else {
                   showDialog();
                   // the dialog's OK installs from this fragment, so it stays attached
                   return;
                }
                break;

            case DO_Logo:
                // The boolean returned by logoEnabledDisabled chooses the toast: true shows
                // enabled, false shows disabled.
                if (DeveloperManager.getSharedInstance().logoEnabledDisabled(getContext())){
                    Toast.makeText(getContext(), "App Logo enabled",Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(getContext(), "App Logo disabled",Toast.LENGTH_LONG).show();
                }
                break;

            case DO_Spirekios:
                if (DeveloperManager.getSharedInstance().kioskEnabledDisabled(getContext())){
                    Toast.makeText(getContext(), "Enabled",Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(getContext(), "Disabled",Toast.LENGTH_LONG).show();
                }
                break;

            case DO_LogList:
                startActivity(new Intent(getContext(), ActivityLoglist.class));
                break;

            case DO_disableDov:
                // Saves developer mode as false, then relaunches the host activity with its own
                // intent so it starts again with the flag off.
                UtilityManager.getSharedInstance().setControlFlag(getContext(), Constants.KEY_DEVELOPER_MODE,Constants.KEY_FALSE);
                Intent intent = getActivity().getIntent();
                getActivity().finish();
                startActivity(intent);
                break;

            case DO_permission:
                startActivity(new Intent(getContext(), ActivityHandlePersmissions.class));
                break;

            case DO_instruction:
                startActivity(new Intent(getContext(), ActivityDevices.class));
                break;

            case DO_test_url:
                startActivity(new Intent(getContext(), TestResponse.class));
                break;

            case DO_installLauncher:

                if (DeveloperManager.getSharedInstance().isAppInstalled(Constants.X96MINI_LAUNCHER_PACKAGE,getContext()) ||
                    DeveloperManager.getSharedInstance().isAppInstalled(Constants.EMISH_LAUNCHER_PACKAGE,getContext())){
                    uninstallingLouncher();
                }else {
                    installLouncher();
                }
                break;

            case DO_test_json:
                startActivity(new Intent(getContext(), TestResponse.class));
                break;

            case DO_base_url:
                startActivity(new Intent(getContext(), ActivityBaseUrl.class));
                break;

            case Do_spire_connect_enable:
                // Toggle on a string flag: KEY_TRUE becomes KEY_FALSE, and any other stored value
                // becomes KEY_TRUE. The host activity is then restarted.
                if (UtilityManager.getSharedInstance().getControlFlag(getActivity(), Constants.KEY_SPIRE_CONNECT_ENABLE).equals(Constants.KEY_TRUE)){
                    UtilityManager.getSharedInstance().setControlFlag(getActivity(), Constants.KEY_SPIRE_CONNECT_ENABLE, Constants.KEY_FALSE);
                }else {
                    UtilityManager.getSharedInstance().setControlFlag(getActivity(), Constants.KEY_SPIRE_CONNECT_ENABLE, Constants.KEY_TRUE);
                }
                restartSettings();
                break;

            case Do_custom_network_settings_enable:
                // The visibility and enabled flags always change together here, both to KEY_FALSE
                // or both to KEY_TRUE.
                if (UtilityManager.getSharedInstance().getControlFlag(getActivity(), Constants.KEY_CUSTOM_NETWORL_VISIBILITY).equals(Constants.KEY_TRUE)){
                    UtilityManager.getSharedInstance().setControlFlag(getActivity(), Constants.KEY_CUSTOM_NETWORL_VISIBILITY, Constants.KEY_FALSE);
                    UtilityManager.getSharedInstance().setControlFlag(getActivity(), Constants.KEY_CUSTOM_NETWORL_ENABLED, Constants.KEY_FALSE);
                }else {
                    UtilityManager.getSharedInstance().setControlFlag(getActivity(), Constants.KEY_CUSTOM_NETWORL_VISIBILITY, Constants.KEY_TRUE);
                    UtilityManager.getSharedInstance().setControlFlag(getActivity(), Constants.KEY_CUSTOM_NETWORL_ENABLED, Constants.KEY_TRUE);
                }
                break;

            case Do_drawer_network_setting_enable:
                // Flips only the drawer visibility flag. No restart follows.
                if (UtilityManager.getSharedInstance().getControlFlag(getActivity(), Constants.KEY_DRAWER_NETWORL_VISIBILITY).equals(Constants.KEY_TRUE)){
                    UtilityManager.getSharedInstance().setControlFlag(getActivity(), Constants.KEY_DRAWER_NETWORL_VISIBILITY, Constants.KEY_FALSE);
                }else {
                    UtilityManager.getSharedInstance().setControlFlag(getActivity(), Constants.KEY_DRAWER_NETWORL_VISIBILITY, Constants.KEY_TRUE);

                }
                break;


            case Do_advanced_network_setting_enable:
                if (UtilityManager.getSharedInstance().getControlFlag(getActivity(), Constants.KEY_ADVANCE_NETWORL_ENABLE).equals(Constants.KEY_TRUE)){
                    UtilityManager.getSharedInstance().setControlFlag(getActivity(), Constants.KEY_ADVANCE_NETWORL_ENABLE, Constants.KEY_FALSE);
                }else {
                    UtilityManager.getSharedInstance().setControlFlag(getActivity(), Constants.KEY_ADVANCE_NETWORL_ENABLE, Constants.KEY_TRUE);
                }
                break;


            case Do_auto_reconnect_settings_enable:
                // The two directions differ. Turning visibility off leaves the enabled flag alone.
                // Turning it on also resets enabled to KEY_FALSE, so the feature reappears
                // switched off.
                if (UtilityManager.getSharedInstance().getControlFlag(getActivity(), Constants.KEY_AUTO_RECONNECT_VISIBILITY).equals(Constants.KEY_TRUE)){
                    UtilityManager.getSharedInstance().setControlFlag(getActivity(), Constants.KEY_AUTO_RECONNECT_VISIBILITY, Constants.KEY_FALSE);
                }else {
                    UtilityManager.getSharedInstance().setControlFlag(getActivity(), Constants.KEY_AUTO_RECONNECT_VISIBILITY, Constants.KEY_TRUE);
                    UtilityManager.getSharedInstance().setControlFlag(getActivity(), Constants.KEY_AUTO_RECONNECT_ENABLED, Constants.KEY_FALSE);
                }
                break;


            case Do_advanced_display_setting:
                // Toggles the advanced-display flag between KEY_TRUE and KEY_FALSE.
                if (UtilityManager.getSharedInstance().getControlFlag(getActivity(), Constants.KEY_ADVANCE_DISPLAY_ENABLE).equals(Constants.KEY_TRUE)){
                    UtilityManager.getSharedInstance().setControlFlag(getActivity(), Constants.KEY_ADVANCE_DISPLAY_ENABLE, Constants.KEY_FALSE);
                }else {
                    UtilityManager.getSharedInstance().setControlFlag(getActivity(), Constants.KEY_ADVANCE_DISPLAY_ENABLE, Constants.KEY_TRUE);
                    UtilityManager.getSharedInstance().setControlFlag(getActivity(), Constants.KEY_ADVANCE_DISPLAY_ENABLE, Constants.KEY_TRUE);
                }
                break;

            case Do_sp_visibility :
                // Writes the opposite of the current visibility. Example: visible true is stored
                // as false. The host activity is then restarted.
                SPManager.getSharedInstance().toggleSPEnableDisableForDevOops(getContext(), !SPManager.getSharedInstance().getSPVisibility(getContext()));
                restartSettings();
                break;
        }

        // Every branch but the firewall dialog ends here, including those that launched another
        // activity or restarted this one.
        refreshFragment();
    }

    /**
     * Finishes the host activity and starts it again with the intent it was launched with, so it
     * rebuilds from the newly stored flags.
     */
    private void restartSettings(){
        Intent intent = getActivity().getIntent();
        getActivity().finish();
        startActivity(intent);
    }

    /**
     * Replaces whatever is in content_frame with a new instance, so init runs again and refetches
     * the option list. Needs a fragment manager, meaning the fragment must still be attached.
     */
    private void refreshFragment(){
        FragmentDeveloperOptions fragmentDeveloperOptions = new FragmentDeveloperOptions();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, fragmentDeveloperOptions);
        // commit() is asynchronous; the swap happens on a later pass of the main thread.
        fragmentTransaction.commit();
    }

    private void uninstallingLouncher(){

        // Maps device model to the launcher package to remove: X96_mini, spire_Signage,
        // SS_XM02x16_01 and NexboxA1 use the X96MINI package, EMISH_ANDROID_BOX uses the Emish
        // one, and NexboxA95x uses the Nexbox one. Any other model does nothing.
        switch (ActivityManager.getSharedInstance().getDeviceModel()){
            case X96_mini:
                uninstall(Constants.X96MINI_LAUNCHER_PACKAGE);
                break;

            case spire_Signage:
                uninstall(Constants.X96MINI_LAUNCHER_PACKAGE);

                break;
            case SS_XM02x16_01:
                uninstall(Constants.X96MINI_LAUNCHER_PACKAGE);
                break;

            case EMISH_ANDROID_BOX:
                uninstall(Constants.EMISH_LAUNCHER_PACKAGE);
                break;

            case NexboxA95x:
                uninstall(Constants.NEXBOX_X95A_LAUNCHER_PACKAGE);
                break;

            case NexboxA1:
                uninstall(Constants.X96MINI_LAUNCHER_PACKAGE);
                break;
        }

    }

    private void installLouncher(){

        // Picks the bundled launcher APK by model: MboxLauncher.apk for X96_mini, spire_Signage,
        // SS_XM02x16_01 and NexboxA1, and NexBoxLauncher.apk for NexboxA95x. Emish takes the
        // file-URI route, and other models do nothing.
        switch (ActivityManager.getSharedInstance().getDeviceModel()){
            case X96_mini:
                installLauncher("MboxLauncher.apk");
                break;

            case spire_Signage:
                installLauncher("MboxLauncher.apk");

                break;
            case SS_XM02x16_01:
                installLauncher("MboxLauncher.apk");
                break;

            case EMISH_ANDROID_BOX:

                Uri uri = Uri.fromFile(DeveloperManager.getSharedInstance().InstallAPKForLolipop(getContext(), "EmishBoxLauncher.apk"));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                break;

            case NexboxA95x:
                installLauncher("NexBoxLauncher.apk");
                break;

            case NexboxA1:
                installLauncher("MboxLauncher.apk");
                break;
        }

    }

    /**
     * ACTION_DELETE with a package: URI opens the system uninstall confirmation for that package.
     * The user still has to confirm.
     */
    private void uninstall(String packagename) {
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:" + packagename));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * The dialog cannot be dismissed by back or outside taps, so it closes only through its two
     * buttons. OK installs af_firewall.apk, and Cancel just closes.
     */
    private void showDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        final TextView textView = new TextView(getActivity());
        textView.setTextColor(Color.WHITE);
        alertDialog.setTitle("Instruction");
        alertDialog.setMessage("- Open afwall \n- Check all apps and uncheck the followings\n- Adb\n- Any app\n- Linux kernal\n- Linux shell\n- Vpn network\n- BluetoothRemote\n");
        alertDialog.setView(textView);
        alertDialog.setCancelable(false);
        alertDialog.setIcon(R.drawable.mainactivity_dialog_icon);
        alertDialog.setPositiveButton(getString(R.string.setting_security_msg_dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                installAFwall("af_firewall.apk");

            }
        });

        alertDialog.setNegativeButton(getString(R.string.setting_security_msg_dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Sends the firewall APK down the same per-model install routes as the launcher. There is no
     * NexboxA95x case, so that model, like any unlisted one, gets no install.
     */
    private void installAFwall(String apkName){
        switch (ActivityManager.getSharedInstance().getDeviceModel()){

            case X96_mini:
                installLauncher(apkName);
                break;

            case spire_Signage:
                installLauncher(apkName);
                break;

            case SS_XM02x16_01:
                installLauncher(apkName);
                break;

            case EMISH_ANDROID_BOX:

                Uri uri = Uri.fromFile(DeveloperManager.getSharedInstance().InstallAPKForLolipop(getContext(), apkName));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                break;

            case NexboxA1:
                installLauncher(apkName);
                break;
        }
    }

    /**
     * Installs whatever APK name it is given, not only launchers. InstallAPK supplies the File,
     * and FileProvider turns it into a content URI under the given authority.
     */
    private void installLauncher(String apkname){
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);

        // getUriForFile throws IllegalArgumentException if the authority or the file's path is not
        // configured for a declared FileProvider.
        Uri apkFileUri = FileProvider.getUriForFile(getContext(),
                "com.galnetor.spire_signage.provider", DeveloperManager.getSharedInstance().InstallAPK(getContext(), apkname));

        // Without the read grant, the installer could not open the content URI that points into
        // this app's files.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setData(apkFileUri);

        startActivity(intent);
    }
}
