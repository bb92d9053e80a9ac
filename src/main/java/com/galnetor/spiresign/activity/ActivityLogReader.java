/*
 * Shows the text of one file from the app's log directory: onCreate lists that directory, takes
 * the entry at the intent's "position" extra (default 0) and hands it to an AsyncTask. The task
 * reads the file line by line off the main thread, then puts the text in a scrolling TextView
 * while a progress dialog covers the wait.
 */
package com.galnetor.spiresign.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.constantFiles.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ActivityLogReader extends AppCompatActivity {


    private TextView tv;
    private File[] fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_reader);
        tv = (TextView) findViewById(R.id.fileContent);
        tv.setMovementMethod(new ScrollingMovementMethod());
        Intent i = getIntent();
        int position = i.getIntExtra("position", 0);
        File dir = getFilesDir();
        File dirName = new File(dir, Constants.LOG_DIR_NAME);
        // Position indexes into this listing, so it only picks the intended file when it matches
        // the order listFiles returns here.
        fileName = dirName.listFiles();
        File file = fileName[position];
        FileReadAsynkTask asynkTask = new FileReadAsynkTask(file);
        asynkTask.execute();
    }


    /**
     * Takes the file through its constructor; the varargs passed to execute are not used.
     */
    private class FileReadAsynkTask extends AsyncTask<String, String, String> {

        private ProgressDialog dialog;
        File file = null;

        FileReadAsynkTask(File file){
            this.file = file;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(ActivityLogReader.this);
            dialog.setMessage("Please wait...");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String string = null;
            // A file that no longer exists yields null, which leaves the TextView empty.
            if (file.exists()) {
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                BufferedReader in = null;
                try {
                    in = new BufferedReader(new FileReader(file));
                    while ((line = in.readLine()) != null) stringBuilder.append(line).append('\n');
                } catch (IOException e) {

                } finally {
                    try {
                        if (in != null) in.close();
                    } catch (IOException e) {
                    }
                }
                string = stringBuilder.toString();
            }
            return string;
        }

        /**
         * Runs on the main thread, where the TextView can be updated and the dialog dismissed.
         */
        protected void onPostExecute(final String string) {
            super.onPostExecute(string);
            tv.setText(string);
            dialog.dismiss();
        }
    }


}
