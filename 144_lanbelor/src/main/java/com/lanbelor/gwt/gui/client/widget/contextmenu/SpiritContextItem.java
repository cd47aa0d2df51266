package com.lanbelor.gwt.gui.client.widget.contextmenu;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

/**
 * Represents an individual context item within the context menu.
 * A context item also be registered as a LanguageChangedListener. This
 * is necessary, when the language displayed text is changed for example.
 */
public class SpiritContextItem implements LanguageChangeListener {
	/** Represents a context item icon stylename **/
	private String icon_stylename	=	null;
	
	/** Represents a context item text label **/
	private String label						= null;
	
	/** Represents a context item 'component' value. This is an unique value given under which the text can be found within the language property file. **/
	private String value							= null;

	/** Represents the object the item stands for, handed to the listeners with the item **/
	private Object dataObject						= null;

	/** Represents a widget shown as the item instead of a label **/
	private Widget widget							= null;

	/** Represents the item whose sub menu holds this item **/
	private SpiritContextItem parentItem			= null;
	
	/**
	 * Leaves all fields null, which SpiritContextMenu treats as a separator row.
	 */
	public SpiritContextItem() {
		
	}
	
	/**
	 * Creates a new SpiritContextItem instance
	 * @param icon_stylename The icon stylename
	 * @param label The label for this context menu. Infact it is already the displayed label because the language is not initial loaded yet.
	 * @param value The 'form' value of that context item (label). This value is used as the language property key.
	 */
	public SpiritContextItem(String icon_stylename, String label, String value) {
		this.icon_stylename	=	icon_stylename;
		this.label					=	label;
		this.value					=	value;
	}
	
	/**
	 * Creates a new SpiritContextItem instance that stands for the given object
	 */
	public SpiritContextItem(String icon_stylename, String label, String value, Object dataObject) {
		this(icon_stylename, label, value);
		this.dataObject				=	dataObject;
	}

	/**
	 * Creates a new SpiritContextItem instance that shows the widget (for example a list box to
	 * choose from) instead of a label
	 */
	public SpiritContextItem(Widget widget) {
		this.widget					=	widget;
	}

	public Widget getWidget() { return widget; }

	public Object getDataObject() { return dataObject; }

	public SpiritContextItem getParentItem() { return parentItem; }

	void setParentItem(SpiritContextItem parentItem) { this.parentItem = parentItem; }

	public String getIconStylename() { return icon_stylename; }

	public String getLabel() { return label; }

	public String getValue() { return value;	}

	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode,
			HasDirection.Direction direction, LanguageProperties languageProperties) {
		// The label is replaced with the text found under value in the language properties; the
		// constructor label only shows until then.
		label	=	languageProperties.getString(value);
	}

	@Override
	public void onLanguageChange(String selectedLanguageCode,
			HasDirection.Direction direction, LanguageProperties languageProperties) {
		label	=	languageProperties.getString(value);
	}
}
