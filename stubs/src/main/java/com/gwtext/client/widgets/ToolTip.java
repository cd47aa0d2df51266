/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.widgets.ToolTip), which no reachable registry serves:
 * the tip's text becomes the title (the browser's tool tip) of each element it is applied to.
 */
package com.gwtext.client.widgets;

import com.google.gwt.dom.client.DivElement;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;

import java.util.ArrayList;
import java.util.List;

public class ToolTip {
	private String html = "";
	private final List<Element> targets = new ArrayList<Element>();

	public void setHtml(String html) {
		this.html = html == null ? "" : html;
		for (Element target : targets) {
			target.setTitle(getText());
		}
	}

	public void applyTo(Element target) {
		targets.add(target);
		target.setTitle(getText());
	}

	private String getText() {
		DivElement div = Document.get().createDivElement();
		div.setInnerHTML(html);
		return div.getInnerText();
	}
}
