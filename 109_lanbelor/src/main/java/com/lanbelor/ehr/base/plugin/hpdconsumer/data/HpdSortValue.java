package com.lanbelor.ehr.base.plugin.hpdconsumer.data;

import java.io.Serializable;

/**
 * The sort order of a search: the search parameter sorted by, ascending or descending.
 */
public class HpdSortValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sortParameter = null;
	private boolean ascending = true;

	public HpdSortValue() {
		super();
	}

	public HpdSortValue(String sortParameter, boolean ascending) {
		super();
		this.sortParameter = sortParameter;
		this.ascending = ascending;
	}

	public String getSortParameter() {
		return sortParameter;
	}

	public boolean isAscending() {
		return ascending;
	}
}
