/*
 * Enumerates fifteen media types, ending with mtUndefined, which sits last and so has the highest
 * ordinal.
 */
package com.galnetor.spiresign.constantFiles;

public enum MediaTypeEnum {
    mtImage,
    mtPDF,
    mtVideo,
    mtYoutube,
    mtYoutubeLive,
    mtGoogleSlides,
    mtPrezzi,
    mtRSSFeed,
    mtFacebook,
    mtFacebookLive,
    mtWebUrl,
    mtPPt,
    mtExcel,
    mtKioskImage,
    mtUndefined
}
