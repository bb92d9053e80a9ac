/*
 * Single no-argument callback contract, onSwitchClicked, for reacting to a switch click.
 */
package com.galnetor.spiresign.interfaces;

public interface SwitchHandler {
    void onSwitchClicked();
}
