/*
 * Runs a line-based TCP server on port 3100 behind a lazily created shared instance.
 * startSocketServer starts one accept thread. Each accepted connection is added to the shared
 * socket list and handed to readPackets, which starts a reader thread for it. Each received line
 * that UtilityManager judges to be JSON goes, with its socket, to the delegate. When a reader's
 * stream ends or fails, the socket is removed, closed and reported to the delegate as a timeout.
 * setDelegate needs to be called before any client sends data, since readers call the delegate
 * without a null check.
 */
package com.galnetor.spiresign.manager;

import android.util.Log;

import com.galnetor.spiresign.interfaces.SCSocketDelegate;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SCSocketManager {
    private String DEBUG_TAG = SCSocketManager.class.getSimpleName();
    static final int SC_CONTROL_PORT = 3100;

    private ServerSocket serverSocket = null;
    private Boolean isServerRunning = false;
    /**
     * Wrapped as a synchronized list because the accept thread adds to it while reader threads
     * remove from it.
     */
    private List<Socket> array_sockets;
    private ArrayList<Thread> array_socketThreads;
    private Thread serverThread;
    private static SCSocketManager sharedInstance;
    private SCSocketDelegate delegate;

    /**
     * Creates the single instance on the first call and fills in both lists before returning it,
     * so later callers see them non-null.
     */
    public static SCSocketManager getSharedInstance(){
        if(sharedInstance == null){
            sharedInstance = new SCSocketManager();
            if(sharedInstance.array_socketThreads == null){
                sharedInstance.array_socketThreads = new ArrayList<Thread>();
            }
            if(sharedInstance.array_sockets == null){
                sharedInstance.array_sockets = Collections.synchronizedList(new ArrayList<Socket>());
            }
        }
        return sharedInstance;
    }

    public void startSocketServer(){

            Log.d(DEBUG_TAG,"Start Server");
        
            // A new server thread is built only when none exists or the previous one has finished.
            // Otherwise the existing Thread object is used again.
            if(serverThread== null || !serverThread.isAlive()){

                serverThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        Socket socket = null;
                        try {
                            Log.d(DEBUG_TAG,"Start Server");
                            serverSocket = new ServerSocket(SC_CONTROL_PORT);

                            // isServerRunning is set to true before the thread starts, so the loop
                            // is entered on the first pass. accept blocks until a client connects
                            // or serverSocket is closed, which throws and ends the loop.
                            while (isServerRunning) {
                               
                                socket = serverSocket.accept();
                                array_sockets.add(socket);
                                Log.d(DEBUG_TAG,"Number of active Sockets=" + array_sockets.size());
                                // Hands the connection to its own reader thread so accept can be
                                // called again at once for the next client.
                                readPackets(socket);
                            }

                        } catch (IOException e) {
                            // Server socket failed or was closed; stop accepting
                        } finally {    //Any method will go to this finally method ,Since we are using input and output of data this needed
                            if (socket != null) {
                                try {
                                    socket.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }

            // Set before start so the loop condition is already true when run begins.
            isServerRunning = true;
            serverThread.start();
    }
    public void stopSocketServer(){
        try {
            // Iterating a synchronized list requires holding its lock, so reader threads cannot
            // remove sockets mid-loop. Each reader's own remove waits for this lock and then finds
            // the list already cleared.
            synchronized (array_sockets) {
                for(int i=0; i<array_sockets.size(); i++){
                    array_sockets.get(i).close();
                }
                array_sockets.clear();
            }
            // Closing the server socket makes the blocked accept throw, which ends the accept
            // thread.
            serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public void sendPacket(Socket _socket, String _message){

        try {
            // Autoflush is on, so println sends the line immediately. A fresh writer is wrapped
            // around the socket's stream on each call, and nothing is kept between calls.
            PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(_socket.getOutputStream())), true);
            out.println(_message);

        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    private void readPackets(Socket _socket){
        new Thread(new Runnable() {
            // Holds the connection for this runnable. It is set through init because an anonymous
            // class cannot declare a constructor.
            protected Socket socket;
            @Override
            public void run() {
                String line;
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

                    // readLine returns null once the peer closes the connection, which ends the
                    // loop. Lines that are not valid JSON are logged and dropped.
                    while ((line = in.readLine()) != null) {
                        Log.d(DEBUG_TAG,DateFormat.getDateTimeInstance().format(new Date()) + ":Packet Recieved=" + line);

                        if(UtilityManager.getSharedInstance().isJSONValid(line)){
                            delegate.scOnMessageRecieved(socket,line);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Reached after both a clean end of stream and a read error, so each reader
                // removes and closes its own socket and notifies the delegate.
                array_sockets.remove(socket);
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.d(DEBUG_TAG,DateFormat.getDateTimeInstance().format(new Date()) + ":Socket Closed");
                delegate.scOnConnectionTimeout(socket);
            }
            public Runnable init(Socket _socket) {
                this.socket = _socket;
                return this;
            }
        }.init(_socket)).start();
    }
    public void setDelegate(SCSocketDelegate _delegate){
        delegate = _delegate;
    }
}
