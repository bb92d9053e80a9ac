/*
 * Tests for SettingActivity's developer options pane, driven through AppHost. developerOptions
 * opens settings with the SettingsTest helpers, taps About us five times, answers with the master
 * password and selects the pane. Each test then taps rows by their label and checks the results:
 * the row's status text, toasts, control flags read through UtilityManager, intents collected in
 * host.otherIntents, or the screen on top. A step often relies on flags or preferences that an
 * earlier step in the same test wrote, so the steps must keep their order. Installed packages are
 * faked by registering them with the Robolectric package manager shadow.
 */
package com.galnetor.spiresign.activity;

import static com.galnetor.spiresign.activity.SettingsTest.answer;
import static com.galnetor.spiresign.activity.SettingsTest.hasRow;
import static com.galnetor.spiresign.activity.SettingsTest.menu;
import static com.galnetor.spiresign.activity.SettingsTest.openSettings;
import static com.galnetor.spiresign.activity.SettingsTest.rowText;
import static com.galnetor.spiresign.activity.SettingsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetor.spiresign.AppHost;
import com.galnetor.spiresign.R;
import com.galnetor.spiresign.constantFiles.Constants;
import com.galnetor.spiresign.manager.UtilityManager;
import com.galnetor.spiresign.manager.WebApiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;

import contentserver.ContentServer;

/** S11: the developer options' rows, reached from the player's Back and the About-us unlock. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperOptionsTest {
    /**
     * The Robolectric application that every flag, preference, asset, cache directory and package
     * lookup in these tests goes through.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void togglesShowAndHideWhatTheOtherScreensRead() {
        AppHost host = new AppHost();
        SettingActivity settings = developerOptions(host);
        // Rows are read before anything is tapped, so they show the state of a fresh install: test
        // server and logo off, one of the two permissions granted, no launcher.
        assertEquals("Disabled", rowText(options(settings), "Test server", R.id.txt_deactivated));
        assertEquals("Disabled", rowText(options(settings), "App logo", R.id.txt_deactivated));
        assertEquals("1/2", rowText(options(settings), "Permissions", R.id.txt_deactivated));
        assertEquals("Not Installed", rowText(options(settings), "Install launcher", R.id.txt_deactivated));

        // Display pane: advanced display settings
        tap(host, menu(settings), "Developer options");
        // The developer options row is tapped first, and only then is the same row used in the
        // Display pane. The assertion checks the package of the last outgoing intent, which the
        // host collects rather than starting.
        tap(host, options(settings), "Advanced display settings");
        tap(host, menu(settings), "Display");
        tap(host, settings.findViewById(R.id.list_display), "Advanced display settings");
        assertEquals("com.zenvarel.tv.settings", last(host).getComponent().getPackageName());

        // Spire Connect and Spire Presentation: the settings restart with their panes in the list
        tap(host, menu(settings), "Developer options");
        tap(host, options(settings), "Spire Connect");
        // These rows restart SettingActivity, so the reference is taken again from the top of the
        // host. The earlier instance's views would no longer be on screen.
        settings = host.top(SettingActivity.class);
        assertTrue(hasRow(menu(settings), "Screen share"));
        tap(host, menu(settings), "Developer options");
        tap(host, options(settings), "Spire Presentation");
        settings = host.top(SettingActivity.class);
        assertTrue(hasRow(menu(settings), "Spire Presentation"));

        // app logo
        tap(host, menu(settings), "Developer options");
        tap(host, options(settings), "App logo");
        // The tap answers with a toast and also flips the row's status text, which the next line
        // reads.
        assertEquals("App Logo enabled", ShadowToast.getTextOfLatestToast());
        assertEquals("Enabled", rowText(options(settings), "App logo", R.id.txt_deactivated));

        // clear defaults empties the default preferences; disable developer mode takes the row away
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("x", "y").commit();
        tap(host, options(settings), "Clear defaults");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getAll().isEmpty());
        tap(host, options(settings), "Disable developer mode");
        // Disabling developer mode also restarts settings; the new instance's menu has no
        // Developer options row.
        settings = host.top(SettingActivity.class);
        assertEquals(Constants.KEY_FALSE, flag(Constants.KEY_DEVELOPER_MODE));
        assertFalse(hasRow(menu(settings), "Developer options"));

        // the player started afresh shows the logo
        assertEquals(View.VISIBLE, new AppHost().start(BaseActivity.class).findViewById(R.id.app_logo).getVisibility());
    }

    @Test
    public void baseUrlIsEditedSavedAndResetThePlayerFetchesFromItAndTheTestServerReplacesIt() throws Exception {
        // The server's address is always read back through getUrl, never assumed, because later
        // steps type it into the base URL field and compare against it.
        ContentServer server = ContentServer.start(0, new File("stubs/content"));
        try {
            AppHost host = new AppHost();
            // the player starts pointed at a closed port: no schedule
            host.start(BaseActivity.class);
            // The player gets three seconds against the closed port; no schedule is stored, so the
            // later non-null response can only come from the new address.
            host.run(3);
            assertEquals(null, WebApiManager.getSharedInstance().getServerResponse(app));

            SettingActivity settings = developerOptions(host);
            tap(host, options(settings), "Base URL");
            ActivityBaseUrl screen = host.top(ActivityBaseUrl.class);
            EditText url = screen.findViewById(R.id.base_url);
            assertEquals("http://127.0.0.1:9", url.getText().toString());
            // The field shows the address in use and stays read-only until Edit is clicked.
            assertFalse(url.isEnabled());
            screen.findViewById(R.id.btn_edit).performClick();
            url.setText("http://elsewhere");
            // Cancel puts the field back to the saved address and discards the typed text.
            screen.findViewById(R.id.btn_cancel).performClick();
            assertEquals("http://127.0.0.1:9", url.getText().toString());
            screen.findViewById(R.id.btn_default).performClick();
            assertEquals(Constants.base_url, url.getText().toString());
            // Default shows Constants.base_url and leaves no KEY_BASEURL flag behind (the flag
            // reads null).
            assertEquals(null, flag(Constants.KEY_BASEURL));

            screen.findViewById(R.id.btn_edit).performClick();
            assertTrue(url.isEnabled());
            url.setText(server.getUrl());
            // The same Edit button toggles: the first click unlocks the field, the second saves
            // it, locks it again and raises the update flag checked below.
            screen.findViewById(R.id.btn_edit).performClick();
            assertFalse(url.isEnabled());
            assertEquals(server.getUrl(), UtilityManager.getSharedInstance().getbaseUrl(app));
            assertEquals(Constants.KEY_TRUE, flag(Constants.KEY_UPDATE_FLAG));

            // back on the player, it fetches the schedule from the new address
            host.back();
            // The first Back leaves the base URL screen and the second leaves settings, which
            // brings the player back on top.
            host.back();
            host.top(MainActivity.class);
            // Polls for up to ten seconds of app time until a response that holds a stream has
            // been stored.
            assertTrue(host.runUntil(10, () -> WebApiManager.getSharedInstance().getServerResponse(app) != null
                    && WebApiManager.getSharedInstance().getServerResponse(app).getStream() != null));
            assertEquals("Harbour Mall", WebApiManager.getSharedInstance().getServerResponse(app).getStream().getStreamName());

            // the test server switch: getbaseUrl gives the test server, the base URL can't be edited, Back waits for the restart
            host.back();
            settings = host.top(SettingActivity.class);
            tap(host, menu(settings), "Developer options");
            tap(host, options(settings), "Test server");
            TestResponse test = host.top(TestResponse.class);
            // The switch acts at once: getbaseUrl returns the test address before any restart.
            test.findViewById(R.id.switch_testServer).performClick();
            assertEquals(Constants.base_url_test, UtilityManager.getSharedInstance().getbaseUrl(app));
            host.back();
            assertEquals("Please Restart app for changes to take effect", ShadowToast.getTextOfLatestToast());
            // Back does not close the screen; it only shows the restart toast.
            assertEquals(test, host.top());
            // its Restart button ends the process (not in a test): the screen is closed in its place
            test.finish();
            // Pumping after finish lets settings come back on top before its rows are tapped.
            host.pump();
            // The pane is selected again so that the rows are rebuilt and show the new Test server
            // state.
            tap(host, menu(settings), "Developer options");
            assertEquals("Enabled", rowText(options(settings), "Test server", R.id.txt_deactivated));
            tap(host, options(settings), "Base URL");
            host.top(ActivityBaseUrl.class).findViewById(R.id.btn_edit).performClick();
            assertEquals("Please Disable Test Url", ShadowToast.getTextOfLatestToast());
            // While the test server is on, Edit is refused with a toast and the field stays
            // read-only.
            assertFalse(host.top(ActivityBaseUrl.class).findViewById(R.id.base_url).isEnabled());
        } finally {
            // Stopping the server in finally keeps it from outliving a failed assertion.
            server.stop();
        }
    }

    @Test
    public void screensOpenFromTheirRows() throws Exception {
        AppHost host = new AppHost();
        SettingActivity settings = developerOptions(host);

        tap(host, options(settings), "Permissions");
        ActivityHandlePersmissions permissions = host.top(ActivityHandlePersmissions.class);
        ListView list = permissions.findViewById(R.id.list_permissions);
        // Initial state of the two rows: storage is a runtime permission not yet granted, and
        // write settings already reads as granted.
        assertEquals("Permission Not Granted", rowText(list, "External Storage", R.id.txt_value));
        assertEquals("Permission Granted", rowText(list, "Write Settings", R.id.txt_value));
        tap(host, list, "Write Settings");
        // Write Settings is handled through the system settings screen, so the tap shows up as an
        // outgoing intent rather than a permission request.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, last(host).getAction());
        tap(host, list, "External Storage");
        // External Storage asks for the runtime permission; the activity shadow records the
        // request and its code.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(permissions).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // No dialog answers the request in a test, so the permission is granted on the shadow and
        // the result is delivered by hand, using the recorded request code.
        permissions.onRequestPermissionsResult(shadowOf(permissions).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        host.pump();
        // The list is looked up again from whichever permissions screen is on top after the pump,
        // rather than reusing the earlier reference.
        list = host.top(ActivityHandlePersmissions.class).findViewById(R.id.list_permissions);
        assertEquals("Permission Granted", rowText(list, "External Storage", R.id.txt_value));
        host.back();

        tap(host, options(settings), "Instructions");
        tap(host, host.top(ActivityDevices.class).findViewById(R.id.list_devices), "EMISH_ANDROID_BOX");
        ActivityInstructionEmishX800 emish = host.top(ActivityInstructionEmishX800.class);
        // The screen opens on the device's general instructions, compared with the bundled asset
        // read as UTF-8 text.
        assertEquals(asset("device_instructions/emish/general_instruction.txt"), text(emish, R.id.txt_instruction));
        tap(host, emish.findViewById(R.id.list_instructions), "Hide bottom menu");
        assertEquals("Hide bottom menu", text(emish, R.id.txt_info_title));
        assertEquals(asset("device_instructions/emish/hidebottombar.txt"), text(emish, R.id.txt_instruction));
        host.back();
        tap(host, host.top(ActivityDevices.class).findViewById(R.id.list_devices), "X96_mini");
        ActivityInstructionX96mini x96 = host.top(ActivityInstructionX96mini.class);
        assertEquals(asset("device_instructions/general_instruction.txt"), text(x96, R.id.txt_instruction));
        tap(host, x96.findViewById(R.id.list_instructions), "Install firmware");
        assertEquals(asset("device_instructions/install_firmware.txt"), text(x96, R.id.txt_instruction));
        host.back();
        // Two Backs: one to the device list and one to settings.
        host.back();

        tap(host, options(settings), "Log list");
        host.top(ActivityLoglist.class);
        host.back();
        tap(host, options(settings), "Kiosk settings");
        host.top(ActivityKioskSetting.class);
        host.back();
        tap(host, options(settings), "ADB");
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, last(host).getAction());
        // Settings is looked up as the top screen again after the ADB intent, which is only
        // collected and never started.
        host.top(SettingActivity.class);
    }

    @Test
    public void launcherAndFirewallAreInstalledFromTheBundledApksAndRemovedWhenPresent() throws Exception {
        AppHost host = new AppHost();
        SettingActivity settings = developerOptions(host);
        tap(host, options(settings), "Install launcher");
        Intent install = last(host);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The bundled APK is handed to the installer through the app's content provider URI for
        // its copy in the cache directory.
        assertEquals("content://com.galnetor.spire_signage.provider/cache/MboxLauncher.apk", install.getData().toString());
        // The copy in the cache directory must match the bundled asset exactly.
        assertEquals(asset("MboxLauncher.apk"), read(new java.io.FileInputStream(new java.io.File(app.getCacheDir(), "MboxLauncher.apk"))));

        tap(host, options(settings), "Open firewall");
        // Before the firewall is installed, its open row only shows this toast.
        assertEquals("App not installed", ShadowToast.getTextOfLatestToast());
        tap(host, options(settings), "Install firewall");
        // Install firewall first shows a dialog of steps; only its positive button goes on to the
        // install intent.
        AlertDialog steps = (AlertDialog) ShadowDialog.getLatestDialog();
        steps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
        assertEquals("content://com.galnetor.spire_signage.provider/cache/af_firewall.apk", last(host).getData().toString());

        // the installer did its work: the rows say so and offer removal; exit hands over to the launcher
        installed(Constants.X96MINI_LAUNCHER_PACKAGE);
        installed(Constants.AF_FIREWALL_PACKAGE);
        // The pane is selected again so the rows re-check which packages are installed.
        tap(host, menu(settings), "Developer options");
        assertEquals("Installed", rowText(options(settings), "Install launcher", R.id.txt_deactivated));
        assertEquals("Installed", rowText(options(settings), "Install firewall", R.id.txt_deactivated));
        tap(host, options(settings), "Install launcher");
        // Once a package is present, its row sends a delete intent for that package instead of
        // installing it.
        assertEquals(Intent.ACTION_DELETE, last(host).getAction());
        assertEquals("package:" + Constants.X96MINI_LAUNCHER_PACKAGE, last(host).getDataString());
        tap(host, options(settings), "Install firewall");
        assertEquals("package:" + Constants.AF_FIREWALL_PACKAGE, last(host).getDataString());
        settings.findViewById(R.id.btn_exit).performClick();
        host.pump();
        // With the launcher installed, Exit hands over with a home intent.
        assertTrue(last(host).hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void exitClosesTheAppWhenNoLauncherIsInstalled() {
        AppHost host = new AppHost();
        SettingActivity settings = developerOptions(host);
        // The number of intents sent before Exit; the same count afterwards shows that Exit sent
        // none and only finished the screen.
        int sent = host.otherIntents.size();
        settings.findViewById(R.id.btn_exit).performClick();
        host.pump();
        assertTrue(settings.isFinishing());
        assertEquals(host.otherIntents.toString(), sent, host.otherIntents.size());
    }

    // ------------------------------------------------------------------

    /** Settings, five taps on About us and the master password: the Developer options pane. */
    static SettingActivity developerOptions(AppHost host) {
        // Opens settings from the player, then unlocks and shows the pane.
        return developerOptions(host, openSettings(host));
    }

    /**
     * Unlocks developer options on a settings screen that is already open: five About us taps
     * bring up the password prompt. The screen is looked up again after the answer, and later taps
     * go to that instance.
     */
    static SettingActivity developerOptions(AppHost host, SettingActivity settings) {
        for (int i = 0; i < 5; i++) {
            tap(host, menu(settings), "About us");
        }
        answer(host, Constants.MASTER_PASSWORD);
        settings = host.top(SettingActivity.class);
        tap(host, menu(settings), "Developer options");
        return settings;
    }

    /**
     * The developer pane's list, found by id on the given instance; a stale instance gives stale
     * rows.
     */
    static ListView options(SettingActivity settings) {
        return settings.findViewById(R.id.list_developer);
    }

    /**
     * Registers a bare PackageInfo that carries only the package name, which is enough for an
     * installed check.
     */
    private void installed(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * The most recent intent the host collected; throws if none has been sent.
     */
    private static Intent last(AppHost host) {
        return host.otherIntents.get(host.otherIntents.size() - 1);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads a bundled asset from the app's assets as UTF-8 text.
     */
    private String asset(String path) throws java.io.IOException {
        return read(app.getAssets().open(path));
    }

    /**
     * Reads the whole stream and decodes it as UTF-8; the stream is closed in finally, even when
     * the read fails.
     */
    private static String read(java.io.InputStream in) throws java.io.IOException {
        try {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /**
     * A control flag through UtilityManager; as the Default step shows, an unset key reads as
     * null.
     */
    private String flag(String key) {
        return UtilityManager.getSharedInstance().getControlFlag(app, key);
    }
}
