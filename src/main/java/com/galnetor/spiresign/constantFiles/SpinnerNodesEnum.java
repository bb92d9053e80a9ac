/*
 * Lists five spinner nodes: app start, internet true or false, update key false and notification.
 */
package com.galnetor.spiresign.constantFiles;

public enum SpinnerNodesEnum {

    NODE_APPSTART,
    NODE_INTERNET_TRUE,
    NODE_INTERNET_FALSE,
    NODE_UPDATEKEY_FALSE,
    NODE_NOTIFICATION

}
