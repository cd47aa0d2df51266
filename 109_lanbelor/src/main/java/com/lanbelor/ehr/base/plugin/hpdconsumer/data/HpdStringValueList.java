package com.lanbelor.ehr.base.plugin.hpdconsumer.data;

import java.util.List;

/**
 * Several string search values of one parameter, any of which may match.
 */
public class HpdStringValueList extends HpdSearchValue {

	private static final long serialVersionUID = 1L;

	private List<String> value = null;

	public HpdStringValueList() {
		super();
	}

	public HpdStringValueList(List<String> value) {
		super();
		this.value = value;
	}

	public List<String> getValue() {
		return value;
	}
}
