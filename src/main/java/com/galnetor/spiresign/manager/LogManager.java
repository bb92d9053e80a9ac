/*
 * Collects the device's recent logcat output into daily files under an app-private log directory,
 * gated by a stored logs-enabled flag. processLogs is the entry point: when the flag is true and
 * compareDates reports that the write interval has passed, it trims the directory at 1 GiB, stamps
 * the write time, appends the logcat text captured since one interval ago to the current file, and
 * on a new day switches file names and removes the file dated one delete interval back. The enable
 * flag, last write date, current file name and file date are kept as control flags through
 * UtilityManager, so they persist between calls. rootPermission separately tries to obtain
 * READ_LOGS through su.
 */
package com.galnetor.spiresign.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.galnetor.spiresign.constantFiles.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LogManager {

    private String DEBUG_TAG = "LogManager";

    private static LogManager sharedInstance;

    /**
     * Returns the one instance, created on the first call and reused afterwards.
     */
    public static LogManager getSharedInstance() {
        if (sharedInstance == null)
            sharedInstance = new LogManager();
        return sharedInstance;
    }

    /**
     * Seeds the logs-enabled flag with the false constant only when no value is stored yet, so an
     * existing choice is never overwritten.
     */
    public void initLogProcess(Context context){
        if (UtilityManager.getSharedInstance().getControlFlag(context, Constants.KEY_LOGS_ENABLE)== null)
            UtilityManager.getSharedInstance().setControlFlag(context,Constants.KEY_LOGS_ENABLE,Constants.KEY_FALSE);
    }

    public void processLogs(Context context){
        // Seeding first means the getControlFlag on the next check finds a value rather than null
        // on a first run.
        if (UtilityManager.getSharedInstance().getControlFlag(context, Constants.KEY_LOGS_ENABLE)== null)
            initLogProcess(context);
        // Logging is opt-in: anything but the true constant, including the seeded false, ends
        // processing here.
        if (!UtilityManager.getSharedInstance().getControlFlag(context, Constants.KEY_LOGS_ENABLE).equals(Constants.KEY_TRUE))
            return;
        Log.d(DEBUG_TAG, "Logging Enabled");

        // Only when compareDates returns true for the last write date and interval keys does a
        // write happen, so calls in between do nothing.
        if (ActivityManager.getSharedInstance().compareDates(context, Constants.KEY_LOG_DATE, Constants.KEY_LOG_WRITE_INTERVAL)) {
            Log.e(DEBUG_TAG, "Writing Logs");
            // The size check runs before this round's text is added, so the new text is not
            // counted toward the 1 GiB limit.
            checkLogFileSize(context);
            // The write date is stored before the file write, so the next interval is measured
            // from this point.
            UtilityManager.getSharedInstance().setControlFlag(context, Constants.KEY_LOG_DATE, getCurrentDate());
            String log_file_name = UtilityManager.getSharedInstance().getControlFlag(context, Constants.KEY_LOG_FILE_NAME);
            // On the first write no name exists yet; it is built from today's date in the
            // Log_dd_MM_yyyy form.
            if (log_file_name == null) {
                UtilityManager.getSharedInstance().setControlFlag(context, Constants.KEY_LOG_FILE_NAME, getLogFileName(getCurrentDate()));
                log_file_name = UtilityManager.getSharedInstance().getControlFlag(context, Constants.KEY_LOG_FILE_NAME);
            }
            // Text is appended, so every write made under one name lands in the same file.
            writeFileOnInternalStorage(context, log_file_name, String.valueOf(getLog()));
            // The day check comes after the write, so logs gathered in the first interval of a new
            // day still go to the previous day's file; only later writes use the new name.
            if (getFileDate( context,Constants.KEY_LOG_FILE_DATE)) {
                Log.e(DEBUG_TAG, "Getting new log file name=" + getLogFileName(getCurrentDate()));
                UtilityManager.getSharedInstance().setControlFlag(context, Constants.KEY_LOG_FILE_NAME, getLogFileName(getCurrentDate()));
                UtilityManager.getSharedInstance().setControlFlag(context, Constants.KEY_LOG_FILE_DATE, getCurrentDate());

                File rootDir = context.getFilesDir();
                File dirlog = new File(rootDir, Constants.LOG_DIR_NAME);

                // Removes only the single file named for exactly the delete interval ago; files
                // dated earlier are not matched here.
                File deleteOldFile = new File(dirlog, deletedFileName());
                Log.e(DEBUG_TAG, " File exist = " + deleteOldFile.exists());
                if (deleteOldFile.exists()) {
                    Log.e(DEBUG_TAG, "deleteOldFile=" + deleteOldFile);
                    deleteOldFile.delete();
                }
            }
        }
    }

    // true when the stored date is not today's date
    private boolean getFileDate(Context context, String key){
        // convertDate reduces the stored value to its dd-MM-yyyy day, so only the calendar day
        // matters; a null stored date gives null, which never equals today's string, so the result
        // is true.
        String saved_dat = UtilityManager.getSharedInstance().getControlFlag(context,key );
        boolean flag = false;
        SimpleDateFormat sdf = new SimpleDateFormat(Constants.KEY_DATE_FORMAT);
        String currentDateandTime = sdf.format(new Date());

        if(!currentDateandTime.equals(convertDate(saved_dat))) flag = true;
        return flag;
    }
    private String deletedFileName(){
        DateFormat format_new = new SimpleDateFormat("dd_MM_yyyy");
        final Calendar cal_new = Calendar.getInstance();
        // The interval constant is divided by the milliseconds in a day to get whole days; a
        // seven-day interval of 604800000 ms gives 604800000 / 86400000 = 7, so the name carries
        // the date seven days before today.
        cal_new.add(Calendar.DATE, -(int) (Constants.KEY_LOG_DELETE_FILE_INTERVAL / (24 * 60 * 60 * 1000)));
        return "Log_"+format_new.format(cal_new.getTime());
    }
    private String getLogFileName(String savedDate){
        String dateStr =null;

        SimpleDateFormat sdf = new SimpleDateFormat(Constants.KEY_DATE_FORMAT_SIMPLE);
        Date date = null;
        try {
            // The saved date is rewritten as dd_MM_yyyy, the same pattern deletedFileName uses, so
            // a later deletion can find this file by name.
            date = sdf.parse(savedDate);

            dateStr =new SimpleDateFormat("dd_MM_yyyy").format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "Log_"+dateStr;
    }

    private StringBuilder getLog(){
        StringBuilder builder = new StringBuilder();
        try {
            // logcat -t with a time string prints only entries since that time, so each write
            // captures roughly one interval of output.
            String[] LOGCAT_CMD = new String[]{"logcat", "-t","" +logDate()};
            Process process = Runtime.getRuntime().exec(LOGCAT_CMD);
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));


            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Every logcat line is followed by a line with the current date, the same value
                // for all lines of one capture.
                builder.append(line + "\n" + getCurrentDate() + "\n");
            }
            bufferedReader.close();
            process.destroy();
        } catch (IOException e) {
            Log.e(DEBUG_TAG, e.toString());
        }
        return builder;
    }
    private String getCurrentDate(){
        return ActivityManager.getSharedInstance().getCurrentDate();
    }
    private String logDate(){
        DateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
        final Calendar cal = Calendar.getInstance();
        // Moves the clock back by the write interval in milliseconds; logcat's time format has no
        // year, hence MM-dd with a fixed .000 millisecond part.
        cal.add(Calendar.MILLISECOND, (int) -Constants.KEY_LOG_WRITE_INTERVAL);
        Log.e(DEBUG_TAG, "Log Date =" + format.format(cal.getTime()) + ".000");
        return format.format(cal.getTime())+ ".000";
    }
    private void checkLogFileSize(Context context){
        long total_length = 0;
        File rootDir = context.getFilesDir();
        File dirlog = new File(rootDir,Constants.LOG_DIR_NAME);

        File files[] = dirlog.listFiles();
        // listFiles returns null when the log directory does not exist yet, as before the first
        // write.
        if (files == null)return;
        for (int i = 0; i < files.length; i++) {
            total_length += getFileSize(context, files[i].getName());
        }
        Log.e(DEBUG_TAG, "total file size:" + (total_length));
        // Integer division by 1073741824 is zero below 1 GiB, so 900 MB keeps everything while 1.2
        // GB deletes one file, the first in listing order.
        if(total_length / (1024 * 1024 * 1024) >= 1) {
            File deleteOldFile = files[0];
            deleteOldFile.delete();
            Log.e(DEBUG_TAG, " log file deleted");
        }
    }
    private void writeFileOnInternalStorage(Context context,String file_name, String file_data) {
        File rootDir = context.getFilesDir();
        File dirlog = new File(rootDir, Constants.LOG_DIR_NAME);
        if (!dirlog.exists()) {
            dirlog.mkdir();
        }
        try {

            File logFile = new File(dirlog, file_name);
            // The true argument opens the file in append mode, creating it if absent.
            FileOutputStream fOut = new FileOutputStream(logFile, true);
            fOut.write(file_data.getBytes());
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    private long getFileSize(Context context,String fileName) {
        File rootDir = context.getFilesDir();
        File dirlog = new File(rootDir,Constants.LOG_DIR_NAME);

        File file = new File(dirlog, fileName);
        // length returns 0 for a file that does not exist.
        return  file.length();
    }
    private String convertDate(final String dateString){
        if (dateString == null) return null;
        Date date = null;
        // Expects the stored date in dd-MM-yyyy hh:mm form and keeps only the day, month and year.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm");
        try {
            date = sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new SimpleDateFormat("dd-MM-yyyy").format(date);
    }
    public void rootPermission(Context context) {
        final int sdk_version = Build.VERSION.SDK_INT;
        final String my_pkg_name = context.getPackageName();

        final String[] pm_grant_cmd = new String[] { "su", "-c", null };

        if (context.getPackageManager().checkPermission(
                Manifest.permission.READ_LOGS, my_pkg_name) != PackageManager.PERMISSION_GRANTED) {
            Log.d("MainActivity", "we do not have the READ_LOGS permission!");
            // Only on API 16 and above is the su grant attempted; on older versions nothing is
            // done.
            if (sdk_version >= 16) {
                final String cmd_line =
                        String.format("pm grant %s android.permission.READ_LOGS", my_pkg_name);
                pm_grant_cmd[2] = cmd_line;

                Log.d("MainActivity", "Working around JellyBeans 'feature'...");
                try {
                    int exit_value = 0;
                    Process p;
                    p = Runtime.getRuntime().exec(pm_grant_cmd);
                    // waitFor blocks until the su command exits; a nonzero exit becomes an
                    // exception that the catch below only logs, so the caller never sees the
                    // failure.
                    exit_value = p.waitFor();

                    Log.d("MainActivity", "exec returned: " + exit_value);
                    if (exit_value != 0) {
                        throw new Exception("failed to become root");
                    }
                } catch (Exception e) {
                    Log.d("MainActivity", "exec(): " + e);
                }
            }
        } else {
            Log.d("MainActivity", "we have the READ_LOGS permission already!");
        }
    }
}
