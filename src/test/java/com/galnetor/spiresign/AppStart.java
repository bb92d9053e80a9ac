package com.galnetor.spiresign;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.galnetor.spiresign.activity.BaseActivity;
import com.galnetor.spiresign.activity.MainActivity;
import com.galnetor.spiresign.constantFiles.Constants;
import com.galnetor.spiresign.manager.UtilityManager;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The app's start, not a test (the test run leaves it out): starts BaseActivity on a TV-sized
 * landscape screen, as the box's launcher does, lets the app run on its own timers, saves a
 * screenshot of each screen it shows (and every few seconds) under target/screens/, then prints
 * the app's log. The content server stand-in (stubs/server) serves stubs/content on 127.0.0.1 and
 * the app's base_url points at it, unless -Dstart.server=off. Run: mvn -B -q test -Dtest=AppStart
 * [-Dstart.seconds=60] [-Dstart.kiosk=true [-Dstart.visit=SHOP]] [-Dstart.shots=10] [-Dstart.port=8080] [-Dstart.screenshare=true]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        int seconds = Integer.getInteger("start.seconds", 30);
        int shotEvery = Integer.getInteger("start.shots", 10);
        AppHost host = new AppHost();
        // animation frames (the PDF's scroll) follow the clock, else an animation is played out at
        // once and moves the clock on by its whole length
        ShadowChoreographer.setPaused(true);
        ContentServer server = null;
        if (!"off".equals(System.getProperty("start.server"))) {
            server = ContentServer.start(Integer.getInteger("start.port", 0), new File("stubs/content"));
            host.pointAt(server.getUrl());
            System.out.println("[start] content server on " + server.getUrl() + " serving stubs/content");
        }
        android.content.Context context = RuntimeEnvironment.getApplication();
        if (Boolean.getBoolean("start.screenshare")) {
            // the Screen share pane's switch, shown with the developer options' Spire Connect toggle
            UtilityManager.getSharedInstance().setControlFlag(context, Constants.KEY_SPIRE_CONNECT_ENABLE, Constants.KEY_TRUE);
            UtilityManager.getSharedInstance().setControlFlag(context, Constants.KEY_REMOTE_SCREEN, Constants.KEY_TRUE);
        }
        host.start(BaseActivity.class);
        boolean kiosk = Boolean.getBoolean("start.kiosk");
        if (kiosk) {
            // the owner turns the kiosk on (its settings' switch) after the player's first run,
            // then a touch on the player opens it
            host.run(2);
            UtilityManager.getSharedInstance().setControlFlag(context, Constants.KEY_KIOSK_VISIBILITY, Constants.KEY_TRUE);
            host.touch(480, 270);
        }
        Activity shown = null;
        int shot = 0;
        for (int t = 0; t <= seconds; t++) {
            if (host.top() != shown || (shotEvery > 0 && t % shotEvery == 0)) {
                shown = host.top();
                host.run(0.5);
                System.out.println("[start] " + t + " s: " + shown.getClass().getSimpleName() + " -> "
                        + host.screenshot(String.format("%02d-%s", ++shot, shown.getClass().getSimpleName())));
                host.run(0.5);
            } else {
                host.run(1);
            }
        }
        if (kiosk) {
            visitShop(host, System.getProperty("start.visit", "Bakery Bloom"), shot);
        }
        System.out.println("[start] intents for other apps: " + host.otherIntents);
        if (server != null) {
            server.stop();
        }
        System.out.println("==== app log (target/app.log) ====");
        System.out.println(new String(Files.readAllBytes(Paths.get("target/app.log")), StandardCharsets.UTF_8));
    }

    /**
     * A visitor at the end of a kiosk start: a touch brings the kiosk back from the player, then
     * the shop's gallery and its map (the kiosk's images are on the box once the player has run).
     */
    private static void visitShop(AppHost host, String shop, int shot) throws Exception {
        if (host.top() instanceof MainActivity) {
            host.touch(480, 270);
        }
        host.run(1);
        host.tapItem(R.id.asset_grid, R.id.txt_itemName, shop);
        Dialog choice = ShadowDialog.getLatestDialog();
        if (choice != null && choice.isShowing()) {
            choice.findViewById(R.id.btn_kioskGallery).performClick();
            host.run(1);
            System.out.println("[start] " + shop + " gallery -> " + host.screenshot(String.format("%02d-kiosk-gallery", ++shot)));
            ((DialogFragment) ((FragmentActivity) host.top()).getSupportFragmentManager()
                    .findFragmentByTag("KSFragmentGallery")).dismiss();
            host.tapItem(R.id.asset_grid, R.id.txt_itemName, shop);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_kioskMapDetail).performClick();
        }
        host.run(2);
        System.out.println("[start] " + shop + " map -> " + host.screenshot(String.format("%02d-kiosk-map", ++shot)));
    }
}
