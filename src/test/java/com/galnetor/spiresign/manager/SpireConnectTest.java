/*
 * Drives the Screen share settings pane and the server on local port 3100 end to end under
 * Robolectric, with ScPeer sockets acting as the devices that dial in. Each test starts
 * BaseActivity through AppHost with the Spire Connect flag set. openPane and switchAndBack flip
 * the pane's switch, and the player's next tick then starts or stops the server. The test then
 * trades JSON requests through ask and checks both the answers and the player's views. Every peer
 * made by peer() goes into a shared list so stopServer can close it once the server is down;
 * further helpers find the shown media fragment, read a private field by reflection and read a su
 * log under target.
 */
package com.galnetor.spiresign.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.galnetor.spiresign.AppHost;
import com.galnetor.spiresign.R;
import com.galnetor.spiresign.activity.BaseActivity;
import com.galnetor.spiresign.activity.MainActivity;
import com.galnetor.spiresign.activity.SettingActivity;
import com.galnetor.spiresign.constantFiles.Constants;
import com.galnetor.spiresign.constantFiles.SettingsEnum;
import com.galnetor.spiresign.fragment.SCFragmentMedia;
import com.galnetor.spiresign.model.SettingElement;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import scpeer.ScPeer;

/** Spire Connect (C1-C5): the Screen share pane's switch, then the peer stand-in on port 3100. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class SpireConnectTest {
    /**
     * MAC_A is the peer c4 connects and then blocks; MAC_B is a second peer that stays unblocked.
     */
    private static final String MAC_A = "02:aa:00:00:00:01", MAC_B = "02:bb:00:00:00:02";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Filled only by peer(), so every socket a test opens is closed in stopServer, even one a test
     * already closed itself.
     */
    private final List<ScPeer> peers = new ArrayList<>();
    private AppHost host;

    @Before
    public void startPlayer() {
        host = new AppHost();
        // the pane's row, as the developer options' Spire Connect toggle shows it
        UtilityManager.getSharedInstance().setControlFlag(app, Constants.KEY_SPIRE_CONNECT_ENABLE, Constants.KEY_TRUE);
        host.start(BaseActivity.class);
    }

    @After
    public void stopServer() throws IOException {
        // the server first, so the peers leaving can't end the process as a disconnect
        try {
            SCCommunicationManager.getSharedInstance().stopServer();
        } catch (NullPointerException e) {
            // the server never started
        }
        // Runs after the server stop above, in the order its comment asks for.
        for (ScPeer peer : peers) {
            peer.close();
        }
    }

    @Test
    public void c1_serverFollowsTheSwitchAndTakesThePanesNameAndPassword() throws Exception {
        // The switch is turned on first; the pane is then reopened to set the name Lobby and the
        // password 4321, and identification and connect must answer with these later values.
        openPane();
        switchAndBack();
        openPane();
        dialog(0, "Lobby");
        dialog(1, "4321");
        host.back();
        // Half a second of player time after Back, so the tick that follows leaving the settings
        // has run before a peer dials in.
        host.run(0.5);
        ScPeer peer = peer(MAC_A, "Phone");
        JSONObject id = ask(peer, "identification", null);
        assertEquals("idle", id.getString("status"));
        assertEquals("Lobby", id.getString("deviceName"));
        // The wrong password gets refused without closing the socket, so the same peer then
        // connects with the right one.
        assertEquals("refused", ask(peer, "connect", "1234").getString("response"));
        JSONObject ok = ask(peer, "connect", "4321");
        assertEquals("success", ok.getString("response"));
        assertEquals("connected", ok.getString("status"));
        // The title below names the peer by the name it gave when it was built, here Phone.
        host.run(2.1);
        TextView board = host.top(MainActivity.class).findViewById(R.id.info_title);
        assertEquals("Screen share connected : Phone", board.getText().toString());
        host.screenshot("spireconnect-connected");

        openPane();
        // the peer leaves while the settings show: on the player a dropped peer ends the process
        peer.close();
        // Polled for at most 3 s, because the server notices the closed socket on its own side.
        assertTrue(host.runUntil(3, () -> !SCCommunicationManager.getSharedInstance().isDeviceConnected()));
        // The switch now goes off and the port must refuse connections; turning it on again must
        // reopen the port within 3 s.
        switchAndBack();
        assertFalse(listening());
        openPane();
        switchAndBack();
        assertTrue(host.runUntil(3, this::listening));
    }

    @Test
    public void c2_sharesShowOnThePlayerAndStop() throws Exception {
        ScPeer peer = connected();
        // For a share request, the "response" key echoes the function name.
        assertEquals("startVLCShare", ask(peer, "startVLCShare", "rtsp://127.0.0.1:8554/screen").getString("response"));
        host.run(0.5);
        SCFragmentMedia media = shared();
        assertEquals(View.VISIBLE, media.getView().findViewById(R.id.video_surface_frame).getVisibility());
        // Read by reflection, since the fragment keeps its libvlc player in a private field.
        org.videolan.libvlc.MediaPlayer player = field(media, "mMediaPlayer");
        org.videolan.libvlc.Media first = player.getMedia();
        assertEquals("rtsp://127.0.0.1:8554/screen", first.getUri().toString());
        assertTrue(player.isPlaying());
        host.screenshot("spireconnect-vlc");

        // The reconnect answer carries the name under "function", not "response"; afterwards the
        // player holds a new Media object and is playing again.
        assertEquals("reconnect", ask(peer, "reconnect", null).getString("function"));
        host.run(0.5);
        assertTrue(player.getMedia() != first && player.isPlaying());
        assertEquals("stopShare", ask(peer, "stopShare", null).getString("response"));
        host.run(0.5);
        assertNull(shared());

        assertEquals("startWebRTCShare", ask(peer, "startWebRTCShare", "127.0.0.1:8080/share").getString("response"));
        // Exactly one answer: nothing more arrives within a second.
        assertNull("no second answer", peer.answer(1));
        host.run(0.5);
        WebView web = shared().getView().findViewById(R.id.webview_rtc);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("http://127.0.0.1:8080/share", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient() instanceof SCFragmentMedia.myWebClient);
    }

    @Test
    public void c2_aVideoSharePlaysAgainWhenTheBoxComesBackFromTheBackground() throws Exception {
        ScPeer peer = connected();
        ask(peer, "startVLCShare", "rtsp://127.0.0.1:8554/screen");
        host.run(0.5);
        SCFragmentMedia media = shared();
        // the player goes to the background and comes back
        host.stack.get(host.stack.size() - 1).pause().stop();
        host.stack.get(host.stack.size() - 1).restart().resume().visible();
        host.run(0.5);
        // Read after the resume and read again after reconnect, so each check sees whichever
        // player the fragment holds at that moment.
        org.videolan.libvlc.MediaPlayer player = field(media, "mMediaPlayer");
        assertTrue(player != null && player.isPlaying());
        assertEquals("rtsp://127.0.0.1:8554/screen", player.getMedia().getUri().toString());
        assertEquals("reconnect", ask(peer, "reconnect", null).getString("function"));
        host.run(0.5);
        assertTrue(((org.videolan.libvlc.MediaPlayer) field(media, "mMediaPlayer")).isPlaying());
    }

    @Test
    public void c3_muteAndUnmuteTheBox() throws Exception {
        ScPeer peer = connected();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The answer arrives over the socket before the stream's state is checked, hence polling
        // for up to 2 s.
        assertEquals("mute", ask(peer, "mute", null).getString("muteStatus"));
        assertTrue(host.runUntil(2, () -> audio.isStreamMute(AudioManager.STREAM_MUSIC)));
        assertEquals("unmute", ask(peer, "unmute", null).getString("muteStatus"));
        assertTrue(host.runUntil(2, () -> !audio.isStreamMute(AudioManager.STREAM_MUSIC)));
    }

    @Test
    public void c4_panesRecordsBlockAPeer() throws Exception {
        ScPeer a = connected();
        ScPeer b = peer(MAC_B, "Laptop");
        // While a is connected, a second peer's identification reports "connected".
        assertEquals("connected", ask(b, "identification", null).getString("status"));

        ListView records = openPane().findViewById(R.id.list_records);
        // One record per peer; row 0 is a, with its name, MAC and today's date as
        // UtilityManager.getDate formats it.
        assertEquals(2, records.getAdapter().getCount());
        View row = records.getChildAt(0);
        assertEquals("Phone", ((TextView) row.findViewById(R.id.txt_list)).getText().toString());
        assertEquals(MAC_A, ((TextView) row.findViewById(R.id.txt_mac)).getText().toString());
        assertEquals(UtilityManager.getSharedInstance().getDate(), ((TextView) row.findViewById(R.id.txt_date)).getText().toString());
        ((Switch) row.findViewById(R.id.switch_blockstatus)).performClick();
        host.run(0.2);
        // The expected label ends in two spaces.
        assertEquals("Blocked  ", ((Switch) records.getChildAt(0).findViewById(R.id.switch_blockstatus)).getText().toString());
        host.screenshot("spireconnect-records");
        host.back();

        // With a blocked, b sees the box as idle again.
        assertEquals("idle", ask(b, "identification", null).getString("status"));
        // Sent without ask because no answer is expected; answer waits 1.5 s and must give null.
        a.send("identification", null);
        assertNull("a blocked peer is ignored", a.answer(1.5));
    }

    @Test
    public void c5_vpnConnectAnswersTheWifiDirectGroup() throws Exception {
        ScPeer peer = connected();
        // Length of the su log so far, so the search below looks only at lines written after this
        // point.
        int suLog = su().length();
        JSONObject vpn = ask(peer, "startVPNConnect", "");
        assertEquals("success", vpn.getString("response"));
        assertEquals(UtilityManager.getSharedInstance().getControlFlag(app, Constants.KEY_SSID), vpn.getString("network_ssid"));
        assertEquals(UtilityManager.getSharedInstance().getControlFlag(app, Constants.KEY_PASSWORD_NETWORD), vpn.getString("network_password"));
        // A Wi-Fi Direct group name starts with "DIRECT-"; the SSID and password must match the
        // stored control flags.
        assertTrue(vpn.getString("network_ssid").startsWith("DIRECT-"));
        assertTrue(host.runUntil(5, () -> su().substring(suLog).contains("su -c iptables -t nat -A POSTROUTING  -j MASQUERADE")));
    }

    /** Back from the player to the settings, then the Screen share row. */
    private View openPane() {
        // Works from the player or from the settings; from the player it goes back first.
        if (host.top() instanceof MainActivity) {
            host.back();
        }
        ListView list = host.top(SettingActivity.class).findViewById(R.id.list_settingItem);
        // Does not stop at the first match: every row whose function is screenshare gets a click.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((SettingElement) list.getAdapter().getItem(i)).getFunction() == SettingsEnum.screenshare) {
                list.performItemClick(null, i, i);
            }
        }
        host.idle();
        // The pane's content is read only after idling, so the clicked row has filled
        // content_frame.
        return host.top().findViewById(R.id.content_frame);
    }

    /** Clicks the pane's switch and goes back to the player, whose first tick starts or stops the server. */
    private void switchAndBack() {
        host.top().findViewById(R.id.switch_screen).performClick();
        host.back();
        host.run(0.5);
    }

    /** The pane's device name (row 0) or password (row 1) dialog, filled and confirmed. */
    private void dialog(int row, String text) {
        // Rows are 0 for the name and 1 for the password; the password dialog also needs
        // et_password2 filled with the same text.
        ListView rows = host.top().findViewById(R.id.listview);
        rows.performItemClick(null, row, row);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_password1)).setText(text);
        if (row == 1) {
            ((EditText) d.findViewById(R.id.et_password2)).setText(text);
        }
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
    }

    /** The switch turned on in the pane, and a peer connected with the (empty) password. */
    private ScPeer connected() throws Exception {
        openPane();
        switchAndBack();
        ScPeer peer = peer(MAC_A, "Phone");
        assertEquals("success", ask(peer, "connect", "").getString("response"));
        host.run(0.5);
        return peer;
    }

    /**
     * Up to 30 tries, with 0.1 s of player time between them, so the server has about 3 s to open
     * the port.
     */
    private ScPeer peer(String mac, String name) throws Exception {
        for (int i = 0; i < 30; i++) {
            try {
                ScPeer peer = new ScPeer(mac, name);
                peers.add(peer);
                return peer;
            } catch (IOException e) {
                host.run(0.1);
            }
        }
        throw new AssertionError("the box does not listen on 3100");
    }

    private boolean listening() {
        // A bare connect to test whether the port is open; try-with-resources closes it again at
        // once.
        try (Socket s = new Socket("127.0.0.1", 3100)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Waits up to 5 s for one answer and fails with the function's name when none comes.
     */
    private JSONObject ask(ScPeer peer, String function, String arg) throws Exception {
        peer.send(function, arg);
        String answer = peer.answer(5);
        assertTrue(function + " is answered", answer != null);
        return new JSONObject(answer);
    }

    /**
     * Gives an empty string when the log cannot be read, so c5's substring on length zero still
     * works.
     */
    private static String su() {
        try {
            return new String(Files.readAllBytes(Paths.get("target/su.log")));
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * The first SCFragmentMedia in MainActivity's fragment manager, or null once a share has
     * stopped.
     */
    private SCFragmentMedia shared() {
        for (Fragment f : host.top(MainActivity.class).getSupportFragmentManager().getFragments()) {
            if (f instanceof SCFragmentMedia) {
                return (SCFragmentMedia) f;
            }
        }
        return null;
    }

    /**
     * getDeclaredField looks only at o's own class, not its superclasses; the cast is unchecked,
     * so a wrong T fails with ClassCastException at the caller.
     */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }
}
