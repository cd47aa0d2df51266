/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.data.Node), which no reachable registry serves:
 * a node of a tree with named attributes and ordered child nodes.
 */
package com.gwtext.client.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Node {
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private final List<Node> children = new ArrayList<Node>();
	private Node parent = null;

	/**
	 * The attribute as text, null when the node has none.
	 */
	public String getAttribute(String name) {
		Object value = attributes.get(name);
		return value == null ? null : value.toString();
	}

	public Object getAttributeAsObject(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	public Node appendChild(Node child) {
		if (child.parent != null) {
			child.parent.removeChild(child);
		}
		children.add(child);
		child.parent = this;
		return child;
	}

	public Node removeChild(Node child) {
		if (children.remove(child)) {
			child.parent = null;
		}
		return child;
	}

	/**
	 * Removes this node from its parent.
	 */
	public void remove() {
		if (parent != null) {
			parent.removeChild(this);
		}
	}

	public Node[] getChildNodes() {
		return children.toArray(new Node[children.size()]);
	}

	public Node getFirstChild() {
		return children.isEmpty() ? null : children.get(0);
	}

	public Node getNextSibling() {
		if (parent == null) {
			return null;
		}
		int index = parent.children.indexOf(this);
		return index + 1 < parent.children.size() ? parent.children.get(index + 1) : null;
	}

	public Node getParentNode() {
		return parent;
	}
}
