/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.widgets.tree.event.TreePanelListenerAdapter), which no
 * reachable registry serves: callers override onClick, told for a click on any node of the tree.
 */
package com.gwtext.client.widgets.tree.event;

import com.gwtext.client.core.EventObject;
import com.gwtext.client.widgets.tree.TreeNode;

public class TreePanelListenerAdapter {

	public void onClick(TreeNode node, EventObject e) {
	}
}
