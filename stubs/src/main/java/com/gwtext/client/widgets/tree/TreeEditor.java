/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.widgets.tree.TreeEditor), which no reachable registry
 * serves: edits a node's text in place of it; the completed value becomes the node's text.
 */
package com.gwtext.client.widgets.tree;

import com.gwtext.client.widgets.Editor;
import com.gwtext.client.widgets.form.Field;

public class TreeEditor extends Editor {
	private TreeNode node = null;

	public TreeEditor(TreePanel tree, Field field) {
		super(field);
		tree.setEditor(this);
	}

	void startEdit(TreeNode node) {
		if (this.node != null || !startEdit(node.getTextLabel().getElement(), node.getText())) {
			return;
		}
		this.node = node;
		node.getTextLabel().setVisible(false);
		node.getRow().add(this);
		getField().setFocus(true);
	}

	@Override
	protected void onComplete(String value) {
		node.setText(value);
		close();
	}

	@Override
	protected void onCancel() {
		close();
	}

	private void close() {
		node.getTextLabel().setVisible(true);
		removeFromParent();
		node = null;
	}
}
