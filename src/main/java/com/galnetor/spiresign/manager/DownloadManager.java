/*
 * Runs HTTP work on Android AsyncTasks and reports each outcome through a NetworkListener. Form
 * POSTs and plain GETs hand the response body to the listener, while media and update downloads
 * write bytes to a file and report percentage progress. The single shared instance tracks the one
 * media download it can cancel, the listener and in-progress flag of the update download, and a
 * retry counter read by MessageControlManager. Network and file work run in doInBackground, and
 * listener callbacks come from onPreExecute, onProgressUpdate and onPostExecute, which AsyncTask
 * runs on the main thread. Failures never reach callers as exceptions; they arrive as onFailure
 * with a localized message.
 */
package com.galnetor.spiresign.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galnetor.spiresign.R;
import com.galnetor.spiresign.interfaces.NetworkListener;
import com.galnetor.spiresign.model.MediaElement;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class DownloadManager {
    /**
     * Lazily created by getSharedInstance and, being static, kept for the life of the process.
     */
    private static DownloadManager sharedInstance;
    /**
     * Set to true in DownloadingUpdate.onPreExecute and reset to false only in its success branch;
     * while true, setUpdateNetworkListener may replace the update listener.
     */
    public boolean UpdateFlag = false;
    private String DEBUG_TAG = "KSDownloadManager";
    /**
     * The media download currently tracked, or null; kept so downloadContentTask and
     * cancelDownload can cancel it before another starts.
     */
    private downloadMediaContent downloadcontent = null;
    /**
     * Receives start, progress and result callbacks of the update download; assigned by the
     * DownloadingUpdate constructor and replaceable through setUpdateNetworkListener.
     */
    private NetworkListener updateNetworkListener;
    /**
     * Compared with Constants.DOWNLOAD_RETRY_LIMIT by MessageControlManager; this class only sets
     * it to 0 when the instance is created.
     */
    public int downloadRetryNo;

    /**
     * Creates the instance on first call and zeroes its retry counter; later calls return the same
     * object, so every caller shares the fields above.
     */
    public static DownloadManager getSharedInstance() {

        if (sharedInstance == null) {
            sharedInstance = new DownloadManager();
            sharedInstance.downloadRetryNo =0;
        }
        return sharedInstance;
    }

    public void setUpdateNetworkListener (NetworkListener listener){
        // The swap happens only while an update is in progress; otherwise the call does nothing
        // and the listener given to DownloadUpdate stays in place.
        if (UpdateFlag){
            this.updateNetworkListener = listener;
        }
    }

    public void serverRequestMethod (Context context,String downloadUrl, HashMap<String,String> postData, NetworkListener networkListener){
        // Runs on the thread pool executor, so this POST can proceed alongside tasks queued on the
        // serial executor that execute() uses.
        new downloadServerRequest(context,downloadUrl,postData,networkListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void DownloadUpdate (Context context,File file,String downloadUrl, NetworkListener listener){
        // Uses execute(), so the update goes through the default serial AsyncTask executor and
        // waits behind any task already queued there.
        new DownloadingUpdate(context,file,downloadUrl,listener).execute();
    }

    /**
     * This method makes a request to download media content
     *
     * @param ctx, context
     * @param mediaElement, media element to dowalod
     * @param networkListener, network listener for informing the events success / failure
     */
    public void downloadContentTask (Context ctx,MediaElement mediaElement,NetworkListener networkListener){

        // Cancelling first keeps at most one media download tracked; the previous task loses its
        // listener, so it stops reporting to its caller.
        cancelDownload();
        downloadcontent = new downloadMediaContent(ctx,mediaElement,networkListener);
        downloadcontent.execute();
    }

    /**
     * This method cancels the downlod task
     */
    public void cancelDownload (){

        if (downloadcontent != null){
            // cancel(true) interrupts the background thread and makes the read loop stop at its
            // next isCancelled check; clearing the listener keeps callbacks already queued on the
            // main thread from reaching the caller.
            downloadcontent.cancel(true);
            downloadcontent.networkListener = null;
            downloadcontent.media_name = null;
            downloadcontent.media_url = null;
            downloadcontent = null;
        }
    }

    /**
     * This method makes a get request to download the file from the given url
     *
     * @param ctx, context
     * @param Url, url of the file
     * @param listener, network listener for informing the events success / failure
     */
    public void downloadFileViaGetter (Context ctx,String Url, NetworkListener listener){
        // Thread pool executor, like serverRequestMethod, so a text fetch is not queued behind a
        // download started with execute().
        new downloadTextRequest(ctx,Url,listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * This method converts the post data hash map into url content string
     *
     * @param params, post datas list
     * @return return the encoded string of the url
     */
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        // first suppresses the separator before the initial pair only.
        boolean first = true;
        for(Map.Entry<String, String> entry : params.entrySet()){
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Downloads one media element into the directory from UtilityManager.getDir, resuming an
     * existing file of the same name with an HTTP Range request.
     */
    private class downloadMediaContent extends AsyncTask<Object,Object,String> {
        /**
         * Though private, these fields are reachable from the enclosing DownloadManager, which
         * clears them in cancelDownload.
         */
        private NetworkListener networkListener = null;
        private Context context;
        private String media_url;
        private String media_name;

        /**
         * This is a constructor of the class.
         */
        downloadMediaContent (Context ctx,MediaElement mediaElement,NetworkListener listener){
            this.context = ctx;
            this.media_name = mediaElement.getName();
            this.media_url = mediaElement.getUrl();
            this.networkListener = listener;


        }
        /**
         * This method executes before starting the request
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        /**
         * This method that request in the background thread
         *
         * @param strings, strings
         * @return "true" if the download completed, "false" otherwise
         */
        @Override
        protected String doInBackground(Object... strings) {
            String isDownload = "false";
            try {
                URL url = new URL(media_url);
                HttpURLConnection conn = (HttpURLConnection)
                        url.openConnection();
                File dir = UtilityManager.getSharedInstance().getDir(context);
                File myFile;
                int DOWNLOAD_CHUNK_SIZE = 1024;
                // The file is named after the media element, so any existing file with that name
                // is treated as a partial download and extended.
                myFile = new File(dir, media_name);
                int soFar =0;
                // resume a partially downloaded file
                if (myFile.exists()) {
                    soFar = (int) myFile.length();
                    // Asks only for the bytes after those already saved; a 4000-byte file sends
                    // bytes=4000-.
                    conn.setRequestProperty("Range", "bytes=" + (int) myFile.length() + "-");
                } else {
                    myFile.createNewFile();
                }

                conn.setDoInput(true);
                conn.setDoOutput(false);
                conn.connect();
                int fileLength = conn.getContentLength();
                // A ranged response's length covers only the remaining bytes, so the saved length
                // is added back: 6000 remaining plus 4000 saved gives 10000.
                fileLength += (int) myFile.length();
                InputStream is = conn.getInputStream();
                FileOutputStream fos;
                // Appends when resuming so the new bytes follow the saved ones; otherwise the file
                // is written from the start.
                if (soFar > 0) {
                    fos = new FileOutputStream(myFile, true);
                } else {
                    fos = new FileOutputStream(myFile);
                }
                // Starting at the resumed size keeps percentages relative to the whole file.
                long current = soFar;
                byte[] buffer = new byte[DOWNLOAD_CHUNK_SIZE];
                int len1 = 0;
                int progressPercntg = 0;
                while ((len1 = is.read(buffer)) != -1) {
                    // Checked once per 1 KB chunk; on cancellation the partial file is kept and
                    // "false" is returned, so a later download of the same name resumes from
                    // there.
                    if (isCancelled()) {
                        fos.close();
                        is.close();
                        conn.disconnect();
                        return "false";
                    }
                    current += len1;
                    // With current 5120 and fileLength 10000 this gives 51; current is a long, so
                    // current*100 does not overflow for files beyond about 21 MB.
                    int percentageDownloaded = (int) ((current*100)/fileLength);
                    fos.write(buffer, 0, len1);
                    // Progress is published only when the whole percent rises, not on every chunk.
                    if (percentageDownloaded > progressPercntg) {
                        progressPercntg = percentageDownloaded;
                        publishProgress("" + percentageDownloaded);
                    }
                }
                fos.flush();
                fos.close();
                if (is != null) {
                    is.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
                isDownload = "true";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return isDownload;

        }

        /**
         * This method receives the final response and informs through network listener
         *
         * @param result, result
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Only the exact string "true" counts as success; the listener is checked because
            // cancelDownload may have cleared it.
            if (result.equals("true")){
                if (networkListener != null){
                    String msg = context.getResources().getString(R.string.download_manager_msg_success_download);
                    // Success carries an empty string as the body; the media itself is in the
                    // file.
                    networkListener.onSuccess(context,"",msg);
                }
            }
            else {
                if (networkListener != null){
                    String msg = context.getResources().getString(R.string.download_manager_msg_failure_download);
                    networkListener.onFailure(context,msg);
                }
            }

        }
        /**
         * This method receives the progressing response and informs through network listener
         *
         * @param values , value of the progressing
         */
        @Override
        protected void onProgressUpdate(Object... values) {
            // Progress arrives as the decimal string passed to publishProgress and is parsed back
            // to an int.
            int progress = Integer.valueOf(values[0].toString());
            if (networkListener != null){
                networkListener.OnUpdateProgress(context,progress);
            }
            super.onProgressUpdate(values);
        }
    }

    /**
     * Sends postData as a form-encoded POST and hands the body of a 200 response to the listener.
     */
    private class downloadServerRequest extends AsyncTask<String, Integer, String> {
        private String downloadUrl;
        private HashMap<String,String> postData;
        private NetworkListener networkListener;
        private Context context;
        /**
         * This is a constructor of the class.
         */
        public downloadServerRequest(Context context,String downloadUrl, HashMap<String,String> map, NetworkListener networkListener) {
            this.context = context;
            this.postData = map;
            this.networkListener = networkListener;
            this.downloadUrl = downloadUrl;
        }
        /**
         * This method executes before starting the request
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Called on the main thread before the request; networkListener is dereferenced
            // without a null check here and in onPostExecute.
            networkListener.onStart(context);
        }
        /**
         * This method that request in the background thread
         *
         * @param sUrl, strings
         * @return the response body, or null on failure
         */
        @Override
        protected String doInBackground(String... sUrl) {
            try {
                URL url = new URL(downloadUrl);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                con.setConnectTimeout(30000); //set timeout to 30 seconds
                con.setReadTimeout(30000);
                con.connect();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(con.getOutputStream()));
                // getResponseCode below completes the request after this body is flushed and waits
                // for the reply.
                writer.write(getPostDataString(this.postData));
                writer.flush();
                int response = con.getResponseCode();
                // Only HTTP 200 yields a body; any other status, like a caught exception, falls
                // through to null, which onPostExecute turns into onFailure.
                if(response == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String result;
                    StringBuilder sb = new StringBuilder();
                    // readLine drops line breaks, so a body of "a\nb" comes back as "ab".
                    while ((result = reader.readLine()) != null) {
                        sb.append(result);
                    }
                    return sb.toString();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }
        /**
         * This method receives the final response and informs through network listener
         *
         * @param result, result
         */
        @Override
        protected void onPostExecute(String result) {
            Log.d(DEBUG_TAG, "request "+result);
            if (result != null){
                String msg = context.getResources().getString(R.string.download_manager_msg_success_download);
                networkListener.onSuccess(context,result,msg);
            }
            else {
                String msg = context.getResources().getString(R.string.download_manager_msg_failure_download);
                networkListener.onFailure(context,msg);
            }
        }
    }

    /**
     * GET counterpart of downloadServerRequest that returns the text body of the URL.
     */
    private class downloadTextRequest extends AsyncTask<String, Integer, String> {
        private String downloadUrl;
        private HashMap<String,String> postData;
        private NetworkListener networkListener;
        private Context context;
        /**
         * This is a constructor of the class.
         */
        public downloadTextRequest(Context context,String Url, NetworkListener listener) {
            this.context = context;
            this.networkListener = listener;
            this.downloadUrl = Url;
        }
        /**
         * This method executes before starting the request
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            networkListener.onStart(context);
        }
        /**
         * This method that request in the background thread
         *
         * @param sUrl, strings
         * @return the response body, or null on failure
         */
        @Override
        protected String doInBackground(String... sUrl) {
            try {
                URL url = new URL(downloadUrl);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                con.setConnectTimeout(30000); //set timeout to 30 seconds
                con.setReadTimeout(30000);
                con.connect() ;
                int status = con.getResponseCode();

                // Only HTTP_OK is handled; every other status leaves the switch and returns null.
                switch (status) {
                    case HttpURLConnection.HTTP_OK:
                        BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        String line;
                        StringBuilder sb = new StringBuilder();
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                        return sb.toString();
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * This method receives the final response and informs through network listener
         *
         * @param result, result
         */
        @Override
        protected void onPostExecute(String result) {
            Log.d(DEBUG_TAG, "request "+result);
            if (result != null){
                String msg = context.getResources().getString(R.string.download_manager_msg_success_download);
                networkListener.onSuccess(context,result,msg);
            }
            else {
                String msg = context.getResources().getString(R.string.download_manager_msg_failure_download);
                networkListener.onFailure(context,msg);
            }
        }
    }

    /**
     * Downloads an update into the given file and reports through the outer class's
     * updateNetworkListener rather than a field of its own.
     */
    private class DownloadingUpdate extends AsyncTask <Object,String,String>{

        private Context context = null;
        private String media_url = null;
        private File mainFile = null;
        /**
         * This is a constructor of the class.
         */
        DownloadingUpdate (Context ctx,File file, String media_url, NetworkListener networkListener){
            this.context = ctx;
            this.mainFile = file;
            this.media_url = media_url;
            // Storing the listener on the outer instance is what lets setUpdateNetworkListener
            // redirect callbacks while the download runs.
            DownloadManager.this.updateNetworkListener = networkListener;

        }
        /**
         * This method executes before starting the request
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Raised on the main thread before the background work starts.
            DownloadManager.this.UpdateFlag = true;
            if (DownloadManager.this.updateNetworkListener != null){
                DownloadManager.this.updateNetworkListener.onStart(this.context);
            }
        }
        /**
         * This method that request in the background thread
         *
         * @param strings, strings
         * @return "true" if the download completed, "false" otherwise
         */
        @Override
        protected String doInBackground(Object... strings) {
            try {
                URL url = new URL(media_url);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();

                c.setRequestMethod("GET");
                c.setConnectTimeout(30000); //set timeout to 30 seconds
                c.setReadTimeout(30000);
                c.connect();
                int fileLength = c.getContentLength();
                // Opened without append, so mainFile is truncated and every update download starts
                // from byte 0.
                FileOutputStream f = new FileOutputStream(this.mainFile);

                InputStream in = c.getInputStream();

                byte[] buffer = new byte[1024];
                int len1 = 0;
                long current = 0;
                while (true) {
                    len1 = in.read(buffer);
                    // Stops at end of stream (-1) and also on a zero-length read.
                    if (!(len1 > 0)) break;
                    current += len1;
                    // Progress is published for every 1 KB chunk; 3072 of 10240 bytes gives 30.
                    int percentageDownloaded = (int) ((current*100)/fileLength);

                    publishProgress(""+percentageDownloaded);
                    f.write(buffer, 0, len1);
                }
                f.close();
                return "true";
            } catch (IOException e) {
                // Only IOException is caught; the "false" result leads to onFailure and leaves
                // UpdateFlag true.
                return "false";
            }

        }

        /**
         * This method receives the final response and informs through network listener
         *
         * @param result, result
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equals("true")){
                // Clearing the flag here ends the period in which setUpdateNetworkListener accepts
                // a new listener.
                DownloadManager.this.UpdateFlag = false;
                String msg = context.getResources().getString(R.string.download_manager_msg_success_download);
                DownloadManager.this.updateNetworkListener.onSuccess(context,"",msg);
            }
            else {
                String msg = context.getResources().getString(R.string.download_manager_msg_failure_download);
                DownloadManager.this.updateNetworkListener.onFailure(context,msg);
            }
        }
        /**
         * This method receives the progressing response and informs through network listener
         *
         * @param values , value of the progressing
         */
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            int progress = Integer.parseInt(values[0]);
            // Goes to whatever updateNetworkListener holds at that moment, so a listener swapped
            // in mid-download receives the rest of the progress.
            DownloadManager.this.updateNetworkListener.OnUpdateProgress(this.context,progress);
        }
    }
}
