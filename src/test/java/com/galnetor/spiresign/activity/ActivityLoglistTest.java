/*
 * Drives the app through AppHost as a user would: developer mode is stored, the player starts, and
 * the log list is reached through Settings. Logging is then switched on and the last write date
 * set back, so the player writes today's file once it is shown again. The test and its helpers
 * share the host field, and each helper expects a given activity on top, so the steps must run in
 * this order.
 */
package com.galnetor.spiresign.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetor.spiresign.AppHost;
import com.galnetor.spiresign.R;
import com.galnetor.spiresign.constantFiles.Constants;
import com.galnetor.spiresign.constantFiles.DeveloperOptionEnum;
import com.galnetor.spiresign.constantFiles.SettingsEnum;
import com.galnetor.spiresign.model.DeveloperOptionElement;
import com.galnetor.spiresign.model.SettingElement;
import com.galnetor.spiresign.manager.UtilityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/** P7: logs written by the player, listed, read, saved, mailed, deleted and cleared. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLoglistTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The folder the test reads the written log from, plants two files into, and expects empty
     * after clearing.
     */
    private final File logDir = new File(app.getFilesDir(), Constants.LOG_DIR_NAME);
    /**
     * Set on the first line of the test; the helpers below dereference it.
     */
    private AppHost host;

    @Test
    public void playerWritesLogsThatTheListShowsSavesMailsDeletesAndClears() throws IOException {
        host = new AppHost();
        // Stored before BaseActivity starts, so the app sees developer mode from its first screen.
        UtilityManager.getSharedInstance().setControlFlag(app, Constants.KEY_DEVELOPER_MODE, Constants.KEY_TRUE);
        host.start(BaseActivity.class);
        openLogList();
        // No log has been written yet, so the list has no rows.
        assertEquals(0, list().getChildCount());
        host.top().findViewById(R.id.switch_logs).performClick();
        // The switch stores the flag as the string "true", not a boolean.
        assertEquals("true", UtilityManager.getSharedInstance().getControlFlag(app, Constants.KEY_LOGS_ENABLE));
        // a minute has gone by since the last write
        UtilityManager.getSharedInstance().setControlFlag(app, Constants.KEY_LOG_DATE, new SimpleDateFormat(
                Constants.KEY_DATE_FORMAT_SIMPLE).format(new Date(System.currentTimeMillis() - 120_000)));
        // Two steps back: log list to Settings, then Settings to the player.
        host.back();
        host.back();
        assertTrue(host.top() instanceof MainActivity);
        // The expected name is "Log_" followed by day, month and four-digit year joined by
        // underscores.
        File log = new File(logDir, "Log_" + new SimpleDateFormat("dd_MM_yyyy").format(new Date()));
        // Polls for up to 5 s, in 50 steps of 0.1 s, until the file has content.
        assertTrue(host.runUntil(5, () -> log.length() > 0));
        String written = new String(Files.readAllBytes(log.toPath()));

        openLogList();
        assertEquals(1, list().getAdapter().getCount());
        assertEquals(log.getName(), ((TextView) list().getChildAt(0).findViewById(R.id.txt_list)).getText().toString());
        shadowOf(list()).performItemClick(0);
        // Launches the reader that the click started; top(ActivityLogReader.class) fails
        // otherwise.
        host.pump();
        TextView text = host.top(ActivityLogReader.class).findViewById(R.id.fileContent);
        // The reader's text may arrive later, so it is polled for up to 3 s.
        assertTrue(host.runUntil(3, () -> text.getText().length() > 0));
        assertEquals(written, text.getText().toString());
        host.back();

        // Granted before saving, which copies the log to external storage as name plus ".txt".
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        list().getChildAt(0).findViewById(R.id.btn_save).performClick();
        assertArrayEquals(Files.readAllBytes(log.toPath()),
                Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), log.getName() + ".txt").toPath()));
        // the box's external storage gone: the copy fails and says so
        File storage = Environment.getExternalStorageDirectory();
        // The copy goes first: the folder can only be deleted once it is empty.
        assertTrue(new File(storage, log.getName() + ".txt").delete() && storage.delete());
        list().getChildAt(0).findViewById(R.id.btn_save).performClick();
        assertEquals("Log not saved", ShadowToast.getTextOfLatestToast());
        // The folder is restored for the steps after this one.
        storage.mkdirs();

        list().getChildAt(0).findViewById(R.id.btn_email).performClick();
        host.pump();
        // The chooser has no app class, so AppHost stores it in otherIntents; the newest one is
        // taken.
        Intent chooser = host.otherIntents.get(host.otherIntents.size() - 1);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(Uri.parse("content://com.galnetor.spire_signage.provider/logs/" + log.getName()),
                mail.getParcelableExtra(Intent.EXTRA_STREAM));

        list().getChildAt(0).findViewById(R.id.btn_delete_log).performClick();
        host.pump();
        assertFalse(log.exists());
        assertEquals(0, list().getAdapter().getCount());

        // Files are written directly; the list shows them only after it is opened again.
        Files.write(new File(logDir, "Log_01_01_2024").toPath(), "a".getBytes());
        Files.write(new File(logDir, "Log_02_01_2024").toPath(), "b".getBytes());
        host.back();
        // Opened from the developer pane that the back step returned to, not through openLogList.
        openDeveloperRow();
        assertEquals(2, list().getAdapter().getCount());
        host.top().findViewById(R.id.btn_clearLogs).performClick();
        host.pump();
        // Clearing empties the folder itself, not just the list.
        assertEquals(0, logDir.list().length);
        assertEquals(0, list().getAdapter().getCount());
    }

    /** Back from the player, then Settings' developer options pane, then its log list row. */
    private void openLogList() {
        // Leaves the player; top(SettingActivity.class) then fails unless Settings is on top.
        host.back();
        ListView settings = host.top(SettingActivity.class).findViewById(R.id.list_settingItem);
        host.click(settings, SettingsEnum.developeroptions);
        openDeveloperRow();
    }

    private void openDeveloperRow() {
        ListView options = host.top(SettingActivity.class).findViewById(R.id.list_developer);
        host.click(options, DeveloperOptionEnum.DO_LogList);
        // Fails unless the log list is now on top.
        host.top(ActivityLoglist.class);
    }

    private ListView list() {
        return host.top(ActivityLoglist.class).findViewById(R.id.list_log);
    }
}
