/*
 * Lists five download states: inactive, in progress, failure, success and unknown.
 */
package com.galnetor.spiresign.constantFiles;

public enum DownloadStatesEnum {
    DS_INACTIVE,
    DS_INPROGRESS,
    DS_FAILURE,
    DS_SUCCESS,
    DS_UNKNOWN

}
