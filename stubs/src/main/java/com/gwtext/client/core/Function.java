/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.core.Function), which no reachable registry serves:
 * a handler without arguments (the tools of a panel's header).
 */
package com.gwtext.client.core;

public interface Function {
	void execute();
}
