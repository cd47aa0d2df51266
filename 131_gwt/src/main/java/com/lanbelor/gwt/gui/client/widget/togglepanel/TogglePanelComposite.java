package com.lanbelor.gwt.gui.client.widget.togglepanel;

import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiChild;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritCompositeView;
import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritWidgetComposite;
import com.lanbelor.gwt.gui.client.widget.togglepanel.resources.ResourcesTogglePanel;

/**
 * A panel with header and content that can be minimized and maximized; keeps the open state and
 * shows it on its view. To place in UiBinder templates: a header (child element "header") and a
 * content (child element "content").
 */
public class TogglePanelComposite extends SpiritWidgetComposite<TogglePanelComposite.TogglePanelCompositeView> implements TogglePanel {

	protected boolean open = true;

	public TogglePanelComposite() {
		this(new TogglePanelCompositeViewImpl());
		view.init(true, false, null);
	}

	public TogglePanelComposite(TogglePanelCompositeView view) {
		super(view);
	}

	@UiChild(tagname = "header")
	public void addHeader(IsWidget widget) {
		view.addHeader(widget);
	}

	@UiChild(tagname = "content")
	public void addContent(IsWidget widget) {
		view.addContent(widget);
	}

	@Override
	public boolean isOpen() {
		return open;
	}

	@Override
	public void setOpen(boolean open) {
		this.open = open;

		if (open) {
			view.openStateChangedToOpen();
		} else {
			view.openStateChangedToClosed();
		}
	}

	@Override
	public void addClickHandlerButtonMinimize(ClickHandler clickHandler) {
		view.addClickHandlerButtonMinimize(clickHandler);
	}

	@Override
	public void addClickHandlerButtonMaximize(ClickHandler clickHandler) {
		view.addClickHandlerButtonMaximize(clickHandler);
	}

	@Override
	public void addClickHandlerButtonClose(ClickHandler clickHandler) {
		view.addClickHandlerButtonClose(clickHandler);
	}

	/**
	 * The name shows on the maximize button of the folded panel.
	 */
	@Override
	public void setName(String name) {
		view.setButtonMaximizeText(name);
	}

	/**
	 * The view of the toggle panel.
	 */
	public interface TogglePanelCompositeView extends SpiritCompositeView<TogglePanelComposite> {

		ResourcesTogglePanel getResources();

		void addHeader(IsWidget widget);

		void addContent(IsWidget widget);

		void setButtonMaximizeText(String text);

		void openStateChangedToOpen();

		void openStateChangedToClosed();

		void addClickHandlerButtonMinimize(ClickHandler clickHandler);

		void addClickHandlerButtonMaximize(ClickHandler clickHandler);

		void addClickHandlerButtonClose(ClickHandler clickHandler);

		void init(boolean minimize, boolean close, String name);
	}
}
