package com.lanbelor.a2r2.common.define;

/**
 * The sort order of a query's result (control attribute sortType).
 */
public enum Sorting {
	ASC, DESC
}
