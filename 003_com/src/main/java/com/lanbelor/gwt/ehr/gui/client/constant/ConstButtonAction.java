package com.lanbelor.gwt.ehr.gui.client.constant;

/**
 * Callers compare against these exact lowercase strings.
 */
public class ConstButtonAction {
	// Button actions for add, edit & remove buttons:
	public static final String Action_Add = "add";
	public static final String Action_Edit = "edit";
	public static final String Action_Remove = "remove";
}
