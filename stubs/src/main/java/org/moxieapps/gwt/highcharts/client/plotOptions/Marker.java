/*
 * Stand-in for the GWT Highcharts wrapper (org.moxieapps.gwt.highcharts, not on Maven Central): only the
 * members 058_lanbelor calls, drawn as plain SVG by Chart (see README).
 */
package org.moxieapps.gwt.highcharts.client.plotOptions;

public class Marker {

	public enum Symbol {
		CIRCLE, SQUARE, DIAMOND, TRIANGLE
	}

	private Symbol symbol = Symbol.CIRCLE;
	private Number radius = 4;

	public Marker setSymbol(Symbol symbol) {
		this.symbol = symbol;
		return this;
	}

	public Marker setRadius(Number radius) {
		this.radius = radius;
		return this;
	}

	public Symbol getSymbol() {
		return symbol;
	}

	public Number getRadius() {
		return radius;
	}
}
