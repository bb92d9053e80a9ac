/*
 * Names the icon kinds a selector can pick, plus unknown.
 */
package com.galnetor.spiresign.kiosk.constants;

public enum KSIconSelectorEnum {
	ks_dialog_gallery_icon,
	ks_dialog_map_icon,
	ks_pointer_icon,
	ks_entrance_pointer_icon,
	unknown;
}
