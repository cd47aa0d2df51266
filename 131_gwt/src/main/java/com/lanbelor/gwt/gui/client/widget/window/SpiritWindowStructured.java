package com.lanbelor.gwt.gui.client.widget.window;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.PopupPanel;
import com.lanbelor.gwt.gui.client.widget.window.resources.ResourcesSpiritWindow;

/**
 * A modal window over a glass, built of a header, a body and a footer. It opens with show() or
 * center(), focuses through focusWindow() once shown, and closes with close() or the Esc key.
 */
public class SpiritWindowStructured extends PopupPanel {

	protected ResourcesSpiritWindow resources = ResourcesSpiritWindow.ACCESS;

	protected FlowPanel panelHeader;
	protected FlowPanel panelBody;
	protected FlowPanel panelFooter;

	public SpiritWindowStructured() {
		super(false, true);

		resources.cssSpiritWindow().ensureInjected();

		// A unique id, from which the subclasses derive the ids of title and description.
		getElement().setId(DOM.createUniqueId());

		setStyleName(resources.cssSpiritWindow().spiritWindow());
		addStyleName(resources.cssSpiritWindow().spiritWindowStructured());
		setGlassEnabled(true);
		setGlassStyleName(resources.cssSpiritWindow().spiritWindowGlass());

		panelHeader = new FlowPanel();
		panelHeader.setStyleName(resources.cssSpiritWindow().spiritWindowHeader());
		panelBody = new FlowPanel();
		panelBody.setStyleName(resources.cssSpiritWindow().spiritWindowBody());
		panelFooter = new FlowPanel();
		panelFooter.setStyleName(resources.cssSpiritWindow().spiritWindowFooter());

		FlowPanel panelContainer = new FlowPanel();
		panelContainer.setStyleName(resources.cssSpiritWindow().spiritWindowContainer());
		panelContainer.add(panelHeader);
		panelContainer.add(panelBody);
		panelContainer.add(panelFooter);
		setWidget(panelContainer);
	}

	protected FlowPanel getHeader() {
		return panelHeader;
	}

	protected FlowPanel getBody() {
		return panelBody;
	}

	protected FlowPanel getFooter() {
		return panelFooter;
	}

	/**
	 * Fills the window with its data; called each time before the window is shown.
	 */
	public void fillWindow() {
	}

	/**
	 * Sets the focus into the window once it is shown.
	 */
	protected void focusWindow() {
	}

	@Override
	public void show() {
		fillWindow();
		super.show();

		// Focus only works once the window is attached and visible.
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {

			@Override
			public void execute() {
				focusWindow();
			}
		});
	}

	/**
	 * Opens the window centered on the page (fills, shows and focuses it through show()).
	 */
	public void open() {
		center();
	}

	public void close() {
		hide();
	}

	/**
	 * Called when Esc is pressed while the window is shown: closes it.
	 */
	protected void onCloseWithKeyEsc() {
		close();
	}

	@Override
	protected void onPreviewNativeEvent(Event.NativePreviewEvent event) {
		super.onPreviewNativeEvent(event);

		NativeEvent nativeEvent = event.getNativeEvent();
		if (event.getTypeInt() == Event.ONKEYUP && nativeEvent.getKeyCode() == KeyCodes.KEY_ESCAPE) {
			onCloseWithKeyEsc();
		}
	}
}
