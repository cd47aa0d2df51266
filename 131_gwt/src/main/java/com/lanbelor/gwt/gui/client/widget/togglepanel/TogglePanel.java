package com.lanbelor.gwt.gui.client.widget.togglepanel;

import com.google.gwt.uibinder.client.UiChild;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;

/**
 * A toggle panel to place in UiBinder templates: a header (child element "header"), a content
 * (child element "content") and a minimize button that folds the panel to its maximize button.
 */
public class TogglePanel extends Composite {

	protected final TogglePanelCompositeViewImpl view = new TogglePanelCompositeViewImpl();

	protected final TogglePanelComposite togglePanelComposite = new TogglePanelComposite(view);

	public TogglePanel() {
		view.init(true, false, null);
		initWidget(view);
	}

	@UiChild(tagname = "header")
	public void addHeader(IsWidget widget) {
		view.addHeader(widget);
	}

	@UiChild(tagname = "content")
	public void addContent(IsWidget widget) {
		view.addContent(widget);
	}

	/**
	 * Shows the panel open (header and content) or folded (maximize button only).
	 */
	public void setOpen(boolean open) {
		togglePanelComposite.setOpen(open);
	}
}
