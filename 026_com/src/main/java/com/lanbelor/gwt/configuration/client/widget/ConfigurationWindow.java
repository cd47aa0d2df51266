/*
 * Builds a closable, maximizable window, 765 by 600 unless another size is given, whose fit layout
 * stretches one Configuration component over its body; getConfiguration returns that component.
 */
package com.lanbelor.gwt.configuration.client.widget;

import com.gwtext.client.widgets.Window;
import com.gwtext.client.widgets.layout.FitLayout;

/**
 * Window that hosts a configuration panel.
 */
public class ConfigurationWindow extends Window {
	private Configuration configuration = null;


	public ConfigurationWindow() {
		this(765, 600);
	}

	public ConfigurationWindow(int width, int height) {
		super();

		setTitle("Configuration");
		setMaximizable(true);
		setClosable(true);
		setWidth(width);
		setHeight(height);
		setPlain(true);
		setBorder(false);
		setLayout(new FitLayout());
		// Closing destroys the window instead of hiding it.
		setCloseAction(Window.CLOSE);
		configuration = new Configuration();
		add(configuration);
	}

	public Configuration getConfiguration() {
		return configuration;
	}
}
