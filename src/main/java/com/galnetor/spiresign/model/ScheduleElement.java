/*
 * Declares an empty model type with no fields or methods.
 */
package com.galnetor.spiresign.model;

public class ScheduleElement {

}
