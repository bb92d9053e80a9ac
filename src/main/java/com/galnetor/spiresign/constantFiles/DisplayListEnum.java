/*
 * Names four display entries, with ordinals 0 to 3 in declaration order.
 */
package com.galnetor.spiresign.constantFiles;

public enum DisplayListEnum {
    DS_ROTATION,
    DS_ADVANCE_DISPLAY,
    DS_STRETCH_CONTENT,
    DS_OTHER

}
