/*
 * Callbacks from the item selector for items moved across and for reordering.
 */
package com.lanbelor.gwt.gui.client.widget.itemselector;

import java.util.Collection;

public interface SpiritItemSelectorListener
{
	public void onAdd(SpiritItem item);
	public void onRemove(SpiritItem item);
	public void onOrderChange(Collection<SpiritItem> items);
}
