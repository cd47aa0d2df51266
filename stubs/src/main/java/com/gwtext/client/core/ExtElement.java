/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.core.ExtElement), which no reachable registry serves:
 * a DOM element handed to the listeners (an editor's bound element).
 */
package com.gwtext.client.core;

import com.google.gwt.dom.client.Element;

public class ExtElement {
	private final Element element;

	public ExtElement(Element element) {
		this.element = element;
	}

	public Element getDOM() {
		return element;
	}
}
