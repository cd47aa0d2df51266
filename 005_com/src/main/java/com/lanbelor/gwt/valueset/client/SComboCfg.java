package com.lanbelor.gwt.valueset.client;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration of a SCombo: where a search looks (code, display), what the list shows, whether
 * a value is mandatory, and the auto search behaviour. One cfg belongs to one combo.
 */
public class SComboCfg {

	private boolean useNativeComboImpl = false;
	private boolean searchInCode = true;
	private boolean searchInDisplay = true;
	private boolean showCodeAndText = false;
	private boolean mandatory = false;

	private boolean editable = true;
	private boolean autoSearch = true;
	private int autoSearchDelay = 500;
	private boolean showCfgImage = true;
	private boolean showAutoSearchImg = true;
	private boolean autoFocusListBoxAfterSearch = false;
	private boolean loadOnFirstFocus = true;
	private boolean autoResizeListBox = true;
	private boolean tableWrap = false;
	private boolean showTableHeader = false;
	private List<String> additionalListColumns = new ArrayList<String>();

	public SComboCfg(boolean searchInCode, boolean searchInDisplay) {
		this.searchInCode = searchInCode;
		this.searchInDisplay = searchInDisplay;
	}

	public SComboCfg(boolean searchInCode, boolean searchInDisplay, boolean showCodeAndText, boolean mandatory) {
		this(searchInCode, searchInDisplay);
		this.showCodeAndText = showCodeAndText;
		this.mandatory = mandatory;
	}

	/**
	 * @param useNativeComboImpl true for a plain list box, false for the table list (columns)
	 */
	public SComboCfg(boolean useNativeComboImpl, boolean searchInCode, boolean searchInDisplay, boolean showCodeAndText, boolean mandatory) {
		this(searchInCode, searchInDisplay, showCodeAndText, mandatory);
		this.useNativeComboImpl = useNativeComboImpl;
	}

	public boolean isUseNativeComboImpl() { return useNativeComboImpl; }
	public boolean isSearchInCode() { return searchInCode; }
	public void setSearchInCode(boolean searchInCode) { this.searchInCode = searchInCode; }
	public boolean isSearchInDisplay() { return searchInDisplay; }
	public void setSearchInDisplay(boolean searchInDisplay) { this.searchInDisplay = searchInDisplay; }
	public boolean isShowCodeAndText() { return showCodeAndText; }
	public boolean isMandatory() { return mandatory; }
	public boolean isEditable() { return editable; }
	public boolean isAutoSearch() { return autoSearch; }
	public void setAutoSearch(boolean autoSearch) { this.autoSearch = autoSearch; }
	/** milliseconds after the last key before an auto search runs */
	public int getAutoSearchDelay() { return autoSearchDelay; }
	public boolean isShowCfgImage() { return showCfgImage; }
	public boolean isShowAutoSearchImg() { return showAutoSearchImg; }
	public boolean isAutoFocusListBoxAfterSearch() { return autoFocusListBoxAfterSearch; }
	public boolean isLoadOnFirstFocus() { return loadOnFirstFocus; }
	public boolean isAutoResizeListBox() { return autoResizeListBox; }
	public boolean isTableWrap() { return tableWrap; }
	public void setTableWrap(boolean tableWrap) { this.tableWrap = tableWrap; }
	public boolean isShowTableHeader() { return showTableHeader; }
	public void setShowTableHeader(boolean showTableHeader) { this.showTableHeader = showTableHeader; }
	/** attribute names shown as extra columns of the table list */
	public List<String> additionalListColumns() { return additionalListColumns; }
}
