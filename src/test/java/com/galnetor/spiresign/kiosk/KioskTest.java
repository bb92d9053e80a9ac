/*
 * Runs the kiosk through Robolectric from the app's launcher activity, against a content folder
 * served over a local content server. Each test gets a fresh copy of the folder, starts the server
 * on it, points the app at the server's URL and turns the kiosk flag on, all before any activity
 * starts, so the launcher opens the kiosk. Tests read the grid, dialogs, fragments and toasts from
 * whichever activity the host reports on top. Time moves either through the host's own run and
 * pump calls or through fastRunUntil, which idles the main looper one second per 50 ms of real
 * sleep. Some tests rewrite kiosk.json or read positions.json in the copied folder to check what a
 * download brings in and what an upload sends back.
 */
package com.galnetor.spiresign.kiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetor.spiresign.AppHost;
import com.galnetor.spiresign.R;
import com.galnetor.spiresign.activity.ActivityKioskSetting;
import com.galnetor.spiresign.activity.BaseActivity;
import com.galnetor.spiresign.activity.MainActivity;
import com.galnetor.spiresign.activity.SettingActivity;
import com.galnetor.spiresign.constantFiles.Constants;
import com.galnetor.spiresign.constantFiles.DeveloperOptionEnum;
import com.galnetor.spiresign.constantFiles.SettingsEnum;
import com.galnetor.spiresign.kiosk.activity.ActivityMapPostion;
import com.galnetor.spiresign.kiosk.activity.MainKiosActvity;
import com.galnetor.spiresign.kiosk.activity.ShopListActivity;
import com.galnetor.spiresign.kiosk.constants.KSConstants;
import com.galnetor.spiresign.kiosk.fragment.KSFragmentGallery;
import com.galnetor.spiresign.kiosk.fragment.KSFragmentMapDetail;
import com.galnetor.spiresign.manager.UtilityManager;
import com.galnetor.spiresign.model.DeveloperOptionElement;
import com.galnetor.spiresign.model.SettingElement;

import contentserver.ContentServer;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * The kiosk (jobs K1 to K5), from the launcher with the kiosk on, against the content server
 * stand-in's kiosk folder (a copy of stubs/content). Screenshots land in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class KioskTest {

    /**
     * Expected visible cells of the home grid for the unedited folder: a bracketed letter for each
     * header, then that letter's shop names in alphabetical order. startKiosk treats the download
     * as done once the grid holds this many cells (13).
     */
    private static final List<String> GRID = Arrays.asList("[B]", "Bakery Bloom", "Burger Barn", "[C]", "Cafe Corner",
            "[F]", "Fashion Forward", "[G]", "Green Threads", "[P]", "Pharmacy Plus", "[S]", "Shoe Station");

    /**
     * Context for the control flags and for the image cache directory that UtilityManager returns.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private AppHost host;
    private ContentServer server;
    /**
     * The per-test folder the server serves; tests edit the files here, never the stubs folder
     * itself.
     */
    private File content;

    @Before
    public void setUp() throws IOException {
        host = new AppHost();
        content = AppHost.copyOf(new File("stubs/content"));
        // The URL is always read back with getUrl rather than built from a port, both here and in
        // the K4 settings fields.
        server = ContentServer.start(0, content);
        host.pointAt(server.getUrl());
        // Must come before host.start, since the launcher reads this flag to choose the kiosk over
        // the player.
        setFlag(Constants.KEY_KIOSK_VISIBILITY, Constants.KEY_TRUE);
    }

    @After
    public void tearDown() {
        // Every setUp starts a new server, so each one is stopped here to avoid piling up servers
        // across tests.
        server.stop();
    }

    /** K1 */
    @Test
    public void homeListsTheShopsUnderLetterHeadersSearchesAndRefreshes() throws Exception {
        // Returns only after the first download has filled the grid.
        MainKiosActvity kiosk = startKiosk();
        assertEquals(GRID, cells());
        assertEquals("Harbour Mall", ((TextView) kiosk.findViewById(R.id.txt_header_title)).getText().toString());
        EditText search = kiosk.findViewById(R.id.txtsearch);
        search.setText("B");
        assertEquals(Arrays.asList("[B]", "Bakery Bloom", "Burger Barn"), cells());
        // The filter matches the start of a name, ignoring case: a shop with "sh" in the middle of
        // its name is left out and only the one starting with "Sh" stays.
        search.setText("sh");
        assertEquals(Arrays.asList("[S]", "Shoe Station"), cells());
        // An empty query brings back the whole grid, headers included.
        search.setText("");
        assertEquals(GRID, cells());

        // a new shop in the folder comes with the next download, which a pull on the grid starts
        File described = new File(content, "kiosk/kiosk.json");
        JSONObject kioskJson = new JSONObject(new String(Files.readAllBytes(described.toPath()), StandardCharsets.UTF_8));
        // Category 3's new shop still gets its own [T] header below, so headers follow the first
        // letter of the name, not the category.
        kioskJson.getJSONArray("categories").getJSONObject(3).getJSONArray("shops").put(new JSONObject()
                .put("id", "41").put("name", "Toy Town").put("floor", "2").put("logo", "shop-green-threads.png")
                .put("pictures", new JSONArray()));
        Files.write(described.toPath(), kioskJson.toString().getBytes(StandardCharsets.UTF_8));
        // the pull: the layout shows its spinner and calls its listener, as at the end of the gesture
        SwipeRefreshLayout swipe = kiosk.findViewById(R.id.swipe_refresh_layout);
        // setRefreshing(true) only shows the spinner and does not notify anyone, so the listener
        // is fetched from the support library's private field and called by hand, as a finished
        // pull gesture would. If that field is renamed, this reflection throws.
        swipe.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The grid is polled until the new shop shows, which means the pull started a fresh
        // download of the edited kiosk.json.
        assertTrue(host.runUntil(10, () -> cells().contains("Toy Town")));
        assertTrue(cells().containsAll(Arrays.asList("[T]", "Toy Town")));
        assertEquals("Record updated successfully", ShadowToast.getTextOfLatestToast());
        // After a successful download the spinner is cleared again.
        assertFalse(swipe.isRefreshing());
    }

    /** K1 with the kiosk server out of reach and nothing saved yet: the failure ends the spinner; search still works */
    @Test
    public void aFailedFirstDownloadIsReportedAndTheSearchStillFilters() throws Exception {
        // Nothing answers at this URL, so the first download fails and no kiosk data has been
        // saved.
        host.pointAt("http://127.0.0.1:9");
        host.start(BaseActivity.class);
        MainKiosActvity kiosk = host.top(MainKiosActvity.class);
        SwipeRefreshLayout swipe = kiosk.findViewById(R.id.swipe_refresh_layout);
        // The failed request must still stop the spinner; the toast then names the failure.
        assertTrue(host.runUntil(10, () -> !swipe.isRefreshing()));
        assertEquals("Request timeout", ShadowToast.getTextOfLatestToast());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // A second pull also fails and again clears the spinner, so a failure never leaves it
        // stuck.
        assertTrue(host.runUntil(10, () -> !swipe.isRefreshing()));
        ((EditText) kiosk.findViewById(R.id.txtsearch)).setText("B");
        // With no data the grid is empty, and filtering an empty grid still yields an empty list
        // without error.
        assertEquals(new ArrayList<String>(), cells());
    }

    /** K2 (after a hand-over to the player, which cached the kiosk's images) */
    @Test
    public void aShopOffersGalleryOrMapAndOneWithoutPicturesGoesToTheMap() throws Exception {
        // Fashion Forward gets a third picture
        File described = new File(content, "kiosk/kiosk.json");
        JSONObject kioskJson = new JSONObject(new String(Files.readAllBytes(described.toPath()), StandardCharsets.UTF_8));
        // Category 1's first shop gets a third picture, so its gallery below has 3 pages instead
        // of 2.
        kioskJson.getJSONArray("categories").getJSONObject(1).getJSONArray("shops").getJSONObject(0).getJSONArray("pictures")
                .put(new JSONObject().put("label", "Sale").put("file", "pic-cafe-corner-1.png"));
        Files.write(described.toPath(), kioskJson.toString().getBytes(StandardCharsets.UTF_8));
        startKiosk();
        toPlayer();
        // The gallery and the map read images from the player's cache, so the test waits up to 150
        // simulated seconds for every kiosk png to be copied there before going back.
        assertTrue(fastRunUntil(150, this::kioskImagesCached));
        MainKiosActvity kiosk = backToKiosk();

        // A shop with pictures asks first, through a dialog, whether to open its gallery or its
        // map.
        host.tapItem(R.id.asset_grid, R.id.txt_itemName, "Bakery Bloom");
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice.isShowing());
        choice.findViewById(R.id.btn_kioskGallery).performClick();
        host.pump();
        KSFragmentGallery gallery = (KSFragmentGallery) kiosk.getSupportFragmentManager().findFragmentByTag("KSFragmentGallery");
        ViewPager pager = gallery.getView().findViewById(R.id.viewpager_ksgallery_dialogfragment);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Fresh bread every morning", page(pager).getText().toString());
        gallery.getView().findViewById(R.id.btn_right_ksgalleryfrag).performClick();
        // Half a second lets the page change settle before the current item is read.
        host.run(0.5);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Cakes to order", page(pager).getText().toString());
        assertNotNull(((ImageView) ((View) page(pager).getParent()).findViewById(R.id.imageView_ksgallerypage)).getDrawable());
        host.screenshot("kiosk-gallery");
        // On the last page the right button does nothing; the index stays at 1.
        gallery.getView().findViewById(R.id.btn_right_ksgalleryfrag).performClick();
        assertEquals(1, pager.getCurrentItem());
        gallery.dismiss();
        host.pump();
        // after a swipe the buttons move on from the page shown
        host.tapItem(R.id.asset_grid, R.id.txt_itemName, "Fashion Forward");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_kioskGallery).performClick();
        host.pump();
        gallery = (KSFragmentGallery) kiosk.getSupportFragmentManager().findFragmentByTag("KSFragmentGallery");
        pager = gallery.getView().findViewById(R.id.viewpager_ksgallery_dialogfragment);
        assertEquals(3, pager.getAdapter().getCount());
        // The jump to page 2 skips the buttons; the left button then lands on 1, so the buttons
        // step from the page shown, not from a count of their own clicks.
        pager.setCurrentItem(2);
        gallery.getView().findViewById(R.id.btn_left_ksgalleryfrag).performClick();
        assertEquals(1, pager.getCurrentItem());
        gallery.dismiss();
        host.pump();

        host.tapItem(R.id.asset_grid, R.id.txt_itemName, "Bakery Bloom");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_kioskMapDetail).performClick();
        host.pump();
        // The map detail replaces the grid in the container, unlike the gallery, which is found by
        // tag.
        KSFragmentMapDetail map = (KSFragmentMapDetail) kiosk.getSupportFragmentManager().findFragmentById(R.id.container);
        View mapView = map.getView();
        assertEquals("Ground Floor", ((TextView) mapView.findViewById(R.id.txt_floorname_mapdetail)).getText().toString());
        String page = shadowOf((WebView) mapView.findViewById(R.id.webview_mapdetail_kiosk)).getLastLoadDataWithBaseURL().data;
        // The WebView's HTML points at the floor image's absolute path in the cache directory, so
        // this holds only after the earlier caching wait.
        assertTrue(page, page.contains(new File(UtilityManager.getSharedInstance().getDir(app), "floor-ground.png").getAbsolutePath()));
        View pointer = mapView.findViewById(R.id.img_pointer);
        assertEquals(View.VISIBLE, pointer.getVisibility());
        // Exact pixel positions hold for the fixed mdpi landscape screen set in @Config and the
        // positions in the served data.
        assertEquals(90f, pointer.getX(), 0.01);
        assertEquals(60f, pointer.getY(), 0.01);
        View you = mapView.findViewById(R.id.img_actor);
        assertEquals(View.VISIBLE, you.getVisibility());
        assertEquals(280f, you.getX(), 0.01);
        // Two seconds let the map's animations run before the screenshot.
        host.run(2);
        host.screenshot("kiosk-map");
        mapView.findViewById(R.id.btn_back_mapdetail).performClick();
        host.pump();

        // Counting shown dialogs before and after the tap proves the next shop opens no choice
        // dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        host.tapItem(R.id.asset_grid, R.id.txt_itemName, "Burger Barn");
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        map = (KSFragmentMapDetail) kiosk.getSupportFragmentManager().findFragmentById(R.id.container);
        // This shop has no pictures, so the tap goes straight to its map. The pointer stays
        // hidden; K4's shop list shows this same shop red, with no stored position.
        assertEquals(View.INVISIBLE, map.getView().findViewById(R.id.img_pointer).getVisibility());
    }

    /** K3 */
    @Test
    public void idleKioskHandsOverToThePlayerAndATapBringsItBack() throws Exception {
        MainKiosActvity kiosk = startKiosk();
        // Twenty idle seconds, then a touch: 26 seconds after it the kiosk is still on top, and 10
        // seconds later the player is. So the idle timer restarts on a touch and runs out between
        // 26 and 36 seconds after it.
        fastRun(20);
        host.touch(480, 300);
        fastRun(26);
        host.top(MainKiosActvity.class);
        fastRun(10);
        host.top(MainActivity.class);
        // the player caches the kiosk's images with its own media
        assertTrue(fastRunUntil(150, this::kioskImagesCached));
        kiosk = backToKiosk();
        assertEquals(GRID, cells());
        Drawable logo = ((ImageView) host.item(R.id.asset_grid, R.id.txt_itemName, "Bakery Bloom").findViewById(R.id.img_item)).getDrawable();
        // Once cached, both the shop logo and the header logo are real images, not the placeholder
        // resource.
        assertNotEquals(R.mipmap.placeholder, shadowOf(logo).getCreatedFromResId());
        assertNotEquals(R.mipmap.placeholder, shadowOf(((ImageView) kiosk.findViewById(R.id.imageLogo)).getDrawable()).getCreatedFromResId());
        host.screenshot("kiosk-grid");
    }

    /** K4 (settings from the player's Back, with developer mode on) */
    @Test
    public void kioskSettingsSaveAndShopPositionsArePlacedAndUploaded() throws Exception {
        // Developer mode makes the developer options, and through them the kiosk settings,
        // reachable from the settings list.
        setFlag(Constants.KEY_DEVELOPER_MODE, Constants.KEY_TRUE);
        // the data URL is set wrong: Save puts the right one
        setFlag(KSConstants.KEY_CUSTOM_KIOSK_DATA_URL, "http://127.0.0.1:9/api/kiosk/positions");
        startKiosk();
        toPlayer();
        host.back();
        host.click(host.top(SettingActivity.class).findViewById(R.id.list_settingItem), SettingsEnum.developeroptions);
        host.click(host.top(SettingActivity.class).findViewById(R.id.list_developer), DeveloperOptionEnum.Do_kiosk_setting);
        ActivityKioskSetting settings = host.top(ActivityKioskSetting.class);

        android.widget.Switch on = settings.findViewById(R.id.switch_enable_kiosk);
        assertTrue(on.isChecked());
        // The switch writes the kiosk flag at once, with no Save needed; two clicks put it back to
        // true.
        on.performClick();
        assertEquals(Constants.KEY_FALSE, flag(Constants.KEY_KIOSK_VISIBILITY));
        on.performClick();
        assertEquals(Constants.KEY_TRUE, flag(Constants.KEY_KIOSK_VISIBILITY));

        ((EditText) settings.findViewById(R.id.et_title)).setText("Harbour Mall shops");
        ((EditText) settings.findViewById(R.id.et_timer)).setText("60");
        ((EditText) settings.findViewById(R.id.et_imagesize)).setText("80");
        ((EditText) settings.findViewById(R.id.et_urlLink_kiosk)).setText(server.getUrl() + "/api/kiosk?box=lobby");
        ((EditText) settings.findViewById(R.id.et_urldataLink_kiosk)).setText(server.getUrl() + "/api/kiosk/positions");
        // Save copies each field into its own control flag, including replacing the wrong data URL
        // set above.
        settings.findViewById(R.id.btn_save).performClick();
        assertEquals("Harbour Mall shops", flag(KSConstants.KEY_TITLE_VALUE));
        assertEquals("60", flag(KSConstants.KEY_DEFAULT_TIMER));
        assertEquals("80", flag(KSConstants.KEY_IMAGE_SIZE));
        assertEquals(server.getUrl() + "/api/kiosk?box=lobby", flag(KSConstants.KEY_CUSTOM_KIOSK_URL));
        assertEquals(server.getUrl() + "/api/kiosk/positions", flag(KSConstants.KEY_CUSTOM_KIOSK_DATA_URL));

        // the shop list: the folder's stored positions are green, the others red
        settings.findViewById(R.id.btn_loadList).performClick();
        host.pump();
        // Three shops already have positions in the served data and show green; the other four
        // show red.
        assertEquals(Arrays.asList("Bakery Bloom+", "Burger Barn-", "Cafe Corner+", "Fashion Forward+",
                "Green Threads-", "Pharmacy Plus-", "Shoe Station-"), shopList());
        ListView list = host.top(ShopListActivity.class).findViewById(R.id.shopList);
        // Position 1 is the second row, the first red shop.
        list.performItemClick(null, 1, 1);
        host.pump();
        ActivityMapPostion place = host.top(ActivityMapPostion.class);
        assertEquals("Burger Barn", ((TextView) place.findViewById(R.id.lbl_shopname_activityMapPosition)).getText().toString());
        // Gives the position screen time to load and lay out its map before its size is read.
        host.run(1.2);
        // the whole map is on the screen: a finger on its lowest rows places the pointer there
        View map = place.findViewById(R.id.imgMap);
        int[] at = new int[2];
        map.getLocationInWindow(at);
        assertEquals(448, map.getHeight());
        // The map's bottom edge is inside the window, so the touch near its last rows lands on the
        // map itself.
        assertTrue(at[1] + map.getHeight() <= place.getWindow().getDecorView().getHeight());
        // A touch at offset (310, 440) inside the map puts the pointer at (290, 420): 20 less on
        // each axis. Those are the numbers the upload later sends.
        host.touch(at[0] + 310, at[1] + 440);
        View pointer = place.findViewById(R.id.img_pointer);
        assertEquals(View.VISIBLE, pointer.getVisibility());
        assertEquals(290f, pointer.getX(), 0.01);
        assertEquals(420f, pointer.getY(), 0.01);
        host.screenshot("kiosk-place-shop");
        place.findViewById(R.id.btn_save).performClick();
        host.back();
        // Saving and going back turns the placed shop's row green.
        assertEquals("Burger Barn+", shopList().get(1));
        // Save without a touch keeps the stored position
        list.performItemClick(null, 0, 0);
        host.pump();
        host.top(ActivityMapPostion.class).findViewById(R.id.btn_save).performClick();
        host.back();
        assertEquals("Bakery Bloom+", shopList().get(0));
        // Leaves the shop list so the settings screen's upload button is on top.
        host.back();

        settings.findViewById(R.id.btn_uploadpostition_kiosksetting).performClick();
        // The upload is done when its success toast shows; the server writes the received
        // positions into positions.json in the served folder.
        assertTrue(host.runUntil(10, () -> "Data successfully uploaded".equals(ShadowToast.getTextOfLatestToast())));
        JSONArray stored = new JSONObject(new String(Files.readAllBytes(new File(content, "kiosk/positions.json").toPath()),
                StandardCharsets.UTF_8)).getJSONArray("items");
        JSONObject burgerBarn = null;
        for (int i = 0; i < stored.length(); i++) {
            // Item id 12 is the shop placed above. The loop keeps the last match; if none matches,
            // burgerBarn stays null and the next line fails.
            if (stored.getJSONObject(i).getString("item_id").equals("12")) {
                burgerBarn = stored.getJSONObject(i);
            }
        }
        assertEquals("290.0", burgerBarn.getString("item_x_coord"));
        assertEquals("420.0", burgerBarn.getString("item_y_coord"));
        // All 7 shops are uploaded, placed or not.
        assertEquals(7, stored.length());
    }

    /** K5 */
    @Test
    public void threeTapsOnTheLogoOpenTheSettingsBehindThePassword() {
        setFlag(Constants.KEY_PASSWORD_ENABLED, Constants.KEY_TRUE);
        setFlag(Constants.KEY_SETTING_PASSWORD, "2468");
        startKiosk();
        // a kiosk box has run its player once (which seeds the settings' flags)
        toPlayer();
        View logo = backToKiosk().findViewById(R.id.image_app);
        // the count starts again 3 s after the first tap
        logo.performClick();
        logo.performClick();
        host.run(3.1);
        int dialogs = ShadowDialog.getShownDialogs().size();
        logo.performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        logo.performClick();
        logo.performClick();
        // The two further taps make three within the window and open exactly one dialog, the
        // password prompt.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        enterPassword("1357");
        // A wrong password shows this toast and leaves the kiosk on top.
        assertEquals("Invalid password", ShadowToast.getTextOfLatestToast());
        host.top(MainKiosActvity.class);
        for (int i = 0; i < 3; i++) {
            logo.performClick();
        }
        enterPassword(Constants.MASTER_PASSWORD);
        // After the master password the kiosk is still the top activity.
        host.top(MainKiosActvity.class);

        for (int i = 0; i < 3; i++) {
            logo.performClick();
        }
        // The configured password opens the settings screen.
        enterPassword("2468");
        host.top(SettingActivity.class);
        host.back();

        // With the password off, three taps open the settings with no prompt.
        setFlag(Constants.KEY_PASSWORD_ENABLED, Constants.KEY_FALSE);
        for (int i = 0; i < 3; i++) {
            // The logo is looked up again on whichever kiosk activity is on top after the back
            // step.
            host.top(MainKiosActvity.class).findViewById(R.id.image_app).performClick();
        }
        host.pump();
        host.top(SettingActivity.class);
    }

    private MainKiosActvity startKiosk() {
        host.start(BaseActivity.class);
        MainKiosActvity kiosk = host.top(MainKiosActvity.class);
        // Waits until the grid has as many cells as GRID, that is, until the first download has
        // been shown.
        assertTrue(host.runUntil(10, () -> cells().size() == GRID.size()));
        return kiosk;
    }

    /** The kiosk goes idle and hands over to the player. */
    private void toPlayer() {
        // Gives the idle timer up to 40 simulated seconds to hand over to the player.
        assertTrue(fastRunUntil(40, () -> host.top() instanceof MainActivity));
    }

    /** A tap on the player brings the kiosk back. */
    private MainKiosActvity backToKiosk() {
        host.top(MainActivity.class);
        // A touch on the player's screen area is what brings the kiosk back.
        host.touch(480, 270);
        host.pump();
        return host.top(MainKiosActvity.class);
    }

    /**
     * Compares each png in the served kiosk folder with the file of the same name in the cache
     * directory, by length. A missing cache file has length 0, so it counts as not cached; files
     * that are not png are ignored.
     */
    private boolean kioskImagesCached() {
        File dir = UtilityManager.getSharedInstance().getDir(app);
        for (File f : new File(content, "kiosk").listFiles()) {
            if (f.getName().endsWith(".png") && new File(dir, f.getName()).length() != f.length()) {
                return false;
            }
        }
        return true;
    }

    /** Runs the app's clock twenty times faster than real time (its downloads here are small). */
    private void fastRun(double seconds) {
        // The condition never holds, so this always runs the full number of steps.
        fastRunUntil(seconds, () -> false);
    }

    /**
     * Each step checks the condition, sleeps 50 ms of real time so background downloads can move
     * on, advances the main looper by one second, then lets the host pump. The count comes from
     * the loop bound, so 3.5 gives 4 steps and 150 gives 150 steps, about 7.5 real seconds. The
     * condition is checked once more after the last step, and that check decides the result.
     */
    private boolean fastRunUntil(double seconds, BooleanSupplier condition) {
        for (int i = 0; i < seconds; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set for callers instead of swallowing it.
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            host.pump();
        }
        return condition.getAsBoolean();
    }

    /** The grid's cells in order: "[X]" for a header, else the shop's name (fillers left out). */
    private List<String> cells() {
        List<String> cells = new ArrayList<>();
        // The grid is read from whichever activity is on top, so this returns an empty list when
        // that activity has no grid or the grid has no adapter.
        GridView grid = host.top().findViewById(R.id.asset_grid);
        ListAdapter adapter = grid == null ? null : grid.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each cell is built anew from the adapter with no view to recycle, so cells off
            // screen count too; views that are not VISIBLE are skipped.
            View view = adapter.getView(i, null, grid);
            if (view.getVisibility() == View.VISIBLE) {
                // A cell counts as a header when it holds the header title view; any other cell
                // must hold the item name view.
                TextView header = view.findViewById(R.id.adapter_example_header_title);
                cells.add(header != null ? "[" + header.getText() + "]"
                        : ((TextView) view.findViewById(R.id.txt_itemName)).getText().toString());
            }
        }
        return cells;
    }

    /** The label of the gallery's current page. */
    private static TextView page(ViewPager pager) {
        // Relies on instantiateItem handing back the fragment for the current position, whose view
        // must already exist.
        android.support.v4.app.Fragment page = (android.support.v4.app.Fragment) pager.getAdapter()
                .instantiateItem(pager, pager.getCurrentItem());
        return page.getView().findViewById(R.id.txt_ksgallerypage);
    }

    private void enterPassword(String password) {
        // The latest dialog must be the password AlertDialog; the positive button submits and a
        // pump lets the result show.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_password1)).setText(password);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
    }

    /** Each row of the shop list: the shop's name and "+" (green: placed) or "-" (red). */
    private List<String> shopList() {
        ListView list = host.top(ShopListActivity.class).findViewById(R.id.shopList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Reads back which drawable resource the row's marker was created from; a drawable
            // that is neither circle shows as "?".
            int circle = shadowOf(row.findViewById(R.id.txt_position).getBackground()).getCreatedFromResId();
            rows.add(((TextView) row.findViewById(R.id.txt_shopname)).getText()
                    + (circle == R.drawable.green_circle ? "+" : circle == R.drawable.red_circle ? "-" : "?"));
        }
        return rows;
    }

    private void setFlag(String key, String value) {
        // Control flags are stored through the shared UtilityManager instance against the
        // application context.
        UtilityManager.getSharedInstance().setControlFlag(app, key, value);
    }

    private String flag(String key) {
        return UtilityManager.getSharedInstance().getControlFlag(app, key);
    }

}
