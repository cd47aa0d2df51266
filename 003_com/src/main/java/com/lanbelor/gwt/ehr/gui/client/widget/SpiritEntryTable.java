/*
 * Builds an editable list as a table: row 0 holds header labels and each later row holds one
 * entry's text cells plus an edit and a remove push button. Every entry gets a string ID from a
 * running counter, and both of its buttons carry that ID and report clicks to the shared listener.
 * Removal and update locate a row by matching that ID on the remove or edit button, so row indices
 * shift as rows go but IDs stay fixed. Header labels are rebuilt on language events, using the
 * header strings as lookup keys.
 */
package com.lanbelor.gwt.ehr.gui.client.widget;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.ehr.gui.client.utilities.ComponentUtilities;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritPushListener;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipPushButton;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

import java.util.List;

public class SpiritEntryTable
    extends FlexTable
    implements LanguageChangeListener
{
	
	/**
	 * Header strings, shown raw by the constructor and used as translation keys by changeLanguage.
	 */
	private List<String> objHeaderList;
    /**
     * Next entry ID; it only increases, so IDs of removed rows are never reused.
     */
    private int intCounter;

    /**
     * Number of data columns, which is also the exact value count addEntry and updateEntry accept.
     */
    private int intColumnCount;
    private int intEditColumn;
    private int intRemoveColumn;

    /**
     * Receives clicks from every edit and remove button in the table.
     */
    private SpiritPushListener objListener;

    public SpiritEntryTable(SpiritPushListener objListener, List<String> objHeaderList)
    {
        setStyleName("spiritEntryTable");
        this.objHeaderList = objHeaderList;
        intCounter = 0;
        this.objListener = objListener;
        this.intColumnCount = objHeaderList.size();
        // The two button columns sit right after the data columns: with three headers, data is in
        // 0-2, edit in 3 and remove in 4.
        this.intEditColumn = intColumnCount;
        this.intRemoveColumn = intEditColumn + 1;
        setHeader();
    }

    private void setHeader()
    {
    	
    	int intColCount= objHeaderList.size();
    	for(int intCol=0; intCol < intColCount; intCol++){
    		setWidget(0, intCol, ComponentUtilities.createHeader4Label(objHeaderList.get(intCol)));
    	}

        // Empty text keeps the header row as wide as the entry rows with their buttons.
        setText(0, intEditColumn, "");
        setText(0, intRemoveColumn, "");
    }

    /**
     * Adds a row whose edit and remove buttons are both visible.
     */
    public String addEntry(List<String> objValueList)
        throws Exception
    {
        return addEntry(objValueList, true);
    }

    public String addEntry(List<String> objValueList, boolean bolIsEditable)
        throws Exception
    {
        return addEntry(objValueList, bolIsEditable, true);
    }

    /**
     * Appends one row and returns its new ID, which the caller needs later for updateEntry or
     * removeEntry; a value list of any other size than the header count throws before anything is
     * added.
     */
    public String addEntry(List<String> objValueList, boolean bolIsEditable, boolean bolIsRemoveable)
        throws Exception
    {

    	if(objValueList.size() != intColumnCount){
            throw new Exception("Column count '" + intColumnCount + "' for table is lower than values to add (count='" + objValueList.size() + "').");
    	}
    	
        // The header counts as row 0, so the first entry lands in row 1.
        int intRow = this.getRowCount();

        for(int intCol=0; intCol < intColumnCount; intCol++){
            setText(intRow, intCol, objValueList.get(intCol));
            this.getCellFormatter().addStyleName(intRow, intCol, "entry");
        }

        // Post-increment: the first entry gets "0" and the counter moves to 1.
        String strID = intCounter++ + "";

        // Both buttons are always created, even when hidden, so the ID lookups below can still
        // find this row.
        SpiritTooltipPushButton btnEdit = new SpiritTooltipPushButton(strID, "edit", "button-edit", "edit", objListener);
        this.setWidget(intRow, intEditColumn, btnEdit);

        SpiritTooltipPushButton btnRemove = new SpiritTooltipPushButton(strID, "remove", "button-remove", "remove", objListener);
        this.setWidget(intRow, intRemoveColumn, btnRemove);

        if(!bolIsEditable){
            btnEdit.setVisible(false);
        }

        if(!bolIsRemoveable){
            btnRemove.setVisible(false);
        }

        getCellFormatter().addStyleName(intRow, intEditColumn, "actionButton");
        getCellFormatter().addStyleName(intRow, intRemoveColumn, "actionButton");

        return strID;
    }

    /**
     * The index counts the header as row 0; an index at or past the row count returns false.
     */
    public boolean removeEntry(int intRow)
        throws Exception
    {
        if(intRow < getRowCount()){
            removeRow(intRow);
            return true;
        }else{
            return false;
        }
    }

    public boolean removeEntry(String strID)
        throws Exception
    {
        // Looks up the ID on the remove button; -1 when no row matches, which yields false.
        int intRow = getRowCount(intRemoveColumn, strID);

        if(intRow >= 0 && intRow < getRowCount()){
            removeRow(intRow);
            return true;
        }else{
            return false;
        }
    }

    /**
     * Scans every row and returns the first whose cell in the given column is a push button with
     * the given ID, or -1; text cells such as the header's have no widget and are skipped.
     */
    public int getRowCount(int intColumn, String strID)
        throws Exception
    {
        int intRowCount= getRowCount();

        for(int intRow=0; intRow < intRowCount; intRow++){
            Widget objWidget = getWidget(intRow, intColumn);
            if(objWidget != null){
                if(objWidget instanceof SpiritTooltipPushButton){
                    SpiritTooltipPushButton btnPushButton = (SpiritTooltipPushButton)objWidget;

                    if(btnPushButton != null && btnPushButton.getId() != null && btnPushButton.getId().equals(strID)) return intRow;
                }
            }
        }

        return -1;
    }

    public boolean updateEntry(String strID, List<String> objValueList)
        throws Exception
    {
    	if(objValueList.size() != intColumnCount){
            throw new Exception("Column count '" + intColumnCount + "' for table is lower than values to update (count='" + objValueList.size() + "').");
    	}
    	
        // Looks up the ID on the edit button; only the text cells are rewritten, and the buttons
        // and cell styles are kept.
        int intRow = getRowCount(intEditColumn, strID);
        if(intRow < 0 || intRow >= getRowCount()) return false;
        
        for(int intCol=0; intCol < intColumnCount; intCol++){
            setText(intRow, intCol, objValueList.get(intCol));
        }
        return true;
    }

    public void clearTable()
            throws Exception
    {
        // Removes from the last row down so the indices still to be removed stay valid, and stops
        // before row 0 so the header is kept.
        for(int intRowCnt=getRowCount(); intRowCnt > 1; intRowCnt--){
            removeRow(intRowCnt-1);
        }
    }

    /**
     * Returns the first row whose cell in the given column holds this widget, or -1.
     */
    public int getWidgetRow(Widget objWidgetSearched, int intCol)
    {
        int intRowCnt = getRowCount();

        for(int intRow=0; intRow < intRowCnt; intRow++){
            Widget objWidget =  getWidget(intRow, intCol);

            // text cells have no widget
            if(objWidget != null && objWidget.equals(objWidgetSearched)) return intRow;
        }

        return -1;
    }

    public int getWidgetRow(Widget objWidgetSearched)
    {
        int intRowCnt = getRowCount();

        for(int intRow=0; intRow < intRowCnt; intRow++){
            // Reads each row's own cell count, since rows need not have the same number of cells.
            for(int intCol=0; intCol < getCellCount(intRow); intCol++){
                Widget objWidget = getWidget(intRow, intCol);
                if(objWidget != null && objWidget.equals(objWidgetSearched)) return intRow;
            }
        }

        return -1;
    }

	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode,
			HasDirection.Direction direction, LanguageProperties languageProperties) {
		changeLanguage(languageProperties);
		
	}

	@Override
	public void onLanguageChange(String selectedLanguageCode,
			HasDirection.Direction direction, LanguageProperties languageProperties) {
		changeLanguage(languageProperties);
		
	}
	
    /**
     * Replaces only the data-column header labels; the empty button-column header cells are left
     * as they are.
     */
    private void changeLanguage(LanguageProperties language){
    	int intColCount= objHeaderList.size();
    	for(int intCol=0; intCol < intColCount; intCol++){
    		setWidget(0, intCol, ComponentUtilities.createHeader4Label(language.getString(objHeaderList.get(intCol))));
    	}
    }

}
