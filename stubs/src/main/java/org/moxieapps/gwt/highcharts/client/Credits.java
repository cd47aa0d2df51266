/*
 * Stand-in for the GWT Highcharts wrapper (org.moxieapps.gwt.highcharts, not on Maven Central): only the
 * members 058_lanbelor calls, drawn as plain SVG by Chart (see README).
 */
package org.moxieapps.gwt.highcharts.client;

public class Credits {

	String text;
	String href;
	boolean enabled = true;

	public Credits setText(String text) {
		this.text = text;
		return this;
	}

	public Credits setHref(String href) {
		this.href = href;
		return this;
	}

	public Credits setEnabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}
}
