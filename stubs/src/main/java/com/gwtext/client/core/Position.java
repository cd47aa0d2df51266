/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.core.Position), which no reachable registry serves:
 * a horizontal alignment, its CSS text-align value.
 */
package com.gwtext.client.core;

public class Position {
	public static final Position LEFT = new Position("left");
	public static final Position CENTER = new Position("center");
	public static final Position RIGHT = new Position("right");

	private final String align;

	private Position(String align) {
		this.align = align;
	}

	public String getPosition() {
		return align;
	}
}
