/*
 * Notified when an entry node is created or an entry panel is removed; either callback may throw.
 */
package com.lanbelor.gwt.configuration.client.widget;

import com.google.gwt.xml.client.Node;

public interface ConfigurationEntryListener {
	
	public void onEntryCreate(Node entry_node) throws Exception;

	public void onEntryRemove(ConfigurationEntryPanel panel) throws Exception;
	
}
