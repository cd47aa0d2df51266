package com.lanbelor.codesystem.model;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Walks the code objects of a list that all filters select (also in a for-each loop).
 */
public interface IteratorCOB<T> extends Iterator<T>, Iterable<T> {

	List<T> getList();

	/**
	 * The selected objects by key; with lowerCaseKeys the keys are lower case.
	 */
	Map<String, T> getKeyMap(boolean lowerCaseKeys);

	/**
	 * The number of selected objects.
	 */
	int calculateCount();

	/**
	 * Starts the walk again at the first selected object.
	 */
	void reset();
}
