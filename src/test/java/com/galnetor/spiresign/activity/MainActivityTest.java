/*
 * Tests of the player, started through the launcher with AppHost against a ContentServer that
 * serves a per-test copy of stubs/content. They check the status board, the saved schedule file,
 * the cached media files, the panels in the relative layout, the media fragments and the tagged
 * logs. Several tests rewrite stream.json in that copy to change what the next fetch returns. App
 * time moves through host.run and runUntil, or through fastForwardUntil, which steps the main
 * looper 100 ms at a time. Every view helper reads the activity that is currently on top, so it
 * only works once the player is there.
 */
package com.galnetor.spiresign.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetor.spiresign.AppHost;
import com.galnetor.spiresign.R;
import com.galnetor.spiresign.constantFiles.Constants;
import com.galnetor.spiresign.fragment.FragmentMedia;
import com.galnetor.spiresign.manager.ActivityManager;
import com.galnetor.spiresign.manager.UtilityManager;
import com.galnetor.spiresign.manager.WebApiManager;
import com.galnetor.spiresign.model.MediaElement;
import com.galnetor.spiresign.model.ServerResponseElement;
import com.galnetor.spiresign.model.StreamElement;
import com.galnetor.spiresign.model.XLElement;
import com.galnetor.spiresign.notification.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

/** The player (jobs A2, P1 to P6, P8), from the launcher, against the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AppHost host;
    private ContentServer server;
    /**
     * The copy of the content the server serves; tests edit its stream.json to change the next
     * answer.
     */
    private File content;

    @Before
    public void setUp() throws IOException {
        host = new AppHost();
        // Working on a copy keeps one test's edits from reaching stubs/content or the next test.
        content = AppHost.copyOf(new File("stubs/content"));
        server = ContentServer.start(0, content);
        // Points the app's base URL at the server before any test starts the player.
        host.pointAt(server.getUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void playerStartSeedsItsFlagsAndShowsTheBoard() {
        host.start(BaseActivity.class);
        host.top(MainActivity.class);
        assertTrue(boardShown());
        // Either text can be showing, depending on how far the first request has got.
        assertTrue(board().startsWith("Initializing") || board().startsWith("Updating stream"));
        // The player seeds these control flags when it starts; the flags read back as plain
        // strings.
        assertEquals("true", flag(Constants.KEY_CACHE_ENABLED));
        assertEquals("false", flag(Constants.KEY_PASSWORD_ENABLED));
        assertEquals("false", flag(Constants.KEY_LOGS_ENABLE));
        assertTrue(ActivityManager.getSharedInstance().getInternetConnectivity());
        // A network type of -1 leaves the device offline, which ActivityManager then reports.
        host.setNetwork(-1);
        assertFalse(ActivityManager.getSharedInstance().getInternetConnectivity());
    }

    @Test
    public void fetchesTheScheduleSavesAndParsesIt() throws IOException {
        host.start(BaseActivity.class);
        // The raw answer is written to serverResponse.txt in the files directory before it is
        // parsed.
        assertTrue(host.runUntil(10, () -> new File(app.getFilesDir(), "serverResponse.txt").exists()));
        String saved = new String(Files.readAllBytes(new File(app.getFilesDir(), "serverResponse.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(saved.contains("\"status_message\":\"OK\""));
        ServerResponseElement r = WebApiManager.getSharedInstance().getServerResponse(app);
        assertEquals("Lobby screen", r.getInfo().getDeviceName());
        assertEquals("owner@harbour-mall.example", r.getInfo().getUserInfo());
        assertEquals(98.01, r.getUpdateInfo().getLatestversion(), 1e-9);
        assertEquals(server.getUrl() + "/update/Spire_Signage-0.9.8.01.apk", r.getUpdateInfo().getUrl());
        assertEquals(2, r.getUpdateInfo().getArrayListChangeLog().size());
        StreamElement stream = r.getStream();
        assertEquals("Harbour Mall", stream.getStreamName());
        assertEquals(2, stream.getArray_formations().size());
        assertEquals(2, stream.getArray_formations().get(0).getArray_panels().size());
        assertEquals(14 - 2, stream.getArray_formations().get(0).getFormationDuration());
        MediaElement welcome = stream.getArray_formations().get(0).getArray_panels().get(0).getArray_mediaElement().get(0);
        assertEquals(server.getUrl() + "/media/welcome.png", welcome.getUrl());
        // Each media element's size must equal the length of the file that is served.
        assertEquals(new File(content, "media/welcome.png").length(), welcome.getSize());
        host.run(2.5);
        // About two and a half seconds after the schedule arrives, the board is no longer shown.
        assertFalse(boardShown());
    }

    @Test
    public void boxTheFolderDoesNotListShowsItsActivationCode() {
        setMac("0A:1B:2C:3D:4E:60");
        host.start(BaseActivity.class);
        // The server's answer for this box's MAC carries an activation code, and the board shows
        // it instead of playing.
        assertTrue(host.runUntil(10, () -> board().startsWith("Activation code : ")));
        String code = WebApiManager.getSharedInstance().getServerResponse(app).getInfo().getActivationCode();
        assertTrue(code.matches("[0-9]{6}"));
        assertEquals("Activation code : " + code, board());
        host.run(4);
        // Four more seconds change nothing: the board stays and no panels are built.
        assertEquals("Activation code : " + code, board());
        assertEquals(0, panels().getChildCount());
    }

    @Test
    public void expiredSubscriptionHoldsPlayback() {
        setMac("0A:1B:2C:3D:4E:5F");
        host.start(BaseActivity.class);
        // For this MAC the answer is an expired subscription; the board holds and no panels are
        // built.
        assertTrue(host.runUntil(10, () -> board().startsWith("Subscription expired")));
        host.run(6);
        assertTrue(boardShown());
        assertTrue(board().startsWith("Subscription expired"));
        assertEquals(0, panels().getChildCount());
    }

    @Test
    public void boardTellsOfNoInternetAndOfAFailedRequest() {
        host.setNetwork(-1);
        host.start(BaseActivity.class);
        // Offline, the board reports no internet first. Changing the address and the network type
        // then leads to a failed request against the closed port.
        assertTrue(host.runUntil(5, () -> board().startsWith("No internet")));
        host.pointAt("http://127.0.0.1:9");
        host.setNetwork(ConnectivityManager.TYPE_WIFI);
        assertTrue(host.runUntil(10, () -> board().startsWith("Request failed")));
        assertEquals(null, WebApiManager.getSharedInstance().getServerResponse(app));
    }

    @Test
    public void cachesEachMediaFileAndResumesABrokenDownload() throws IOException {
        File dir = UtilityManager.getSharedInstance().getDir(app);
        byte[] welcome = Files.readAllBytes(new File(content, "media/welcome.png").toPath());
        // Half of welcome.png is already cached, and dropped.png is a stray file that is not in
        // the schedule.
        Files.write(new File(dir, "welcome.png").toPath(), java.util.Arrays.copyOf(welcome, welcome.length / 2));
        Files.write(new File(dir, "dropped.png").toPath(), new byte[]{1, 2, 3});
        host.start(BaseActivity.class);
        String[] media = {"welcome.png", "offers.png", "tour.mp4", "guide.pdf"};
        // Waits until every scheduled file has its full served length.
        assertTrue(host.runUntil(20, () -> {
            for (String m : media) {
                if (new File(dir, m).length() != new File(content, "media/" + m).length()) {
                    return false;
                }
            }
            return true;
        }));
        for (String m : media) {
            // Full content must match byte for byte. The half file is completed correctly and the
            // stray file is deleted.
            assertArrayEquals(m, Files.readAllBytes(new File(content, "media/" + m).toPath()), Files.readAllBytes(new File(dir, m).toPath()));
        }
        assertFalse(new File(dir, "dropped.png").exists());
    }

    @Test
    public void playerOpenedAgainWhileCachingGoesOnCaching() {
        host.start(BaseActivity.class);
        // Two panels are up before tour.mp4 is cached, so caching is still running when the player
        // is closed.
        assertTrue(host.runUntil(10, () -> panels().getChildCount() == 2));
        File dir = UtilityManager.getSharedInstance().getDir(app);
        assertFalse(new File(dir, "tour.mp4").exists());
        // the player is closed and the launcher opens a new one: the closed one's panels hear no more
        host.top().finish();
        host.pump();
        host.top(MainActivity.class);
        // The new player's caching carries the download through to the full length.
        assertTrue(host.runUntil(20, () -> new File(dir, "tour.mp4").length() == new File(content, "media/tour.mp4").length()));
    }

    @Test
    public void playsFormationsByWeightAndEachPanelCyclesItsContents() {
        // the PDF's scroll animation follows the clock (else it is played out at once, moving the
        // clock on by its length)
        ShadowChoreographer.setPaused(true);
        host.start(BaseActivity.class);
        File dir = UtilityManager.getSharedInstance().getDir(app);
        assertTrue(host.runUntil(20, () -> new File(dir, "tour.mp4").length() == new File(content, "media/tour.mp4").length()));
        // the first round of the stream started before its files were cached: the next one plays them
        fastForwardUntil(40, () -> formation().equals("Guide"));
        fastForwardUntil(20, () -> formation().equals("Welcome") && panels().getChildCount() == 2);
        // The looper time when the Welcome formation's panels are built, used below to measure how
        // long the formation lasts.
        long welcomeBuilt = SystemClock.uptimeMillis();
        fastForwardUntil(1, () -> fragments().size() == 2 && shownPage(fragments().get(0)).contains("welcome.png"));

        // These pixel values follow from the fixed screen in @Config (960dp wide, landscape,
        // mdpi); another size changes them.
        assertEquals(639, panels().getChildAt(0).findViewById(R.id.customlayout).getLayoutParams().width);
        assertEquals(319, panels().getChildAt(1).findViewById(R.id.customlayout).getLayoutParams().width);
        assertEquals(640f, panels().getChildAt(1).getX(), 0f);
        List<FragmentMedia> frags = fragments();
        assertTrue(shownPage(frags.get(0)).contains("welcome.png"));
        ListView excel = frags.get(1).getView().findViewById(R.id.listForExcel);
        assertEquals(View.VISIBLE, excel.getVisibility());
        assertEquals(4, excel.getAdapter().getCount());
        // The second panel shows a spreadsheet item as a list of four business rows.
        assertEquals("Blue Harbour Books", ((XLElement) excel.getAdapter().getItem(0)).getBusinessName());

        fastForwardUntil(10, () -> frags.get(0).getView().findViewById(R.id.video_surface_frame).getVisibility() == View.VISIBLE);
        // The video is played from the cached file, as the player's log shows.
        assertTrue(log("VlcPlayerFragment").contains("Video_path=file://" + new File(dir, "tour.mp4").getAbsolutePath()));

        fastForwardUntil(10, () -> formation().equals("Guide") && panels().getChildCount() == 1);
        long guideBuilt = SystemClock.uptimeMillis();
        // The Welcome formation must last between 12 and 14.5 seconds of looper time; the failure
        // message gives the measured gap.
        assertTrue("" + (guideBuilt - welcomeBuilt), guideBuilt - welcomeBuilt >= 12000 && guideBuilt - welcomeBuilt <= 14500);
        fastForwardUntil(1, () -> fragments().size() == 1);
        FragmentMedia guide = fragments().get(0);
        fastForwardUntil(3, () -> guide.getView().findViewById(R.id.pdfView_fm).getVisibility() == View.VISIBLE);
        assertTrue(log("FragmentMedia").contains("PDF=file://" + new File(dir, "guide.pdf").getAbsolutePath()));
        fastForwardUntil(8, () -> shownPage(guide).contains("offers.png"));
        // After the PDF, the panel's next item is an image, and the PDF view is hidden again.
        assertEquals(View.INVISIBLE, guide.getView().findViewById(R.id.pdfView_fm).getVisibility());
        fastForwardUntil(6, () -> shownPage(guide).contains(server.getUrl() + "/pages/news.html"));
    }

    @Test
    public void webViewTypesPlayInTheirViews() throws IOException {
        // A stream with one formation of three equal panels, one web item each, built with the
        // panel helper.
        Files.write(new File(content, "stream.json").toPath(), ("{\"name\": \"Web\", \"formations\": [{"
                + "\"formation_info\": {\"name\": \"Web\", \"total_weightX\": \"3\", \"total_weightY\": \"1\", \"dividerWidthPX\": \"0\"},"
                + "\"panels\": [" + panel("youtube_video", "https://www.youtube.com/watch?v=abc123")
                + "," + panel("facebook_video", "https://www.facebook.com/facebook/videos/1234567890")
                + "," + panel("google_slide", "slides-id-42", "Prezzi", "prezi-id-7") + "]}]}").getBytes(StandardCharsets.UTF_8));
        host.start(BaseActivity.class);
        assertTrue(host.runUntil(10, () -> panels().getChildCount() == 3));
        // Half a second lets the fragments load their web views.
        host.run(0.5);
        List<FragmentMedia> frags = fragments();
        WebView youtube = frags.get(0).getView().findViewById(R.id.web_youtube);
        assertEquals(View.VISIBLE, youtube.getVisibility());
        assertTrue(shadowOf(youtube).getLastLoadDataWithBaseURL().data.contains("youtube.com/embed/abc123"));
        WebView facebook = frags.get(1).getView().findViewById(R.id.facebook_video);
        assertEquals(View.VISIBLE, facebook.getVisibility());
        assertTrue(shadowOf(facebook).getLastLoadDataWithBaseURL().data.contains("facebook.com/facebook/videos/1234567890/"));
        assertTrue(shownPage(frags.get(2)).contains("docs.google.com/presentation/d/slides-id-42"));
        // The third panel holds two items; after the slides' six seconds it moves on to the Prezi
        // item.
        fastForwardUntil(8, () -> shownPage(frags.get(2)).contains("'preziId' : 'prezi-id-7"));
    }

    @Test
    public void pushMessageMakesThePlayerDownloadAgain() throws IOException {
        host.start(BaseActivity.class);
        assertTrue(host.runUntil(10, () -> panels().getChildCount() == 2));
        rename("Harbour Mall", "Harbour Mall Evening");
        // The renamed stream is not fetched without a trigger; three seconds later the old name is
        // still in use.
        host.run(3);
        assertEquals("Harbour Mall", streamName());
        Robolectric.setupService(FirebaseMessagingService.class).onMessageReceived(new RemoteMessage(Collections.singletonMap("from", "topic")));
        host.idle();
        // A push message tears down the panels at once and starts a new download.
        assertEquals(0, panels().getChildCount());
        assertTrue(host.runUntil(10, () -> "Harbour Mall Evening".equals(streamName())));
    }

    @Test
    public void presenterKeysMovePanelsAndSkipFormations() {
        host.start(BaseActivity.class);
        assertTrue(host.runUntil(10, () -> panels().getChildCount() == 2));
        host.run(0.5);
        String before = formation();
        key(KeyEvent.KEYCODE_PAGE_UP);
        host.run(1.5);
        // Without the presenter flag, page keys move nothing, so nothing is logged.
        assertEquals("", slides());

        UtilityManager.getSharedInstance().setControlFlag(app, Constants.KEY_SP_ENABLE, Constants.KEY_TRUE);
        key(KeyEvent.KEYCODE_PAGE_UP);
        host.run(1.5);
        key(KeyEvent.KEYCODE_PAGE_DOWN);
        host.run(1.5);
        // each of the two panels moved on, then back
        assertEquals("Next Slide,Next Slide,Previous Slide,Previous Slide,", slides());
        assertEquals(before, formation());
        key(KeyEvent.KEYCODE_PAGE_UP);
        key(KeyEvent.KEYCODE_PAGE_UP);
        // Two page-up presses in a row skip to another formation, and two page-downs bring the
        // first one back.
        assertNotEquals(before, formation());
        host.run(2.5);
        key(KeyEvent.KEYCODE_PAGE_DOWN);
        key(KeyEvent.KEYCODE_PAGE_DOWN);
        assertEquals(before, formation());
    }

    @Test
    public void backOpensSettingsBehindThePassword() {
        UtilityManager.getSharedInstance().setControlFlag(app, Constants.KEY_PASSWORD_ENABLED, Constants.KEY_TRUE);
        UtilityManager.getSharedInstance().setControlFlag(app, Constants.KEY_SETTING_PASSWORD, "1234");
        host.start(BaseActivity.class);
        assertTrue(host.runUntil(10, () -> panels().getChildCount() > 0));
        // Three failed tries: an empty password, a wrong one, and null for Cancel.
        for (String typed : new String[]{"", "9999", null}) {
            host.back();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            if (typed == null) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            } else {
                ((EditText) dialog.findViewById(R.id.et_password1)).setText(typed);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                host.pump();
                assertEquals(typed.isEmpty() ? "Please enter the password" : "Invalid password", ShadowToast.getTextOfLatestToast());
            }
            host.pump();
            assertTrue(host.top() instanceof MainActivity);
            long left = stream().getRemainingTime();
            String shown = formation();
            host.run(2.5);
            // The player keeps playing behind the dialog: either the remaining time or the
            // formation changes within 2.5 seconds.
            assertTrue("the player goes on", stream().getRemainingTime() != left || !formation().equals(shown));
        }
        host.back();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_password1)).setText("1234");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
        assertTrue(host.top() instanceof SettingActivity);
    }

    @Test
    public void backOpensSettingsStraightWithoutAPassword() {
        host.start(BaseActivity.class);
        host.back();
        assertTrue(host.top() instanceof SettingActivity);
    }

    @Test
    public void periodicChecksFetchTheScheduleAgain() throws IOException {
        host.start(BaseActivity.class);
        assertTrue(host.runUntil(10, () -> "Harbour Mall".equals(streamName())));
        rename("Harbour Mall", "Harbour Mall 2");
        // A token check dated six hours back does not trigger a fetch; eight hours back does.
        setHoursAgo(Constants.KEY_TOKEN_REFRESH_CHECK_DATE, 6);
        host.run(4);
        assertEquals("Harbour Mall", streamName());
        setHoursAgo(Constants.KEY_TOKEN_REFRESH_CHECK_DATE, 8);
        assertTrue(host.runUntil(6, () -> "Harbour Mall 2".equals(streamName())));

        rename("Harbour Mall 2", "Harbour Mall 3");
        // A subscription check dated eight days back also triggers a fetch and clears the
        // subscription refresh flag.
        setHoursAgo(Constants.KEY_SUBSCRIPTION_CHECK_DATE, 8 * 24);
        assertTrue(host.runUntil(6, () -> "Harbour Mall 3".equals(streamName())));
        assertEquals("false", flag(Constants.KEY_SUBSCRIPTION_REFRESH_FLAG));
    }

    @Test
    public void backRefusesTheBuiltInPasswordWhenAPasswordIsSet() {
        UtilityManager.getSharedInstance().setControlFlag(app, Constants.KEY_PASSWORD_ENABLED, Constants.KEY_TRUE);
        UtilityManager.getSharedInstance().setControlFlag(app, Constants.KEY_SETTING_PASSWORD, "1234");
        host.start(BaseActivity.class);
        host.back();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_password1)).setText(Constants.MASTER_PASSWORD);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
        // With a settings password set, the master password is refused like any wrong one.
        assertEquals("Invalid password", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void boardShowsItsSpinnerAgainAfterAMessageWithout() {
        host.pointAt("http://127.0.0.1:9");
        host.start(BaseActivity.class);
        assertTrue(host.runUntil(10, () -> board().startsWith("Request failed")));
        // The spinner is hidden alongside the failure message and shows again once the stream is
        // updating.
        assertFalse(host.top().findViewById(R.id.infoboard_img_spiral).isShown());
        host.pointAt(server.getUrl());
        assertTrue(host.runUntil(10, () -> board().startsWith("Updating stream")));
        assertTrue(host.top().findViewById(R.id.infoboard_img_spiral).isShown());
    }

    @Test
    public void closedPlayerHearsNoMorePushMessages() throws IOException {
        host.start(BaseActivity.class);
        assertTrue(host.runUntil(10, () -> panels().getChildCount() == 2));
        host.top().finish();
        host.pump();
        host.top(MainActivity.class);
        assertTrue(host.runUntil(10, () -> panels().getChildCount() == 2));
        rename("Harbour Mall", "Harbour Mall Evening");
        Robolectric.setupService(FirebaseMessagingService.class).onMessageReceived(new RemoteMessage(Collections.singletonMap("from", "topic")));
        host.idle();
        // The log tag counts handled notifications; splitting with -1 and subtracting one counts
        // occurrences, so one match means only the live player acted.
        assertEquals(1, log("MainActivity").split("Notification = ", -1).length - 1);
        assertTrue(host.runUntil(10, () -> "Harbour Mall Evening".equals(streamName()) && panels().getChildCount() == 2));
    }

    @Test
    public void webPlayersStopWhenTheirItemEndsAndPreziStepsThroughItsDuration() throws IOException {
        Files.write(new File(content, "stream.json").toPath(), ("{\"name\": \"Web\", \"formations\": [{"
                + "\"formation_info\": {\"name\": \"Web\", \"total_weightX\": \"2\", \"total_weightY\": \"1\", \"dividerWidthPX\": \"0\"},"
                + "\"panels\": [" + panel("youtube_video", "https://www.youtube.com/watch?v=abc123", "Prezzi", "prezi-id-7")
                + "," + panel("facebook_video", "https://www.facebook.com/facebook/videos/1234567890", "google_slide", "slides-id-42") + "]}]}").getBytes(StandardCharsets.UTF_8));
        host.start(BaseActivity.class);
        assertTrue(host.runUntil(10, () -> panels().getChildCount() == 2));
        host.run(0.5);
        List<FragmentMedia> frags = fragments();
        fastForwardUntil(8, () -> shownPage(frags.get(0)).contains("preziId"));
        // the presentation named as it is, its slides spread over the item's 6 seconds
        assertTrue(shownPage(frags.get(0)).contains("'preziId' : 'prezi-id-7',"));
        assertTrue(shownPage(frags.get(0)).contains("6/no_of_slides"));
        // the video pages are left for a blank one, so they stop playing
        assertEquals("about:blank", shadowOf((WebView) frags.get(0).getView().findViewById(R.id.web_youtube)).getLastLoadedUrl());
        fastForwardUntil(2, () -> shownPage(frags.get(1)).contains("slides-id-42"));
        assertEquals("about:blank", shadowOf((WebView) frags.get(1).getView().findViewById(R.id.facebook_video)).getLastLoadedUrl());
    }

    @Test
    public void anOkAnswerThatDoesNotParseKeepsTheSavedSchedule() throws IOException {
        host.start(BaseActivity.class);
        assertTrue(host.runUntil(10, () -> panels().getChildCount() == 2));
        File saved = new File(app.getFilesDir(), "serverResponse.txt");
        byte[] before = Files.readAllBytes(saved.toPath());
        // the server answers "OK" with a formation that has no name
        Files.write(new File(content, "stream.json").toPath(), ("{\"name\": \"Broken\", \"formations\": [{\"formation_info\": "
                + "{\"total_weightX\": \"1\", \"total_weightY\": \"1\", \"dividerWidthPX\": \"0\"}, \"panels\": []}]}").getBytes(StandardCharsets.UTF_8));
        Robolectric.setupService(FirebaseMessagingService.class).onMessageReceived(new RemoteMessage(Collections.singletonMap("from", "topic")));
        host.run(4);
        // The saved file is unchanged byte for byte, and the stream in use keeps its old name.
        assertArrayEquals(before, Files.readAllBytes(saved.toPath()));
        assertEquals("Harbour Mall", streamName());
    }

    @Test
    public void fullStorageWipesTheCacheOnceAndTheDownloadThatFollowsCounts() throws IOException {
        // 95 percent of the storage in use
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 5, 5);
        host.start(BaseActivity.class);
        assertTrue(host.runUntil(10, () -> log("CacheManager").contains("Cache Cleared")));
        File dir = UtilityManager.getSharedInstance().getDir(app);
        // After the one wipe, enough free space is registered for the downloads to finish.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 50, 50);
        String[] media = {"welcome.png", "offers.png", "tour.mp4", "guide.pdf"};
        assertTrue(host.runUntil(20, () -> Stream.of(media).allMatch(m -> new File(dir, m).length() == new File(content, "media/" + m).length())));
        // The download that follows the wipe is never cancelled.
        assertFalse(log("CacheManager").contains("Cache Process Cancel"));
    }

    // ---- helpers

    private void rename(String from, String to) throws IOException {
        // Replaces every name field that matches exactly, with one space after the colon; text in
        // any other form is left unchanged without notice.
        Path stream = new File(content, "stream.json").toPath();
        String json = new String(Files.readAllBytes(stream), StandardCharsets.UTF_8);
        Files.write(stream, json.replace("\"name\": \"" + from + "\"", "\"name\": \"" + to + "\"").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Builds a one-by-one panel from type and source pairs. Each item is named after its type and
     * lasts six seconds. For example, panel("a", "x", "b", "y") gives two contents; an odd number
     * of arguments throws.
     */
    private static String panel(String... typeAndSource) {
        StringBuilder contents = new StringBuilder();
        for (int i = 0; i < typeAndSource.length; i += 2) {
            contents.append(i == 0 ? "" : ",").append("{\"name\": \"").append(typeAndSource[i]).append("\", \"type\": \"")
                    .append(typeAndSource[i]).append("\", \"source\": \"").append(typeAndSource[i + 1]).append("\", \"duration\": \"6\"}");
        }
        return "{\"panel_info\": {\"weightX\": \"1\", \"weightY\": \"1\"}, \"contents\": [" + contents + "]}";
    }

    /**
     * Sets the MAC the Wi-Fi shadow reports, which the player sends to the server.
     */
    private void setMac(String mac) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(mac);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /**
     * Writes now minus the given hours in the app's date format. The long literal keeps the
     * product in long arithmetic; for example, 192 hours is 691,200,000 ms.
     */
    private void setHoursAgo(String key, int hours) {
        UtilityManager.getSharedInstance().setControlFlag(app, key, new SimpleDateFormat(Constants.KEY_DATE_FORMAT_SIMPLE)
                .format(new Date(System.currentTimeMillis() - hours * 3600_000L)));
    }

    private String flag(String key) {
        return UtilityManager.getSharedInstance().getControlFlag(app, key);
    }

    private void key(int code) {
        // Only a key-up event is sent, and that is enough to move the panels and the formations.
        host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    private String board() {
        return ((TextView) host.top().findViewById(R.id.info_title)).getText().toString();
    }

    private boolean boardShown() {
        // isShown is false when the view or any of its parents is hidden.
        return host.top().findViewById(R.id.info_title).isShown();
    }

    private ViewGroup panels() {
        // The layout that holds one child per built panel.
        return host.top().findViewById(R.id.relative_layout);
    }

    private StreamElement stream() {
        // Throws when no response has been stored yet; streamName is the null-safe form for
        // polling.
        return WebApiManager.getSharedInstance().getServerResponse(app).getStream();
    }

    private String streamName() {
        ServerResponseElement r = WebApiManager.getSharedInstance().getServerResponse(app);
        return r == null || r.getStream() == null ? null : r.getStream().getStreamName();
    }

    private String formation() {
        // Name of the formation the stream reports as current.
        return stream().getCurrentFormationElement().getInfo().getName();
    }

    private List<FragmentMedia> fragments() {
        List<FragmentMedia> list = new ArrayList<>();
        // Keeps only media fragments that have views, in the fragment manager's order; tests index
        // into this list by panel position.
        for (Fragment f : ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentMedia && f.getView() != null) {
                list.add((FragmentMedia) f);
            }
        }
        return list;
    }

    /** The page of the panel's web view that shows (tag alpha_1), "" when it shows none. */
    private static String shownPage(FragmentMedia panel) {
        View view = panel.getView();
        WebView shown = view.findViewWithTag("alpha_1");
        // Only content loaded with loadDataWithBaseURL counts; a hidden view or one with no such
        // load gives "".
        if (shown == null || shown.getVisibility() != View.VISIBLE || shadowOf(shown).getLastLoadDataWithBaseURL() == null) {
            return "";
        }
        return shadowOf(shown).getLastLoadDataWithBaseURL().data;
    }

    private static String log(String tag) {
        StringBuilder text = new StringBuilder();
        // Joins the messages logged under the tag, one per line.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    /** The panels' moves by the presenter keys, as FragmentMedia logs them. */
    private static String slides() {
        StringBuilder moves = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FragmentMedia")) {
            // Only messages ending in " Slide" are kept, each followed by a comma.
            if (item.msg.endsWith(" Slide")) {
                moves.append(item.msg).append(',');
            }
        }
        return moves.toString();
    }

    /** Runs the app's clock faster than real time, for playback once the files are cached. */
    private void fastForwardUntil(double seconds, java.util.function.BooleanSupplier condition) {
        // Runs at most seconds times ten steps of 100 ms, so 1.5 gives 15 steps, and stops early
        // once the condition holds.
        for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            host.pump();
        }
        // If the condition never holds within the steps, this final check fails the test.
        assertTrue(condition.getAsBoolean());
    }
}
