/*
 * Downloads one update file over HTTP in the background and writes it to a given file, reporting
 * the start, percentage progress, and success or failure to a NetworkListener. The singleton holds
 * at most one download task at a time. startUpdateProcess launches only when no task is held or
 * the held one has not started, and the task clears itself when it finishes so a later call can
 * start again. isUpdatingFlag is true from the task's pre-execute step until its post-execute
 * step, and other code can read it.
 */
package com.galnetor.spiresign.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.interfaces.NetworkListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateManager {

    private String DEBUG_TAG = "UpdateManager";
    private static UpdateManager sharedInstance = null;
    /**
     * Shared with the task: every task constructor overwrites it, so the listener of the most
     * recently created task receives all callbacks.
     */
    private NetworkListener updateNetworkListener;

    public boolean isUpdatingFlag=false;
    public static UpdateManager getSharedInstance() {

        if (sharedInstance == null)
            sharedInstance = new UpdateManager();

        return sharedInstance;
    }


    /**
     * Holds the current task. onPostExecute resets it to null, which lets startUpdateProcess begin
     * a fresh download afterwards.
     */
    private DownloadingUpdate updateDownloadHandler=null;

    /**
     * Prepares a task without starting it, and only when none is held; the listener field is set
     * in either case. A later startUpdateProcess finds that task PENDING and replaces it with a
     * new one built from its own arguments.
     */
    public void setUpUpdateManger(Context context, File downloadFile, String downloadPath, NetworkListener networkListener)
    {
        if(updateDownloadHandler==null)
        updateDownloadHandler=new DownloadingUpdate(context,downloadFile,downloadPath,networkListener);
        this.updateNetworkListener=networkListener;
    }

    /**
     * downloadPath becomes the task's URL and downloadFile its destination. While a task is
     * running, or has finished but not yet been reset, this call only logs and returns.
     */
    public void startUpdateProcess(Context context, File downloadFile, String downloadPath, NetworkListener networkListener)
    {
        if(updateDownloadHandler==null || updateDownloadHandler.getStatus()==AsyncTask.Status.PENDING) {
            updateDownloadHandler = new DownloadingUpdate(context, downloadFile, downloadPath, networkListener);
            updateDownloadHandler.execute();
        }
        else
            Log.d(DEBUG_TAG,"Update Process in progress");

    }

    private class DownloadingUpdate extends AsyncTask<Object, String, String> {

        private String media_url;
        private File mainFile;

        private Context context;

        /**
         * The destination file comes before the URL in this argument order.
         */
        DownloadingUpdate(Context context,File media, String media_url, NetworkListener networkListener) {
            this.context=context;
            this.mainFile = media;
            this.media_url = media_url;
            updateNetworkListener=networkListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isUpdatingFlag=true;
            if(updateNetworkListener!=null)
            updateNetworkListener.onStart(context);
        }

        @Override
        protected String doInBackground(Object... objects) {
            int count;
            try {
                // A malformed URL, or any connection, read or write failure, raises an IOException
                // subclass, which is caught below and turned into the result "false".
                URL url = new URL(media_url);
                HttpURLConnection connection_url = (HttpURLConnection) url.openConnection();
                connection_url.setRequestMethod("GET");
                // Connecting and reading each time out after 30 seconds.
                connection_url.setConnectTimeout(30000);
                connection_url.setReadTimeout(30000);
                connection_url.connect();
                int lenghtOfFile = connection_url.getContentLength();
                FileOutputStream out = new FileOutputStream(mainFile);

                InputStream in = connection_url.getInputStream();
                byte data[] = new byte[1024];
                long total = 0;

                // Reads 1024-byte chunks until read signals end of stream. Progress is the
                // downloaded share of the reported length; for example, 512000 of 2048000 bytes
                // gives 25.
                while ((count = in.read(data)) > 0) {
                    total += count;
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    out.write(data, 0, count);
                }
                out.close();

                // The result travels as the text "true" or "false" and is compared as text in
                // onPostExecute.
                return "" + true;

            } catch (IOException e) {

                return "" + false;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The flag and the held task are cleared before the listener is notified, so the
            // listener can start another update from inside its callback.
            isUpdatingFlag=false;
            updateDownloadHandler=null;
            if (result.equals("true"))
                updateNetworkListener.onSuccess(context,"", context.getResources().getString(R.string.download_manager_msg_success_download));
            else
                updateNetworkListener.onFailure(context,context.getResources().getString(R.string.download_manager_msg_failure_download));

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            // Progress arrives as text and is parsed back to an int before it reaches the
            // listener.
            updateNetworkListener.OnUpdateProgress(context,Integer.parseInt(values[0]));
        }
    }
}
