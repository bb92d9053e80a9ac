/*
 * Models one formation as a list of panels plus its info and schedule, and works out how long it
 * stays on screen and where each panel sits on a grid. The on-screen time comes from the info
 * length when connected, or else from the longest run of cached media in any panel, minus two in
 * both cases. updateFormationPosition places the panels first-fit on a grid sized from the info
 * weights and stores each panel's origin. The panels and info must be set before either
 * calculation is called.
 */
package com.galnetor.spiresign.model;

import android.util.Log;

import com.galnetor.spiresign.manager.ActivityManager;

import java.util.ArrayList;

public class FormationElement
{
    private String DEBUG_TAG = "FormationElement";

    private ArrayList<PanelElement> array_panels;
    private FormationInfoElement info;
    private ScheduleElement schedule;
    private String formationName;


    //Formation length minus two seconds
    public int getFormationDuration()
    {
        // Example: online with a formation length of 30 this returns 28; offline with panel totals
        // of 12 and 20 it returns 18; offline with nothing cached it returns -2.
        int maxTotalDuration;

        if(!ActivityManager.getSharedInstance().getInternetConnectivity())
            maxTotalDuration = getOfflineFormationLength();
        else
            maxTotalDuration = info.getFormationLength();

        maxTotalDuration = maxTotalDuration - 2;

        return maxTotalDuration;
    }


    //Longest total duration of cached media among the panels
    public int getOfflineFormationLength()
    {
        // Starts at 0, so a formation whose media are all uncached reports 0.
        int maxTotalDuration = 0;

        for(int index = 0;index<array_panels.size();index++)                    //Add Play Times of Panels
        {
            int auxTotalDuration = 0;

            // Only cached media add to a panel's total. Example: cached items of 5 and 7 plus an
            // uncached 10 give 12.
            for(int auxIndex = 0;auxIndex<array_panels.get(index).getArray_mediaElement().size();auxIndex++)       //Calculate Duration of Individual Panels
            {
                MediaElement element = array_panels.get(index).getArray_mediaElement().get(auxIndex);

                if(element.isCached())
                {
                    auxTotalDuration += element.getDuration();
                }
            }

            // Keeps the largest panel total rather than summing, so the longest panel sets the
            // length.
            if(auxTotalDuration > maxTotalDuration)                             //Compare to see if this panel has a greater duration
                maxTotalDuration = auxTotalDuration;
        }

        return maxTotalDuration;
    }



    /**
     * Assigns each panel an origin cell on a grid of weight-x columns by weight-y rows, then logs
     * the filled grid and the origins.
     */
    public void updateFormationPosition()
    {
        // The total weights are truncated to int to give the grid's column and row counts.
        int Xcount = (int) info.getTotalWeight_x();
        int Ycount = (int) info.getTotalWeight_y();

        int tabularRowsArray[][];
        tabularRowsArray = new int[Ycount][];                                   //initialize the number of rows
        for(int a = 0; a < Ycount; a++){
            tabularRowsArray[a] = new int[Xcount];
        }

        // Java already zero-fills new int arrays; this loop sets the free marker 0 explicitly.
        for(int y = 0;y<Ycount;y++)
        {
            for(int x = 0;x<Xcount;x++)
            {
                tabularRowsArray[y][x] = 0;
            }
        }

        // Panels are placed in list order, each at the first free cell found scanning rows top to
        // bottom and cells left to right.
        for(int index = 0;index<array_panels.size();index++)
        {
            PanelElement element = getArray_panels().get(index);                //get Panel element

            boolean obstruction = false;

            for(int y = 0;y<Ycount;y++)
            {
                for(int x = 0;x<Xcount;x++)
                {
                    // Cells hold 0 when free and index + 1 once taken, so the first panel is not
                    // confused with an empty cell.
                    if(tabularRowsArray[y][x] == 0)
                    {
                        element.setOriginX(x);
                        element.setOriginY(y);

                        //Find Physical Location
                        for(int j=0;j<element.getInfo().getWeightY();j++)
                        {
                            for(int i=0;i<element.getInfo().getWeightX();i++)
                            {
                                Log.e(DEBUG_TAG,""+(index+1));

                                tabularRowsArray[y+j][x+i] = index + 1;
                            }
                        }

                        // The flag ends both scan loops so each panel receives exactly one origin.
                        obstruction = true;
                        break;
                    }
                }

                if(obstruction)
                    break;
            }
        }


        // Logs the grid one row per line, showing which panel number owns each cell.
        for(int y = 0;y<Ycount;y++)
        {
            String string = "";

            for(int x = 0;x<Xcount;x++)
            {
                string = string + " " + tabularRowsArray[y][x];
            }

            Log.e(DEBUG_TAG,string);
        }

        for(int index = 0;index<array_panels.size();index++)
        {
            PanelElement element = getArray_panels().get(index);
            Log.e(DEBUG_TAG,"PanelID="+element.getPanelID()+" x="+element.getOriginX()+" y="+element.getOriginY());
        }
    }





    //Getters & Setters
    public ScheduleElement getSchedule()
    {
        return schedule;
    }

    public void setSchedule(ScheduleElement schedule)
    {
        this.schedule = schedule;
    }

    public ArrayList<PanelElement> getArray_panels()
    {
        return array_panels;
    }

    public void setArray_panels(ArrayList<PanelElement> array_panels)
    {
        this.array_panels = array_panels;
    }

    public FormationInfoElement getInfo()
    {
        return info;
    }

    public void setInfo(FormationInfoElement info)
    {
        this.info = info;
    }
}
