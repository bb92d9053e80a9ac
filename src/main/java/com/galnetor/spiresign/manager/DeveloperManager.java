/*
 * Copies bundled APK assets out to device storage, builds the lists of instruction entries and
 * developer-option entries, and reads or flips on/off settings kept as string control flags
 * through UtilityManager. Apart from the lazily created shared instance there are no fields; all
 * persistent state lives in those control flags. getDeveloperOptionList reads the flags,
 * permission grants, the system ADB setting, installed packages and a log directory, turns each
 * into a status string on a DeveloperOptionElement, and returns the entries sorted by name.
 * logoEnabledDisabled writes the same key the logo entry reads, so rebuilding the list after a
 * toggle shows the new state. hideTopbar sends a command through a root shell.
 */
package com.galnetor.spiresign.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.constantFiles.Constants;
import com.galnetor.spiresign.constantFiles.DeveloperOptionEnum;
import com.galnetor.spiresign.constantFiles.InstructionEnum;
import com.galnetor.spiresign.model.DeveloperOptionElement;
import com.galnetor.spiresign.model.InstructionElement;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DeveloperManager {

    /**
     * Created on the first getSharedInstance call and reused after that; the class holds no other
     * state.
     */
    private  static  DeveloperManager sharedInstance ;


    /**
     * Lazily creates the single instance; every later call returns the same object.
     */
    public static DeveloperManager getSharedInstance(){
        if (sharedInstance == null){
            sharedInstance = new DeveloperManager();
        }
        return sharedInstance;
    }

    /**
     * Copies the named asset into the app cache directory under the same name and returns that
     * File. The File is returned even when copying fails, so callers need to check exists() before
     * using it.
     */
    public File InstallAPK(Context context, String apk){
        AssetManager assetManager = context.getAssets();
        File outFile = new File(context.getCacheDir(), apk);
        try
        {
            // A file that is already cached is reused as is, so a given asset is copied at most
            // once per cache lifetime unless the copy is deleted.
            if (!outFile.exists()) {
                InputStream in = assetManager.open(apk);
                OutputStream out = new FileOutputStream(outFile);
                // Streams in 1024-byte chunks; read returns -1 at end of asset, and only the bytes
                // actually read are written.
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                in.close();
                out.flush();
                out.close();
            }
        }
        catch (Exception e)
        {
            // a partial copy is removed, so the next call copies the asset again
            outFile.delete();
        }
        return outFile;
    }


//save the apk file to the downloads folder
    public File InstallAPKForLolipop(Context context, String apk){
         // Unlike InstallAPK, this writes to a shared Download folder and copies again on every
         // call, replacing any existing file of that name.
         File outFile = null;
        AssetManager assetManager = context.getAssets();
        // Uses external storage when it is mounted, otherwise a Download folder under the system
        // data directory.
        boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
                String path="";
                if (isSDPresent) {
                    path = Environment.getExternalStorageDirectory() + "/Download/" ;
                } else {
                    path = Environment.getDataDirectory() + "/Download/";
                }
                File folder = new File(path);
                // Creates the Download folder and any missing parents; when it already exists this
                // has no effect.
                folder.mkdirs();

        outFile = new File(folder, apk);

        try{
            // If opening the asset or writing fails, the exception jumps to the catch and any
            // partly written file is left in place.
            InputStream in = assetManager.open(apk);
            OutputStream out = new FileOutputStream(outFile);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();

        }catch(Exception e){
            // Errors are only logged; the method still returns the target File, which may be
            // missing or incomplete.
            Log.d("MainActivity", ""+e);
        }

        return outFile;
    }



    /**
     * Returns 9 InstructionElements in a fixed order, each pairing a localized title from
     * resources with its InstructionEnum value; the order here is the order callers receive.
     */
    public ArrayList getInstructionsArrayList(Context context){

        ArrayList<InstructionElement> instructionsArrayList = new ArrayList<>();

        InstructionElement insGeneral = new InstructionElement(context.getResources().getString(R.string.instruction_general_instruction), InstructionEnum.general_instruction);
        instructionsArrayList.add(insGeneral);

        InstructionElement insChngelogo = new InstructionElement(context.getResources().getString(R.string.instruction_changelogo), InstructionEnum.change_logo);
        instructionsArrayList.add(insChngelogo);

        InstructionElement insBootanm = new InstructionElement(context.getResources().getString(R.string.instruction_bootanimation_fm), InstructionEnum.bootanimation_framemethod);
        instructionsArrayList.add(insBootanm);

        InstructionElement insDevice = new InstructionElement(context.getResources().getString(R.string.instruction_device_startup), InstructionEnum.devicestartup);
        instructionsArrayList.add(insDevice);

        InstructionElement insDeveloperoption = new InstructionElement(context.getResources().getString(R.string.instruction_developeroption), InstructionEnum.activateDeveloperOption);
        instructionsArrayList.add(insDeveloperoption);

        InstructionElement insFirewall = new InstructionElement(context.getResources().getString(R.string.instruction_firewall_activation), InstructionEnum.firewallactivation);
        instructionsArrayList.add(insFirewall);

        InstructionElement insLauncher = new InstructionElement(context.getResources().getString(R.string.instruction_uninstall_launcher), InstructionEnum.uninstall_launcher);
        instructionsArrayList.add(insLauncher);

        InstructionElement insFirmware = new InstructionElement(context.getResources().getString(R.string.instruction_firmware), InstructionEnum.install_firmware);
        instructionsArrayList.add(insFirmware);

        InstructionElement insRegisterdev = new InstructionElement(context.getResources().getString(R.string.instruction_device_reg), InstructionEnum.register_device);
        instructionsArrayList.add(insRegisterdev);

        return instructionsArrayList;

    }


    /**
     * Same 9 entries in the same order as getInstructionsArrayList, plus one more at the end,
     * giving 10.
     */
    public ArrayList getInstructionsArrayListEmish(Context context){

        ArrayList<InstructionElement> instructionsArrayList = new ArrayList<>();

        InstructionElement insGeneral = new InstructionElement(context.getResources().getString(R.string.instruction_general_instruction), InstructionEnum.general_instruction);
        instructionsArrayList.add(insGeneral);

        InstructionElement insChngelogo = new InstructionElement(context.getResources().getString(R.string.instruction_changelogo), InstructionEnum.change_logo);
        instructionsArrayList.add(insChngelogo);

        InstructionElement insBootanm = new InstructionElement(context.getResources().getString(R.string.instruction_bootanimation_fm), InstructionEnum.bootanimation_framemethod);
        instructionsArrayList.add(insBootanm);

        InstructionElement insDevice = new InstructionElement(context.getResources().getString(R.string.instruction_device_startup), InstructionEnum.devicestartup);
        instructionsArrayList.add(insDevice);

        InstructionElement insDeveloperoption = new InstructionElement(context.getResources().getString(R.string.instruction_developeroption), InstructionEnum.activateDeveloperOption);
        instructionsArrayList.add(insDeveloperoption);

        InstructionElement insFirewall = new InstructionElement(context.getResources().getString(R.string.instruction_firewall_activation), InstructionEnum.firewallactivation);
        instructionsArrayList.add(insFirewall);

        InstructionElement insLauncher = new InstructionElement(context.getResources().getString(R.string.instruction_uninstall_launcher), InstructionEnum.uninstall_launcher);
        instructionsArrayList.add(insLauncher);

        InstructionElement insFirmware = new InstructionElement(context.getResources().getString(R.string.instruction_firmware), InstructionEnum.install_firmware);
        instructionsArrayList.add(insFirmware);

        InstructionElement insRegisterdev = new InstructionElement(context.getResources().getString(R.string.instruction_device_reg), InstructionEnum.register_device);
        instructionsArrayList.add(insRegisterdev);

        // This bottom-menu entry is the only difference from getInstructionsArrayList.
        InstructionElement insHidebottombar = new InstructionElement(context.getResources().getString(R.string.instruction_bottom_menu), InstructionEnum.hidebottombar);
        instructionsArrayList.add(insHidebottombar);

        return instructionsArrayList;

    }



    /**
     * Each entry gets a localized title, an enum value, the shared icon, a boolean and a status
     * string; the status is built from current device or flag state, so the list must be rebuilt
     * to reflect changes. The final sort means the insertion order below does not decide display
     * order.
     */
    public ArrayList<DeveloperOptionElement> getDeveloperOptionList( Context context){
        ArrayList<DeveloperOptionElement> developerOptionList = new ArrayList<>();
         String adb_stat = null;
         String firewall_stat = null;
         String apk_instaltion_stat = null;
         String logo_stat = null;

        //Kiosk setting - developer option
        if (UtilityManager.getSharedInstance().getControlFlag(context, Constants.KEY_TEST_URL) == null) {
            // Seeds the test-URL flag with false when it has never been set, so the equals call on
            // that flag further down always has a value to work on.
            UtilityManager.getSharedInstance().setControlFlag(context, Constants.KEY_TEST_URL, Constants.KEY_FALSE);

        }
        DeveloperOptionElement do_kioskSetting = new DeveloperOptionElement(context.getResources().getString(R.string.setting_txt_kiosk_setting), DeveloperOptionEnum.Do_kiosk_setting, R.mipmap.setting_developer_launcher_icon,false,"");
        developerOptionList.add(do_kioskSetting);

        //Logo setting- developer option
        if ("true".equals(UtilityManager.getSharedInstance().getControlFlag(context, Constants.KEY_LOGO_VISIBILITY))) {
            // The literal is compared first, so a missing (null) flag falls into the Disabled
            // branch instead of throwing.
            logo_stat = "Enabled";

        }
        else{
            logo_stat = "Disabled";
        }

        DeveloperOptionElement do_logo = new DeveloperOptionElement(context.getResources().getString(R.string.setting_txt_log_developer_app_logo), DeveloperOptionEnum.DO_Logo, R.mipmap.setting_developer_launcher_icon,true,logo_stat);
        developerOptionList.add(do_logo);


        //Permission check - developer option
        int numberOfPermission =0;
        // Up to API 22 permissions are granted at install, so both are reported as held;
        // Settings.System.canWrite exists only from API 23, which is why it sits in the other
        // branch.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            DeveloperOptionElement do_permission = new DeveloperOptionElement(context.getResources().getString(R.string.setting_txt_log_developer_permissions), DeveloperOptionEnum.DO_permission, R.mipmap.setting_developer_launcher_icon, true, "2/2");
            developerOptionList.add(do_permission);
        }
        else {
            // Counts two grants: storage read permission and the ability to write system settings.
            int hasREAD_EXTERNAL_STORAGE = context.checkCallingOrSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            if (hasREAD_EXTERNAL_STORAGE == PackageManager.PERMISSION_GRANTED) {
                numberOfPermission = numberOfPermission + 1;
            }
            if (Settings.System.canWrite(context)) {
                numberOfPermission = numberOfPermission + 1;
            }
            // For example, storage granted but system-settings writing not allowed gives a count
            // of 1 and the status "1/2".
            DeveloperOptionElement do_permission = new DeveloperOptionElement(context.getResources().getString(R.string.setting_txt_log_developer_permissions), DeveloperOptionEnum.DO_permission, R.mipmap.setting_developer_launcher_icon, true, numberOfPermission+ "/2");
            developerOptionList.add(do_permission);
        }


        //ADB_on_off check
        if (Settings.Secure.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1) {
             // ADB_ENABLED is read with a default of 0, so a missing value counts as Disabled;
             // only the exact value 1 means Enabled.
             adb_stat = "Enabled";
        }
        else {
            adb_stat = "Disabled";
        }
        DeveloperOptionElement do_adb = new DeveloperOptionElement(context.getResources().getString(R.string.setting_txt_adb_on_off), DeveloperOptionEnum.DO_adb, R.mipmap.setting_developer_launcher_icon,true,adb_stat);
        developerOptionList.add(do_adb);

        // Firewall option
        if (DeveloperManager.getSharedInstance().isAppInstalled(Constants.AF_FIREWALL_PACKAGE, context)){
             // Installed-ness comes from isAppInstalled, which asks PackageManager for the
             // package.
             firewall_stat = "Installed";
        }
        else {
             firewall_stat = "Not Installed";
        }
        DeveloperOptionElement do_installFireWall = new DeveloperOptionElement(context.getResources().getString(R.string.setting_txt_log_firewall_install), DeveloperOptionEnum.DO_installFireWall, R.mipmap.setting_developer_launcher_icon,true,firewall_stat);
        developerOptionList.add(do_installFireWall);

            //Firewall -DO
        DeveloperOptionElement do_firewall = new DeveloperOptionElement(context.getResources().getString(R.string.setting_txt_log_developer_firewall), DeveloperOptionEnum.DO_firewall, R.mipmap.setting_developer_launcher_icon,false,"");
        developerOptionList.add(do_firewall);

        //Clear default - DO
        DeveloperOptionElement do_clearDefault = new DeveloperOptionElement(context.getResources().getString(R.string.setting_txt_log_developer_clearDefault), DeveloperOptionEnum.DO_clearDefault, R.mipmap.setting_developer_launcher_icon,false,"");
        developerOptionList.add(do_clearDefault);

        //Instructios menu
        DeveloperOptionElement do_instructions = new DeveloperOptionElement(context.getResources().getString(R.string.setting_txt_log_developer_instructions), DeveloperOptionEnum.DO_instruction, R.mipmap.setting_developer_launcher_icon,false,"");
        developerOptionList.add(do_instructions);

        //X96m Launcher
        if (DeveloperManager.getSharedInstance().isAppInstalled(Constants.X96MINI_LAUNCHER_PACKAGE, context)){
            // Same package lookup as the firewall entry, for a different package constant.
            apk_instaltion_stat = "Installed";
        }
        else {
           apk_instaltion_stat = "Not Installed";
        }
        DeveloperOptionElement do_installLauncher = new DeveloperOptionElement(context.getResources().getString(R.string.setting_txt_apk_installer), DeveloperOptionEnum.DO_installLauncher, R.mipmap.setting_developer_launcher_icon,true,apk_instaltion_stat);
        developerOptionList.add(do_installLauncher);


        //Log list
        int fileCount =0;
        // Counts the entries in the log folder under the app files directory; when the folder does
        // not exist the status stays "0".
        File traget = context.getFilesDir();
        File new_file = new File(traget, Constants.LOG_DIR_NAME);
        boolean exists = new_file.exists();
        if (exists == true) {
            File path = new File(traget, Constants.LOG_DIR_NAME);
            File[] list = path.listFiles();
            // listFiles counts both files and subfolders in that directory.
            fileCount = list.length;
        }
        DeveloperOptionElement do_LogList = new DeveloperOptionElement(context.getResources().getString(R.string.setting_txt_log_list), DeveloperOptionEnum.DO_LogList, R.mipmap.setting_developer_launcher_icon,true,fileCount+"");
        developerOptionList.add(do_LogList);


        //Diagnostics
        DeveloperOptionElement do_diagnostics = new DeveloperOptionElement(context.getResources().getString(R.string.setting_txt_diagnostics), DeveloperOptionEnum.DO_diagnostics, R.mipmap.setting_developer_launcher_icon,false,"");
        developerOptionList.add(do_diagnostics);


        //Auto renconnect
        DeveloperOptionElement do_Auto_reconnect_settings_enable = new DeveloperOptionElement(context.getResources().getString(R.string.developer_option_txt_autoreconnect_network), DeveloperOptionEnum.Do_auto_reconnect_settings_enable, R.mipmap.setting_developer_launcher_icon,true,getEnableDisableTextFromKey(context,Constants.KEY_AUTO_RECONNECT_VISIBILITY));
        developerOptionList.add(do_Auto_reconnect_settings_enable);


        //Developer Option deactvate
        DeveloperOptionElement do_disableDov = new DeveloperOptionElement(context.getResources().getString(R.string.setting_txt_disable_developer), DeveloperOptionEnum.DO_disableDov, R.mipmap.setting_developer_launcher_icon,false,"Activated");
        // This entry always shows the fixed status "Activated".
        developerOptionList.add(do_disableDov);


        String test_url_status = null;
        String test_json_status = null;

        //Test URL
        if (UtilityManager.getSharedInstance().getControlFlag(context, Constants.KEY_TEST_URL).equals("true")) {
            // Reaching this comparison needs a non-null flag, which the default written at the
            // start of the method provides when nothing was stored.
            test_url_status = "Enabled";

        }
        else{
            test_url_status = "Disabled";
        }


        DeveloperOptionElement do_test_url = new DeveloperOptionElement(context.getResources().getString(R.string.setting_txt_Activate_test_url), DeveloperOptionEnum.DO_test_url, R.mipmap.setting_developer_launcher_icon,true,test_url_status);
        developerOptionList.add(do_test_url);


        //Test Json

        if (UtilityManager.getSharedInstance().getControlFlag(context, Constants.KEY_TEST_URL).equals("true") && test_url_status.equals("Enabled") && UtilityManager.getSharedInstance().getControlFlag(context, Constants.KEY_TEST_JSON) != null) {
            // This entry is added only when the test-URL flag is "true" and a test-JSON flag has
            // been stored, so the list is one entry shorter otherwise.
            if (UtilityManager.getSharedInstance().getControlFlag(context, Constants.KEY_TEST_JSON).equals("true")) {
                test_json_status = "Enabled";
            }
            else {
                test_json_status = "Disabled";
            }
            DeveloperOptionElement do_test_json = new DeveloperOptionElement(context.getResources().getString(R.string.setting_txt_Activate_test_json), DeveloperOptionEnum.DO_test_json, R.mipmap.setting_developer_launcher_icon,true,test_json_status);
            developerOptionList.add(do_test_json);
        }


        //Base Url
        DeveloperOptionElement do_base_url = new DeveloperOptionElement(context.getResources().getString(R.string.setting_txt_base_url), DeveloperOptionEnum.DO_base_url, R.mipmap.setting_developer_launcher_icon,true,"");
        // Shown with an empty status string.
        developerOptionList.add(do_base_url);



        //Custom Network Icon
        DeveloperOptionElement do_custom_network_settings_enable = new DeveloperOptionElement(context.getResources().getString(R.string.developer_option_txt_custom_network), DeveloperOptionEnum.Do_custom_network_settings_enable, R.mipmap.setting_developer_launcher_icon,true, getEnableDisableTextFromKey(context,Constants.KEY_CUSTOM_NETWORL_VISIBILITY));
        developerOptionList.add(do_custom_network_settings_enable);

        //Drawer Network Icon
        DeveloperOptionElement do_drawer_network_setting_enable = new DeveloperOptionElement(context.getResources().getString(R.string.developer_option_txt_drawer_network), DeveloperOptionEnum.Do_drawer_network_setting_enable, R.mipmap.setting_developer_launcher_icon,true,getEnableDisableTextFromKey(context,Constants.KEY_DRAWER_NETWORL_VISIBILITY));
        developerOptionList.add(do_drawer_network_setting_enable);

        //Advance network Icon
        DeveloperOptionElement do_advanced_network_setting_enable = new DeveloperOptionElement(context.getResources().getString(R.string.developer_option_txt_advance_network), DeveloperOptionEnum.Do_advanced_network_setting_enable, R.mipmap.setting_developer_launcher_icon,true,  getEnableDisableTextFromKey(context,Constants.KEY_ADVANCE_NETWORL_ENABLE));
        developerOptionList.add(do_advanced_network_setting_enable);

        //spire connect enable Icon
        DeveloperOptionElement do_spire_connect_enable = new DeveloperOptionElement(context.getResources().getString(R.string.developer_option_txt_spireconnect_enable), DeveloperOptionEnum.Do_spire_connect_enable, R.mipmap.setting_developer_launcher_icon,true,  getEnableDisableTextFromKey(context,Constants.KEY_SPIRE_CONNECT_ENABLE));
        developerOptionList.add(do_spire_connect_enable);


        //Advance display Icon
        DeveloperOptionElement do_advanced_display_setting = new DeveloperOptionElement(context.getResources().getString(R.string.developer_option_txt_advance_display), DeveloperOptionEnum.Do_advanced_display_setting, R.mipmap.setting_developer_launcher_icon,true,  getEnableDisableTextFromKey(context,Constants.KEY_ADVANCE_DISPLAY_ENABLE));
        developerOptionList.add(do_advanced_display_setting);

        DeveloperOptionElement do_sp_visibility = new DeveloperOptionElement(context.getResources().getString(R.string.developer_option_txt_sp_visibility), DeveloperOptionEnum.Do_sp_visibility, R.mipmap.setting_developer_launcher_icon,true,  getEnableDisableTextFromKey(context,Constants.KEY_SP_VISIBILITY));
        developerOptionList.add(do_sp_visibility);



        //Sorting the whole list
        Collections.sort(developerOptionList, new Comparator<DeveloperOptionElement>(){
            // Orders entries by name so the displayed order does not depend on the order they were
            // added.
            @Override
            public int compare(DeveloperOptionElement s1, DeveloperOptionElement s2) {
                // String.compareTo is case-sensitive, so any name starting with an uppercase
                // letter sorts before one starting with lowercase.
                return s1.getName().compareTo(s2.getName());
            }
        });

        // The number of entries is one higher when the test-JSON entry was added.
        return developerOptionList;
    }

    /**
     * Returns "Enabled" only when the stored flag equals Constants.KEY_TRUE; a missing flag or any
     * other value gives "Disabled".
     */
    private String getEnableDisableTextFromKey(Context context, String key ) {
        String status = null;
        if (Constants.KEY_TRUE.equals(UtilityManager.getSharedInstance().getControlFlag(context, key))){
            status = "Enabled";
        }else {
            status = "Disabled";
        }
        return status;
    }


    /**
     * Toggles logo visibility and returns the new state; a flag that was never set is treated as
     * switching on, so the first call stores true and returns true.
     */
    public boolean logoEnabledDisabled(Context context){
        if (UtilityManager.getSharedInstance().getControlFlag(context, Constants.KEY_LOGO_VISIBILITY) == null) {
            UtilityManager.getSharedInstance().setControlFlag(context, Constants.KEY_LOGO_VISIBILITY, Constants.KEY_TRUE);
            return true;
        }
        else {
            // Only the exact string "true" switches to false; any other stored value switches to
            // true.
            if (UtilityManager.getSharedInstance().getControlFlag(context, Constants.KEY_LOGO_VISIBILITY).equals("true")) {
                UtilityManager.getSharedInstance().setControlFlag(context, Constants.KEY_LOGO_VISIBILITY, Constants.KEY_FALSE);
                return false;
            } else {
                UtilityManager.getSharedInstance().setControlFlag(context, Constants.KEY_LOGO_VISIBILITY, Constants.KEY_TRUE);
                return true;
            }
        }
    }


//kiosk status

    public boolean kioskEnabledDisabled(Context context){
        //check kiosk status
            if (UtilityManager.getSharedInstance().getControlFlag(context, Constants.KEY_KIOSK_VISIBILITY) == null) {
                // A kiosk flag that was never set becomes true on the first toggle, while
                // getKioskStatus would report that same unset flag as false.
                UtilityManager.getSharedInstance().setControlFlag(context, Constants.KEY_KIOSK_VISIBILITY, Constants.KEY_TRUE);
                return true;
            }
            else {
                if (UtilityManager.getSharedInstance().getControlFlag(context, Constants.KEY_KIOSK_VISIBILITY).equals("true")) {
                    UtilityManager.getSharedInstance().setControlFlag(context, Constants.KEY_KIOSK_VISIBILITY, Constants.KEY_FALSE);
                    return  false;
                }
                else {
                    UtilityManager.getSharedInstance().setControlFlag(context, Constants.KEY_KIOSK_VISIBILITY, Constants.KEY_TRUE);
                   return true;
                }
            }
    }

    /**
     * Reads the kiosk flag, storing false and returning false when it was never set; otherwise
     * true only when it equals Constants.KEY_TRUE.
     */
    public boolean getKioskStatus(Context context){
        if (UtilityManager.getSharedInstance().getControlFlag(context, Constants.KEY_KIOSK_VISIBILITY) == null) {
            UtilityManager.getSharedInstance().setControlFlag(context, Constants.KEY_KIOSK_VISIBILITY, Constants.KEY_FALSE);
            return false;
        }
        return UtilityManager.getSharedInstance().getControlFlag(context, Constants.KEY_KIOSK_VISIBILITY).equals(Constants.KEY_TRUE);
    }


    /**
     * status is unboxed here, so it must not be null; true stores KEY_TRUE and false stores
     * KEY_FALSE.
     */
    public void setKioskStatus(Context context, Boolean status){
        if (status){
            UtilityManager.getSharedInstance().setControlFlag(context, Constants.KEY_KIOSK_VISIBILITY, Constants.KEY_TRUE);
        }else{
            UtilityManager.getSharedInstance().setControlFlag(context, Constants.KEY_KIOSK_VISIBILITY, Constants.KEY_FALSE);
        }

    }


    /**
     * getPackageInfo throws NameNotFoundException when no package of that name is installed, which
     * is the only path that yields false.
     */
    public boolean isAppInstalled(String packageNameStr,Context context) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            // GET_ACTIVITIES only adds activity info to the result; the call here is made just to
            // see whether it throws.
            pm.getPackageInfo(packageNameStr, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }


    /**
     * Runs a service call command through a su shell and waits for that shell to end; it needs
     * root to take effect.
     */
    public void hideTopbar(){
        Process process = null;
        try {
            // If su cannot be started, exec throws IOException, which the catch below swallows, so
            // the call returns without any effect or error.
            process = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.writeBytes("service call activity 42 s16 " + "com.android.systemui" + "\n");
            os.flush();
            // Sending exit closes the root shell, which lets the waitFor below return.
            os.writeBytes("exit\n");
            os.flush();
            // Blocks the calling thread until the shell process ends.
            process.waitFor();
        } catch (IOException | InterruptedException e) {
        }
    }

}
