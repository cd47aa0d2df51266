package com.lanbelor.gwt.ext.gui.client.widget;

import com.gwtext.client.widgets.tree.TreeNode;
import com.gwtext.client.widgets.tree.TreePanel;

/**
 * A tree panel with its root node, shown or not.
 */
public class TreeFilterPanel extends TreePanel {

	public TreeFilterPanel(boolean isRootVisible) {
		setRootNode(new TreeNode(""));
		setRootVisible(isRootVisible);
	}
}
