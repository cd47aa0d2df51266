/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.widgets.tree.TreePanel), which no reachable registry
 * serves. Written from its callers: a panel holding a GWT Tree of TreeNodes under one root node; a
 * double click on a node's text starts the tree's editor. No drag and drop.
 */
package com.gwtext.client.widgets.tree;

import com.google.gwt.event.logical.shared.OpenEvent;
import com.google.gwt.event.logical.shared.OpenHandler;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;
import com.gwtext.client.core.EventObject;
import com.gwtext.client.data.Node;
import com.gwtext.client.widgets.Panel;
import com.gwtext.client.widgets.tree.event.TreePanelListenerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TreePanel extends Panel {
	private final Tree tree = new Tree();
	private final List<TreePanelListenerAdapter> listeners = new ArrayList<TreePanelListenerAdapter>();
	private TreeNode root = null;
	private boolean rootVisible = true;
	private TreeEditor editor = null;

	public TreePanel() {
		addStyleName("x-tree");
		tree.setAnimationEnabled(false);
		tree.addOpenHandler(new OpenHandler<TreeItem>() {
			public void onOpen(OpenEvent<TreeItem> event) {
				((TreeNode) event.getTarget().getUserObject()).onOpen();
			}
		});
		add(tree);
	}

	public void setRootNode(TreeNode root) {
		tree.clear();
		this.root = root;
		root.ownerTree = this;
		tree.addItem(root.getItem());
		setRootVisible(rootVisible);
	}

	public TreeNode getRootNode() {
		return root;
	}

	/**
	 * An invisible root shows only its children (it stays open).
	 */
	public void setRootVisible(boolean rootVisible) {
		this.rootVisible = rootVisible;
		if (root != null) {
			root.getRow().setVisible(rootVisible);
			if (!rootVisible) {
				root.setExpanded(true);
			}
		}
	}

	public void addListener(TreePanelListenerAdapter listener) {
		listeners.add(listener);
	}

	public void setAnimate(boolean animate) {
		tree.setAnimationEnabled(animate);
	}

	/**
	 * Drag and drop: this stand-in has none, so only false is what it does.
	 */
	public void setEnableDD(boolean enableDD) {
	}

	/**
	 * Scrolls the container while a node is dragged: there is no dragging here.
	 */
	public void setContainerScroll(boolean containerScroll) {
	}

	/**
	 * The nodes whose check box is checked, in tree order.
	 */
	public TreeNode[] getChecked() {
		List<TreeNode> checked = new ArrayList<TreeNode>();
		if (root != null) {
			collectChecked(root, checked);
		}
		return checked.toArray(new TreeNode[checked.size()]);
	}

	private void collectChecked(TreeNode node, List<TreeNode> checked) {
		if (node.isChecked()) {
			checked.add(node);
		}
		for (Node child : node.getChildNodes()) {
			collectChecked((TreeNode) child, checked);
		}
	}

	void fireClick(TreeNode node, EventObject e) {
		for (TreePanelListenerAdapter listener : new ArrayList<TreePanelListenerAdapter>(listeners)) {
			listener.onClick(node, e);
		}
	}

	void setEditor(TreeEditor editor) {
		this.editor = editor;
	}

	void startEdit(TreeNode node) {
		if (editor != null) {
			editor.startEdit(node);
		}
	}
}
