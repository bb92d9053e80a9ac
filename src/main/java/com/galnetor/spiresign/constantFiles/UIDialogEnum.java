/*
 * Names two dialog kinds, openGallery and openMapDetail, as enum constants.
 */
package com.galnetor.spiresign.constantFiles;

public enum UIDialogEnum {

    openGallery,
    openMapDetail
}
