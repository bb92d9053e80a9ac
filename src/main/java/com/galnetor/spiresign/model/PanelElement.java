/*
 * Tracks playback of one panel's playlist: the current index and media, a countdown, a
 * load-started flag, a paused video position and the grid origin set by the formation layout.
 * nextMedia and previousMedia wrap around the list, then search forward for a playable item and
 * restart the countdown from its duration. Offline, only items that are cacheable and cached count
 * as playable; online, streamable items also count. currentMedia is only set by reset, nextMedia
 * or previousMedia, so one of these must run before decreaseRemainingTimeBy. updateCacheStatus
 * marks media cached from file checks or feed readiness.
 */
package com.galnetor.spiresign.model;

import android.content.Context;
import android.util.Log;

import com.galnetor.spiresign.constantFiles.MediaTypeEnum;
import com.galnetor.spiresign.manager.ActivityManager;
import com.galnetor.spiresign.manager.ContentManager;
import com.galnetor.spiresign.manager.UtilityManager;
import com.galnetor.spiresign.manager.XLManager;

import java.util.ArrayList;

public class PanelElement
{
    private String DEBUG_TAG = "PanelElement";

    private ArrayList<MediaElement> array_mediaElement;
    private PanelInfoElement info;
    private String panelID;

    /**
     * Position in array_mediaElement of the item now playing; starts at 0.
     */
    private int index = 0;
    /**
     * Countdown seeded from the current media's duration and lowered by decreaseRemainingTimeBy.
     */
    private long remainingTime;
    private MediaElement currentMedia;
    /**
     * Cleared whenever the current media changes so the new item is loaded afresh; callers raise
     * it through setIsloadInitiated.
     */
    private boolean isloadInitiated = false;

    /**
     * Position saved by pauseState; cleared to 0 when the media changes through nextMedia or
     * previousMedia.
     */
    private long videoDuration;

    /**
     * Grid cell set by the formation's position pass; 0,0 until then.
     */
    private int originX = 0;
    private int originY = 0;

    public int getCurrentIndex()
    {
        return index;
    }

    public void nextMedia()
    {
        if(array_mediaElement == null)
            return;
        Log.e(DEBUG_TAG,"next Media index = "+index+"media size = "+array_mediaElement.size());
        if(array_mediaElement.size() == 0)
            return;



        // Wraps around: with 3 items, index 2 goes to 0 and index 1 goes to 2.
        if(index == array_mediaElement.size() - 1)
        {
            index = 0;
        }
        else
        {
            index+=1;
        }

        // The skip may move further forward, wrapping again, when the chosen item cannot play now.
        index =  skipUncacheableContent(index);

        currentMedia = array_mediaElement.get(index);
        remainingTime = currentMedia.getDuration();
        isloadInitiated = false;
        videoDuration = 0;
    }


    public void previousMedia()
    {
        if(array_mediaElement == null)
            return;
        Log.e(DEBUG_TAG,"next Media index = "+index+"media size = "+array_mediaElement.size());
        if(array_mediaElement.size() == 0)
            return;


        // Wraps backwards: with 3 items, index 0 goes to 2. The skip after this still searches
        // forward, so an unplayable item 2 moves the index on to 0.
        if(index == 0)
        {
            index = array_mediaElement.size() - 1;
        }
        else
        {
            index-=1;
        }

        index =  skipUncacheableContent(index);

        currentMedia = array_mediaElement.get(index);
        remainingTime = currentMedia.getDuration();
        isloadInitiated = false;
        videoDuration = 0;
    }


    /**
     * Offline, checks at most one full lap from requiredIndex and returns the first item that is
     * cacheable and cached, or requiredIndex itself if none is. Online, hands off to
     * skipToPlayableContent.
     */
    private int skipUncacheableContent(int requiredIndex)
    {
        if(ActivityManager.getSharedInstance().getInternetConnectivity())
            return skipToPlayableContent(requiredIndex);

        Log.e(DEBUG_TAG,"Skip Media");


        if(array_mediaElement == null)
            return requiredIndex;

        // A single-item list is returned as it is, without checking the item.
        if(array_mediaElement.size() == 1)
            return requiredIndex;

        int initialMediaIndex = requiredIndex;

        for(int a=0;a<array_mediaElement.size();a++)
        {
            // The wrap happens before the read, so requiredIndex must already lie in 0..size-1.
            if(initialMediaIndex == array_mediaElement.size())
                initialMediaIndex = 0;

            Log.e(DEBUG_TAG,"Skip Media required="+initialMediaIndex);

            MediaElement element = array_mediaElement.get(initialMediaIndex);

            if(ContentManager.getSharedInstance().isMediaCacheable(element) && element.isCached() ) {
                return initialMediaIndex;
            }

            initialMediaIndex+=1;
        }

        return requiredIndex;
    }


    /**
     * Same lap search as the offline skip, but a streamable item is also accepted even when it is
     * not cached.
     */
    private int skipToPlayableContent(int requiredIndex)
    {
        if(array_mediaElement == null)
            return requiredIndex;

        if(array_mediaElement.size() == 1)
            return requiredIndex;

        int initialMediaIndex = requiredIndex;

        for(int a=0;a<array_mediaElement.size();a++)
        {
            if(initialMediaIndex == array_mediaElement.size())
                initialMediaIndex = 0;


            MediaElement element = array_mediaElement.get(initialMediaIndex);

            if(ContentManager.getSharedInstance().isMediaCacheable(element) && element.isCached() ) {
                return initialMediaIndex;
            }

            if(ContentManager.getSharedInstance().isMediaStreamable(element))
            {
                return initialMediaIndex;
            }

            initialMediaIndex+=1;
        }

        return requiredIndex;
    }



    /**
     * True as soon as one item is both cacheable and cached; false for an empty list.
     */
    public boolean containsValidOfflineMedia()
    {
        boolean mediaExists = false;

        for(int index =0;index<array_mediaElement.size();index++)
        {
            MediaElement element = array_mediaElement.get(index);

            if( ContentManager.getSharedInstance().isMediaCacheable(element) && element.isCached() ) {
                return true;
            }
        }

        return mediaExists;
    }


    /**
     * Cacheable items count only once cached; other items count if they are streamable.
     */
    public boolean containsValidPlayableMedia()
    {
        boolean mediaExists = false;

        for(int index =0;index<array_mediaElement.size();index++)
        {
            MediaElement element = array_mediaElement.get(index);

            if( ContentManager.getSharedInstance().isMediaCacheable(element))
            {
                if(element.isCached())
                {
                    return true;
                }
            }
            else
            {
                if(ContentManager.getSharedInstance().isMediaStreamable(element))
                {
                    return true;
                }
            }
        }

        return mediaExists;
    }


    /**
     * Only ever sets cached to true; StreamElement.resetCacheStatus is what clears it again.
     */
    public void updateCacheStatus(Context context)
    {
        for(int index =0;index<array_mediaElement.size();index++)
        {
            MediaElement element = array_mediaElement.get(index);

            if( ContentManager.getSharedInstance().isMediaCacheable(element) )
            {
                //check if file present
                if(UtilityManager.getSharedInstance().isMediaPresent(context,element.getName()))
                {
                    //Check if file complete
                    if (UtilityManager.getSharedInstance().getFileSize(context,element.getName()) == element.getSize())
                        element.setCached(true);
                }

                //Check if Excel files are Ready
                if(element.getType() == MediaTypeEnum.mtExcel)
                {
                    // Excel items also become cached once the feed file is done, even if the size
                    // check above failed.
                    if(XLManager.getSharedInstance().isFeedFileDone(context,element))
                        element.setCached(true);
                }
            }
        }
    }


    /**
     * Looks ahead without changing any state, using the same wrap and skip rules as nextMedia.
     */
    public MediaElement getNextMedia()
    {
        int nextIndex = index+1;

        if(nextIndex >= array_mediaElement.size())
            nextIndex = 0;

        nextIndex = skipUncacheableContent(nextIndex);

        return array_mediaElement.get(nextIndex);
    }

    /**
     * Returns null for a null or empty list instead of failing.
     */
    public MediaElement getCurrentMediaElement()
    {
        if(array_mediaElement == null)
            return null;
        if(array_mediaElement.size() == 0)
            return null;

        return array_mediaElement.get(index);
    }

    public long getRemainingTime()
    {
        return remainingTime;
    }

    public void decreaseRemainingTimeBy(long time)
    {
        // Live types pin the countdown at 999 so it never runs out; the value is not lowered for
        // them.
        if(currentMedia.getType() == MediaTypeEnum.mtYoutubeLive || currentMedia.getType() == MediaTypeEnum.mtFacebookLive)
        {
            remainingTime = 999;
        }
        else
        {
            // Other media count down and stop at 0. Example: 5 remaining minus 8 gives 0.
            remainingTime-=time;

            if(remainingTime < 0)
            {
                remainingTime = 0;
            }
        }
    }

    public void reset()
    {
        if(array_mediaElement == null)
            return;
        if(array_mediaElement.size() == 0)
            return;

        //Reset
        index = 0;
        // Starts from the first playable item rather than strictly from item 0; videoDuration is
        // left unchanged here.
        index = skipUncacheableContent(0);

        //Update Content
        currentMedia = getCurrentMediaElement();
        remainingTime = currentMedia.getDuration();
        isloadInitiated = false;
    }


    //Getters and Setters
    public void setIsloadInitiated(boolean isloadInitiated) {
        this.isloadInitiated = isloadInitiated;
    }

    public void pauseState(long duration)
    {
        // Stores the given position so playback can be resumed; getVideoDuration returns it.
        videoDuration = duration;
    }

    public boolean getIsloadInitiated()
    {
        return isloadInitiated;
    }

    public ArrayList<MediaElement> getArray_mediaElement()
    {
        return array_mediaElement;
    }

    public void setArray_mediaElement(ArrayList<MediaElement> array_mediaElement)
    {
        this.array_mediaElement = array_mediaElement;
    }

    //Returns Video Duration
    public long getVideoDuration() {
        return videoDuration;
    }



    public String getPanelID()
    {
        return panelID;
    }

    public void setPanelID(String panelID) {
        this.panelID = panelID;
    }




    public PanelInfoElement getInfo() {
        return info;
    }

    public void setInfo(PanelInfoElement info) {
        this.info = info;
    }



    public int getOriginX() {
        return originX;
    }

    public void setOriginX(int originX) {
        this.originX = originX;
    }

    public int getOriginY() {
        return originY;
    }

    public void setOriginY(int originY) {
        this.originY = originY;
    }
}
