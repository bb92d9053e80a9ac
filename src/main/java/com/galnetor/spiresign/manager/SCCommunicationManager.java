/*
 * Runs the device side of a JSON-over-socket remote control protocol. SCSocketManager hands each
 * incoming text message to scOnMessageRecieved, which finds or creates the client record for that
 * socket, parses the JSON into a packet, checks the api key and a database-backed block list, then
 * dispatches by function name to a handler that replies on the same socket and notifies the
 * delegate. Only one client is held as connected at a time, and most handlers silently ignore
 * requests from any other IP. startCommunication must run before messages arrive, because it
 * creates the client list, the DBHelper and the stored context that these paths use. Wi-Fi Direct
 * sessions opened by startVPNConnect are stopped on disconnect, or by a later startCommunication
 * call once 60 seconds pass with no connected client.
 */
package com.galnetor.spiresign.manager;

import android.content.Context;
import android.util.Log;

import com.galnetor.spiresign.constantFiles.Constants;
import com.galnetor.spiresign.constantFiles.SCServerFunctions;
import com.galnetor.spiresign.constantFiles.SCStatusEnum;
import com.galnetor.spiresign.interfaces.SCCommunicationDelegate;
import com.galnetor.spiresign.interfaces.SCSocketDelegate;
import com.galnetor.spiresign.interfaces.WifiDirectListner;
import com.galnetor.spiresign.model.SCClientElement;
import com.galnetor.spiresign.model.SCPacketElement;
import com.galnetor.spiresign.model.SCPacketInfo;
import com.galnetor.spiresign.model.ScClientRecordElementDB;
import com.galnetor.spiresign.util.DBHelper;

import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class SCCommunicationManager implements SCSocketDelegate {
    private String DEBUG_TAG = "SCCommunicationManager";
    private static SCCommunicationManager sharedInstance;
    /**
     * Applied to the connected client's socket in connect, so a blocking read on that socket gives
     * up after 30 seconds without data.
     */
    private static int socketTimeout = 30000;
    private SCCommunicationDelegate delegate = null;
    /**
     * Guards startCommunication so the socket server is started once per run; it is reset only by
     * the stop branch of startCommunication.
     */
    private Boolean isServerRunning = false;
    private SCPacketElement packet;
    private String macAddress = "", ipAddress = "", deviceName = "", devicePassword = "";
    /**
     * The single client granted control; null means idle, and getDeviceStaus reports "connected"
     * or "idle" from this field alone.
     */
    private SCClientElement connectedClient = null;
    /**
     * Every socket seen since the server started, matched by reference in getClient; set to null
     * when startCommunication stops the server.
     */
    private ArrayList<SCClientElement> array_clients;
    private boolean isSCFragmentSharingOpen;
    /**
     * Set in startVPNConnect together with vpnStart (a millisecond timestamp) and cleared when the
     * VPN is stopped, so the 60-second check in startCommunication runs only for an open direct
     * session.
     */
    private Boolean isDirectConnect = false;
    long vpnStart = 0;
    private DBHelper dbHelper = null;
    /**
     * Cached rows of the client table, loaded on the first accepted message and reloaded after
     * every insert or block change.
     */
    private ArrayList<ScClientRecordElementDB> listClientRecord = null;
    /**
     * Stored on the first start of a run and reused for volume changes, Wi-Fi Direct calls and
     * refreshing the IP address.
     */
    private Context context = null;

    public SCPacketElement getPacket() {
        return packet;
    }

    public void setPacket(SCPacketElement packet) {
        this.packet = packet;
    }

    public boolean isSCFragmentSharingOpen() {
        return isSCFragmentSharingOpen;
    }

    public void setSCFragmentSharingOpen(boolean SCFragmentSharingOpen) {
        isSCFragmentSharingOpen = SCFragmentSharingOpen;
    }

    public SCCommunicationManager() {

    }

    /**
     * Singleton Instance
     *
     * @return SCCommunicationManager
     */
    public static SCCommunicationManager getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new SCCommunicationManager();
        }
        return sharedInstance;
    }


    /**
     * Start and stop Communication Server
     */
    public void startCommunication(final Context context, SCCommunicationDelegate delegate) {
        // Meant to be called repeatedly: the delegate is replaced and the control flags are
        // re-read on every call, even when the remote-screen flag is off.
        setDelegate(delegate);
        // The remote-screen flag must equal Constants.KEY_TRUE to keep the server on; any other
        // value takes the stop branch.
        if (UtilityManager.getSharedInstance().getControlFlag(context, Constants.KEY_REMOTE_SCREEN).equals(Constants.KEY_TRUE)) {
            if (!isServerRunning) {

                // Context and DBHelper are set only when the server starts, so later calls with a
                // different context do not replace them.
                this.context = context;
                dbHelper = new DBHelper(context);

                isServerRunning = true;
                // A fresh client list per run, so sockets from an earlier run are forgotten.
                sharedInstance.array_clients = new ArrayList<SCClientElement>();

                // The delegate is registered before the server starts so the first incoming
                // message already reaches scOnMessageRecieved.
                SCSocketManager.getSharedInstance().setDelegate(sharedInstance);
                SCSocketManager.getSharedInstance().startSocketServer();
                WIFIDirectManager.getSharedInstance().initVPN(this.context);
                macAddress = ActivityManager.getSharedInstance().getMacAddress(context);
                ipAddress = ActivityManager.getSharedInstance().getIpAddress(context);
                if (UtilityManager.getSharedInstance().getControlFlag(context, Constants.KEY_DEVICE_NAME) != null) {
                    deviceName = UtilityManager.getSharedInstance().getControlFlag(context, Constants.KEY_DEVICE_NAME);
                }
            }
            // Read outside the start guard, so a changed password applies from the next call
            // without restarting the server.
            if (UtilityManager.getSharedInstance().getControlFlag(context, Constants.KEY_REMOTE_PASSWORD) != null) {
                devicePassword = UtilityManager.getSharedInstance().getControlFlag(context, Constants.KEY_REMOTE_PASSWORD);
            }
            // Closes an unused Wi-Fi Direct session. Example: vpnStart = 1,000,000; a call at
            // 1,045,000 gives 45,000 ms and keeps it; a call at 1,061,000 gives 61,000 ms, so the
            // VPN is stopped. The check runs only when this method is called.
            if (isServerRunning && isDirectConnect && !isDeviceConnected()) {
                long currentTime = Calendar.getInstance().getTimeInMillis();
                Log.d(DEBUG_TAG, "timeout=" + (currentTime - vpnStart));
                if ((currentTime - vpnStart) >= 60000L) {
                    Log.d(DEBUG_TAG, "disconnected time end");
                    isDirectConnect = false;
                    WIFIDirectManager.getSharedInstance().stopVPN(this.context);
                }
            }

        } else {
            Log.e("", UtilityManager.getSharedInstance().getControlFlag(context, Constants.KEY_REMOTE_SCREEN));
            // Stopping clears the connected client and the client list; isDirectConnect and the
            // VPN are left as they are.
            if (isServerRunning) {
                SCSocketManager.getSharedInstance().stopSocketServer();
                isServerRunning = false;
                connectedClient = null;
                array_clients = null;

            }
        }


    }

    public boolean isDeviceConnected() {
        return connectedClient != null;
    }


    /**
     * isServerRunning is not changed here, so the start branch of startCommunication stays skipped
     * until its stop branch runs.
     */
    public void stopServer() {
        connectedClient = null;
        SCSocketManager.getSharedInstance().stopSocketServer();
    }

    /**
     * Drops the controlling client locally without sending anything to it; the delegate receives a
     * null packet with disconnect, so delegates must accept a null packet.
     */
    public void disconnectClient() {
        connectedClient = null;
        if (delegate != null) {
            delegate.scPerformActionDelegate(null, SCServerFunctions.disconnect);
        }
    }

    @Override
    public void scOnMessageRecieved(Socket clientSocket, String message) {

        // Requires array_clients to exist, meaning startCommunication has started the server.
        SCClientElement client_temp = getClient(clientSocket);
        Log.d(DEBUG_TAG, "Packet Recieved");
        // The message is parsed with CRLF appended; the returned packet carries the same client
        // object that this socket keeps across messages.
        SCPacketElement packet_temp = parseForSCPacket(message + "\r\n", client_temp);
        if (packet_temp == null) {
            return;
        }
        // parseForSCPacket returns a packet even when parsing fails; info stays null if a required
        // field was missing, and such messages are dropped here.
        if (packet_temp.getInfo() == null) {
            return;
        }
        // The block list is keyed by MAC, so packets with no MAC are dropped. The MAC may come
        // from an earlier message on the same socket, since the client object is reused.
        if (packet_temp.getClient().getClientMac() == null) {
            return;
        }
        // Stored before the api key check, so getPacket returns the last parsed packet that passed
        // the checks above.
        setPacket(packet_temp);

        // Loaded lazily here because deviceValidation indexes this list and needs it to be
        // non-null.
        if (listClientRecord == null) {
            listClientRecord = dbHelper.getAllRecord();
        }

        // A wrong api key gets no reply at all.
        if (packet_temp.getApi_key().equals(Constants.API_KEY)) {
            // deviceValidation returns true for a blocked MAC; that packet gets no reply, and if
            // it came from the connected device, that device has already been dropped.
            if (deviceValidation(packet_temp)) {
                return;
            }
            Log.d(DEBUG_TAG, "Api Key Matched");
            switch (packet_temp.getInfo().getFunction()) {
                case identification:
                    identificationResponse(packet_temp);
                    break;
                case connect:
                    connect(packet_temp);
                    break;

                case disconnect:
                    disconnect(packet_temp);
                    break;

                case startVLCShare:
                    startVLCShare(packet_temp);
                    break;

                case startWebRTCShare:
                    startWebRTCShare(packet_temp);
                    break;

                case reconnect:
                    reconnectStream(packet_temp);
                    break;

                case stopShare:
                    stopShare(packet_temp);
                    break;

                case startVPNConnect:
                    startVPNConnect(packet_temp);
                    break;

                case mute:
                    mute(packet_temp, true);
                    break;

                case unmute:
                    mute(packet_temp, false);
                    break;

                default:
                    unknown(packet_temp);
                    break;
            }
        }
    }


    /**
     * Only the connected client may change the volume; the reply is sent first and the volume is
     * changed afterwards.
     */
    private void mute(SCPacketElement packet, Boolean status) {
        Log.d(DEBUG_TAG, "Respond to Identification");
        if (!isDeviceConnected()) {
            return;
        }
        if (!connectedClient.getClientIP().equals(packet.getClient().getClientIP())) {
            return;
        }
        // true maps to "mute" and false to "unmute", the value echoed back as muteStatus.
        String muteStatus = !status ? "unmute" : "mute";

        String packetStr = null;
        try {
            packetStr = new JSONObject()
                    .put("apikey", Constants.API_KEY)
                    .put("deviceMAC", macAddress)
                    .put("deviceName", deviceName)
                    .put("function", "mute")
                    .put("response", "success")
                    .put("muteStatus", muteStatus)
                    .put("status", getDeviceStaus())
                    .put("deviceType", UtilityManager.getSharedInstance().getDeviceModel())
                    .put("deviceIP", ipAddress())
                    .toString();
        } catch (
                JSONException e) {
            e.printStackTrace();
        }

        System.out.println(packetStr);
        SCSocketManager.getSharedInstance().sendPacket(packet.getClient().getSocket(), packetStr);
        if (status) {
            UtilityManager.getSharedInstance().muteVolume(context);
        } else {
            UtilityManager.getSharedInstance().unMuteVolume(context);
        }
    }

    private void identificationResponse(SCPacketElement packet) {
        Log.d(DEBUG_TAG, "Respond to Identification");
        String status = getDeviceStaus();
        if (isDeviceConnected()) {
            if (!connectedClient.getClientIP().equals(packet.getClient().getClientIP())) {
                status = "busy";
            }
        }

        String packetStr = null;
        try {
            packetStr = new JSONObject()
                    .put("apikey", Constants.API_KEY)
                    .put("deviceMAC", macAddress)
                    .put("deviceName", deviceName)
                    .put("function", "identification")
                    .put("status", status)
                    .put("deviceIP", ipAddress())
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        System.out.println(packetStr);
        SCSocketManager.getSharedInstance().sendPacket(packet.getClient().getSocket(), packetStr);
    }

    /**
     * Needs only the password, not an existing connection. A mismatch gets "refused"; a match
     * sends the Wi-Fi Direct SSID and password, then starts the direct network and notifies the
     * delegate.
     */
    public void startVPNConnect(SCPacketElement packet) {
        if (!packet.getInfo().getPassword().equals(devicePassword)) {
            String packetStr = null;
            try {
                packetStr = new JSONObject()
                        .put("apikey", Constants.API_KEY)
                        .put("deviceMAC", macAddress)
                        .put("deviceName", deviceName)
                        .put("function", "startVPNConnect")
                        .put("response", "refused")
                        .put("status", getDeviceStaus())
                        .put("deviceType", UtilityManager.getSharedInstance().getDeviceModel())
                        .put("deviceIP", ipAddress())
                        .toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            SCSocketManager.getSharedInstance().sendPacket(packet.getClient().getSocket(), packetStr);
            return;
        }

        String packetStr = null;
        try {
            packetStr = new JSONObject()
                    .put("apikey", Constants.API_KEY)
                    .put("deviceMAC", macAddress)
                    .put("deviceName", deviceName)
                    .put("function", "startVPNConnect")
                    .put("response", "success")
                    .put("status", getDeviceStaus())
                    .put("deviceType", UtilityManager.getSharedInstance().getDeviceModel())
                    .put("network_ssid", WIFIDirectManager.getSharedInstance().getSSID())
                    .put("network_password", WIFIDirectManager.getSharedInstance().getVPNPassword())
                    .put("deviceIP", ipAddress())
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        System.out.println(packetStr);
        SCSocketManager.getSharedInstance().sendPacket(packet.getClient().getSocket(), packetStr);

        // Starts the 60-second window that startCommunication uses to close the VPN if no client
        // connects.
        isDirectConnect = true;
        vpnStart = Calendar.getInstance().getTimeInMillis();

        // The listener is empty, so the QR details reported by WIFIDirectManager are ignored here.
        WIFIDirectManager.getSharedInstance().checkWifiAndStart(this.context, new WifiDirectListner() {
            @Override
            public void wifiDirectListner(Context context, String qrImageUrl, String qrMessage) {
            }
        });


        if (delegate != null) {
            delegate.scPerformActionDelegate(packet, SCServerFunctions.startVPNConnect);
        }


    }

    /**
     * Three outcomes: wrong password gets "refused". Another IP while someone is connected gets no
     * reply. Otherwise the reply is sent, the socket timeout is set and the delegate is called.
     */
    private void connect(SCPacketElement packet) {
        Log.d(DEBUG_TAG, "Respond to connect");

        if (!packet.getInfo().getPassword().equals(devicePassword)) {
            String packetStr1 = null;
            try {
                packetStr1 = new JSONObject()
                        .put("apikey", Constants.API_KEY)
                        .put("deviceMAC", macAddress)
                        .put("deviceName", deviceName)
                        .put("function", "connect")
                        .put("response", "refused")
                        .put("status", getDeviceStaus())
                        .put("deviceType", UtilityManager.getSharedInstance().getDeviceModel())
                        .put("deviceIP", ipAddress())
                        .toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            SCSocketManager.getSharedInstance().sendPacket(packet.getClient().getSocket(), packetStr1);
            return;
        }
        // Stays "refused" when the same IP connects again while already connected; the reply still
        // reports status "connected" and the delegate is still called.
        String response = "refused";
        if (connectedClient != null) {
            if (!connectedClient.getClientIP().equals(packet.getClient().getClientIP())) {
                return;
            }
        }
        // The first successful connect marks this client connected and makes it the controlling
        // client.
        if (connectedClient == null) {
            packet.getClient().setStatus(SCStatusEnum.connected);
            connectedClient = packet.getClient();
            response = "success";
        }
        String packetStr = null;
        try {
            packetStr = new JSONObject()
                    .put("apikey", Constants.API_KEY)
                    .put("deviceMAC", macAddress)
                    .put("deviceName", deviceName)
                    .put("function", "connect")
                    .put("response", response)
                    .put("status", getDeviceStaus())
                    .put("deviceType", UtilityManager.getSharedInstance().getDeviceModel())
                    .put("deviceIP", ipAddress())
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        System.out.println(packetStr);
        SCSocketManager.getSharedInstance().sendPacket(packet.getClient().getSocket(), packetStr);

        try {
            // The timeout goes on the stored client's socket, which after a repeat connect from
            // the same IP may be the earlier socket.
            connectedClient.getSocket().setSoTimeout(socketTimeout);
        } catch (SocketException e) {
            Log.d(DEBUG_TAG, "socket Exception=" + e);
        }
        if (delegate != null) {
            delegate.scPerformActionDelegate(packet, SCServerFunctions.connect);
        }
    }

    /**
     * Volume is unmuted before any check, so any disconnect request restores sound even when
     * nobody is connected or another IP is connected.
     */
    private void disconnect(SCPacketElement packet) {
        UtilityManager.getSharedInstance().unMuteVolume(context);
        if (!isDeviceConnected()) {
            return;
        }
        if (isDeviceConnected()) {
            if (!connectedClient.getClientIP().equals(packet.getClient().getClientIP())) {
                return;
            }
        }
        String packetStr = null;
        try {
            packetStr = new JSONObject()
                    .put("apikey", Constants.API_KEY)
                    .put("deviceMAC", macAddress)
                    .put("deviceName", deviceName)
                    .put("function", "disconnect")
                    .put("response", "disconnect")
                    .put("status", "idle")
                    .put("deviceIP", ipAddress())
                    .toString();

        } catch (JSONException e) {
            e.printStackTrace();
            packetStr = null;
        }
        // After replying with status "idle", the client is released and an open direct session is
        // stopped before the delegate is told.
        System.out.println(packetStr);
        SCSocketManager.getSharedInstance().sendPacket(packet.getClient().getSocket(), packetStr);
        connectedClient = null;
        Log.d(DEBUG_TAG, "SCCommunication Socket Closed");
        if (isDirectConnect) {
            isDirectConnect = false;
            WIFIDirectManager.getSharedInstance().stopVPN(context);
        }
        if (delegate != null) {
            delegate.scPerformActionDelegate(packet, SCServerFunctions.disconnect);
        }

    }

    /**
     * Only the connected client may start sharing; its status becomes sharing before the reply and
     * the delegate call.
     */
    private void startVLCShare(SCPacketElement packet) {
        Log.d(DEBUG_TAG, "SCCommunication vlc share");
        if (!isDeviceConnected()) {
            return;
        }
        if (!connectedClient.getClientIP().equals(packet.getClient().getClientIP())) {
            return;
        }
        getConnectedClient().setStatus(SCStatusEnum.sharing);
        String packetStr = null;
        try {
            packetStr = new JSONObject()
                    .put("apikey", Constants.API_KEY)
                    .put("deviceMAC", macAddress)
                    .put("deviceName", deviceName)
                    .put("function", "startVLCShare")
                    .put("response", "startVLCShare")
                    .put("status", "sharing")
                    .put("deviceType", UtilityManager.getSharedInstance().getDeviceModel())
                    .put("deviceIP", ipAddress())
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
            packetStr = null;
        }
        Log.d(DEBUG_TAG, packetStr);
        SCSocketManager.getSharedInstance().sendPacket(packet.getClient().getSocket(), packetStr);
        if (delegate != null) {
            delegate.scPerformActionDelegate(packet, SCServerFunctions.startVLCShare);
        }

    }

    /**
     * Same flow as startVLCShare, but the reply and the delegate call name startWebRTCShare.
     */
    private void startWebRTCShare(SCPacketElement packet) {
        if (!isDeviceConnected()) {
            return;
        }
        if (isDeviceConnected()) {
            if (!connectedClient.getClientIP().equals(packet.getClient().getClientIP())) {
                return;
            }
        }

        Log.d(DEBUG_TAG, "SCCommunication web rtc share");
        getConnectedClient().setStatus(SCStatusEnum.sharing);
        String packetStr = null;
        try {
            packetStr = new JSONObject()
                    .put("apikey", Constants.API_KEY)
                    .put("deviceMAC", macAddress)
                    .put("deviceName", deviceName)
                    .put("function", "startWebRTCShare")
                    .put("response", "startWebRTCShare")
                    .put("status", "sharing")
                    .put("deviceType", UtilityManager.getSharedInstance().getDeviceModel())
                    .put("deviceIP", ipAddress())
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        System.out.println(packetStr);
        SCSocketManager.getSharedInstance().sendPacket(packet.getClient().getSocket(), packetStr);
        if (delegate != null) {
            delegate.scPerformActionDelegate(packet, SCServerFunctions.startWebRTCShare);
        }
    }

    /**
     * Leaves the client's status unchanged; the reply always reports "sharing".
     */
    private void reconnectStream(SCPacketElement packet) {
        if (!isDeviceConnected()) {
            return;
        }
        if (!connectedClient.getClientIP().equals(packet.getClient().getClientIP())) {
            return;
        }
        String packetStr = null;
        try {
            packetStr = new JSONObject()
                    .put("apikey", Constants.API_KEY)
                    .put("deviceMAC", macAddress)
                    .put("deviceName", deviceName)
                    .put("function", "reconnect")
                    .put("response", "success")
                    .put("status", "sharing")
                    .put("deviceIP", ipAddress())
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
            packetStr = null;
        }

        System.out.println(packetStr);

        SCSocketManager.getSharedInstance().sendPacket(packet.getClient().getSocket(), packetStr);
        if (delegate != null) {
            delegate.scPerformActionDelegate(packet, SCServerFunctions.reconnect);
        }
    }

    /**
     * Returns the client to connected; the reply uses function "connect" with response "stopShare"
     * and the status recomputed from connectedClient.
     */
    private void stopShare(SCPacketElement packet) {
        if (!isDeviceConnected()) {
            return;
        }
        if (isDeviceConnected()) {
            if (!connectedClient.getClientIP().equals(packet.getClient().getClientIP())) {
                return;
            }
        }

        Log.d(DEBUG_TAG, "SCCommunication stop share");
        getConnectedClient().setStatus(SCStatusEnum.connected);
        String packetStr = null;
        try {
            packetStr = new JSONObject()
                    .put("apikey", Constants.API_KEY)
                    .put("deviceMAC", macAddress)
                    .put("deviceName", deviceName)
                    .put("function", "connect")
                    .put("response", "stopShare")
                    .put("status", getDeviceStaus())
                    .put("deviceIP", ipAddress())
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        System.out.println(packetStr);
        SCSocketManager.getSharedInstance().sendPacket(packet.getClient().getSocket(), packetStr);
        Log.d(DEBUG_TAG, "SCCommunication stop share till delegate");
        if (delegate != null) {
            delegate.scPerformActionDelegate(packet, SCServerFunctions.stopShare);
        } else {
            Log.d(DEBUG_TAG, "SCCommunication stop share null delegate");
        }
    }

    /**
     * Unrecognised functions get no reply and no delegate call.
     */
    private void unknown(SCPacketElement packet) {

    }

    /**
     * Derived only from connectedClient, so a client that is sharing is still reported as
     * "connected" here.
     */
    private String getDeviceStaus() {
        return connectedClient != null ? "connected" : "idle";

    }

    /**
     * apikey, clientIP and function are required; getString throws JSONException on a missing key,
     * and parsing stops with the fields set so far. macAddress, clientName, password and streamUrl
     * are optional.
     */
    private SCPacketElement parseForSCPacket(String message, SCClientElement client) {
        Log.d(DEBUG_TAG, "Start Parse=" + message);
        SCPacketElement scPacketElement = new SCPacketElement();
        scPacketElement.setClient(client);
        try {
            JSONObject mainObject = new JSONObject(message);
            scPacketElement.setApi_key(mainObject.getString("apikey"));
            String clientIP = mainObject.getString("clientIP");
            // The client passed in must be non-null. The IP read from the JSON is replaced by the
            // socket's real remote address when one exists, so the IP checks in the handlers
            // compare actual peers.
            Socket clientSocket = scPacketElement.getClient().getSocket();
            if (clientSocket != null && clientSocket.getInetAddress() != null) {
                clientIP = clientSocket.getInetAddress().getHostAddress();
            }
            scPacketElement.getClient().setClientIP(clientIP);
            if (mainObject.has("macAddress")) {
                scPacketElement.getClient().setClientMac(mainObject.getString("macAddress"));
            }
            if (mainObject.has("clientName")) {
                scPacketElement.getClient().setClientName(mainObject.getString("clientName"));
            }

            SCPacketInfo packetInfo = new SCPacketInfo();
            packetInfo.setFunction(getServerFunction(mainObject.getString("function")));

            if (mainObject.has("password")) {
                packetInfo.setPassword(mainObject.getString("password"));
            }

            if (mainObject.has("streamUrl")) {
                packetInfo.setStreamUrl(mainObject.getString("streamUrl"));
            }
            scPacketElement.setInfo(packetInfo);

        } catch (JSONException e) {
            Log.d(DEBUG_TAG, "Parse Failed");
            e.printStackTrace();
        }
        return scPacketElement;
    }

    /**
     * Matches by Socket identity, not by address; each new socket gets status newClient and is
     * appended, so the list grows until the next start or stop.
     */
    private SCClientElement getClient(Socket socket) {
        for (int i = 0; i < array_clients.size(); i++) {
            SCClientElement client = array_clients.get(i);
            if (client.getSocket() == socket) {
                return client;
            }
        }
        SCClientElement client = new SCClientElement(socket);
        client.setStatus(SCStatusEnum.newClient);
        array_clients.add(client);
        return client;
    }

    /**
     * Exact, case-sensitive match; any other string maps to unknown, which the dispatcher sends to
     * unknown().
     */
    private SCServerFunctions getServerFunction(String packetFunction) {
        switch (packetFunction) {
            case "identification":
                return SCServerFunctions.identification;

            case "connect":
                return SCServerFunctions.connect;

            case "disconnect":
                return SCServerFunctions.disconnect;

            case "reconnect":
                return SCServerFunctions.reconnect;

            case "startVLCShare":
                return SCServerFunctions.startVLCShare;

            case "startWebRTCShare":
                return SCServerFunctions.startWebRTCShare;

            case "stopShare":
                return SCServerFunctions.stopShare;

            case "startVPNConnect":
                return SCServerFunctions.startVPNConnect;

            case "mute":
                return SCServerFunctions.mute;

            case "unmute":
                return SCServerFunctions.unmute;

            default:
                return SCServerFunctions.unknown;
        }
    }

    /**
     * Returns true only for a blocked device. With an empty table, or a MAC not yet stored, the
     * packet is inserted and the cache reloaded. For a known MAC, block status must be exactly
     * "true" to block; any other value counts as unblocked and calls updateRecord.
     */
    public boolean deviceValidation(SCPacketElement packet) {
        boolean status = false;
        if (listClientRecord.size() == 0) {
            dbHelper.insertRecord(packet);
            listClientRecord = dbHelper.getAllRecord();
            status = false;
        } else {
            boolean deviceExist = false;
            for (int i = 0; i < listClientRecord.size(); i++) {
                if (listClientRecord.get(i).getMacAddress().equals(packet.getClient().getClientMac())) {
                    deviceExist = true;
                    if (listClientRecord.get(i).getBlockStatus().equals("true")) {
                        status = true;
                        if (connectedClient != null && connectedClient.getClientMac().equals(packet.getClient().getClientMac())) {
                            disconnectClient();
                        }
                    } else {
                        status = false;
                        dbHelper.updateRecord(packet.getClient().getClientMac());

                    }
                    // The first row with a matching MAC decides the outcome.
                    break;
                }
            }
            if (!deviceExist) {
                status = false;
                dbHelper.insertRecord(packet);
                listClientRecord = dbHelper.getAllRecord();
            }
        }
        return status;
    }

    /**
     * Uses a new DBHelper from the given context and replaces the cache that deviceValidation
     * reads, returning that same list.
     */
    public ArrayList<ScClientRecordElementDB> getclientRecord(Context context) {
        DBHelper dbHelper = new DBHelper(context);
        listClientRecord = dbHelper.getAllRecord();
        return listClientRecord;
    }

    /**
     * Blocking ("true") the MAC of the connected client drops it through disconnectClient, which
     * notifies the delegate but sends nothing to the client. The row is then written and the cache
     * reloaded.
     */
    public void updateBlock(Context context, String status, String macAddress) {
        DBHelper dbHelper = new DBHelper(context);
        if (status.equals("true")) {
            if (connectedClient != null && connectedClient.getClientMac().equals(macAddress)) {
                disconnectClient();
            }
        }

        dbHelper.updateBlockedRecord(status, macAddress);
        listClientRecord = dbHelper.getAllRecord();
    }

    @Override
    public void scOnConnectionTimeout(Socket clientSocket) {
        try {
            String str_client = "" + clientSocket.getRemoteSocketAddress();
            if (str_client.startsWith("/")) {
                str_client = str_client.substring(1);
            }
            String[] arr_str = str_client.split(":");

            // Only a timeout from the connected client's IP drops it; timeouts from other sockets
            // are ignored, and any exception is caught and printed.
            if (connectedClient != null) {
                if ((connectedClient.getClientIP().equals(arr_str[0]))) {
                    disconnectClient();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDelegate(SCCommunicationDelegate delegate) {
        this.delegate = delegate;
    }

    public SCClientElement getConnectedClient() {
        return connectedClient;
    }

    private String ipAddress() {
        if (ipAddress.equals("0.0.0.0")) {
            if (context != null) {
                ipAddress = ActivityManager.getSharedInstance().getIpAddress(context);
            }
            return ipAddress;
        }
        return ipAddress;
    }

    /**
     * Re-reads the device name from the control flags so later replies use it without restarting;
     * a null context or an unset flag keeps the current name.
     */
    public void updateDeviceName(Context context) {

        if (context != null) {
            if (UtilityManager.getSharedInstance().getControlFlag(context, Constants.KEY_DEVICE_NAME) != null) {
                deviceName = UtilityManager.getSharedInstance().getControlFlag(context, Constants.KEY_DEVICE_NAME);
            }
        }
        Log.d(DEBUG_TAG, "Device Name = " + deviceName);
    }
}
