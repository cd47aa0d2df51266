/*
 * Operations a combo field uses to drive its drop-down list: filling and clearing rows, showing
 * and focusing the box, and selecting or focusing rows by key or index.
 */
package com.lanbelor.gwt.valueset.client;

public interface SValueSetSelectionBox {

	void checkShow();

	void clearList();

	void addValue(String key, String text, Object attributes);

	boolean isBoxVisible();

	boolean hasFocus();

	void setBoxFocus(boolean b);

	int getBoxItemCount();

	void setBoxVisible(boolean b);

	void setFocusRow(int row);

	void setSelected(String key);

	void clearSelection();

	void endLoadAndFilter();

	void setNewEntryLine(String initValue, String onldInitValue, String clearValue, String oldClearValue);

}
