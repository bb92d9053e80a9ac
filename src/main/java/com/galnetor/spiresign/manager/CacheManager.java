package com.galnetor.spiresign.manager;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.galnetor.spiresign.constantFiles.Constants;
import com.galnetor.spiresign.constantFiles.MediaTypeEnum;
import com.galnetor.spiresign.interfaces.CacheDataListner;
import com.galnetor.spiresign.interfaces.NetworkListener;
import com.galnetor.spiresign.kiosk.manager.KSDataManager;
import com.galnetor.spiresign.model.FormationElement;
import com.galnetor.spiresign.model.MediaElement;
import com.galnetor.spiresign.model.PanelElement;
import com.galnetor.spiresign.model.StreamElement;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Single shared instance that downloads one pending media per cacheStream call. KEY_CACHE_FLAG
 * acts as a gate: it is set to false while a download runs, and responseHandler sets it back to
 * "true" so the next call can continue.
 */
public class CacheManager {
    private static CacheManager sharedInstance = null;
    private String DEBUG_TAG = "CacheManager";
    private boolean cancelCache = false;
    private int currentIndex = 0;
    private int currentCacheCount = 0;
    private int totalCacheCount = 0;
    private CacheDataListner cacheDataListner = null;
    private ArrayList<CacheDataListner> array_cacheStatusListner = null;

    public static CacheManager getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new CacheManager();
        }
        return sharedInstance;
    }

    /**
     * Cyclic cursor over the pending media. reset needs a non-empty list, and nextMedia wraps from
     * the last entry back to 0.
     */
    public class CacheElement {
        private ArrayList<MediaElement> array_media;
        private int index;
        private MediaElement currentMedia;

        public void reset() {
            index = 0;
            currentMedia = array_media.get(index);
        }
        public void nextMedia() {
            index += 1;

            if (index == array_media.size()) {
                index = 0;
            }
            currentMedia = array_media.get(index);
        }
        public MediaElement getCurrentElement() {
            return currentMedia;
        }
        /**
         * True at the last position. A one-element list always counts as last.
         */
        public boolean isLastIndex() {
            if (index == array_media.size()-1) {
                return true;
            }
            if (array_media.size() == 1) {
                return true;
            }
            return false;
        }

        public ArrayList<MediaElement> getArray_media() {
            return array_media;
        }

        public void setArray_media(ArrayList<MediaElement> array_media) {
            this.array_media = array_media;
        }
    }

    /****************** Main functionality *************/

    /**
     * @description Caching function which caches media one by one in background
     * @param context
     */
    public void cacheStream(Context context) {

        // A false flag means a download is already running or caching was stopped. Returning here
        // keeps downloads from overlapping.
        if (UtilityManager.getSharedInstance().getControlFlag(context, Constants.KEY_CACHE_FLAG).equals(Constants.KEY_FALSE)) {
            return;
        }

        //caching skipped when there is no internet connection
        if(!ActivityManager.getSharedInstance().getInternetConnectivity())
            return;

        Log.d(DEBUG_TAG, "Initiate Cache process");

        // The gate closes before any work, so calls arriving during this download return early.
        UtilityManager.getSharedInstance().setControlFlag(context, Constants.KEY_CACHE_FLAG, Constants.KEY_FALSE);

        CacheElement cacheEle = getCacheModel(context);
        if (cacheEle == null) {
            return;
        }
        if (cacheEle.getArray_media().size() == 0) {
            currentIndex = 0;
            return;
        }

        // The list is rebuilt on every call, so currentIndex is replayed here to skip entries that
        // failed earlier. nextMedia wraps around, so with 3 pending media and currentIndex 4 the
        // download starts at index 1.
        for (int i = 0; i < currentIndex; i++) {
            cacheEle.nextMedia();
        }

        if (UtilityManager.getSharedInstance().getControlFlag(context, Constants.KEY_CACHE_ENABLED).equals(Constants.KEY_TRUE)) {
            cancelCache = false;
            Log.d(DEBUG_TAG, " check storage = " + checkStorage());
            // When more than 90 percent of storage is in use, the whole cache is wiped before the
            // next download.
            if (!checkStorage()) {
                clearCache(context);
                // clearCache cancels and reopens the gate: the download below goes on behind a closed gate
                cancelCache = false;
                UtilityManager.getSharedInstance().setControlFlag(context, Constants.KEY_CACHE_FLAG, Constants.KEY_FALSE);
            }

            downloadContent(context, cacheEle);
        }
    }

    /**
     * @description the function that cancels the cacing
     * @param context
     */
    public void cancelCache(Context context) {
        UtilityManager.getSharedInstance().setControlFlag(context, Constants.KEY_CACHE_FLAG, Constants.KEY_FALSE);
        // Sets the field on the shared instance, which is the only instance getSharedInstance
        // hands out.
        sharedInstance.cancelCache = true;
        DownloadManager.getSharedInstance().cancelDownload();
    }

    /**
     * @description Function that marks media as cached when its stored file is present and complete
     * @param context
     */
    public void updateCacheStatus(Context context) {

        Log.d(DEBUG_TAG, "Update Cache Status");

        if (WebApiManager.getSharedInstance().getServerResponse(context) == null) {
            return;
        }

        if (WebApiManager.getSharedInstance().getServerResponse(context).getStream() == null) {
            return;
        }

        if (WebApiManager.getSharedInstance().getServerResponse(context).getStream().getArray_formations() == null) {
            return;
        }

        for (int sec = 0; sec < WebApiManager.getSharedInstance().getServerResponse(context).getStream().getArray_formations().size(); sec++) {

            FormationElement formationEle = WebApiManager.getSharedInstance().getServerResponse(context).getStream().getArray_formations().get(sec);

            for (int sub = 0; sub < formationEle.getArray_panels().size(); sub++) {

                PanelElement panelEle = formationEle.getArray_panels().get(sub);

                for (int video = 0; video < panelEle.getArray_mediaElement().size(); video++) {

                    MediaElement mediaEle = panelEle.getArray_mediaElement().get(video);

                    if (UtilityManager.getSharedInstance().isMediaPresent(context, mediaEle.getName())) {

                        // Kiosk images count as cached once the file exists. Other media must also
                        // match their declared size, so partial downloads stay uncached. This
                        // method only ever sets the flag to true.
                        if (mediaEle.getType() == MediaTypeEnum.mtKioskImage) {
                            mediaEle.setCached(true);
                        } else {
                            if (UtilityManager.getSharedInstance().getFileSize(context, mediaEle.getName()) == mediaEle.getSize()) {
                                mediaEle.setCached(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * @description Function that deletes stored files which no longer belong to any media of the stream or kiosk
     * @param context
     */
    public void clearUnusedCache(Context context) {
        Log.d(DEBUG_TAG, "ClearUnusedCache");

        ArrayList<MediaElement> array_media = getMedia(context);

        if (array_media == null) {
            return;
        }

        //list out all files of directory
        File folder = UtilityManager.getSharedInstance().getDir(context);
        File[] listOfFiles = folder.listFiles();

        //Now loop through all items in files directory
        for (File file : listOfFiles) {
            if (file.isFile()) {
                // A file is deleted unless its name equals the name of some stream or kiosk media.
                // Subdirectories are left untouched.
                Boolean status = true;

                for (int i = 0; i < array_media.size(); i++) {
                    MediaElement model = array_media.get(i);
                    if (file.getName().equals(model.getName())) {
                        status = false;
                        break;
                    }
                }

                if (status) {
                    UtilityManager.getSharedInstance().deleteFile(context, file.getName());
                    Log.d(DEBUG_TAG, "deleting unused file=" + file.getName());
                }
            }
        }

        Log.d(DEBUG_TAG, "List complete");
    }

    /**
     * @description Function that clears all cached media and resets the cache status
     * @param context
     */
    public void clearCache(Context context) {
        KSDataManager.getSharedInstance().clearDatabase(context);

        // Stops the running download and marks it cancelled so its completion does not advance the
        // queue.
        cancelCache(context);

        File dir = context.getDir(Constants.KEY_DIRECTORY, Context.MODE_PRIVATE); //Creating an internal dir;
        if (dir.exists()) {
            String[] children = dir.list();
            for (String child : children) {
                // The "lib" entry is kept. Every other entry is deleted recursively.
                if (child.equals("lib")) {
                    continue;
                }
                UtilityManager.getSharedInstance().deleteDir(new File(dir, child));
                Log.e(DEBUG_TAG, "Clearing Cache...");
            }

            Log.e(DEBUG_TAG, "Cache Cleared");
        }

        if (WebApiManager.getSharedInstance().getServerResponse(context) != null) {
                if (WebApiManager.getSharedInstance().getServerResponse(context).getStream() != null) {
                    WebApiManager.getSharedInstance().getServerResponse(context).getStream().resetCacheStatus();
                }
        }

        UtilityManager.getSharedInstance().deleteCache(context);
        // The gate reopens only after files and cache status are reset, so the next cacheStream
        // call starts from an empty cache.
        UtilityManager.getSharedInstance().setControlFlag(context, Constants.KEY_CACHE_FLAG, Constants.KEY_TRUE);

        totalCacheCount = 0;
    }

    /****************** Cache Model Creation *************/

    /**
     * @description this function that returns an object of CacheElement
     * @param context
     * @return Object of CacheElement
     */
    private CacheElement getCacheModel(Context context) {

        if (WebApiManager.getSharedInstance().getServerResponse(context) == null) {
            return null;
        }

        StreamElement streamEle = WebApiManager.getSharedInstance().getServerResponse(context).getStream();

        if (streamEle == null) {
            return null;
        }

        CacheElement cacheEle = new CacheElement();


        // Order matters. Stream media are first filtered and deduplicated by URL, then uncached
        // kiosk media are appended without deduplication. The combined list is sorted so smaller
        // files download first.
        ArrayList<MediaElement> mediaArray = filterCacheContentArray(context, getCacheContentArray(streamEle));

        ArrayList<MediaElement> kioskMedia = getUncashedKioskContent(context);

        mediaArray = combine2MediaArrays(mediaArray, kioskMedia);
        mediaArray = sortCacheBySize(mediaArray);
        cacheEle.setArray_media(mediaArray);

        // totalCacheCount is the count of all stream media, including duplicates and uncacheable
        // ones, while the pending list also holds kiosk media. For example, 10 stream media with 3
        // pending gives 7.
        currentCacheCount = totalCacheCount - cacheEle.getArray_media().size();

        if (cacheEle.getArray_media().size() == 0) {
            Log.e(DEBUG_TAG, "No uncashed media");
            return cacheEle;
        }

        cacheEle.reset();
        return cacheEle;
    }

    /**
     * @description Function that will sort the array list by MediaElement media size
     * @param array
     * @return ArrayList of sorted MediaElemen
     */
    private ArrayList<MediaElement> sortCacheBySize(ArrayList<MediaElement> array) {

        if (array.size() < 2) {
            return array;
        }

        Collections.sort(array, new Comparator<MediaElement>() {
            public int compare(MediaElement m1, MediaElement m2) {
                // Sorts ascending by size.
                return Long.compare(m1.getSize(), m2.getSize());
            }
        });

        return array;
    }

    /**
     * @description This function collects all media of the stream's formations and panels into an arrayList
     * @param streamEle
     * @return
     */
    private ArrayList<MediaElement> getCacheContentArray(StreamElement streamEle) {

        ArrayList<MediaElement> mediaArray = new ArrayList<MediaElement>();

        for (int sec = 0; sec < streamEle.getArray_formations().size(); sec++) {
            for (int sub = 0; sub < streamEle.getArray_formations().get(sec).getArray_panels().size(); sub++) {
                for (int video = 0; video < streamEle.getArray_formations().get(sec).getArray_panels().get(sub).getArray_mediaElement().size(); video++) {
                    mediaArray.add(streamEle.getArray_formations().get(sec).getArray_panels().get(sub).getArray_mediaElement().get(video));
                }
            }
        }

        // Side effect: every call, including those from getMedia, overwrites totalCacheCount.
        this.totalCacheCount = mediaArray.size();

        return mediaArray;
    }

    /**
     * @description Clean the array by removing cached and uncacheble files
     * @param context
     * @param cacheArray
     * @return ArrayList of MediaElement from which cached files and media that are not cacheble are removed
     */
    private ArrayList<MediaElement> filterCacheContentArray(Context context, ArrayList<MediaElement> cacheArray) {
        ArrayList<MediaElement> newArray = new ArrayList<MediaElement>();

        for (int i = 0; i < cacheArray.size(); i++) {

            MediaElement mediaEle = cacheArray.get(i);

            if (ContentManager.getSharedInstance().isMediaCacheable(mediaEle) == false) {
                continue;
            }

            if (mediaEle.getType() == MediaTypeEnum.mtExcel) {
                continue;
            }

            if (UtilityManager.getSharedInstance().isMediaPresent(context, mediaEle.getName())) {
                // An existing file whose size differs from the declared size is downloaded again.
                if (UtilityManager.getSharedInstance().getFileSize(context, mediaEle.getName()) != mediaEle.getSize()) {
                    newArray.add(mediaEle);
                }
            }
            else {
                newArray.add(mediaEle);
            }
        }

        return removeDuplication(newArray);
    }

    /**
     * @description Removal of duplication from array list
     * @param array
     * @return ArrayList of nonduplicate medai elements
     */
    private ArrayList<MediaElement> removeDuplication(ArrayList<MediaElement> array) {

        ArrayList<MediaElement> newArray = new ArrayList<>();

        for (int i = 0 ; i < array.size(); i++) {
            MediaElement mediaEle = array.get(i);
            boolean status = false;

            for (int j = 0; j < newArray.size(); j++) {

                // Duplicates are detected by URL, and the first occurrence is kept. This differs
                // from removeDuplicates, which relies on MediaElement equality.
                if (newArray.get(j).getUrl().equals(mediaEle.getUrl())) {
                    status = true;
                    break;
                }
            }

            if (status == false) {
                newArray.add(array.get(i));
            }
        }

        return newArray;
    }

    /**
     * @description downloads the media
     * @param context
     * @param cacheEle
     */
    private void downloadContent(final Context context, final CacheElement cacheEle) {

        final MediaElement mediaEle = cacheEle.getCurrentElement();

        Log.e(DEBUG_TAG, "download media=" + mediaEle.getUrl());

        DownloadManager.getSharedInstance().downloadContentTask(context, mediaEle, new NetworkListener() {
            public void onStart(Context context) {

            }
            public void OnUpdateProgress(Context context, int per) {
                mediaEle.setPercentage("" + per);

                if (cacheDataListner != null) {
                    try {
                        // Progress is forwarded only at multiples of 5 percent. A percentage that
                        // does not parse is silently not reported.
                        if (Integer.parseInt(mediaEle.getPercentage())%5 == 0) {
                            cacheDataListner.postCacheData("", mediaEle);
                        }
                    } catch (NumberFormatException exp) {

                    }
                }
            }
            // Completion goes to every registered status listener, while progress goes only to the
            // single listener set by initDataCacheListener.
            public void onSuccess(Context context, String result, String downloadPath) {
                if (array_cacheStatusListner != null) {
                    for (int i = 0; i < array_cacheStatusListner.size(); i++) {

                        CacheDataListner cacheListner = array_cacheStatusListner.get(i);
                        cacheListner.postCacheData("", mediaEle);
                    }
                }

                responseHandler(context, cacheEle);
            }
            public void onFailure(Context context, String error) {
                // Failure advances currentIndex, so the rebuilt list skips one more entry from its
                // start. Failing on the smallest file makes the next round begin with the second
                // smallest.
                currentIndex ++;
                responseHandler(context, cacheEle);
            }
        });
    }

    /**
     * @description Initializes cache listner that is the caller of this function
     * @param listner
     */
    public void initDataCacheListener(CacheDataListner listner) {
        Log.d(DEBUG_TAG, "initDataCacheListner");
        this.cacheDataListner = listner;
    }

    /**
     * @description add a new cache listner to the list
     * @param listner
     */
    public void addCacheListner(CacheDataListner listner) {
        if (array_cacheStatusListner == null) {
            array_cacheStatusListner = new ArrayList<>();
        }

        array_cacheStatusListner.add(listner);
    }

    /**
     * @description Function that will clear the cacheListner array
     */
    public void clearCacheListner() {
        if (array_cacheStatusListner != null) {
            array_cacheStatusListner.clear();
        }
    }

    /**
     * @description Response handler after the request is finished
     * @param context
     * @param cacheEle
     */
    private void responseHandler(Context context, CacheElement cacheEle) {

        // A cancellation is consumed exactly once. The gate flag set by cancelCache stays false,
        // so caching does not resume here.
        if (cancelCache) {
            cancelCache = false;
            Log.d(DEBUG_TAG, "Cache Process Cancel");
            return;
        }

        if (cacheEle == null) {
            return;
        }

        // At the end of the list the model is rebuilt. If anything is still pending, the gate
        // reopens for another pass. If everything is cached, the gate stays false and later
        // cacheStream calls return at once until clearCache reopens it.
        if (cacheEle.isLastIndex()) {
            currentIndex = 0;

            CacheElement cacheEleNew = getCacheModel(context);
            if (cacheEleNew == null) {
                return;
            }
            if (cacheEleNew.getArray_media().size() > 0) {
                Log.d(DEBUG_TAG, "download process failed");
                UtilityManager.getSharedInstance().setControlFlag(context, Constants.KEY_CACHE_FLAG, "true");
            }
            else {
                Log.e(DEBUG_TAG, "All Files Properly Cached");
            }

        } else {
            // This element is discarded afterwards. The next cacheStream call rebuilds the list,
            // and the finished file now matches its declared size, so it drops out and the same
            // currentIndex reaches the next pending media.
            cacheEle.nextMedia();
            UtilityManager.getSharedInstance().setControlFlag(context, Constants.KEY_CACHE_FLAG, "true");
        }
    }

    /**
     * @description get list of all media files with which present in stream
     * @param context
     * @return ArrayList of media element
     */
    public ArrayList<MediaElement> getMedia(Context context) {
        if (WebApiManager.getSharedInstance().getServerResponse(context) == null) {
            return null;
        }

        if (WebApiManager.getSharedInstance().getServerResponse(context).getStream() == null) {
            return null;
        }

        ArrayList<MediaElement> mediaArray= getCacheContentArray(WebApiManager.getSharedInstance().getServerResponse(context).getStream());

        if (mediaArray == null) {
            return getKioskContent(context);
        }
        else {
            return combine2MediaArrays(mediaArray, getKioskContent(context));
        }
    }

    /**
     * @description Combines both array list
     * @param array1
     * @param array2
     * @return ArrayList of Media Element
     */
    private ArrayList<MediaElement> combine2MediaArrays(ArrayList<MediaElement> array1, ArrayList<MediaElement> array2) {

        // Appends into array1 and returns it, so the caller's first list is modified.
        for (int i = 0; i < array2.size(); i++) {
            array1.add(array2.get(i));
        }

        return array1;
    }

    /******* UTILITY FUNCTIONS FOR CACHE ******************/

    /**
     * @description Function that removes the duplication within an array list
     * @param array
     * @return ArrayList of MediaElement with no duplication
     */
    public ArrayList<MediaElement> removeDuplicates(ArrayList<MediaElement> array) {

        // LinkedHashSet keeps the first occurrence in the original order. The passed list is
        // modified in place and returned.
        Set<MediaElement> hashSet = new LinkedHashSet<MediaElement>();
        hashSet.addAll(array);
        array.clear();
        array.addAll(hashSet);

        return array;
    }

    /**
     * @description Function that will verifiy if enough storage is available or not
     * @return true while at most 90 percent of the storage is in use
     */
    public boolean checkStorage() {

        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        long totalBytes = stat.getBlockCountLong() * stat.getBlockSizeLong();

        long availableBytes = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();

        // Dividing before multiplying keeps totalBytes * 90 from overflowing. With 100 GB total,
        // the limit is 90 GB used, so 91 GB used returns false.
        boolean status = (totalBytes - availableBytes <= totalBytes / 100L * 90L);
        return status;
    }

    public int getCurrentCacheCount() {
        return currentCacheCount;
    }

    public int getTotalCacheCount() {
        return totalCacheCount;
    }


    /******* Kiosk functions ******************/

    /**
     * @param context
     * @return Array list of kisok media
     */
    public ArrayList<MediaElement> getKioskContent(Context context) {

        // Returns an empty list, never null, when kiosk mode is off, so callers can append it
        // directly.
        if (DeveloperManager.getSharedInstance().getKioskStatus(context) == false) {
            return new ArrayList<>();
        }

        ArrayList<MediaElement> array = KSDataManager.getSharedInstance().getKioskMediaList(context);
        return array;
    }

    /**
     * @description Function that returns list of uncached media of kiosk
     * @param context
     * @return Array list of uncached kiosk content
     */
    private ArrayList<MediaElement> getUncashedKioskContent(Context context) {

        if (DeveloperManager.getSharedInstance().getKioskStatus(context) == false) {
            return new ArrayList<>();
        }

        ArrayList<MediaElement> array = KSDataManager.getSharedInstance().getKioskMediaList(context);

        return filterKioskCacheContentArray(context, array);
    }

    /**
     * @description Removes the already cached content of kiosk
     * @param context
     * @param cacheArray
     * @return Array list of uncached kiosk content
     */
    private ArrayList<MediaElement> filterKioskCacheContentArray(Context context, ArrayList<MediaElement> cacheArray) {
        ArrayList<MediaElement> newArray = new ArrayList<MediaElement>();

        for (int i = 0; i < cacheArray.size(); i++) {

            MediaElement mediaEle = cacheArray.get(i);

            // Relies on the stored isCached flag rather than checking the file on disk.
            if (mediaEle.isCached() == false) {
                newArray.add(mediaEle);
            }
        }

        return newArray;
    }
}
