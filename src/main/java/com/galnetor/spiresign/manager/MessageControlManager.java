/*
 * Maps the app's current situation to a MessageEnum code and tells whether that code returns true
 * or false. getMessageNotation tests its rules in a fixed order and returns the first match,
 * combining the entry point, update and connection flags, whether the formation is empty, and the
 * event code and stream state of a ServerResponseElement with download state read from the
 * WebApiManager and DownloadManager singletons. Two matches also act before returning: one
 * refreshes the cache status, another sets the subscription refresh flag. shouldMessageReturn then
 * gives false for M13, M22, M35, M36 and any unlisted code, and true for the rest.
 */
package com.galnetor.spiresign.manager;

import android.util.Log;

import com.galnetor.spiresign.constantFiles.Constants;
import com.galnetor.spiresign.constantFiles.EnteryPointEnum;
import com.galnetor.spiresign.constantFiles.MessageEnum;
import com.galnetor.spiresign.constantFiles.ResponseStateEnum;
import com.galnetor.spiresign.constantFiles.StreamState;
import com.galnetor.spiresign.model.ServerResponseElement;

public class MessageControlManager {
    private static MessageControlManager sharedInstance;

    /**
     * Lazily created; the class holds no other state, so results depend only on the arguments and
     * the shared managers read.
     */
    public static MessageControlManager getSharedInstance() {

        if (sharedInstance  == null) {
            sharedInstance = new MessageControlManager();
        }
        return sharedInstance;
    }

    /**
     * Order matters: an earlier rule wins even when a later one also matches, so inserting a rule
     * changes the outcome of every rule below it.
     */
    public MessageEnum getMessageNotation (EnteryPointEnum enteryPoint, boolean updateFlag, boolean isConnected, boolean isFormationEmpty,
                                           ServerResponseElement response, String macAddress, boolean isSCConnected, boolean hasAllParameters){

        // App start returns M1 whatever the other arguments are.
        if (enteryPoint == EnteryPointEnum.EP_APPSTART){
            return MessageEnum.M1;
        }
        // A timer call with isSCConnected true returns SCM before any updateFlag check.
        if (enteryPoint == EnteryPointEnum.EP_TIMERMETHOD && isSCConnected == true){
            Log.d("MessageControlManager", " SCM is calling now");
            return MessageEnum.SCM;
        }
        // With an update pending, a null macAddress outranks all connection and response checks.
        if(enteryPoint == EnteryPointEnum.EP_TIMERMETHOD && updateFlag == true && macAddress == null)
        {
            return MessageEnum.M2;
        }
        if (enteryPoint == EnteryPointEnum.EP_TIMERMETHOD && updateFlag == true && isConnected == true && hasAllParameters == false){
            return MessageEnum.M3;
        }
        // This rule ignores the entry point, so a download in progress with retries left returns
        // M4 for every entry point not matched above.
        if (WebApiManager.getSharedInstance().isDownloadinProgress == true && DownloadManager.getSharedInstance().downloadRetryNo < Constants.DOWNLOAD_RETRY_LIMIT){
            return MessageEnum.M4;
        }
        // Rules M5 to M13 cover the timer path with an update pending and no connection; a null
        // response is caught first by M5.
        if (enteryPoint == EnteryPointEnum.EP_TIMERMETHOD && updateFlag == true && isConnected == false && response == null){
            return MessageEnum.M5;
        }
        if (enteryPoint == EnteryPointEnum.EP_TIMERMETHOD && updateFlag == true && isConnected == false && isFormationEmpty == true){
            return MessageEnum.M6;
        }
        // M7 and M8 test the event code in getInfo(); M9 to M13 test only the stream state, so an
        // ACTIVATION event gives M7 before them.
        if (enteryPoint == EnteryPointEnum.EP_TIMERMETHOD && updateFlag == true && isConnected == false && isFormationEmpty == false && response != null && response.getInfo().getEventCode() == StreamState.ACTIVATION){
            return MessageEnum.M7;
        }
        if (enteryPoint == EnteryPointEnum.EP_TIMERMETHOD && updateFlag == true && isConnected == false && isFormationEmpty == false && response != null && response.getInfo().getEventCode() == StreamState.STREAMING && response.getStreamState() == ResponseStateEnum.RS_STREAM_NULL){
            return MessageEnum.M8;
        }
        if (enteryPoint == EnteryPointEnum.EP_TIMERMETHOD && updateFlag == true && isConnected == false && isFormationEmpty == false && response != null && response.getStreamState()== ResponseStateEnum.RS_FORMATION_NULL){
            return MessageEnum.M9;
        }
        if (enteryPoint == EnteryPointEnum.EP_TIMERMETHOD && updateFlag == true && isConnected == false && isFormationEmpty == false && response != null && response.getStreamState()== ResponseStateEnum.RS_FORMATION_ZERO){
            return MessageEnum.M10;
        }
        if (enteryPoint == EnteryPointEnum.EP_TIMERMETHOD && updateFlag == true && isConnected == false && isFormationEmpty == false && response != null && response.getStreamState()== ResponseStateEnum.RS_VALID_SCHEDUAL_FORMATION){
            return MessageEnum.M11;
        }
        if (enteryPoint == EnteryPointEnum.EP_TIMERMETHOD && updateFlag == true && isConnected == false && isFormationEmpty == false && response != null && response.getStreamState()== ResponseStateEnum.RS_VALID_PANEL_FORMATION){
            return MessageEnum.M12;
        }
        if (enteryPoint == EnteryPointEnum.EP_TIMERMETHOD && updateFlag == true && isConnected == false && isFormationEmpty == false && response != null && response.getStreamState()== ResponseStateEnum.RS_CONTINUE){
            return MessageEnum.M13;
        }
        // Rules M14 to M22 cover updateFlag false without any isConnected test; a null response is
        // caught first by M14.
        if (enteryPoint == EnteryPointEnum.EP_TIMERMETHOD && updateFlag == false && response == null){
            return MessageEnum.M14;
        }
        if (enteryPoint == EnteryPointEnum.EP_TIMERMETHOD && updateFlag == false && isFormationEmpty == true){
            return MessageEnum.M15;
        }
        if (enteryPoint == EnteryPointEnum.EP_TIMERMETHOD && updateFlag == false && response != null && isFormationEmpty == false && response.getStreamState() == ResponseStateEnum.RS_STREAM_NULL){
            return MessageEnum.M16;
        }
        if (enteryPoint == EnteryPointEnum.EP_TIMERMETHOD && updateFlag == false && response != null && isFormationEmpty == false && response.getStreamState() == ResponseStateEnum.RS_FORMATION_NULL){
            return MessageEnum.M17;
        }
        if (enteryPoint == EnteryPointEnum.EP_TIMERMETHOD && updateFlag == false && response != null && isFormationEmpty == false && response.getStreamState() == ResponseStateEnum.RS_FORMATION_ZERO){
            return MessageEnum.M18;
        }
        if (enteryPoint == EnteryPointEnum.EP_TIMERMETHOD && updateFlag == false && response != null && isFormationEmpty == false && response.getStreamState() == ResponseStateEnum.RS_VALID_SCHEDUAL_FORMATION){
            return MessageEnum.M19;
        }
        if (enteryPoint == EnteryPointEnum.EP_TIMERMETHOD && updateFlag == false && response != null && isFormationEmpty == false && response.getStreamState() == ResponseStateEnum.RS_VALID_PANEL_FORMATION){
            // M20 is the only timer result that also refreshes the cache status, using the main
            // context held by ActivityManager.
            CacheManager.getSharedInstance().updateCacheStatus(ActivityManager.getSharedInstance().getMain_context());
            return MessageEnum.M20;
        }
        if (enteryPoint == EnteryPointEnum.EP_TIMERMETHOD && updateFlag == false && response != null && isFormationEmpty == false && response.getStreamState() == ResponseStateEnum.RS_NON_EMPTY_FORMATION){
            return MessageEnum.M21;
        }
        if (enteryPoint == EnteryPointEnum.EP_TIMERMETHOD && updateFlag == false && response != null && isFormationEmpty == false && response.getStreamState() == ResponseStateEnum.RS_CONTINUE){
            return MessageEnum.M22;
        }
        // The download-success rules call response.getInfo() without a null check, so they require
        // a non-null response carrying info.
        if (enteryPoint == EnteryPointEnum.EP_DOWNLOAD_SUCCESS && response.getInfo().getEventCode() == StreamState.ACTIVATION){
            return MessageEnum.M23;
        }
        if (enteryPoint == EnteryPointEnum.EP_DOWNLOAD_SUCCESS && response.getInfo().getEventCode() == StreamState.SUBSCRIPTION_EXPIRED){
            // An expired subscription stores KEY_TRUE under KEY_SUBSCRIPTION_REFRESH_FLAG before
            // returning M24.
            UtilityManager.getSharedInstance().setControlFlag(ActivityManager.getSharedInstance().getMain_context(), Constants.KEY_SUBSCRIPTION_REFRESH_FLAG,Constants.KEY_TRUE);
            return MessageEnum.M24;
        }
        if (enteryPoint == EnteryPointEnum.EP_DOWNLOAD_SUCCESS && response.getInfo().getEventCode() == StreamState.STREAMING && response.getStreamState() == ResponseStateEnum.RS_STREAM_NULL){
            return MessageEnum.M25;
        }
        if (enteryPoint == EnteryPointEnum.EP_DOWNLOAD_SUCCESS && response.getInfo().getEventCode() == StreamState.STREAMING && response.getStreamState() == ResponseStateEnum.RS_FORMATION_NULL){
            return MessageEnum.M26;
        }
        if (enteryPoint == EnteryPointEnum.EP_DOWNLOAD_SUCCESS && response.getInfo().getEventCode() == StreamState.STREAMING && response.getStreamState() == ResponseStateEnum.RS_FORMATION_ZERO){
            return MessageEnum.M27;
        }
        if (enteryPoint == EnteryPointEnum.EP_DOWNLOAD_SUCCESS && response.getInfo().getEventCode() == StreamState.STREAMING && response.getStreamState() == ResponseStateEnum.RS_VALID_SCHEDUAL_FORMATION){
            return MessageEnum.M28;
        }
        if (enteryPoint == EnteryPointEnum.EP_DOWNLOAD_SUCCESS && response.getInfo().getEventCode() == StreamState.STREAMING && response.getStreamState() == ResponseStateEnum.RS_VALID_PANEL_FORMATION){
            return MessageEnum.M29;
        }
        if (enteryPoint == EnteryPointEnum.EP_DOWNLOAD_SUCCESS && response.getInfo().getEventCode() == StreamState.STREAMING && response.getStreamState() == ResponseStateEnum.RS_CONTINUE){
            return MessageEnum.M30;
        }
        // A failed download returns M31 when the formation is empty, otherwise M32 while retries
        // stay below DOWNLOAD_RETRY_LIMIT.
        if (enteryPoint == EnteryPointEnum.EP_DOWNLOAD_FAILURE && isFormationEmpty == true){
            return MessageEnum.M31;
        }
        if (enteryPoint == EnteryPointEnum.EP_DOWNLOAD_FAILURE && isFormationEmpty == false && DownloadManager.getSharedInstance().downloadRetryNo < Constants.DOWNLOAD_RETRY_LIMIT){
            return MessageEnum.M32;
        }
        // A notification with a stream gives M33 and one with no response gives M34; a response
        // without a stream falls through to the last rules.
        if (enteryPoint == EnteryPointEnum.EP_NOTIFICATION && response != null && response.getStream() != null){
            return MessageEnum.M33;
        }
        if (enteryPoint == EnteryPointEnum.EP_NOTIFICATION && response == null){
            return MessageEnum.M34;
        }
        // Once retries reach the limit, any unmatched call with a response returns M36; everything
        // else ends at M35.
        if (DownloadManager.getSharedInstance().downloadRetryNo >= Constants.DOWNLOAD_RETRY_LIMIT && response != null){
            return MessageEnum.M36;
        }

        return MessageEnum.M35;

    }

    public boolean shouldMessageReturn (MessageEnum messageEnum){

        switch (messageEnum){

            case M1:
            case M2:
            case M3:
            case M4:
            case M5:
            case M6:
            case M7:
            case M8:
            case M9:
            case M10:
            case M11:
            case M12:
            case M14:
            case M15:
            case M16:
            case M17:
            case M18:
            case M19:
            case M20:
            case M21:
            case M23:
            case M24:
            case M25:
            case M26:
            case M27:
            case M28:
            case M29:
            case M30:
            case M31:
            case M32:
            case M33:
            case M34:
                return true;

            case M35:
            case M13:
            case M22:
                return false;
            // M36 has no statement of its own, so it leaves the switch and reaches the final
            // return false.
            case M36:
        }


        return false;
    }


}
