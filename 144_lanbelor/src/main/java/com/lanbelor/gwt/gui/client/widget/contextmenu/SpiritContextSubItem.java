package com.lanbelor.gwt.gui.client.widget.contextmenu;

import com.google.gwt.i18n.client.HasDirection;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a sub-context item within the context menu
 */
public class SpiritContextSubItem extends SpiritContextItem {
	/** Represents a sub context menu **/
	private SpiritContextMenu subMenu												=	null;

	/** Represents the items of the sub context menu **/
	private List<SpiritContextItem> subItems										=	new ArrayList<SpiritContextItem>();
	
	/**
	 * Leaves all fields null, which a menu renders as a separator and not as a submenu entry.
	 */
	public SpiritContextSubItem() { 
		
	}

	/**
	 * Creates a new SpiritContextSubItem instance
	 * @param icon_stylename The icon stylename
	 * @param label The label for this context menu. Infact it is already the displayed label because the language is not initial loaded yet.
	 * @param value The 'form' value of that context item (label). This value is used as the language property key.
	 */
	public SpiritContextSubItem(String icon_stylename, String label, String value) {
		super(icon_stylename, label, value);
	}
	
	/**
	 * Sets a sub context menu 
	 * @param contextItems The list of context items for the sub menu
	 */
	public void setSubContextItem(List<SpiritContextItem> contextItems) {
		// Each call builds a new menu. Listeners already added to the parent are not copied onto
		// it, so set the submenu before adding listeners.
		subMenu			=	new SpiritContextMenu(contextItems);
	}
	
	/**
	 * Sets the items of the sub context menu; the listeners of a sub menu already built stay.
	 * @param contextItems The list of context items for the sub menu
	 */
	public void setSubItem(List<SpiritContextItem> contextItems) {
		subItems		=	new ArrayList<SpiritContextItem>();
		for(SpiritContextItem item : contextItems)
			addSubItemOnly(item);
		rebuildSubMenu();
	}

	/**
	 * Adds an item to the sub context menu
	 * @param contextItem The context item to add
	 */
	public void addSubItem(SpiritContextItem contextItem) {
		addSubItemOnly(contextItem);
		rebuildSubMenu();
	}

	private void addSubItemOnly(SpiritContextItem contextItem) {
		subItems.add(contextItem);
		contextItem.setParentItem(this);
	}

	private void rebuildSubMenu() {
		SpiritContextMenu old	=	subMenu;
		setSubContextItem(subItems);
		if(old != null)
			old.copyListenersTo(subMenu);
	}

	/**
	 * Returns the sub context menu
	 * @return The sub context menu for this context item
	 */
	public SpiritContextMenu getSubMenu() { return subMenu; }
	
	/**
	 * Returns the number of sub menu items
	 * @return The number of sub menu items
	 */
	public int getSubMenuItemCount() {
		if(subMenu != null)
			return subMenu.getMenuItemCount();
		else
			return 0;
	}
	
	/**
	 * Shows the sub context menu under the parent context menu item!
	 * @param x The x-coordinate of the sub context menu
	 * @param y The y-coordinate of the sub context menu
	 * @see PopupPanel
	 * @see PopupPanel#setPopupPosition(int, int)
	 * @see PopupPanel#show()
	 */
	public void showSubMenu(int x, int y) {
		if(subMenu != null)
			subMenu.show(x, y);
	}
	
	/**
	 * Hides the sub context menu
	 * @see PopupPanel#hide()
	 */
	public void hideSubMenu() {
		if(subMenu != null)
			subMenu.hide();
	}
	
	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode,
			HasDirection.Direction direction, LanguageProperties languageProperties) {
		// The item's own label is updated first, and then the language change is passed on to its
		// submenu so nested labels follow.
		super.onLanguageInitialRecieve(selectedLanguageCode, direction, languageProperties);
		
		if(getSubMenu() != null)
			getSubMenu().onLanguageInitialRecieve(selectedLanguageCode, direction, languageProperties);
	}
	
	@Override
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties) {
		super.onLanguageChange(selectedLanguageCode, direction, languageProperties);
		
		if(getSubMenu() != null)
			getSubMenu().onLanguageChange(selectedLanguageCode, direction, languageProperties);
	}
}
