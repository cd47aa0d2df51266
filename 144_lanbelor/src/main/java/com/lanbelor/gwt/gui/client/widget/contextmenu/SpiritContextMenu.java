package com.lanbelor.gwt.gui.client.widget.contextmenu;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a common context menu popup panel with common context items.
 * In addition you can provide a list of SpiritContextItems.
 * This context menu can also be registered as a LanguageChangedListener. This
 * is necessary, when the language displayed text is changed for example.
 */
public class SpiritContextMenu extends PopupPanel implements LanguageChangeListener {
	/** Represents the root panel widget holding all the context items **/
	private Grid context										=	null;
	
	/** Represents the number of context items **/
	private int menuItemCount							=	0;
	
	/** Represents if a sub context menu is active or not **/
	private boolean isSubMenuActive				= false;
	
	/** Array containing all context menu listener **/
	private final List<SpiritContextMenuListener> contextMenuListener = new ArrayList<SpiritContextMenuListener>();

	/** Array containing all context selection listener **/
	private final List<SpiritContextSelectionListener> contextSelectionListener = new ArrayList<SpiritContextSelectionListener>();
	
	/**
	 * Creates a new SpiritContextMenu with defined context items ArrayList
	 * @param contextItems A list of context items, which will be predefined
	 */
	public SpiritContextMenu(List<SpiritContextItem> contextItems) {
		// The popup is created with auto-hide, so a click outside closes it and fires any close
		// handlers.
		super(true);
		
		// One row is reserved per item; separators shrink the grid again below.
		context			=	new Grid(contextItems.size(), 1);
		
		menuItemCount		=	0;
		for(SpiritContextItem contextItem : contextItems) {
			// An item that carries a widget shows the widget itself in its row.
			if(contextItem.getWidget() != null) {
				context.setWidget(menuItemCount, 0, contextItem.getWidget());
				menuItemCount++;
			}
			// An item with all three fields null is a separator. It drops the grid's last row and
			// styles the row above it with the separator style, so the separator is drawn on the
			// previous item rather than as its own row. menuItemCount ends up unchanged.
			else if(contextItem.getIconStylename() == null && contextItem.getLabel() == null && contextItem.getValue() == null) {		
				// For example, with items A, separator, B: the grid starts with 3 rows and shrinks
				// to 2. Row 0 (A) gets the separator style and B lands in row 1.
				context.resize(context.getRowCount() - 1, 1);		//remove old row, because another item was already added --> must be a separator (reducing menuItemCount and step back one row...)
				menuItemCount--;
				
				// A separator as the first item has no row above it to style, so it only shrinks
				// the grid.
				if(menuItemCount >= 0)		//don't add placesholder (style) for empty context menu...
					context.getCellFormatter().setStyleName(menuItemCount, 0, "contextSeparator");
				menuItemCount++;
			}
			else {
				ContextLabel  label = new ContextLabel(menuItemCount, contextItem);
				context.setWidget(menuItemCount, 0, label);
				context.getCellFormatter().setWidth(menuItemCount, 0, "100%");
				menuItemCount++;
			}
		}

		add(context);

		setStyleName("contextMenu");
	}
	
	/**
	 * Hiding a menu also hides every open submenu, so closing the root closes the whole chain.
	 */
	@Override
	public void hide() {
		super.hide();
		closeSubMenu();
	}
	
	/**
	 * Returns the number of context items (separators are not necessary counted)
	 * @return the number of context items
	 */
	public int getMenuItemCount() { return menuItemCount;	}
	
	/**
	 * Add's a SpiritContextMenu listener
	 * @param listener The SpiritContextMenu listener to add
	 */
	public void addSpiritContextMenuListener(SpiritContextMenuListener listener) {
		contextMenuListener.add(listener);
		
		// The listener is also passed down into every submenu, so a selection at any depth reaches
		// it.
		int rows	=	context.getRowCount();
		for(int i=0;i<rows;i++) {
			// Every widget in column 0 is a ContextLabel; empty cells return null and are skipped.
			if(!(context.getWidget(i, 0) instanceof ContextLabel))
				continue;
			ContextLabel cl = (ContextLabel) context.getWidget(i, 0);

			if(cl == null)
				continue;
			
			if(cl.getContextItem() instanceof SpiritContextSubItem) {
				SpiritContextMenu subMenu = ((SpiritContextSubItem) cl.getContextItem()).getSubMenu();
				if(subMenu != null)
					subMenu.addSpiritContextMenuListener(listener);
			}
		}
	}
	
	/**
	 * Add's a listener that is told before and after the menu shows and before an item is handled
	 * @param listener The listener to add
	 */
	public void addSpiritContextSelectionListener(SpiritContextSelectionListener listener) {
		contextSelectionListener.add(listener);
	}

	/**
	 * Hands the listeners of this menu to a menu that replaces it
	 */
	void copyListenersTo(SpiritContextMenu menu) {
		for(SpiritContextMenuListener listener : contextMenuListener)
			menu.addSpiritContextMenuListener(listener);
		for(SpiritContextSelectionListener listener : contextSelectionListener)
			menu.addSpiritContextSelectionListener(listener);
	}

	/**
	 * Removes the given SpiritContextMenu listener
	 * @param listener the SpiritContextMenu listener to remove
	 */
	public void removeSpiritContextMenuListener(SpiritContextMenuListener listener) {
		contextMenuListener.remove(listener);

		int rows	=	context.getRowCount();
		for(int i=0;i<rows;i++) {
			if(!(context.getWidget(i, 0) instanceof ContextLabel))
				continue;
			ContextLabel cl = (ContextLabel) context.getWidget(i, 0);

			if(cl == null)
				continue;
			
			if(cl.getContextItem() instanceof SpiritContextSubItem) {
				SpiritContextMenu subMenu = ((SpiritContextSubItem) cl.getContextItem()).getSubMenu();
				if(subMenu != null)
					subMenu.removeSpiritContextMenuListener(listener);
			}
		}
	}
	
	/**
	 * Shows the context menu
	 * @param left The left position in pixel
	 * @param top The top position in pixel
	 */
	public void show(int left, int top) {
		for(SpiritContextSelectionListener listener : contextSelectionListener)
			listener.beforeContextMenuDisplay();
		setPopupPosition(left, top);
		show();
		for(SpiritContextSelectionListener listener : contextSelectionListener)
			listener.afterContextMenuDisplay();
	}
	
	@Override
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties) {
		changeLanguage(selectedLanguageCode, direction, languageProperties);
	}
	
	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties) {
		changeLanguage(selectedLanguageCode, direction, languageProperties);
	}
	
	public void changeLanguage(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties) {
		// The popup's widget is the item grid added in the constructor; each label refreshes its
		// own item text.
		Grid grid = (Grid) getWidget();
		if(grid != null) {
			for(int i=0;i<grid.getRowCount();i++) {
				if(!(grid.getWidget(i, 0) instanceof ContextLabel))
					continue;
				ContextLabel cl = (ContextLabel) grid.getWidget(i, 0);
				
				if(cl == null)
					continue;
				
				cl.onLanguageChange(selectedLanguageCode, direction, languageProperties);
			}
		}
	}
	
	/**
	 * Represents a context menu label (item)
	 */
	private class ContextLabel extends Label implements LanguageChangeListener {
		/** Represents the used grid row **/
		private int gridRow									= -1;
		
		/** Represents the 'component' value **/
		private String value								=	null;
		
		/** Represents the context menu item itself **/
		private SpiritContextItem contextItem				= null;
		
		/**
		 * Creates a new instance of ContextLabel
		 * @param gridRow The used grid row (used for a correct handling of the context menu)
		 * @param contextItem The used context menu item of the context menu
		 */
		public ContextLabel(int gridRow, SpiritContextItem contextItem) {
			super();
			
			setText(contextItem.getLabel());
			
			this.gridRow					=	gridRow;
			this.value						=	contextItem.getValue();
			this.contextItem				=	contextItem;
			
			setStyleName("contextLabel");
			
			try {
				getElement().setId(value);
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			if(contextItem instanceof SpiritContextSubItem) {
				addMouseOutHandler(new MouseOutHandler() {
					@Override
					public void onMouseOut(MouseOutEvent event) {
						//close submenu only if the cursor isnt on the submenu
						if(!isSubMenuActive) {
							ContextLabel cl		=	((ContextLabel) event.getSource());
							context.getCellFormatter().removeStyleName(cl.getGridRow(), 0, "contextSelect");
							((SpiritContextSubItem) contextItem).hideSubMenu();
						}
					}
				});
			} else {
				addMouseOutHandler(new MouseOutHandler() {
					@Override
					public void onMouseOut(MouseOutEvent event) {
						ContextLabel cl		=	((ContextLabel) event.getSource());
						context.getCellFormatter().removeStyleName(cl.getGridRow(), 0, "contextSelect");
						
						// Entering or leaving a plain item closes any open submenu of this menu.
						if(isSubMenuActive) {
							closeSubMenu();
							isSubMenuActive = false;
						}
					}
				});
			}
			
			if(contextItem instanceof SpiritContextSubItem) {
				addMouseOverHandler(new MouseOverHandler() {
					@Override
					public void onMouseOver(MouseOverEvent event) {
						ContextLabel cl		=	((ContextLabel) event.getSource());
						context.getCellFormatter().addStyleName(cl.getGridRow(), 0, "contextSelect");

						// The submenu overlaps the right edge of this menu by 7 px.
						int x	=	getPopupLeft() + SpiritContextMenu.this.getOffsetWidth() - 7;	//the x-position of the 'root' contextmenu
						// Each row is taken as 23 px tall, so the submenu lines up with this
						// item's row. For example, row 2 gives popup top + 46.
						int y	=	getPopupTop() + (gridRow * 23);			//show submenu always successivly under the root contextmenu (item) (height of each grid cell is 23px!)

						((SpiritContextSubItem) contextItem).showSubMenu(x, y);
						isSubMenuActive	= true;
					}
				});
			} else {
				addMouseOverHandler(new MouseOverHandler() {
					@Override
					public void onMouseOver(MouseOverEvent event) {
						ContextLabel cl		=	((ContextLabel) event.getSource());
						context.getCellFormatter().addStyleName(cl.getGridRow(), 0, "contextSelect");
					
						if(isSubMenuActive) {
							closeSubMenu();
							isSubMenuActive = false;
						}
					}
				});
			}
			
			addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					ContextLabel cl = ((ContextLabel) event.getSource());

					for(SpiritContextSelectionListener listener : contextSelectionListener)
						listener.beforeContextItemSelect();
					// Every listener gets the item, including items that own a submenu.
					for(int i=0;i<contextMenuListener.size();i++)
						contextMenuListener.get(i).onContextItemSelect(cl.getContextItem());
				}
			});
		}
		
		public int getGridRow()	{	return gridRow;	}

		public String getValue() { return value;	}

		public SpiritContextItem getContextItem() {	return contextItem; }

		@Override
		public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties) {
			getContextItem().onLanguageChange(selectedLanguageCode, direction, languageProperties);
			setText(getContextItem().getLabel());
		}

		@Override
		public void onLanguageInitialRecieve(	String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties) {
			// onLanguageChange is called here because items set their label the same way for both
			// events.
			getContextItem().onLanguageChange(selectedLanguageCode, direction, languageProperties);
			setText(getContextItem().getLabel());
		}
	}
	
	/**
	 * Closes all submenus of this context menu
	 */
	private void closeSubMenu() {
		final int contextRows = context.getRowCount();
		for(int i=0;i<contextRows;i++) {
			// Rows without a ContextLabel (an empty row, an item's widget) have no sub menu.
			if(!(context.getWidget(i, 0) instanceof ContextLabel))
				continue;
			final ContextLabel cl = (ContextLabel) context.getWidget(i, 0);
			final SpiritContextItem ci = cl.getContextItem();
			
			if(ci instanceof SpiritContextSubItem) {
				context.getCellFormatter().removeStyleName(cl.getGridRow(), 0, "contextSelect");
				((SpiritContextSubItem) ci).hideSubMenu();
			}
		}
	}
}
