/*
 * Robolectric tests that drive the settings activity the way a user would: start the player
 * activity, press Back to reach the settings, tap menu rows by their visible text, fill dialogs,
 * and then check control flags, system settings, toasts, sent intents and files. Each test builds
 * its own AppHost, and several start a ContentServer on a stub content directory inside
 * try/finally. The static helpers at the end locate list rows by walking each row's view tree for
 * a TextView with exactly the given text. tap() and answer() pump the host after clicking so that
 * posted work finishes before the next assertion. The player's state is read back through the
 * shared UtilityManager control flags and the WebApiManager server response.
 */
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
import android.view.KeyEvent;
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
import com.galnetor.spiresign.manager.WebApiManager;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import contentserver.ContentServer;

/** The Settings panes (S1-S10 of JOBS.md), opened from the player's Back as their user does. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Robolectric's application for this test; it supplies the string resources and system
     * services, and flag() reads the control flags through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fiveTapsOnAboutUsAndTheMasterPasswordTurnDeveloperModeOn() {
        AppHost host = new AppHost();
        SettingActivity settings = openSettings(host);
        assertTrue(pane(settings) instanceof FragmentAboutUs);
        // Before any taps the developer row is absent, so the later check on the new activity
        // shows that the password added it.
        assertFalse(hasRow(menu(settings), app.getString(R.string.setting_list_developer_option)));

        // four taps, then the 3 s window closes: the fifth tap starts a new count
        for (int i = 0; i < 4; i++) {
            tap(host, menu(settings), app.getString(R.string.setting_list_aboutus));
        }
        // 3100 ms is just past the 3 s window, and idling the main looper for that span runs every
        // delayed callback due within it, so the count restarts before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        tap(host, menu(settings), app.getString(R.string.setting_list_aboutus));
        // No dialog has been shown in this test yet, so getLatestDialog() still returns null; any
        // password prompt would have replaced it.
        assertEquals(null, ShadowDialog.getLatestDialog());

        fiveTaps(host, settings);
        // A wrong password shows the invalid-password toast, leaves the developer flag false and
        // keeps the same settings instance on top.
        answer(host, "wrong");
        assertEquals(app.getString(R.string.setting_security_msg_dialog_invalidpassword), ShadowToast.getTextOfLatestToast());
        assertEquals(Constants.KEY_FALSE, flag(Constants.KEY_DEVELOPER_MODE));
        assertSame(settings, host.top());

        fiveTaps(host, settings);
        answer(host, Constants.MASTER_PASSWORD);
        // The master password sets the flag and brings up a new SettingActivity instance, which is
        // why the old reference must differ from the new top and is not reused.
        assertEquals(Constants.KEY_TRUE, flag(Constants.KEY_DEVELOPER_MODE));
        SettingActivity again = host.top(SettingActivity.class);
        assertNotSame(settings, again);
        assertTrue(hasRow(menu(again), app.getString(R.string.setting_list_developer_option)));
    }

    /**
     * Taps five times with no idling in between, so all five fall inside one 3 s window and open
     * the password dialog.
     */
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
        // The change-password button stays disabled until a password has been turned on.
        assertFalse(change.isEnabled());

        switchSecurity.performClick();
        // Turning the switch on opens a two-field dialog; "1234" and "4321" differ, so the
        // mismatch toast shows.
        answer(host, "1234", "4321");
        assertEquals(app.getString(R.string.setting_security_msg_dialog_password_not_matched), ShadowToast.getTextOfLatestToast());
        switchSecurity.performClick();
        // Two empty fields give the enter-password toast, and after both failed tries the switch
        // is still unchecked and the flag still false.
        answer(host, "", "");
        assertEquals(app.getString(R.string.setting_security_msg_dialog_enterpassword), ShadowToast.getTextOfLatestToast());
        assertFalse(((android.widget.Switch) switchSecurity).isChecked());
        assertEquals(Constants.KEY_FALSE, flag(Constants.KEY_PASSWORD_ENABLED));

        switchSecurity.performClick();
        // Matching entries set the enabled flag and enable the change button.
        answer(host, "1234", "1234");
        assertEquals(Constants.KEY_TRUE, flag(Constants.KEY_PASSWORD_ENABLED));
        assertTrue(change.isEnabled());

        change.performClick();
        // The change dialog takes new, confirm and old password in that order, matching answer()'s
        // field ids; a wrong old password is rejected first.
        answer(host, "5678", "5678", "bad");
        assertEquals(app.getString(R.string.setting_security_msg_dialog_invalid_old_password), ShadowToast.getTextOfLatestToast());
        change.performClick();
        // With the right old password but differing new entries the mismatch toast shows and
        // nothing is stored.
        answer(host, "5678", "8765", "1234");
        assertEquals(app.getString(R.string.setting_security_msg_dialog_password_not_matched), ShadowToast.getTextOfLatestToast());
        change.performClick();
        answer(host, "5678", "5678", "1234");
        // After a successful change the stored password flag holds the new value "5678".
        assertEquals("5678", flag(Constants.KEY_SETTING_PASSWORD));

        // the player's Back now asks for it
        host.back();
        MainActivity player = host.top(MainActivity.class);
        // With a password set, Back on the player opens a dialog instead of leaving, so the player
        // stays on top.
        host.back();
        assertSame(player, host.top());
        // The replaced password "1234" no longer works.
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
        // Neither the old password nor the master password turns protection off; each try leaves
        // both the enabled flag and the stored password as they were.
        for (String wrong : new String[]{"1234", Constants.MASTER_PASSWORD}) {
            switchSecurity.performClick();
            answer(host, wrong);
            assertEquals(Constants.KEY_TRUE, flag(Constants.KEY_PASSWORD_ENABLED));
            assertEquals("5678", flag(Constants.KEY_SETTING_PASSWORD));
        }
        switchSecurity.performClick();
        // Only the current password turns it off, and the stored password flag is then absent, so
        // flag() returns null.
        answer(host, "5678");
        assertEquals(Constants.KEY_FALSE, flag(Constants.KEY_PASSWORD_ENABLED));
        assertEquals(null, flag(Constants.KEY_SETTING_PASSWORD));
        host.back();
        // The results of top(...) are unused here; the calls check which activity is on top,
        // showing that Back from the player now goes to the settings without a dialog.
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
        // The rotation row opens an AlertDialog whose rotate_list holds the angle rows.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView angles = dialog.findViewById(R.id.rotate_list);
        tap(host, angles, app.getString(R.string.setting_display_rotate_list_rotate_270));
        // USER_ROTATION uses Android's Surface rotation values, so 270 degrees is 3 and 90 degrees
        // is 1, and ACCELEROMETER_ROTATION 0 means auto-rotate is off, so the chosen angle is
        // kept.
        assertEquals(3, Settings.System.getInt(app.getContentResolver(), Settings.System.USER_ROTATION));
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
        tap(host, angles, app.getString(R.string.setting_display_rotate_list_rotate_90));
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.USER_ROTATION));
        // The dialog stays open after a choice, which is why a second angle can be picked from the
        // same list.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void wifiPaneFollowsTheRadioAndTheDeveloperToggles() {
        AppHost host = new AppHost();
        // Reaches the settings with developer options available, which the later tap on the
        // "Developer options" row needs.
        SettingActivity settings = DeveloperOptionsTest.developerOptions(host);
        tap(host, menu(settings), "Wi-Fi");
        ListView wifi = settings.findViewById(R.id.list_display);
        assertTrue(hasRow(wifi, "Wi-Fi settings") && hasRow(wifi, "Auto reconnect"));
        // By default only the system Wi-Fi settings and auto reconnect rows are shown.
        assertFalse(hasRow(wifi, "Custom Wi-Fi") || hasRow(wifi, "Advanced network settings"));
        tap(host, wifi, "Wi-Fi settings");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, last(host).getAction());
        tap(host, wifi, "Auto reconnect");
        // Auto reconnect opens its own activity, and Back returns to the same settings instance.
        host.top(AutoReconnect.class);
        host.back();

        // the developer options' toggles: custom Wi-Fi and advanced shown, the system Wi-Fi settings and auto reconnect hidden
        tap(host, menu(settings), "Developer options");
        // Each tap flips one option once, so the two hidden rows become shown and the two shown
        // rows become hidden.
        for (String row : new String[]{"Custom Wi-Fi", "Advanced network settings", "Wi-Fi settings", "Auto reconnect"}) {
            tap(host, DeveloperOptionsTest.options(settings), row);
        }
        assertEquals("Enabled", rowText(DeveloperOptionsTest.options(settings), "Custom Wi-Fi", R.id.txt_deactivated));
        assertEquals("Disabled", rowText(DeveloperOptionsTest.options(settings), "Wi-Fi settings", R.id.txt_deactivated));
        tap(host, menu(settings), "Wi-Fi");
        // The list is looked up again after the pane is reopened instead of reusing the earlier
        // reference.
        wifi = settings.findViewById(R.id.list_display);
        assertTrue(hasRow(wifi, "Custom Wi-Fi") && hasRow(wifi, "Advanced network settings"));
        assertFalse(hasRow(wifi, "Wi-Fi settings") || hasRow(wifi, "Auto reconnect"));
        tap(host, wifi, "Advanced network settings");
        // Advanced network settings sends the system's pick-network action.
        assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK, last(host).getAction());

        // Wi-Fi off: the custom Wi-Fi row says so and asks to turn it on; on: it opens the scan
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        tap(host, menu(settings), "Wi-Fi");
        wifi = settings.findViewById(R.id.list_display);
        assertEquals("WiFi Disabled", rowText(wifi, "Custom Wi-Fi", R.id.txt_wifistatus));
        tap(host, wifi, "Custom Wi-Fi");
        assertEquals("Please enable Wi-Fi.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertSame(settings, host.top());
        AlertDialog enable = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's positive button sends the system Wi-Fi settings action and closes the
        // dialog, while the settings activity stays on top.
        enable.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, last(host).getAction());
        assertFalse(enable.isShowing());
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        tap(host, menu(settings), "Wi-Fi");
        tap(host, settings.findViewById(R.id.list_display), "Custom Wi-Fi");
        // With Wi-Fi back on, the same row opens ScanNetworkActivity instead of the dialog.
        host.top(ScanNetworkActivity.class);
    }

    @Test
    public void spirePresentationPaneTurnsThePlayersKeysOnAndOff() throws Exception {
        // The server serves the stub content directory; the finally block stops it even when an
        // assertion fails.
        ContentServer server = ContentServer.start(0, new File("stubs/content"));
        try {
            AppHost host = new AppHost();
            // This overload starts from settings that already have the server's schedule, so the
            // player has formations to skip between.
            SettingActivity settings = DeveloperOptionsTest.developerOptions(host, openSettingsWithSchedule(host, server));
            tap(host, DeveloperOptionsTest.options(settings), "Spire Presentation");
            // The settings activity is fetched again from the host after the toggle instead of
            // reusing the old reference.
            settings = host.top(SettingActivity.class);
            tap(host, menu(settings), "Spire Presentation");
            android.widget.Switch on = settings.findViewById(R.id.switch_spfragment_settings);
            assertFalse(on.isChecked());
            on.performClick();
            // The switch starts unchecked, and one click sets the presentation flag.
            assertEquals(Constants.KEY_TRUE, flag(Constants.KEY_SP_ENABLE));

            // on: a double PAGE_UP on the player skips to the next formation
            host.back();
            MainActivity player = host.top(MainActivity.class);
            // Waits until the player has added views to relative_layout, so the key events reach a
            // running presentation.
            assertTrue(host.runUntil(10, () -> ((ViewGroup) player.findViewById(R.id.relative_layout)).getChildCount() > 0));
            String before = formation();
            player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PAGE_UP));
            player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PAGE_UP));
            // Two PAGE_UP key-ups on the player change the current formation's name.
            assertFalse(before.equals(formation()));
            host.run(2.5);

            // off: the keys do nothing
            host.back();
            settings = host.top(SettingActivity.class);
            tap(host, menu(settings), "Spire Presentation");
            on = settings.findViewById(R.id.switch_spfragment_settings);
            assertTrue(on.isChecked());
            on.performClick();
            // Turning the switch off clears the flag, and the same two keys then leave the
            // formation unchanged.
            assertEquals(Constants.KEY_FALSE, flag(Constants.KEY_SP_ENABLE));
            host.back();
            host.run(0.5);
            before = formation();
            player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PAGE_UP));
            player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PAGE_UP));
            assertEquals(before, formation());
        } finally {
            server.stop();
        }
    }

    /**
     * Reads the current formation's name from the shared server response; this chain needs a
     * response with a stream, as the setup waits for.
     */
    private String formation() {
        return WebApiManager.getSharedInstance().getServerResponse(app).getStream().getCurrentFormationElement().getInfo().getName();
    }

    @Test
    public void cachePaneListsEveryMediaItemWithItsStateAndClearsTheCache() throws Exception {
        ContentServer server = ContentServer.start(0, new File("stubs/content"));
        try {
            AppHost host = new AppHost();
            // The player's media cache directory; counting its files shows how many items were
            // downloaded.
            File dir = UtilityManager.getSharedInstance().getDir(app);
            host.pointAt(server.getUrl());
            host.start(BaseActivity.class);
            // Four files are expected because four of the stub items end up cached.
            assertTrue(host.runUntil(20, () -> dir.list().length == 4));
            host.back();
            SettingActivity settings = host.top(SettingActivity.class);
            tap(host, menu(settings), "Cache");
            ListView list = settings.findViewById(R.id.listview_cache);
            // The TreeMap in states() sorts rows by name, so the expected string does not depend
            // on list order; of six items News is not cacheable, leaving 5, and four are "Cached",
            // giving 4/5.
            assertEquals("{Floor guide=Cached 913 B, Mall tour=Cached 3.36 KB, News=Not cacheable - - -, Offers=Cached 1.94 KB, "
                    + "Shops=waiting 566 B, Welcome=Cached 1.71 KB}", states(list));
            assertEquals("Cached Items:4/5", ((TextView) settings.findViewById(R.id.txt_totalCached)).getText().toString());

            // Clearing empties the directory, turns every cacheable row back to "waiting" and
            // resets the count to 0/5.
            settings.findViewById(R.id.btn_clearCache).performClick();
            host.pump();
            assertEquals(0, dir.list().length);
            assertEquals("{Floor guide=waiting 913 B, Mall tour=waiting 3.36 KB, News=Not cacheable - - -, Offers=waiting 1.94 KB, "
                    + "Shops=waiting 566 B, Welcome=waiting 1.71 KB}", states(list));
            assertEquals("Cached Items:0/5", ((TextView) settings.findViewById(R.id.txt_totalCached)).getText().toString());

            // the player caches its media again
            host.back();
            // Back on the player, it downloads the same four files again.
            assertTrue(host.runUntil(20, () -> dir.list().length == 4));
        } finally {
            server.stop();
        }
    }

    /** The rows of the cache list: name=state size, by name. */
    private static String states(ListView list) {
        // Keyed by item name, so rows come out sorted and a repeated name would keep only its last
        // row.
        java.util.Map<String, String> rows = new java.util.TreeMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row from the adapter rather than
            // reading a row on screen.
            View row = list.getAdapter().getView(i, null, list);
            rows.put(((TextView) row.findViewById(R.id.txt_cache_item)).getText().toString(),
                    ((TextView) row.findViewById(R.id.txt_cache)).getText() + " " + ((TextView) row.findViewById(R.id.txt_duration)).getText());
        }
        return rows.toString();
    }

    @Test
    public void infoPaneShowsTheDevicesFactsAndTheServersNameForIt() throws Exception {
        ContentServer server = ContentServer.start(0, new File("stubs/content"));
        try {
            AppHost host = new AppHost();
            // the box's 8 GB storage, 2 GB of it available
            ShadowStatFs.registerStats(Environment.getDataDirectory(), 2 * 1024 * 1024, 1024 * 1024, 512 * 1024);
            SettingActivity settings = openSettingsWithSchedule(host, server);
            tap(host, menu(settings), "Info");
            ListView info = settings.findViewById(R.id.listview_info);
            // Every value is read from the row whose label matches, in the txt_info_val view.
            assertEquals(Constants.APP_VERSION, rowText(info, "App version", R.id.txt_info_val));
            assertEquals("Android " + android.os.Build.VERSION.RELEASE, rowText(info, "OS version", R.id.txt_info_val));
            assertEquals(android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL, rowText(info, "Device model", R.id.txt_info_val));
            assertEquals("02:00:00:00:00:00", rowText(info, "MAC address", R.id.txt_info_val));
            // Only the format of RAM is checked: digits or dots, a space, then an optional unit
            // letter and B.
            assertTrue(rowText(info, "RAM", R.id.txt_info_val).matches("[0-9.]+ [KMGT]?B"));
            assertEquals("8.00 GB", rowText(info, "Storage", R.id.txt_info_val));
            assertEquals("2.00 GB", rowText(info, "Available storage", R.id.txt_info_val));
            // as stubs/content/devices.json names this MAC
            assertEquals("Lobby screen", rowText(info, "Device name", R.id.txt_info_val));
            assertEquals("owner@harbour-mall.example", rowText(info, "User e-mail", R.id.txt_info_val));
        } finally {
            server.stop();
        }
    }

    @Test
    public void miscellaneousPaneChecksTheServerAndRebootsThroughTheRootShell() throws Exception {
        ContentServer server = ContentServer.start(0, new File("stubs/content"));
        try {
            AppHost host = new AppHost();
            SettingActivity settings = openSettingsWithSchedule(host, server);
            tap(host, menu(settings), "Miscellaneous");
            TextView status = settings.findViewById(R.id.txt_internet_status);
            // Before any check, the status shows the device's network state.
            assertEquals("Connected", status.getText().toString());
            settings.findViewById(R.id.btn_check_internet_status).performClick();
            // The click sets "Checking..." at once, and the server's answer arrives later, so the
            // test polls for it.
            assertEquals("Checking...", status.getText().toString());
            assertTrue(host.runUntil(6, () -> "Server reachable".equals(status.getText().toString())));
            server.stop();
            settings.findViewById(R.id.btn_check_internet_status).performClick();
            // With the server stopped, the same check ends in a timeout message.
            assertTrue(host.runUntil(6, () -> "Server timeout".equals(status.getText().toString())));
            host.setNetwork(-1);
            tap(host, menu(settings), "Miscellaneous");
            // setNetwork(-1) on the host leaves the device without a network, and reopening the
            // pane reads that as not connected.
            assertEquals("Not connected", ((TextView) settings.findViewById(R.id.txt_internet_status)).getText().toString());

            android.widget.SeekBar volume = settings.findViewById(R.id.seekbar1);
            // The seek bar's progress is applied directly as the music stream volume, so 5 gives
            // 5.
            volume.setProgress(5);
            assertEquals(5, ((android.media.AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
            settings.findViewById(R.id.btn_misc_clearExtraCache).performClick();
            host.pump();
            // The extra-cache button sends the system internal storage settings action.
            assertEquals(Settings.ACTION_INTERNAL_STORAGE_SETTINGS, last(host).getAction());

            File su = new File("target/su.log");
            // Records the log's length so that only text appended by this click is searched.
            long before = su.length();
            settings.findViewById(R.id.btn_misc_restart).performClick();
            assertTrue(host.runUntil(5, () -> su.length() > before));
            // The restart button runs "su -c reboot" through the root shell, which the host logs
            // to target/su.log.
            assertTrue(new String(Files.readAllBytes(su.toPath()), StandardCharsets.UTF_8).substring((int) before).contains("su -c reboot"));

            // refresh content: back on the player, with its update flag raised
            settings.findViewById(R.id.btn_refresh).performClick();
            host.pump();
            host.top(MainActivity.class);
            // Refresh content returns to the player with the update flag set to true.
            assertEquals(Constants.KEY_TRUE, flag(Constants.KEY_UPDATE_FLAG));
        } finally {
            server.stop();
        }
    }

    @Test
    public void upgradePaneShowsTheChangeLogAndHandsTheDownloadedUpdateToTheInstaller() throws Exception {
        ContentServer server = ContentServer.start(0, new File("stubs/content"));
        try {
            AppHost host = new AppHost();
            SettingActivity settings = openSettingsWithSchedule(host, server);
            tap(host, menu(settings), "Upgrade");
            // With update info in the server's answer, the no-update text is hidden and the change
            // log lists two entries.
            assertEquals(View.GONE, settings.findViewById(R.id.txt_no_update).getVisibility());
            ListView changes = settings.findViewById(R.id.listview_update_changelog);
            assertEquals(2, changes.getAdapter().getCount());
            assertTrue(hasRow(changes, "Faster start of the player") && hasRow(changes, "Excel feeds refresh every few minutes"));

            File su = new File("target/su.log");
            long before = su.length();
            settings.findViewById(R.id.btn_update).performClick();
            // Waits until an intent with the APK MIME type has been sent, meaning the download
            // finished and the installer was started.
            assertTrue(host.runUntil(10, () -> !host.otherIntents.isEmpty() && "application/vnd.android.package-archive".equals(last(host).getType())));
            assertEquals("content://com.galnetor.spire_signage.provider/cache/Spire_Signage.apk", last(host).getDataString());
            assertEquals("Downloading... 100%", ((TextView) settings.findViewById(R.id.txt_downloadpercent)).getText().toString());
            assertEquals(100, ((android.widget.ProgressBar) settings.findViewById(R.id.progressBar)).getProgress());
            assertTrue(settings.findViewById(R.id.btn_update).isEnabled());
            // The cached Spire_Signage.apk has the same bytes as the server's update file, and the
            // install-packages app op was granted through the root shell.
            assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/content/update/Spire_Signage-0.9.8.01.apk").toPath()),
                    Files.readAllBytes(new File(app.getCacheDir(), "Spire_Signage.apk").toPath())));
            assertTrue(new String(Files.readAllBytes(su.toPath()), StandardCharsets.UTF_8).substring((int) before)
                    .contains("su -c appops set " + app.getPackageName() + " REQUEST_INSTALL_PACKAGES allow"));

            // the server gone: the download fails and says so
            server.stop();
            // The intent count before the failed try; an equal count afterwards shows that no
            // installer intent was sent.
            int sent = host.otherIntents.size();
            settings.findViewById(R.id.btn_update).performClick();
            assertTrue(host.runUntil(10, () -> "Download failed".equals(((TextView) settings.findViewById(R.id.txt_downloadpercent)).getText().toString())));
            assertEquals(sent, host.otherIntents.size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void upgradePaneHasNothingToInstallWhenTheServerHasThisVersion() throws Exception {
        // A content directory holding only the device and stream files plus an update APK named
        // with this app's own version.
        File content = Files.createTempDirectory("content").toFile();
        new File(content, "update").mkdirs();
        for (String f : new String[]{"devices.json", "stream.json"}) {
            Files.copy(new File("stubs/content", f).toPath(), new File(content, f).toPath());
        }
        // The file's content is a single byte, since only its name and version are compared before
        // any download.
        Files.write(new File(content, "update/Spire_Signage-" + Constants.APP_VERSION + ".apk").toPath(), new byte[]{1});
        ContentServer server = ContentServer.start(0, content);
        try {
            AppHost host = new AppHost();
            SettingActivity settings = openSettingsWithSchedule(host, server);
            tap(host, menu(settings), "Upgrade");
            settings.findViewById(R.id.btn_update).performClick();
            host.run(1);
            // With the same version on the server, the no-update toast shows and nothing is saved
            // to the cache.
            assertEquals(app.getString(R.string.settings_update_no_update), ShadowToast.getTextOfLatestToast());
            assertFalse(new File(app.getCacheDir(), "Spire_Signage.apk").exists());
        } finally {
            server.stop();
        }
    }

    @Test
    public void upgradeButtonWithoutTheServersUpdateInfoSaysThereIsNoUpdate() throws Exception {
        File content = Files.createTempDirectory("content").toFile();
        for (String f : new String[]{"devices.json", "stream.json"}) {
            Files.copy(new File("stubs/content", f).toPath(), new File(content, f).toPath());
        }
        ContentServer server = ContentServer.start(0, content);
        try {
            // before the player has any answer
            AppHost host = new AppHost();
            // Settings opened before the player has reached any server, so it has no server
            // response yet.
            SettingActivity settings = openSettings(host);
            tap(host, menu(settings), "Upgrade");
            settings.findViewById(R.id.btn_update).performClick();
            // With no response at all, the update button shows the no-update toast at once.
            assertEquals(app.getString(R.string.settings_update_no_update), ShadowToast.getTextOfLatestToast());

            // an answer without update info (no APK in update/): the pane says so
            host.back();
            host.pointAt(server.getUrl());
            // Waits for the server's answer, which lacks update info because the directory has no
            // update folder.
            assertTrue(host.runUntil(10, () -> WebApiManager.getSharedInstance().getServerResponse(app) != null));
            host.back();
            settings = host.top(SettingActivity.class);
            tap(host, menu(settings), "Upgrade");
            assertEquals(View.VISIBLE, settings.findViewById(R.id.txt_no_update).getVisibility());
            // Clears the earlier toast so that the next assertion sees a toast from this click.
            ShadowToast.reset();
            settings.findViewById(R.id.btn_update).performClick();
            assertEquals(app.getString(R.string.settings_update_no_update), ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }

    @Test
    public void screenSharePanesTetheringButtonOnABoxWithoutThatScreenSaysSo() {
        AppHost host = new AppHost();
        SettingActivity settings = DeveloperOptionsTest.developerOptions(host);
        tap(host, DeveloperOptionsTest.options(settings), "Spire Connect");
        settings = host.top(SettingActivity.class);
        tap(host, menu(settings), "Screen share");
        // the box's settings app has no tethering screen
        shadowOf(app).checkActivities(true);
        settings.findViewById(R.id.btn_vpn).performClick();
        host.pump();
        // The pane shows the exception's message as a toast and stays on top instead of leaving.
        assertEquals("Component com.android.settings/.TetherSettings not found.", ShadowToast.getTextOfLatestToast());
        assertSame(settings, host.top());
    }

    // ------------------------------------------------------------------ the user's route

    /** The player on the content server until it has the schedule, then Back to the settings. */
    static SettingActivity openSettingsWithSchedule(AppHost host, ContentServer server) {
        host.pointAt(server.getUrl());
        host.start(BaseActivity.class);
        // Both checks are needed: a response can exist before its stream, and the presentation and
        // info tests read the stream.
        assertTrue(host.runUntil(10, () -> WebApiManager.getSharedInstance().getServerResponse(RuntimeEnvironment.getApplication()) != null
                && WebApiManager.getSharedInstance().getServerResponse(RuntimeEnvironment.getApplication()).getStream() != null));
        host.back();
        return host.top(SettingActivity.class);
    }

    /** Player, then Back to the settings (no password set). */
    static SettingActivity openSettings(AppHost host) {
        // Without pointAt the player has no server, so the settings open with no server answer.
        host.start(BaseActivity.class);
        host.back();
        return host.top(SettingActivity.class);
    }

    static ListView menu(SettingActivity settings) {
        return settings.findViewById(R.id.list_settingItem);
    }

    static Fragment pane(SettingActivity settings) {
        // The fragment shown in content_frame, which is the pane of the menu row that was last
        // tapped.
        return settings.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static Intent last(AppHost host) {
        // The newest intent sent to another app, so the assertions see the most recent tap's
        // intent.
        return host.otherIntents.get(host.otherIntents.size() - 1);
    }

    private String flag(String key) {
        // The control flag's string value; an absent key comes back as null, as the password test
        // expects.
        return UtilityManager.getSharedInstance().getControlFlag(app, key);
    }

    /** Fills the latest dialog's password fields (et_password1, et_password2, et_oldpassword) and presses OK. */
    static void answer(AppHost host, String... fields) {
        // Uses the most recent dialog and asserts that it is showing, so an answer to a dialog
        // that never opened fails here.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        int[] ids = {R.id.et_password1, R.id.et_password2, R.id.et_oldpassword};
        // Fills only as many fields as given, in the order of ids; a one-field password prompt
        // gets only its first field.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) dialog.findViewById(ids[i])).setText(fields[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pumping lets the dialog's posted work, such as toasts and activity starts, finish before
        // the caller asserts.
        host.pump();
    }

    /** Clicks the list's row that shows the text, as a tap on it does. */
    static void tap(AppHost host, ListView list, String text) {
        // The first row whose views contain the exact text; a missing row ends the test with the
        // text in the message.
        int position = position(list, text);
        if (position < 0) {
            throw new AssertionError("no row " + text);
        }
        // Passes a freshly built row view to performItemClick, so the list's item click listener
        // gets the position and id as it would for a real tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        host.pump();
    }

    static boolean hasRow(ListView list, String text) {
        return position(list, text) >= 0;
    }

    /** The text of the row's view with the given id. */
    static String rowText(ListView list, String text, int id) {
        // Expects the row to exist, and reads the view with the given id inside that row.
        return ((TextView) list.getAdapter().getView(position(list, text), null, list).findViewById(id)).getText().toString();
    }

    /**
     * A linear search that returns the first matching position, or -1 when no row matches.
     */
    private static int position(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (find(list.getAdapter().getView(i, null, list), text)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A depth-first walk that compares each TextView's whole text with equals, so a partial match
     * does not count.
     */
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
