/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.widgets.Tool), which no reachable registry serves: a
 * tool button of a panel's header, its type, handler and tip.
 */
package com.gwtext.client.widgets;

import com.gwtext.client.core.Function;

public class Tool {
	public static final String UP = "up";
	public static final String DOWN = "down";
	public static final String PLUS = "plus";
	public static final String MINUS = "minus";
	public static final String HELP = "help";
	public static final String TOGGLE = "toggle";
	public static final String CLOSE = "close";
	public static final String MAXIMIZE = "maximize";

	private final String type;
	private final Function handler;
	private final String qtip;

	public Tool(String type, Function handler) {
		this(type, handler, null);
	}

	public Tool(String type, Function handler, String qtip) {
		this.type = type;
		this.handler = handler;
		this.qtip = qtip;
	}

	public String getType() {
		return type;
	}

	public Function getHandler() {
		return handler;
	}

	public String getQtip() {
		return qtip;
	}

	/**
	 * The character shown on the tool's button.
	 */
	String getSymbol() {
		if (UP.equals(type)) return "\u25b2";
		if (DOWN.equals(type)) return "\u25bc";
		if (PLUS.equals(type)) return "+";
		if (MINUS.equals(type)) return "\u2212";
		if (HELP.equals(type)) return "?";
		if (CLOSE.equals(type)) return "\u00d7";
		if (MAXIMIZE.equals(type)) return "\u25a1";
		return "\u25be";
	}
}
