/*
 * Lists seven response states, from a null stream through formation checks to RS_CONTINUE.
 */
package com.galnetor.spiresign.constantFiles;

public enum ResponseStateEnum {

    RS_STREAM_NULL,
    RS_FORMATION_NULL,
    RS_FORMATION_ZERO,
    RS_VALID_SCHEDUAL_FORMATION,
    RS_VALID_PANEL_FORMATION,
    RS_NON_EMPTY_FORMATION,
    RS_CONTINUE
}
