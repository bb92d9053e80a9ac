/*
 * Callback contract that hands an implementer a file name paired with a MediaElement.
 */
package com.galnetor.spiresign.interfaces;

import com.galnetor.spiresign.model.MediaElement;

public interface CacheDataListner {
    abstract void postCacheData(String fileName, MediaElement element);
}
