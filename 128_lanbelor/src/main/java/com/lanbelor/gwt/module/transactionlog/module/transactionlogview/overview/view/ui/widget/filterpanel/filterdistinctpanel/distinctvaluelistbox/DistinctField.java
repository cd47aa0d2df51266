package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filterdistinctpanel.distinctvaluelistbox;

/**
 * A field of the logs that the overview can filter by its distinct values: its tag key (e.g.
 * "DEV") and the name it is shown with (e.g. "Device").
 */
public class DistinctField {

	protected String key;
	protected String name;

	public DistinctField(String key, String name) {
		this.key = key;
		this.name = name;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name + " (" + key + ")";
	}
}
