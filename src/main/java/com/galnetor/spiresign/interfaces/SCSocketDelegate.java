/*
 * Delegate contract for socket events: a response string arriving with its Socket, or a connection
 * timeout on a Socket.
 */
package com.galnetor.spiresign.interfaces;

import java.net.Socket;

public interface SCSocketDelegate {
    abstract void scOnMessageRecieved(Socket sock, String resposneStr);
    abstract void scOnConnectionTimeout(Socket socket);
}
