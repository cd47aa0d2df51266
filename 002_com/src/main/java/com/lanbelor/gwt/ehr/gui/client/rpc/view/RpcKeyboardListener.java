package com.lanbelor.gwt.ehr.gui.client.rpc.view;

import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * A generic keyboard listener attached to the window where the program uses this component.
 **/
public final class RpcKeyboardListener {

	/**
	 * The window in which this component resides notify if it is being closed.
	 */
	private static final class WindowCloseListenerImpl implements Window.ClosingHandler {

		public native void onWindowClosed()
		/*-{ }-*/;

		/**
		 * Hands each key pressed in the application's window to onKeyDown.
		 */
		private native void init()
		/*-{
			$doc.addEventListener('keydown', function(event) {
				@com.lanbelor.gwt.ehr.gui.client.rpc.view.RpcKeyboardListener::onKeyDown(Lcom/google/gwt/user/client/Event;)(event);
			}, true);
		}-*/;

		@Override
		public void onWindowClosing(Window.ClosingEvent event) {
		}
	};

	static {
		// Attach keyboard listener to the window of the application.
		WindowCloseListenerImpl closeListener = new WindowCloseListenerImpl();
		Window.addWindowClosingHandler(closeListener);
		closeListener.init();
		dto = new ArrayList<String>();
	}

	private static List<String> dto;

	private RpcKeyboardListener() {
	}

	/**
	 * Workaround to call the static constructor.
	 */
	public static void forceStaticInit() {
	}

	/**
	 * If the user is pressing a key with the correct modifier, so that we are allowed to do the full check of this
	 * event, we start the addition of characters to a list.
	 */
	private static void onKeyDown(Event event) {
		// Check whether we need to perform the security check or not.
		if (event.getCtrlKey() && event.getAltKey()) {
			addChar(event);
		}
	}

	/**
	 * This method is used to add a specific character as a trace of usage and then check whether each character is
	 * currently tracking the correct list. When all characters equal the communication view should be shown.
	 * 
	 * @param event (Event) is the keyboard event.
	 */
	private static void addChar(Event event) {
		String character = (char) event.getKeyCode() + "";
		character = character.toLowerCase();

		if (character.equals("d") || character.equals("t") || character.equals("o")) {

			if (dto.isEmpty()) {
				Timer t = new Timer() {
					@Override
					public void run() {
						// Reset static list.
						dto = new ArrayList<String>();
					}
				};
				// Start timer with 2 sec.
				t.schedule(2000);
			}

			dto.add(character);

			if (dto.size() == 3 && dto.indexOf("d") == 0 && dto.indexOf("t") == 1 && dto.indexOf("o") == 2) {
				PortalMainPanel.getInstance().showCommunication();
			}
		}
	}
}
