package com.lanbelor.codesystem.model;

/**
 * The attributes a code object reads for itself (see COB): its key, value, display text and active flag,
 * and the name of its element. Any other attribute of a configured element is its own setting.
 */
public enum COBAttribute {
	key,
	value,
	display,
	active,
	elemName
}
