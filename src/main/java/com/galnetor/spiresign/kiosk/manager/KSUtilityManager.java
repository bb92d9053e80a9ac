package com.galnetor.spiresign.kiosk.manager;

import android.content.Context;
import android.util.Log;

import com.galnetor.spiresign.kiosk.constants.KSConstants;
import com.galnetor.spiresign.manager.UtilityManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Locale;

/**
 * Kiosk helpers: server URL, the saved server response and sticky header ids.
 */
public class KSUtilityManager {

    private static KSUtilityManager _shared = null;
    private String DEBUG_TAG = "KSUtilityManager";

    public static KSUtilityManager getSharedInstance() {
        if (_shared == null) {
            _shared = new KSUtilityManager();
        }
        return _shared;
    }

    /**
     * The kiosk URL set in the kiosk settings, else the default KSConstants.URL.
     */
    public String readUrl(Context context) {
        String url = UtilityManager.getSharedInstance().getControlFlag(context, KSConstants.KEY_CUSTOM_KIOSK_URL);
        if (url == null || url.equals("")) {
            return KSConstants.URL;
        }
        return url;
    }

    /**
     * Replaces the file of that name in the app's files dir.
     */
    public void writeToFile(String fileName, String data, Context context) {
        try {
            OutputStreamWriter writer = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE), "UTF-8");
            writer.write(data);
            writer.close();
        } catch (IOException e) {
            Log.e(DEBUG_TAG, "File write failed: " + e.toString());
        }
    }

    /**
     * The content of the file of that name in the app's files dir, or null when it is missing.
     */
    public String readFromFile(String fileName, Context context) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(fileName), "UTF-8"));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append("\n");
            }
            reader.close();
            return builder.toString();
        } catch (FileNotFoundException e) {
            Log.e(DEBUG_TAG, "File not found: " + fileName);
        } catch (IOException e) {
            Log.e(DEBUG_TAG, "Can not read file: " + e.toString());
        }
        return null;
    }

    /**
     * Header id of a first letter; upper and lower case share one header.
     */
    public long getId(String firstLetter) {
        return firstLetter.toUpperCase(Locale.ROOT).charAt(0);
    }
}
