/*
 * Single callback contract, spTimer, which passes no arguments and returns nothing to the caller.
 */
package com.galnetor.spiresign.interfaces;

public interface SPTimerListner {
    abstract void spTimer();
}
