/*
 * Keeps one shared, lazily created panel that wraps a borderless, non-scrolling named frame of 150
 * by 45 pixels. The panel starts hidden. Other code reaches it through getInstance and getIFrame.
 * destroyInstance only blanks the frame's page; the static instance stays, so later calls return
 * the same panel.
 */
package com.lanbelor.gwt.ehr.gui.client.navi;

import com.google.gwt.dom.client.IFrameElement;
import com.google.gwt.user.client.ui.NamedFrame;
import com.lanbelor.gwt.gui.client.composite.SpiritBorderPanel;

public class NaviViewerPanel extends SpiritBorderPanel {

	// so class can only be instantiated once( singleton)
	private static NaviViewerPanel instance = null;

	private NamedFrame frame = null;

	// static method to create instance of Singleton class
	public static NaviViewerPanel getInstance() {
		// The private constructor runs only here, on the first call, so every caller shares one
		// panel and one frame.
		if (instance == null) {
			instance = new NaviViewerPanel();
		}
		return instance;
	}

	public void destroyInstance() {
		// Loading about:blank unloads whatever page the frame showed; the frame and the panel stay
		// in place for reuse.
		frame.setUrl("about:blank");
	}

	// Singleton constructor
	private NaviViewerPanel() {
		super("2", false);

		frame = new NamedFrame("SpiritViewer");
		frame.setSize("150px", "45px");
		IFrameElement iframe = IFrameElement.as(frame.getElement());
		iframe.setFrameBorder(0);
		iframe.setScrolling("no");

		setWidget(frame);

		// Hidden until some caller makes it visible.
		setVisible(false);

	}

	public NamedFrame getIFrame() {
		return frame;
	}

}
