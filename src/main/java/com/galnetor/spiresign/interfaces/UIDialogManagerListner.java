/*
 * Callback contract that receives a UIDialogEnum value and an integer choice for that dialog.
 */
package com.galnetor.spiresign.interfaces;

import com.galnetor.spiresign.constantFiles.UIDialogEnum;

public interface UIDialogManagerListner {
    void UIDialogManagerActionInterface(UIDialogEnum uiDialogEnum, int choice);
}
