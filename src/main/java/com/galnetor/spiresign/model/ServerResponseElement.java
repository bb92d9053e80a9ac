/*
 * Wraps a server response as info, stream and update-info parts, and works out a ResponseStateEnum
 * from the stream part.
 */
package com.galnetor.spiresign.model;

import com.galnetor.spiresign.constantFiles.ResponseStateEnum;

public class ServerResponseElement {

    private ResponseInfoElement info;
    /**
     * Starting as null lets getStreamState report RS_STREAM_NULL when no stream was ever set.
     */
    private StreamElement stream = null;
    private UpdateInfoElement updateInfo;

    public ResponseInfoElement getInfo() {
        return info;
    }

    public void setInfo(ResponseInfoElement info) {
        this.info = info;
    }

    public StreamElement getStream() {
        return stream;
    }

    public void setStream(StreamElement stream) {
        this.stream = stream;
    }

    public UpdateInfoElement getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(UpdateInfoElement updateInfo) {
        this.updateInfo = updateInfo;
    }

    /**
     * Checks run in a fixed order, and the first failure decides the result. The order is null
     * stream, null formation list, empty list, the schedule check, the panel check, then a zero
     * non-empty count. RS_CONTINUE comes back only when all pass. The null checks come first
     * because later checks call into the stream and its list.
     */
    public ResponseStateEnum getStreamState(){
        if(stream == null) return ResponseStateEnum.RS_STREAM_NULL;
        if(stream.getArray_formations() == null) return ResponseStateEnum.RS_FORMATION_NULL;
        if(stream.getArray_formations().size()==0) return ResponseStateEnum.RS_FORMATION_ZERO;
        if(!stream.hasValidScheduledFormations()) return ResponseStateEnum.RS_VALID_SCHEDUAL_FORMATION;
        if(!stream.hasValidPanelFormations()) return ResponseStateEnum.RS_VALID_PANEL_FORMATION;
        // hasNonEmptyFormations gives a count here, so only a count of zero fails this step.
        if(stream.hasNonEmptyFormations()==0) return ResponseStateEnum.RS_NON_EMPTY_FORMATION;
        return ResponseStateEnum.RS_CONTINUE;
    }

}
