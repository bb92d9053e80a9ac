/*
 * Lists the log files kept under the app's internal log directory and lets the user open, share,
 * save or delete each one, clear all of them, and switch logging on or off. The fileName array
 * read in onCreate is shared by the adapter and every click handler, so a row position indexes
 * straight into it. Deleting calls recreate so the array and the list are read again from disk.
 * Saving goes through versionCheck, which on API 23 and later may put off the copy until
 * onRequestPermissionsResult, using pos to remember the row; writeExternalStorage then builds the
 * target path and writefile copies the bytes.
 */
package com.galnetor.spiresign.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.Toast;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.adapters.AdapterLog;
import com.galnetor.spiresign.constantFiles.Constants;
import com.galnetor.spiresign.manager.UtilityManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ActivityLoglist extends AppCompatActivity{
    private String DEBUG_TAG = "ActivityLogList";

    private Switch btn_switch=null;
    /**
     * Files in the log directory as listed in onCreate, or null when the directory cannot be
     * listed, in which case no adapter is set. Positions from the list view index this array.
     */
    private File[] fileName;
    private AdapterLog adapterLog;
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Row position stored while the storage permission request is pending, and read back in
     * onRequestPermissionsResult.
     */
    private int pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loglist);
        ListView listView = (ListView)findViewById(R.id.list_log);
        File intStorage = getFilesDir();

        /* lists all the files */
        File file = new File(intStorage, Constants.LOG_DIR_NAME);
        // listFiles returns null, not an empty array, when the directory is missing or cannot be
        // read.
        fileName = file.listFiles();
        if(fileName!=null) {
            adapterLog = new AdapterLog(getApplicationContext(), fileName);
            listView.setAdapter(adapterLog);
        }

         /* button to clear old logs */
        ((Button)findViewById(R.id.btn_clearLogs)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(DEBUG_TAG,"btn clear logs");
                // This check is needed because fileName stays null when the directory could not be
                // listed.
                if (fileName != null) {
                    for (File f : fileName) {
                        f.delete();
                    }
                }
                // Recreating runs onCreate again, so the list is rebuilt from the files still on
                // disk.
                recreate();
            }
        });

        /* button to enable or diable logs */
        btn_switch = (Switch) findViewById(R.id.switch_logs);
        // The switch starts checked only when the stored flag equals KEY_TRUE; any other stored
        // value shows it as off.
        if (UtilityManager.getSharedInstance().getControlFlag(getApplicationContext(),
                Constants.KEY_LOGS_ENABLE).equals(Constants.KEY_TRUE))
            btn_switch.setChecked(true);
        else
            btn_switch.setChecked(false);

        btn_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already toggled the switch, so its current state is the value to
                // store.
                if (btn_switch.isChecked()) {
                    UtilityManager.getSharedInstance().setControlFlag(getApplicationContext(),Constants.KEY_LOGS_ENABLE,Constants.KEY_TRUE);
                } else {
                    UtilityManager.getSharedInstance().setControlFlag(getApplicationContext(),Constants.KEY_LOGS_ENABLE,Constants.KEY_FALSE);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // AdapterLog's buttons hand their action as the item id; a tap on the row opens it.
                if(id==R.id.log_save){
                    versionCheck(position);
                }else if(id==R.id.log_email){
                    sendEmail(position);
                }else if(id==R.id.log_upload){
                    Toast.makeText(getApplicationContext(),"Function not yet implemented",Toast.LENGTH_SHORT).show();
                }else if(id==R.id.log_delete){
                    // Deletes only the tapped file, then recreates the activity so the positions
                    // match the new listing.
                    fileName[position].delete();
                    recreate();
                }else{
                    Intent intent = new Intent(getApplicationContext(),ActivityLogReader.class);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Shares one log as a text/plain attachment through a chooser. The file URI comes from
     * FileProvider under a fixed authority, and the read grant flag lets the chosen app open it.
     */
    private void sendEmail(int position) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Log: "+fileName[position].getName());
        Uri uri = FileProvider.getUriForFile(getApplicationContext(),
                "com.galnetor.spire_signage.provider", fileName[position]);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent,getString(R.string.Acitivity_Log_shared_list_title)));
    }

    /**
     * Saves the row's file to external storage. On API 23 and later it first asks for the write
     * permission at runtime; older versions grant it at install time, so the copy runs at once.
     */
    private void versionCheck(int postion){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkPermission()) {
                writeExternalStorage(postion);
            } else {
                pos = postion;
                requestPermission();
            }
        } else {
            writeExternalStorage(postion);
        }
    }

    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    //requestPermission() method to request the runtime permission.
    private void requestPermission() {

        // When the rationale should be shown, only a toast appears and no request is made, so
        // nothing is saved on that tap.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    // Writes the pending log file once the storage permission is granted.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // grantResults can be empty when the request is interrupted, so the length is
                // checked before the first entry is read.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    writeExternalStorage(pos);
                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
        }
    }

    /**
     * The target is the external storage root plus the log's name with ".txt" added, so a log
     * named run1 is saved as run1.txt there. An existing file with that name is overwritten,
     * because FileOutputStream truncates it.
     */
    private void writeExternalStorage(int pos) {
        String path = Environment.getExternalStorageDirectory() + "/"+fileName[pos].getName()+".txt";
        File f = new File(path);

        writefile(fileName[pos],f);
    }

    /**
     * Copies in 1024-byte chunks until read reports end of stream. Exceptions during the copy are
     * caught here and not passed to the caller; a toast tells the user the log was not saved.
     */
    void writefile(File in,File out) {
        InputStream is = null;
        OutputStream os = null;
        try {
             is = new FileInputStream(in);
             os = new FileOutputStream(out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        byte[] buffer = new byte[1024];
        int length;
        try {
            // read returns -1 at the end of the stream. A full buffer writes 1024 bytes, and the
            // last chunk writes only the count that was read.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }

            is.close();
            os.close();
        } catch (Exception e) {
            // either file failed to open (its stream is null) or the copy failed
            Toast.makeText(getApplicationContext(), "Log not saved", Toast.LENGTH_SHORT).show();
        } finally {
            // Closes again on every path. Closing a file stream that is already closed has no
            // effect, and the null checks cover a stream that never opened.
            try {
                if (is != null) is.close();
                if (os != null) os.close();
            } catch (IOException e) {
            }
        }
    }
}
