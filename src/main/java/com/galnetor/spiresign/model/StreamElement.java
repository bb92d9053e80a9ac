/*
 * Runs a stream as a loop of formations, keeping the current index and a countdown seeded from
 * each formation's getFormationDuration. decreaseRemainingTimeBy lowers the countdown and, when it
 * reaches 0 and there is more than one formation, calls nextFormation, which wraps and then skips
 * to a formation longer than 9. The countdown is frozen while any panel of the current formation
 * is showing mtYoutubeLive media. reset seeds formation 0; other helpers check offline
 * playability, count non-empty formations and clear cache flags across the whole tree.
 */
package com.galnetor.spiresign.model;

import android.util.Log;

import com.galnetor.spiresign.constantFiles.MediaTypeEnum;
import com.galnetor.spiresign.manager.ActivityManager;

import java.util.ArrayList;
import java.util.List;

public class StreamElement
{
    private String streamName;
    private String streamLength;
    private ArrayList<FormationElement> array_formations;

    /**
     * Position in array_formations; getCurrentFormationElement reads through it.
     */
    private int index;
    private FormationElement currentFormation;
    private long remainingTime;

    public void nextFormation()
    {
        // Example: with 3 formations, index 2 wraps to 0 before the skip.
        index+=1;

        if(index >= array_formations.size()) {
            index = 0;
        }

        index =  skipToNonEmptyFormation(index);
        currentFormation = array_formations.get(index);
        remainingTime = currentFormation.getFormationDuration();
    }

    public void previousFormation()
    {
        // Wraps from 0 to the last formation, then searches backwards for one long enough to show.
        index-=1;

        if(index < 0) {
            index = array_formations.size() - 1;
        }

        index =  skipBackwardsToNonEmptyFormation(index);
        currentFormation = array_formations.get(index);
        remainingTime = currentFormation.getFormationDuration();
    }

    public void decreaseRemainingTimeBy(long time)
    {
        // Live content stops the countdown entirely, so the formation stays until something else
        // moves it.
        if(containsLiveContent())
            return;

        remainingTime-=time;

        if(remainingTime <= 0)
        {
            remainingTime = 0;

            // With a single formation the countdown stays at 0 and that formation remains current.
            if(getArray_formations().size() > 1)
            {
                //Move to the next formation
                nextFormation();
            }
        }

    }

    /**
     * Checks the current media of each panel in the current formation; panels with no media are
     * skipped.
     */
    private boolean containsLiveContent()
    {
        for(int index =0;index<getCurrentFormationElement().getArray_panels().size();index++)
        {
            if(getCurrentFormationElement().getArray_panels().get(index).getCurrentMediaElement() != null)
            {
                if (getCurrentFormationElement().getArray_panels().get(index).getCurrentMediaElement().getType() == MediaTypeEnum.mtYoutubeLive)
                    return true;
            }
        }
        return false;
    }

    public void reset()
    {
        Log.e("Stream","Reset");

        if(array_formations != null)
        {
            // Index goes to 0 with no skip, so formation 0 is shown even if it is short; an empty
            // list leaves the countdown as it was.
            index = 0;

            if(array_formations.size() > 0)
            {
                currentFormation = getCurrentFormationElement();
                remainingTime = currentFormation.getFormationDuration();
                Log.e("Stream Element","rt="+remainingTime);
            }
        }
    }


    public boolean hasValidPanelFormations()
    {
        // Online, every stream is accepted. Offline, it needs a formation with a positive duration
        // that has a panel holding cacheable, cached media.
        if(ActivityManager.getSharedInstance().getInternetConnectivity())
            return true;

        for(int index = 0;index<getArray_formations().size();index++ )
        {
            FormationElement formation = getArray_formations().get(index);
            if(formation.getFormationDuration() > 0)
            {
                for(int index2 = 0;index2<formation.getArray_panels().size();index2++)
                {
                    if( formation.getArray_panels().get(index2).containsValidOfflineMedia() )
                        return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns a count, not a flag: the number of formations whose duration is above 0.
     */
    public int hasNonEmptyFormations()
    {
        int nonEmptyFormations = 0;

        for(int index = 0;index<getArray_formations().size();index++ )
        {
            FormationElement formation = getArray_formations().get(index);
            if(formation.getFormationDuration() > 0)
            {
                nonEmptyFormations+=1;
            }
        }

        return nonEmptyFormations;
    }


    public boolean hasValidScheduledFormations()
    {
        return true;
    }


    //returns an index of a non empty Form
    public int skipToNonEmptyFormation(int requiredIndex)
    {
        // A single formation is returned without being checked.
        if(getArray_formations().size() == 1)
            return requiredIndex;

        int counter = 0;

        // Checks at most one full lap for a duration above 9. Example: durations 28, 5, 0 and
        // start 1 give 1 fails, 2 fails, then 0. If none pass, the lap ends back at the start
        // index.
        while (counter < getArray_formations().size())
        {
            if(getArray_formations().get(requiredIndex).getFormationDuration() > 9) //at least 10 sec
                break;

            requiredIndex+=1;
            if(requiredIndex >= getArray_formations().size())
                requiredIndex = 0;

            counter++;
        }

        return requiredIndex;
    }


    //returns an index of a non empty Form
    public int skipBackwardsToNonEmptyFormation(int requiredIndex)
    {
        if(getArray_formations().size() == 1)
            return requiredIndex;

        int counter = 0;

        // Mirrors the forward search but steps down and wraps from 0 to the last index.
        while (counter < getArray_formations().size())
        {
            if(getArray_formations().get(requiredIndex).getFormationDuration() > 9) //at least 10 sec
                break;

            requiredIndex-=1;

            if(requiredIndex < 0)
                requiredIndex = getArray_formations().size() - 1;

            counter++;
        }

        return requiredIndex;
    }


    /**
     * Sets cached to false and percentage to null on every media item of every panel, so cache
     * state must be rebuilt, for example by PanelElement.updateCacheStatus.
     */
    public void resetCacheStatus()
    {
        if(array_formations==null)return;

        for( int index=0;index<array_formations.size();index++)
        {
            FormationElement formEl = array_formations.get(index);

            for( int index2=0;index2<formEl.getArray_panels().size();index2++)
            {
                PanelElement panelEl = formEl.getArray_panels().get(index2);

                for( int index3=0;index3<panelEl.getArray_mediaElement().size();index3++)
                {
                    MediaElement mediaEl = panelEl.getArray_mediaElement().get(index3);

                    mediaEl.setCached(false);
                    mediaEl.setPercentage(null);
                }
            }
        }
    }


    public FormationElement getCurrentFormationElement()
    {
        // Reads by index rather than from currentFormation, so it follows index as soon as index
        // changes.
        return array_formations.get(index);
    }

    public long getRemainingTime()
    {
        return remainingTime;
    }


    public String getStreamName()
    {
        return streamName;
    }

    public void setStreamName(String streamName)
    {
        this.streamName = streamName;
    }

    public List<FormationElement> getArray_formations()
    {
        return array_formations;
    }

    public void setArray_formations(ArrayList<FormationElement> array_formations)
    {
        this.array_formations = array_formations;
    }

    public String getStreamLength()
    {
        return streamLength;
    }

    public void setStreamLength(String streamLength)
    {
        this.streamLength = streamLength;
    }



}
