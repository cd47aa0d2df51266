package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;

import java.util.List;

/**
 * The code objects of a list that the filter matches, in list order.
 */
public class IteratorCOBFilter<T> extends IteratorCOBImpl<T> {

	public IteratorCOBFilter(COBIteratorFilter filter, List<? extends CodeObject> cobs) {
		super(filter, cobs);
	}
}
