/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core;

import com.lanbelor.codesystem.access.CSListener;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.susi.core.filter.SusiCOBFilter;

import java.util.List;

/**
 * A susi configuration: the code system that holds an application's services.
 */
public interface SusiCfg extends CodeItem {

	/**
	 * Finds the configuration's resources by key.
	 */
	SusiCOBFilter filter();

	/**
	 * The child with this key; it must be there.
	 */
	CodeItem getCINotNull(String key) throws CodeSystemException;

	/**
	 * Adds the children that the filter selects to the list, with their descendants' when recursive.
	 */
	<T> void findObjects(COBIteratorFilter filter, List<T> result, boolean recursive);

	/**
	 * Adds a listener told when the configuration is read anew.
	 */
	void addListener(CSListener listener);

	/**
	 * A file of the configuration: the name relative to the configuration directory.
	 */
	java.io.File cfgFileCore(String name);
}
