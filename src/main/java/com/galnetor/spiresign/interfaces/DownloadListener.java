/*
 * Callback contract with two outcomes: completion carrying a file path, or failure carrying a
 * response string.
 */
package com.galnetor.spiresign.interfaces;

public interface DownloadListener {

    abstract void onDownloadComplete(String filePath);
    abstract void onDownloadFailer(String response);
}
