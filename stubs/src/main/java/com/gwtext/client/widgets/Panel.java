/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.widgets.Panel), which no reachable registry serves.
 * Written from its callers on plain GWT widgets: a header (title and tools) over a body that holds the
 * items as the panel's layout places them. The browser lays the items out as they are added.
 */
package com.gwtext.client.widgets;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.ComplexPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Widget;
import com.gwtext.client.core.Function;
import com.gwtext.client.widgets.layout.ContainerLayout;
import com.gwtext.client.widgets.layout.LayoutData;

import java.util.ArrayList;
import java.util.List;

public class Panel extends Component {
	private final FlowPanel frame = new FlowPanel();
	private final FlowPanel header = new FlowPanel();
	private final FlowPanel tools = new FlowPanel();
	private final InlineLabel title = new InlineLabel();
	private ContainerLayout layout = new ContainerLayout();
	private ComplexPanel body = layout.createBody();
	private boolean collapsible = false;
	private boolean collapsed = false;

	public Panel() {
		header.setStyleName("x-panel-header");
		tools.setStyleName("x-panel-tools");
		title.setStyleName("x-panel-header-text");
		header.add(tools);
		header.add(title);
		header.setVisible(false);
		body.setStyleName("x-panel-body");
		frame.add(header);
		frame.add(body);
		initWidget(frame);
		setStyleName("x-panel");
	}

	/**
	 * The outer panel: header, body and what a subclass adds below them (a window's buttons).
	 */
	protected FlowPanel getFrame() {
		return frame;
	}

	void setHeaderVisible(boolean visible) {
		header.setVisible(visible);
	}

	/**
	 * The items already added move into the new layout.
	 */
	public void setLayout(ContainerLayout layout) {
		ComplexPanel newBody = layout.createBody();
		newBody.addStyleName("x-panel-body");
		while (body.getWidgetCount() > 0) {
			layout.add(newBody, body.getWidget(0), null);
		}
		frame.insert(newBody, frame.getWidgetIndex(body));
		frame.remove(body);
		newBody.setVisible(!collapsed);
		this.layout = layout;
		this.body = newBody;
	}

	public void add(Widget item) {
		add(item, null);
	}

	public void add(Widget item, LayoutData data) {
		layout.add(body, item, data);
	}

	public boolean remove(Widget item) {
		return body.remove(item);
	}

	public void removeAll(boolean destroy) {
		body.clear();
	}

	/**
	 * The items that are components, in their order.
	 */
	public Component[] getComponents() {
		List<Component> components = new ArrayList<Component>();
		for (int i = 0; i < body.getWidgetCount(); i++) {
			if (body.getWidget(i) instanceof Component) {
				components.add((Component) body.getWidget(i));
			}
		}
		return components.toArray(new Component[components.size()]);
	}

	/**
	 * Nothing to do: the browser lays the items out.
	 */
	public void doLayout() {
	}

	/**
	 * The text of the header (not the element's tool tip).
	 */
	@Override
	public void setTitle(String text) {
		title.setText(text);
		header.setVisible(true);
	}

	@Override
	public String getTitle() {
		return title.getText();
	}

	/**
	 * A collapsible panel gets a toggle tool in its header.
	 */
	public void setCollapsible(boolean collapsible) {
		if (collapsible && !this.collapsible) {
			addTool(new Tool(Tool.TOGGLE, new Function() {
				public void execute() {
					toggleCollapse();
				}
			}));
		}
		this.collapsible = collapsible;
	}

	/**
	 * A collapsed panel shows only its header.
	 */
	public void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
		body.setVisible(!collapsed);
	}

	public void toggleCollapse() {
		setCollapsed(!collapsed);
	}

	/**
	 * Adds a button for the tool to the header (CSS class x-tool-&lt;type&gt;, the tool's tip as title).
	 */
	public void addTool(final Tool tool) {
		com.google.gwt.user.client.ui.Button button = new com.google.gwt.user.client.ui.Button(tool.getSymbol(), new ClickHandler() {
			public void onClick(ClickEvent event) {
				tool.getHandler().execute();
			}
		});
		button.setStyleName("x-tool x-tool-" + tool.getType());
		if (tool.getQtip() != null) {
			button.setTitle(tool.getQtip());
		}
		tools.add(button);
		header.setVisible(true);
	}

	public void setBorder(boolean border) {
		setStyleName("x-panel-noborder", !border);
	}

	public void setAutoScroll(boolean autoScroll) {
		body.getElement().getStyle().setProperty("overflow", autoScroll ? "auto" : "");
	}

	/**
	 * Adds a CSS class (the panel's look).
	 */
	public void setCls(String cls) {
		addStyleName(cls);
	}

	/**
	 * Replaces the panel's base CSS class.
	 */
	public void setBaseCls(String baseCls) {
		setStyleName(baseCls);
	}

	/**
	 * The panel as high as its items.
	 */
	public void setAutoHeight(boolean autoHeight) {
		if (autoHeight) {
			setHeight("auto");
		}
	}

	public void setPaddings(int padding) {
		body.getElement().getStyle().setProperty("padding", padding + "px");
	}
}
