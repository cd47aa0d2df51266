package com.lanbelor.gwt.gui.client.widget.togglepanel;

import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.gwt.gui.client.widget.togglepanel.resources.ResourcesTogglePanel;

/**
 * A panel with header and content that can be minimized and maximized; keeps the open state and
 * shows it on its view.
 */
public class TogglePanelComposite {

	protected TogglePanelCompositeView view;

	protected boolean open = true;

	public TogglePanelComposite(TogglePanelCompositeView view) {
		this.view = view;
		this.view.setPresenter(this);
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;

		if (open) {
			view.openStateChangedToOpen();
		} else {
			view.openStateChangedToClosed();
		}
	}

	/**
	 * The view of the toggle panel.
	 */
	public interface TogglePanelCompositeView extends IsWidget {

		void setPresenter(TogglePanelComposite presenter);

		TogglePanelComposite getPresenter();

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
