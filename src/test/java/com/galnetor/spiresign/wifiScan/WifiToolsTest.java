/*
 * Runs the Custom Wi-Fi and Auto reconnect screens from the Settings' Wi-Fi pane against
 * Robolectric's WifiManager and ConnectivityManager shadows. Each test seeds configured networks
 * and scan results, opens the pane through AppHost, taps list rows by their visible text and
 * drives the radio by hand. radioConnects and radioDrops set the shadows' state and broadcast
 * NETWORK_STATE_CHANGED_ACTION. A connect attempt is tracked by counting the registered
 * WiFiConnectionVerification receivers; checks use row labels, the DatabaseHandler store and the
 * shadow's last enabled network.
 */
package com.galnetor.spiresign.wifiScan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetor.spiresign.AppHost;
import com.galnetor.spiresign.R;
import com.galnetor.spiresign.activity.BaseActivity;
import com.galnetor.spiresign.activity.SettingActivity;
import com.galnetor.spiresign.constantFiles.Constants;
import com.galnetor.spiresign.manager.UtilityManager;
import com.galnetor.spiresign.util.WiFiConnectionVerification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.Arrays;

/** W1 and W2: the Wi-Fi tools, opened from the Settings' Wi-Fi pane; Robolectric's Wi-Fi plays the radio. */
@RunWith(RobolectricTestRunner.class)
public class WifiToolsTest {
    /**
     * The system services are read from the same application instance, so the shadows set here are
     * the ones the screens under test see.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    @Test
    public void customWifiScansConnectsDisconnectsAndForgets() {
        AppHost host = new AppHost();
        // the box was on Home before, with another password
        WifiConfiguration before = new WifiConfiguration();
        before.SSID = "\"Home\"";
        before.preSharedKey = "\"former\"";
        wifi.addNetwork(before);
        customWifiShown();
        inRange();
        // The box starts out joined to Office, so Home begins unconnected.
        radioConnects("Office");
        ListView pane = openWifiPane(host);
        tap(host, pane, "Custom Wi-Fi");
        ScanNetworkActivity scan = host.top(ScanNetworkActivity.class);
        // 5.5 s of player time lets the screen take the scan results from inRange; only those two
        // networks are listed.
        host.run(5.5);
        ListView list = scan.findViewById(R.id.wifiList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(R.drawable.wifi_signal_2, signal(list, "Home"));

        tap(host, list, "Home");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.et_password1)).setText("secret");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForVerification(host);
        // The new password is saved in the app's database, and the last enabled network id belongs
        // to a configuration whose key is "secret" in quotes.
        assertEquals("secret", new DatabaseHandler(app).getNetworkByName("Home").getPassword());
        int enabled = shadowOf(wifi).getLastEnabledNetwork().first;
        assertTrue(wifi.getConfiguredNetworks().stream().anyMatch(c -> c.networkId == enabled && "\"secret\"".equals(c.preSharedKey)));
        // a second connect before the radio answers the first: one attempt listens
        tap(host, list, "Home");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_connect).performClick();
        host.run(3.5);
        // After 3.5 s only one verification receiver is registered, not two.
        assertEquals(1, verifications());
        radioConnects("Home");
        host.run(0.3);
        assertEquals("Connected", status(list, "Home"));
        // Once the radio reports Home, the row reads Connected and the receiver is gone.
        assertEquals(0, verifications());

        tap(host, list, "Home");
        Dialog saved = ShadowDialog.getLatestDialog();
        saved.findViewById(R.id.btn_disconnect).performClick();
        radioDrops();
        host.run(0.3);
        // Disconnect keeps the network stored, so the row reads Saved.
        assertEquals("Saved", status(list, "Home"));

        tap(host, list, "Home");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_connect).performClick();
        waitForVerification(host);
        radioConnects("Home");
        host.run(0.3);
        assertEquals("Connected", status(list, "Home"));

        tap(host, list, "Home");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_forget).performClick();
        host.run(0.3);
        assertNull(new DatabaseHandler(app).getNetworkByName("Home"));
        // Forgetting clears the database row and the system configuration; the status label
        // becomes a single space.
        assertEquals(" ", status(list, "Home"));
        assertTrue(wifi.getConfiguredNetworks().stream().noneMatch(c -> "\"Home\"".equals(c.SSID)));

        scan.findViewById(R.id.switch_custom_network).performClick();
        host.run(0.3);
        // Turning the custom network switch off empties the list, and the scan button then only
        // shows the error toast.
        assertEquals(0, list.getAdapter().getCount());
        scan.findViewById(R.id.scanBtn).performClick();
        assertEquals(app.getString(R.string.error_msg_custom_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyPasswordIsRefusedAndWrongOneReportedInvalid() {
        AppHost host = new AppHost();
        customWifiShown();
        inRange();
        radioConnects("Office");
        tap(host, openWifiPane(host), "Custom Wi-Fi");
        ListView list = host.top(ScanNetworkActivity.class).findViewById(R.id.wifiList);
        host.run(5.5);

        tap(host, list, "Home");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        assertEquals(app.getString(R.string.setting_security_msg_dialog_enterpassword), ShadowToast.getTextOfLatestToast());

        tap(host, list, "Home");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.et_password1)).setText("wrong");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForVerification(host);
        radioDrops();
        host.run(0.3);
        // After the radio drops, the row stays at Connecting.. until the attempt gives up.
        assertEquals("Connecting..", status(list, "Home"));
        // Waits up to 12 s for a different dialog than the first one, which marks its password
        // field invalid.
        assertTrue(host.runUntil(12, () -> ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText password = again.findViewById(R.id.et_password1);
        assertEquals("Invalid Password", String.valueOf(password.getError()));

        password.setText("secret");
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForVerification(host);
        radioConnects("Home");
        host.run(0.3);
        assertEquals("Connected", status(list, "Home"));
        assertEquals("secret", new DatabaseHandler(app).getNetworkByName("Home").getPassword());

        // leaving the screen while an attempt waits for the radio lets it go
        tap(host, list, "Office");
        AlertDialog office = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) office.findViewById(R.id.et_password1)).setText("office-pw");
        office.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForVerification(host);
        host.back();
        assertEquals(0, verifications());
    }

    @Test
    public void autoReconnectRejoinsTheChosenNetworkOnThePlayersTick() {
        AppHost host = new AppHost();
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Home\"";
        // The id from addNetwork is what enableNetwork must later receive.
        int homeId = wifi.addNetwork(home);
        WifiConfiguration office = new WifiConfiguration();
        office.SSID = "\"Office\"";
        wifi.addNetwork(office);
        inRange();
        radioConnects("Office");
        tap(host, openWifiPane(host), "Auto reconnect");
        AutoReconnect screen = host.top(AutoReconnect.class);
        screen.findViewById(R.id.switch_autoconnect).performClick();
        host.run(0.3);
        // The auto-reconnect list shows configured SSIDs with their quotes; the settings row then
        // shows the name without them.
        tap(host, screen.findViewById(R.id.wifiList_autoconnect), "\"Home\"");
        host.run(0.3);
        screen.findViewById(R.id.img_back_autoconnect).performClick();
        host.pump();
        host.run(0.3);
        assertEquals("Home", status(host.top(SettingActivity.class).findViewById(R.id.list_display), "Auto reconnect"));
        host.back();

        // 6 s of ticks while still on Office enable no network.
        host.run(6);
        assertNull(shadowOf(wifi).getLastEnabledNetwork());

        radioDrops();
        // Once Wi-Fi drops, the player's tick has up to 12 s to enable Home.
        assertTrue(host.runUntil(12, () -> shadowOf(wifi).getLastEnabledNetwork() != null));
        assertEquals(homeId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
    }

    /** The flags the developer options' custom network toggle sets. */
    private void customWifiShown() {
        // The control flags keep the spelling of the Constants names as they stand.
        UtilityManager.getSharedInstance().setControlFlag(app, Constants.KEY_CUSTOM_NETWORL_VISIBILITY, Constants.KEY_TRUE);
        UtilityManager.getSharedInstance().setControlFlag(app, Constants.KEY_CUSTOM_NETWORL_ENABLED, Constants.KEY_TRUE);
    }

    /** The device's radio: Home and Office are in range, at half signal. */
    private void inRange() {
        // Both networks use WPA2-PSK; Home is at -55 dBm and Office at -80 dBm, and every signal
        // level is reported as 50 percent.
        ShadowWifiManager.setSignalLevelInPercent(0.5f);
        ScanResult home = ShadowScanResult.newInstance("Home", "00:11:22:33:44:01", "[WPA2-PSK-CCMP][ESS]", -55, 2412);
        ScanResult office = ShadowScanResult.newInstance("Office", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", -80, 2437);
        shadowOf(wifi).setScanResults(Arrays.asList(home, office));
    }

    /** The device's radio joins the network and says so. */
    private void radioConnects(String ssid) {
        // The connection info, the Wi-Fi NetworkInfo and the broadcast extras all agree, whichever
        // of them the app reads.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, net);
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, net);
        intent.putExtra(WifiManager.EXTRA_WIFI_INFO, info);
        app.sendBroadcast(intent);
    }

    /** The device's radio leaves its network and says so. */
    private void radioDrops() {
        // Only the network state changes; the connection info from the last radioConnects stays as
        // it was.
        NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, net);
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, net);
        app.sendBroadcast(intent);
    }

    /** The connect attempt runs 3 s later and then listens for the radio's answer. */
    private void waitForVerification(AppHost host) {
        // Allows up to 8 s, more than the 3 s delay before an attempt registers its receiver.
        assertTrue(host.runUntil(8, () -> verifications() > 0));
    }

    /** Connect attempts listening for the radio's answer. */
    private long verifications() {
        // Counts only WiFiConnectionVerification receivers; other registered receivers are
        // ignored.
        return shadowOf(app).getRegisteredReceivers().stream().filter(w -> w.broadcastReceiver instanceof WiFiConnectionVerification).count();
    }

    /** Player, Back to the settings (no password set), then the Wi-Fi row of the left list. */
    private ListView openWifiPane(AppHost host) {
        // With no settings password set, Back from the player goes straight to SettingActivity.
        host.start(BaseActivity.class);
        host.back();
        SettingActivity settings = host.top(SettingActivity.class);
        host.run(0.3);
        tap(host, settings.findViewById(R.id.list_settingItem), "Wi-Fi");
        host.run(0.3);
        return settings.findViewById(R.id.list_display);
    }

    private static void tap(AppHost host, ListView list, String text) {
        // The position is the first visible position plus the row's index among the children, so
        // only rows on screen can be tapped.
        int position = list.getFirstVisiblePosition() + list.indexOfChild(row(list, text));
        list.performItemClick(row(list, text), position, list.getAdapter().getItemId(position));
        // Pumps the host after the click so dialogs and new activities are in place before the
        // caller looks for them.
        host.pump();
    }

    private static String status(ListView list, String name) {
        return ((TextView) row(list, name).findViewById(R.id.txt_wifistatus)).getText().toString();
    }

    private static int signal(ListView list, String name) {
        // Returns the resource id the left drawable of the name label was made from, such as
        // wifi_signal_2.
        return shadowOf(((TextView) row(list, name).findViewById(R.id.txt_list)).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    private static View row(ListView list, String text) {
        // Searches only attached children, so it finds rows currently laid out and throws for any
        // other.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Depth-first, exact whole-text match; the first TextView found wins.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
