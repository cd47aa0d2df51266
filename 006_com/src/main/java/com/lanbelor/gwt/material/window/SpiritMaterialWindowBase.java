package com.lanbelor.gwt.material.window;

import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.material.window.resources.ResourcesSpiritMaterialWindow;

import gwt.material.design.addins.client.window.MaterialWindow;
import gwt.material.design.client.ui.MaterialIcon;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.jquery.client.api.JQuery;
import gwt.material.design.jquery.client.api.JQueryElement;

/**
 * Material window of the company widgets: gwt-material's window (toolbar with the title) with a
 * body for the content. Opening the window gives the focus to it.
 */
public class SpiritMaterialWindowBase extends MaterialWindow {

	/**
	 * The styles of the windows, injected when the first window is created.
	 */
	public static ResourcesSpiritMaterialWindow resources = ResourcesSpiritMaterialWindow.INSTANCE;

	protected static final String FOCUSABLE_ELEMENTS = "button, [href], input, select, textarea, [tabindex]:not([tabindex='-1'])";

	private MaterialPanel body = new MaterialPanel();

	/**
	 * The maximize icon of the window's toolbar.
	 */
	protected MaterialIcon iconButtonMaximize = getIconMaximize();

	public SpiritMaterialWindowBase() {
		resources.gss().ensureInjected();
		addStyleName(resources.gss().spiritMaterialWindow());

		add(body);

		// Esc is passed to onCloseWithKeyEsc, the window itself decides whether it closes
		addDomHandler(event -> {
			if (event.getNativeKeyCode() == KeyCodes.KEY_ESCAPE) {
				onCloseWithKeyEsc();
			}
		}, KeyDownEvent.getType());
	}

	/**
	 * Whether the window fills the whole screen on small devices.
	 */
	public void setMaximizeOnSmall(boolean maximizeOnSmall) {
		setFullsceenOnMobile(maximizeOnSmall);
	}

	public MaterialPanel getBody() {
		return body;
	}

	@Override
	public void open() {
		super.open();
		focusWindow();
	}

	/**
	 * Focuses the first focusable element of the window.
	 */
	protected void focusWindow() {
		JQueryElement focusableElements = getFocusableElements(this);
		if (focusableElements != null && focusableElements.length() > 0) {
			focusableElements.first().focus();
		}
	}

	/**
	 * @return The elements inside the widget that can take the focus, in document order.
	 */
	protected JQueryElement getFocusableElements(Widget widget) {
		return JQuery.$(widget.getElement()).find(FOCUSABLE_ELEMENTS);
	}

	/**
	 * Whether the window stays in the page from now on, also while closed (it is added to the page at once).
	 */
	public void setPermanentlyAttached(boolean permanentlyAttached) {
		if (permanentlyAttached && !isAttached()) {
			RootPanel.get().add(this);
		}
	}

	/**
	 * Called when Esc is pressed inside the window. The base window stays open.
	 */
	protected void onCloseWithKeyEsc() {
	}
}
