/*
 * Checks whether the configured server can be reached and reports the result through an
 * SCPingListner callback. The public pingServer parses the base URL from UtilityManager into host
 * and port and starts a PingServerRequest on the AsyncTask thread pool. That task calls
 * onPingStart first, tries a TCP connection in the background, and then calls onPingComplete with
 * the result and the host. The only field shared across calls is the lazily created shared
 * instance.
 */
package com.galnetor.spiresign.manager;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.galnetor.spiresign.interfaces.SCPingListner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class DiagnosticsManager {

    private String DEBUG_TAG = "DiagnosticsManager";
    /**
     * Created on the first getSharedInstance call and reused after that.
     */
    private  static DiagnosticsManager sharedInstance ;
    public static DiagnosticsManager getSharedInstance(){
        if (sharedInstance == null){
            sharedInstance = new DiagnosticsManager();
        }
        return sharedInstance;
    }


    /**
     * Returns at once; the result arrives later through the listener once the background check
     * finishes.
     */
    public void pingServer(Context context, SCPingListner listner){
        Log.e(DEBUG_TAG,UtilityManager.getSharedInstance().getbaseUrl(context));
        // The host and port of the base URL (port 80 when it names none).
        Uri base = Uri.parse(UtilityManager.getSharedInstance().getbaseUrl(context));
        String pingURL = base.getHost();
        Log.e(DEBUG_TAG,"ping url="+pingURL);
        new PingServerRequest(context,pingURL,base.getPort() == -1 ? 80 : base.getPort(),listner).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }



    private Boolean pingServer(String pingURL){
        Log.d(DEBUG_TAG,"ping request "+pingURL);
        InetAddress inet = null;
        try {
            inet = InetAddress.getByName(pingURL);
            if(inet.isReachable(10*1000)){ // time out 10 sec
                Log.d(DEBUG_TAG,"host is reachable= "+pingURL);
                return true;
            }else{
                Log.d(DEBUG_TAG,"request failed");
                return false;
            }
        } catch (IOException e) {
            Log.d(DEBUG_TAG,"request exception= "+pingURL);
            return false;
        }
    }


    private boolean pingServerWithTerminal(String myURL) {//not in use
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("ping -n 1 www.google.com");
        } catch (IOException e) {
            e.printStackTrace();
        }
        int returnVal = 0;
        try {
            returnVal = process.waitFor();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        boolean reachable = (returnVal == 0);
        return reachable;
    }


    /**
     * Returns true only when a TCP connection to addr and openPort completes within timeOutMillis;
     * connection failures and timeouts throw IOException and give false.
     */
    private boolean isReachable(String addr, int openPort, int timeOutMillis) {
        // try-with-resources closes the socket whether or not the connect succeeds.
        try (Socket soc = new Socket()) {
            soc.connect(new InetSocketAddress(addr, openPort), timeOutMillis);
        } catch (IOException ex) {
            return false;
        }
        return true;
    }


    /**
     * Carries the listener, host and port for one check; onPreExecute and onPostExecute run on the
     * main thread, so both listener calls happen there.
     */
    private class PingServerRequest extends AsyncTask<String, Integer, String> {
        private SCPingListner networkListener;
        private Context context;
        private String pingURL;
        private int port;
        public PingServerRequest(Context context, String url, int port, SCPingListner listener) {
            this.context = context;
            this.networkListener = listener;
            this.pingURL = url;
            this.port = port;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Notifies the listener before the background connection attempt begins.
            this.networkListener.onPingStart();
        }
        @Override
        protected String doInBackground(String... params) {
            // This is a TCP connect to the server's port with a 5 second timeout, not an ICMP ping.
            // It succeeds only when that connection completes.
            return isReachable(pingURL,port,5000) ? "true" : "false"; // time out 5 sec
        }
        @Override
        protected void onPostExecute(final String response) {
            Log.d(DEBUG_TAG,"request "+response);
            // The background result is passed as the string "true" or "false"; only "true" counts
            // as success.
            boolean isPingSuccess = response.equals("true");
            this.networkListener.onPingComplete(isPingSuccess,pingURL);
        }
    }
}
