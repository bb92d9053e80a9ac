/*
 * Lists five entry points, from app start to download success or failure.
 */
package com.galnetor.spiresign.constantFiles;

public enum EnteryPointEnum {

    EP_APPSTART,
    EP_TIMERMETHOD,
    EP_NOTIFICATION,
    EP_DOWNLOAD_SUCCESS,
    EP_DOWNLOAD_FAILURE

}
