/*
 * Stand-in for the GWT Highcharts wrapper (org.moxieapps.gwt.highcharts, not on Maven Central): only the
 * members 058_lanbelor calls, drawn as plain SVG by Chart (see README).
 */
package org.moxieapps.gwt.highcharts.client;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Options set by path ("chart/panning") on a chart or a series; the stand-in keeps them.
 */
public abstract class Configurable<T> {

	protected final Map<String, Object> options = new LinkedHashMap<String, Object>();

	@SuppressWarnings("unchecked")
	public T setOption(String path, Object value) {
		options.put(path, value);
		return (T) this;
	}

	Object getOption(String path) {
		return options.get(path);
	}
}
