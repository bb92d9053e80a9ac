package com.galnetor.spiresign;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetor.spiresign.constantFiles.Constants;
import com.galnetor.spiresign.kiosk.constants.KSConstants;
import com.galnetor.spiresign.manager.UtilityManager;
import com.galnetor.spiresign.model.DeveloperOptionElement;
import com.galnetor.spiresign.model.SettingElement;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * The device's system for the app under Robolectric: it launches the activities the app starts,
 * keeps their back stack, resumes the one below when the top one finishes, runs the clock and
 * takes screenshots. Intents meant for other apps (settings, installer, chooser) are kept in
 * {@link #otherIntents}.
 */
public class AppHost {
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public final List<Intent> otherIntents = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    /** A box on Wi-Fi with WRITE_SETTINGS granted, as the app is installed on it. */
    public AppHost() {
        forgetSingletons();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, android.os.Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        setNetwork(ConnectivityManager.TYPE_WIFI);
        pointAt("http://127.0.0.1:9");
    }

    /** Points the app's server settings (base URL, kiosk data and upload URLs) at a local server. */
    public void pointAt(String url) {
        UtilityManager.getSharedInstance().setControlFlag(app, Constants.KEY_BASEURL, url);
        UtilityManager.getSharedInstance().setControlFlag(app, KSConstants.KEY_CUSTOM_KIOSK_URL, url + "/api/kiosk");
        UtilityManager.getSharedInstance().setControlFlag(app, KSConstants.KEY_CUSTOM_KIOSK_DATA_URL, url + "/api/kiosk/positions");
    }

    /**
     * The app keeps its state in static singletons, which outlive a test in Robolectric's class
     * loader: a new host starts them afresh, as a new process would.
     */
    private static void forgetSingletons() {
        try {
            // the support library's process-wide bus, which keeps the receivers activities registered
            java.lang.reflect.Field bus = LocalBroadcastManager.class.getDeclaredField("mInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            // the FileProvider's roots, kept from the first run's data folder
            java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        File root = new File("target/classes");
        List<File> dirs = new ArrayList<>();
        dirs.add(new File(root, "com/galnetor/spiresign"));
        while (!dirs.isEmpty()) {
            File[] files = dirs.remove(0).listFiles();
            for (File f : files == null ? new File[0] : files) {
                if (f.isDirectory()) {
                    dirs.add(f);
                    continue;
                }
                String name = root.toPath().relativize(f.toPath()).toString();
                if (!name.endsWith(".class") || name.contains("$") || name.matches(".*/R\\.class")) {
                    continue;
                }
                try {
                    Class<?> cls = Class.forName(name.replace(".class", "").replace('/', '.'));
                    for (java.lang.reflect.Field field : cls.getDeclaredFields()) {
                        int mod = field.getModifiers();
                        if (!java.lang.reflect.Modifier.isStatic(mod) || java.lang.reflect.Modifier.isFinal(mod)) {
                            continue;
                        }
                        field.setAccessible(true);
                        if (field.getType() == cls) {
                            field.set(null, null);
                        } else if (field.getName().equals("isNetwork")) {
                            field.set(null, false);
                        }
                    }
                } catch (ReflectiveOperationException | LinkageError e) {
                    // not loadable here: holds no state of this run
                }
            }
        }
    }

    /** Sets the active network (-1: none) and sends the connectivity broadcast. */
    public void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    public Activity start(Class<? extends Activity> cls) {
        return start(new Intent(app, cls));
    }

    public Activity start(Intent intent) {
        launch(intent);
        pump();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> cls) {
        Activity a = top();
        if (!cls.isInstance(a)) {
            throw new AssertionError("top is " + a + ", not " + cls.getSimpleName());
        }
        return (T) a;
    }

    /** Launches what the app started and drops what finished, until nothing changes. */
    public void pump() {
        boolean changed = true;
        while (changed) {
            changed = false;
            idle();
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                launch(next);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing() || c.get().isDestroyed()) {
                    boolean wasTop = i == stack.size() - 1;
                    stack.remove(i);
                    if (!c.get().isDestroyed()) {
                        c.pause().stop().destroy();
                    }
                    if (wasTop && !stack.isEmpty()) {
                        stack.get(stack.size() - 1).restart().resume().visible();
                    }
                    changed = true;
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        Class<? extends Activity> cls = null;
        if (intent.getComponent() != null) {
            try {
                cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                cls = null;
            }
        }
        if (cls == null) {
            otherIntents.add(intent);
            return;
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        stack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    /** A finger's tap at (x, y) on the top activity's window. */
    public void touch(float x, float y) {
        View decor = top().getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        pump();
    }

    /** The shown item of the top activity's list or grid whose text view reads the given text. */
    public View item(int listId, int textId, String text) {
        AdapterView<?> list = top().findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            TextView name = view.findViewById(textId);
            if (view.getVisibility() == View.VISIBLE && name != null && name.getText().toString().equals(text)) {
                view.setTag(listId, i);
                return view;
            }
        }
        throw new AssertionError(text + " not in the list");
    }

    /** Taps that item, as a finger on it would. */
    public void tapItem(int listId, int textId, String text) {
        AdapterView<?> list = top().findViewById(listId);
        View view = item(listId, textId, text);
        int position = (Integer) view.getTag(listId);
        list.performItemClick(view, position, list.getAdapter().getItemId(position));
        pump();
    }

    /** Taps the row of a settings or developer-options list that stands for the given function. */
    public void click(ListView list, Enum<?> function) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            Object f = item instanceof SettingElement ? ((SettingElement) item).getFunction() : ((DeveloperOptionElement) item).getFunction();
            if (f == function) {
                shadowOf(list).performItemClick(i);
                pump();
                return;
            }
        }
        throw new AssertionError(function + " not listed");
    }

    /** A copy of a content folder under target/, for a test's server to serve and change. */
    public static File copyOf(File from) throws IOException {
        Path to = Files.createTempDirectory(Paths.get("target"), "content");
        try (Stream<Path> files = Files.walk(from.toPath())) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path dest = to.resolve(from.toPath().relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(dest);
                } else {
                    Files.copy(p, dest, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return to.toFile();
    }

    public void back() {
        top().onBackPressed();
        pump();
    }

    /** Runs the app's clock for the given seconds, in step with real time for its threads. */
    public void run(double seconds) {
        long steps = Math.round(seconds * 10);
        for (long i = 0; i < steps; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pump();
        }
    }

    /** Waits for other threads (downloads) until the condition holds, at most the given seconds. */
    public boolean runUntil(double seconds, java.util.function.BooleanSupplier condition) {
        for (long i = 0; i < seconds * 10; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            run(0.1);
        }
        return condition.getAsBoolean();
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the top activity, and the dialog over it if one shows, into target/screens/name.png. */
    public File screenshot(String name) throws IOException {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        root.draw(canvas);
        WebContentPainter.paint(root, canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
