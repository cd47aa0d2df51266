/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.widgets.Window), which no reachable registry serves.
 * Written from its callers: a panel shown in a GWT PopupPanel in the middle of the page, with buttons
 * below its body; its tools close and maximize it.
 */
package com.gwtext.client.widgets;

import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.PopupPanel;
import com.gwtext.client.core.Function;
import com.gwtext.client.core.Position;

public class Window extends Panel {
	/** close() destroys the window. */
	public static final String CLOSE = "close";
	/** close() hides the window; show() brings it back as it was. */
	public static final String HIDE = "hide";

	private final PopupPanel popup = new PopupPanel(false, false);
	private final FlowPanel buttons = new FlowPanel();
	private String closeAction = CLOSE;
	private int[] restored = null;

	public Window() {
		addStyleName("x-window");
		buttons.setStyleName("x-window-buttons");
		getFrame().add(buttons);
		popup.setWidget(this);
	}

	public void show() {
		popup.center();
	}

	public void close() {
		if (HIDE.equals(closeAction)) {
			popup.hide();
		} else {
			destroy();
		}
	}

	public void destroy() {
		popup.hide();
		popup.clear();
	}

	public void setCloseAction(String closeAction) {
		this.closeAction = closeAction;
	}

	public void setClosable(boolean closable) {
		if (closable) {
			addTool(new Tool(Tool.CLOSE, new Function() {
				public void execute() {
					close();
				}
			}));
		}
	}

	/**
	 * A maximizable window gets a tool that switches between the browser's size and its own.
	 */
	public void setMaximizable(boolean maximizable) {
		if (maximizable) {
			addTool(new Tool(Tool.MAXIMIZE, new Function() {
				public void execute() {
					if (restored == null) {
						restored = new int[] { getOffsetWidth(), getOffsetHeight() };
						setPixelSize(com.google.gwt.user.client.Window.getClientWidth(), com.google.gwt.user.client.Window.getClientHeight());
						popup.setPopupPosition(0, 0);
					} else {
						setPixelSize(restored[0], restored[1]);
						restored = null;
						popup.center();
					}
				}
			}));
		}
	}

	/**
	 * The window's body without its own background.
	 */
	public void setPlain(boolean plain) {
		setStyleName("x-window-plain", plain);
	}

	/**
	 * A modal window covers the page behind it until it is closed.
	 */
	public void setModal(boolean modal) {
		popup.setModal(modal);
		popup.setGlassEnabled(modal);
	}

	public void addButton(com.google.gwt.user.client.ui.Button button) {
		buttons.add(button);
	}

	public void setButtonAlign(Position align) {
		buttons.getElement().getStyle().setProperty("textAlign", align.getPosition());
	}
}
