package com.galnetor.spiresign.util;

/**
 * App-wide constants, read statically.
 */
public class Config {
    /* Put your key value here that you have registered */
    public static final String API_KEY = "YOUR_API_KEY";
}
