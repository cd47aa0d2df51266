/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.widgets.tree.event.TreeNodeListenerAdapter), which no
 * reachable registry serves: callers override what a tree node tells (click, check box, expand).
 */
package com.gwtext.client.widgets.tree.event;

import com.gwtext.client.core.EventObject;
import com.gwtext.client.data.Node;

public class TreeNodeListenerAdapter {

	public void onClick(Node node, EventObject e) {
	}

	public void onCheckChanged(Node node, boolean checked) {
	}

	public void onExpand(Node node) {
	}
}
