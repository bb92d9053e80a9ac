/*
 * Lists the two cache categories, image and video, as enum constants.
 */
package com.galnetor.spiresign.constantFiles;

public enum CacheEnum {

    image,
    video
}
