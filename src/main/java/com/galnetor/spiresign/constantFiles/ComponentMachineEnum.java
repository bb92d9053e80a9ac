/*
 * Enumerates six component kinds, from compWebview through compExcelSheet, as plain constants.
 */
package com.galnetor.spiresign.constantFiles;

public enum ComponentMachineEnum {

    compWebview,
    compVideoView,
    compYoutubePlayer,
    compFacebookPlayer,
    compPDFView,
    compExcelSheet
}
