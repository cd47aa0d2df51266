package com.lanbelor.gwt.ehr.gui.client.utilities;

import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBoxItem;

import java.util.Collection;

/**
 * Interface for listening to the <code>SpiritValueSetListBox</code>.
 * <p />
 * 
 * @see com.lanbelor.gwt.ehr.gui.client.utilities.SpiritValueSetListBox
 */
public interface SpiritValueSetListBoxListener {
	
	/**
	 * Implement this method and handle the response depending on the returned
	 * list box items.
	 * <p />
	 * @param items is the collection of the list box items.
	 */
	public void onInitializationFinished(Collection<SpiritListBoxItem> items);
}
