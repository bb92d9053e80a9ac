package com.galnetor.spiresign.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetor.spiresign.AppHost;
import com.galnetor.spiresign.R;
import com.galnetor.spiresign.constantFiles.Constants;
import com.galnetor.spiresign.fragment.FragmentAboutUs;
import com.galnetor.spiresign.manager.UtilityManager;
import com.galnetor.spiresign.wifiScan.AutoReconnect;
import com.galnetor.spiresign.wifiScan.ScanNetworkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** The Settings panes (S1-S10 of JOBS.md), opened from the player's Back as their user does. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fiveTapsOnAboutUsAndTheMasterPasswordTurnDeveloperModeOn() {
        AppHost host = new AppHost();
        SettingActivity settings = openSettings(host);
        assertTrue(pane(settings) instanceof FragmentAboutUs);
        assertFalse(hasRow(menu(settings), app.getString(R.string.setting_list_developer_option)));

        // four taps, then the 3 s window closes: the fifth tap starts a new count
        for (int i = 0; i < 4; i++) {
            tap(host, menu(settings), app.getString(R.string.setting_list_aboutus));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        tap(host, menu(settings), app.getString(R.string.setting_list_aboutus));
        assertEquals(null, ShadowDialog.getLatestDialog());

        fiveTaps(host, settings);
        answer(host, "wrong");
        assertEquals(app.getString(R.string.setting_security_msg_dialog_invalidpassword), ShadowToast.getTextOfLatestToast());
        assertEquals(Constants.KEY_FALSE, flag(Constants.KEY_DEVELOPER_MODE));
        assertSame(settings, host.top());

        fiveTaps(host, settings);
        answer(host, Constants.MASTER_PASSWORD);
        assertEquals(Constants.KEY_TRUE, flag(Constants.KEY_DEVELOPER_MODE));
        SettingActivity again = host.top(SettingActivity.class);
        assertNotSame(settings, again);
        assertTrue(hasRow(menu(again), app.getString(R.string.setting_list_developer_option)));
    }

    private void fiveTaps(AppHost host, SettingActivity settings) {
        for (int i = 0; i < 5; i++) {
            tap(host, menu(settings), app.getString(R.string.setting_list_aboutus));
        }
    }

    @Test
    public void securityPaneSetsChangesAndTurnsOffThePasswordThePlayerAsksFor() {
        AppHost host = new AppHost();
        SettingActivity settings = openSettings(host);
        tap(host, menu(settings), app.getString(R.string.setting_list_security));
        View switchSecurity = settings.findViewById(R.id.switch_security);
        View change = settings.findViewById(R.id.btn_changepassword);
        assertFalse(change.isEnabled());

        switchSecurity.performClick();
        answer(host, "1234", "4321");
        assertEquals(app.getString(R.string.setting_security_msg_dialog_password_not_matched), ShadowToast.getTextOfLatestToast());
        switchSecurity.performClick();
        answer(host, "", "");
        assertEquals(app.getString(R.string.setting_security_msg_dialog_enterpassword), ShadowToast.getTextOfLatestToast());
        assertFalse(((android.widget.Switch) switchSecurity).isChecked());
        assertEquals(Constants.KEY_FALSE, flag(Constants.KEY_PASSWORD_ENABLED));

        switchSecurity.performClick();
        answer(host, "1234", "1234");
        assertEquals(Constants.KEY_TRUE, flag(Constants.KEY_PASSWORD_ENABLED));
        assertTrue(change.isEnabled());

        change.performClick();
        answer(host, "5678", "5678", "bad");
        assertEquals(app.getString(R.string.setting_security_msg_dialog_invalid_old_password), ShadowToast.getTextOfLatestToast());
        change.performClick();
        answer(host, "5678", "8765", "1234");
        assertEquals(app.getString(R.string.setting_security_msg_dialog_password_not_matched), ShadowToast.getTextOfLatestToast());
        change.performClick();
        answer(host, "5678", "5678", "1234");
        assertEquals("5678", flag(Constants.KEY_SETTING_PASSWORD));

        // the player's Back now asks for it
        host.back();
        MainActivity player = host.top(MainActivity.class);
        host.back();
        assertSame(player, host.top());
        answer(host, "1234");
        assertEquals(app.getString(R.string.setting_security_msg_dialog_invalidpassword), ShadowToast.getTextOfLatestToast());
        assertSame(player, host.top());
        host.back();
        answer(host, "5678");
        settings = host.top(SettingActivity.class);

        // turned off with the password: Back opens the settings straight away again
        tap(host, menu(settings), app.getString(R.string.setting_list_security));
        switchSecurity = settings.findViewById(R.id.switch_security);
        assertTrue(((android.widget.Switch) switchSecurity).isChecked());
        switchSecurity.performClick();
        answer(host, "1234");
        assertEquals(Constants.KEY_TRUE, flag(Constants.KEY_PASSWORD_ENABLED));
        switchSecurity.performClick();
        answer(host, "5678");
        assertEquals(Constants.KEY_FALSE, flag(Constants.KEY_PASSWORD_ENABLED));
        assertEquals(null, flag(Constants.KEY_SETTING_PASSWORD));
        host.back();
        host.top(MainActivity.class);
        host.back();
        host.top(SettingActivity.class);
    }

    @Test
    public void displayPaneRotatesTheScreenThroughTheSystemSettings() throws Exception {
        AppHost host = new AppHost();
        SettingActivity settings = openSettings(host);
        tap(host, menu(settings), app.getString(R.string.setting_list_display));
        tap(host, settings.findViewById(R.id.list_display), app.getString(R.string.setting_display_list_rotation));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView angles = dialog.findViewById(R.id.rotate_list);
        tap(host, angles, app.getString(R.string.setting_display_rotate_list_rotate_270));
        assertEquals(3, Settings.System.getInt(app.getContentResolver(), Settings.System.USER_ROTATION));
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
        tap(host, angles, app.getString(R.string.setting_display_rotate_list_rotate_90));
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.USER_ROTATION));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void wifiPaneFollowsTheRadioAndTheDeveloperToggles() {
        AppHost host = new AppHost();
        SettingActivity settings = DeveloperOptionsTest.developerOptions(host);
        tap(host, menu(settings), "Wi-Fi");
        ListView wifi = settings.findViewById(R.id.list_display);
        assertTrue(hasRow(wifi, "Wi-Fi settings") && hasRow(wifi, "Auto reconnect"));
        assertFalse(hasRow(wifi, "Custom Wi-Fi") || hasRow(wifi, "Advanced network settings"));
        tap(host, wifi, "Wi-Fi settings");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, last(host).getAction());
        tap(host, wifi, "Auto reconnect");
        host.top(AutoReconnect.class);
        host.back();

        // the developer options' toggles: custom Wi-Fi and advanced shown, the system Wi-Fi settings and auto reconnect hidden
        tap(host, menu(settings), "Developer options");
        for (String row : new String[]{"Custom Wi-Fi", "Advanced network settings", "Wi-Fi settings", "Auto reconnect"}) {
            tap(host, DeveloperOptionsTest.options(settings), row);
        }
        assertEquals("Enabled", rowText(DeveloperOptionsTest.options(settings), "Custom Wi-Fi", R.id.txt_deactivated));
        assertEquals("Disabled", rowText(DeveloperOptionsTest.options(settings), "Wi-Fi settings", R.id.txt_deactivated));
        tap(host, menu(settings), "Wi-Fi");
        wifi = settings.findViewById(R.id.list_display);
        assertTrue(hasRow(wifi, "Custom Wi-Fi") && hasRow(wifi, "Advanced network settings"));
        assertFalse(hasRow(wifi, "Wi-Fi settings") || hasRow(wifi, "Auto reconnect"));
        tap(host, wifi, "Advanced network settings");
        assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK, last(host).getAction());

        // Wi-Fi off: the custom Wi-Fi row says so and asks to turn it on; on: it opens the scan
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        tap(host, menu(settings), "Wi-Fi");
        wifi = settings.findViewById(R.id.list_display);
        assertEquals("WiFi Disabled", rowText(wifi, "Custom Wi-Fi", R.id.txt_wifistatus));
        tap(host, wifi, "Custom Wi-Fi");
        assertEquals("Please enable Wi-Fi.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertSame(settings, host.top());
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        tap(host, menu(settings), "Wi-Fi");
        tap(host, settings.findViewById(R.id.list_display), "Custom Wi-Fi");
        host.top(ScanNetworkActivity.class);
    }

    @Test
    public void spirePresentationPaneTurnsThePlayersKeysOnAndOff() {
        AppHost host = new AppHost();
        SettingActivity settings = DeveloperOptionsTest.developerOptions(host);
        tap(host, DeveloperOptionsTest.options(settings), "Spire Presentation");
        settings = host.top(SettingActivity.class);
        tap(host, menu(settings), "Spire Presentation");
        android.widget.Switch on = settings.findViewById(R.id.switch_spfragment_settings);
        assertFalse(on.isChecked());
        on.performClick();
        assertEquals(Constants.KEY_TRUE, flag(Constants.KEY_SP_ENABLE));
        tap(host, menu(settings), "Spire Presentation");
        on = settings.findViewById(R.id.switch_spfragment_settings);
        assertTrue(on.isChecked());
        on.performClick();
        assertEquals(Constants.KEY_FALSE, flag(Constants.KEY_SP_ENABLE));
    }

    @Test
    public void cachePaneClearsTheMediaFolder() throws Exception {
        AppHost host = new AppHost();
        File dir = UtilityManager.getSharedInstance().getDir(app);
        new FileOutputStream(new File(dir, "old.jpg")).close();
        SettingActivity settings = openSettings(host);
        tap(host, menu(settings), "Cache");
        assertTrue(settings.findViewById(R.id.btn_clearCache).isEnabled());
        settings.findViewById(R.id.btn_clearCache).performClick();
        host.pump();
        assertEquals(0, dir.list().length);
        assertEquals("Cached items: 0", ((TextView) settings.findViewById(R.id.txt_totalItem)).getText().toString());
    }

    @Test
    public void infoPaneShowsTheDevicesFacts() {
        AppHost host = new AppHost();
        // the box's 8 GB storage, 2 GB of it available
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2 * 1024 * 1024, 1024 * 1024, 512 * 1024);
        SettingActivity settings = openSettings(host);
        tap(host, menu(settings), "Info");
        ListView info = settings.findViewById(R.id.listview_info);
        assertEquals(Constants.APP_VERSION, rowText(info, "App version", R.id.txt_info_val));
        assertEquals("Android " + android.os.Build.VERSION.RELEASE, rowText(info, "OS version", R.id.txt_info_val));
        assertEquals(android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL, rowText(info, "Device model", R.id.txt_info_val));
        assertEquals(flag(Constants.KEY_MAC_ADRESS), rowText(info, "MAC address", R.id.txt_info_val));
        assertTrue(rowText(info, "RAM", R.id.txt_info_val).matches("[0-9.]+ [KMGT]?B"));
        assertEquals("8.00 GB", rowText(info, "Storage", R.id.txt_info_val));
        assertEquals("2.00 GB", rowText(info, "Available storage", R.id.txt_info_val));
    }

    @Test
    public void miscellaneousPaneShowsTheInternetStatusAndRebootsThroughTheRootShell() throws Exception {
        AppHost host = new AppHost();
        SettingActivity settings = openSettings(host);
        tap(host, menu(settings), "Miscellaneous");
        assertEquals("Connected", ((TextView) settings.findViewById(R.id.txt_internet_status)).getText().toString());
        host.setNetwork(-1);
        tap(host, menu(settings), "Miscellaneous");
        assertEquals("Not connected", ((TextView) settings.findViewById(R.id.txt_internet_status)).getText().toString());

        android.widget.SeekBar volume = settings.findViewById(R.id.seekbar1);
        volume.setProgress(5);
        assertEquals(5, ((android.media.AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
        settings.findViewById(R.id.btn_misc_clearExtraCache).performClick();
        host.pump();
        assertEquals(Settings.ACTION_INTERNAL_STORAGE_SETTINGS, last(host).getAction());

        File su = new File("target/su.log");
        long before = su.length();
        settings.findViewById(R.id.btn_misc_restart).performClick();
        assertTrue(host.runUntil(5, () -> su.length() > before));
        assertTrue(new String(Files.readAllBytes(su.toPath()), StandardCharsets.UTF_8).substring((int) before).contains("su -c reboot"));
    }

    // ------------------------------------------------------------------ the user's route

    /** Player, then Back to the settings (no password set). */
    static SettingActivity openSettings(AppHost host) {
        host.start(BaseActivity.class);
        host.back();
        return host.top(SettingActivity.class);
    }

    static ListView menu(SettingActivity settings) {
        return settings.findViewById(R.id.list_settingItem);
    }

    static Fragment pane(SettingActivity settings) {
        return settings.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static Intent last(AppHost host) {
        return host.otherIntents.get(host.otherIntents.size() - 1);
    }

    private String flag(String key) {
        return UtilityManager.getSharedInstance().getControlFlag(app, key);
    }

    /** Fills the latest dialog's password fields (et_password1, et_password2, et_oldpassword) and presses OK. */
    static void answer(AppHost host, String... fields) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        int[] ids = {R.id.et_password1, R.id.et_password2, R.id.et_oldpassword};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) dialog.findViewById(ids[i])).setText(fields[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
    }

    /** Clicks the list's row that shows the text, as a tap on it does. */
    static void tap(AppHost host, ListView list, String text) {
        int position = position(list, text);
        if (position < 0) {
            throw new AssertionError("no row " + text);
        }
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        host.pump();
    }

    static boolean hasRow(ListView list, String text) {
        return position(list, text) >= 0;
    }

    /** The text of the row's view with the given id. */
    static String rowText(ListView list, String text, int id) {
        return ((TextView) list.getAdapter().getView(position(list, text), null, list).findViewById(id)).getText().toString();
    }

    private static int position(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (find(list.getAdapter().getView(i, null, list), text)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
