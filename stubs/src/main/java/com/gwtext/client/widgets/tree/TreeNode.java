/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.widgets.tree.TreeNode), which no reachable registry
 * serves. Written from its callers on a GWT TreeItem: a row with an optional check box and the node's
 * text (its tip as title); the item's children follow the node's.
 */
package com.gwtext.client.widgets.tree;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.DoubleClickEvent;
import com.google.gwt.event.dom.client.DoubleClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.TreeItem;
import com.gwtext.client.core.EventObject;
import com.gwtext.client.data.Node;
import com.gwtext.client.widgets.tree.event.TreeNodeListenerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TreeNode extends Node {
	private final TreeItem item = new TreeItem();
	private final FlowPanel row = new FlowPanel();
	private final InlineLabel text = new InlineLabel();
	private final List<TreeNodeListenerAdapter> listeners = new ArrayList<TreeNodeListenerAdapter>();
	private CheckBox check = null;
	private boolean disabled = false;
	private boolean expandable = true;
	TreePanel ownerTree = null;

	public TreeNode(String text) {
		this.text.setText(text);
		this.text.setStyleName("x-tree-node-text");
		row.setStyleName("x-tree-node");
		row.add(this.text);
		item.setWidget(row);
		item.setUserObject(this);
		this.text.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				EventObject e = new EventObject(event.getNativeEvent());
				for (TreeNodeListenerAdapter listener : new ArrayList<TreeNodeListenerAdapter>(listeners)) {
					listener.onClick(TreeNode.this, e);
				}
				if (getOwnerTree() != null) {
					getOwnerTree().fireClick(TreeNode.this, e);
				}
			}
		});
		this.text.addDoubleClickHandler(new DoubleClickHandler() {
			public void onDoubleClick(DoubleClickEvent event) {
				if (getOwnerTree() != null) {
					getOwnerTree().startEdit(TreeNode.this);
				}
			}
		});
	}

	TreeItem getItem() {
		return item;
	}

	FlowPanel getRow() {
		return row;
	}

	InlineLabel getTextLabel() {
		return text;
	}

	/**
	 * The tree of the root this node hangs under, null while it hangs under none.
	 */
	public TreePanel getOwnerTree() {
		Node top = this;
		while (top.getParentNode() != null) {
			top = top.getParentNode();
		}
		return ((TreeNode) top).ownerTree;
	}

	@Override
	public Node appendChild(Node child) {
		super.appendChild(child);
		item.addItem(((TreeNode) child).item);
		return child;
	}

	@Override
	public Node removeChild(Node child) {
		super.removeChild(child);
		((TreeNode) child).item.remove();
		return child;
	}

	public void addListener(TreeNodeListenerAdapter listener) {
		listeners.add(listener);
	}

	public String getText() {
		return text.getText();
	}

	public void setText(String text) {
		this.text.setText(text);
	}

	public void setTooltip(String tooltip) {
		text.setTitle(tooltip);
	}

	/**
	 * Gives the node a check box (checked or not); its changes are told to the listeners.
	 */
	public void setChecked(boolean checked) {
		if (check == null) {
			check = new CheckBox();
			check.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
				public void onValueChange(ValueChangeEvent<Boolean> event) {
					for (TreeNodeListenerAdapter listener : new ArrayList<TreeNodeListenerAdapter>(listeners)) {
						listener.onCheckChanged(TreeNode.this, event.getValue().booleanValue());
					}
				}
			});
			row.insert(check, 0);
		}
		check.setValue(Boolean.valueOf(checked));
	}

	boolean isChecked() {
		return check != null && check.getValue().booleanValue();
	}

	public void disable() {
		disabled = true;
		row.addStyleName("x-item-disabled");
	}

	public void enable() {
		disabled = false;
		row.removeStyleName("x-item-disabled");
	}

	public boolean isDisabled() {
		return disabled;
	}

	/**
	 * A node that is not expandable stays collapsed.
	 */
	public void setExpandable(boolean expandable) {
		this.expandable = expandable;
	}

	/**
	 * Opens the node; the listeners are told (a node without children does not open).
	 */
	public void expand() {
		item.setState(true, true);
	}

	public void collapse() {
		item.setState(false, false);
	}

	public boolean isExpanded() {
		return item.getState();
	}

	public void setExpanded(boolean expanded) {
		item.setState(expanded, false);
	}

	void onOpen() {
		if (!expandable) {
			item.setState(false, false);
			return;
		}
		for (TreeNodeListenerAdapter listener : new ArrayList<TreeNodeListenerAdapter>(listeners)) {
			listener.onExpand(this);
		}
	}
}
