package com.lanbelor.gwt.ehr.gui.client.widget;

import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * Each row has a left pair (description in column 0, input in column 1), a separator in column 2,
 * and by default a right pair in columns 3 and 4. Center rows and empty lines span all five
 * columns.
 */
public class SpiritSplittedInputPanel extends FlexTable {
	
	public SpiritSplittedInputPanel() {
		setStyleName("inputPanel");
	}
	
	public SpiritSplittedInputPanel(String strStyle) {
		setStyleName(strStyle);
	}
	
	/**
	 * Add a widget to the left input area 
	 * 
	 * @param objDescription Widget to be added as a description.
	 * @param objInputField Widget to be added as the input widget.
	 * @param intRowSpan Row span of the input field.
	 * 					Set to -1 and don't exceed 0-row span to leave to them to
	 * 					grow variable with the number of lines.
	 * @throws Exception
	 */
	public void addLeft(Widget objDescription, Widget objInputField,
			int intRowSpan) throws Exception {
		
		// addLeft() always opens a new row, so it must come before addRight() for the same row.
		int intRow = getRowCount();
		
		// add description label
		setWidget(intRow, 0, objDescription);
		getCellFormatter().addStyleName(intRow, 0, "header6");
		// add input field
		setWidget(intRow, 1, objInputField);
		getCellFormatter().addStyleName(intRow, 1, "input");
		// If a rowspan is given
		if(intRowSpan > 0)
			getFlexCellFormatter().setRowSpan(intRow, 1, intRowSpan);
		// add separator label
		setWidget(intRow, 2, new FlowPanel());
		getCellFormatter().addStyleName(intRow, 2, "blank");
	}
	
	/**
	 * Add a widget to the left input area 
	 * with a description field
	 * 
	 * @param objDescription Widget to be added as a description.
	 * @param objInputField Widget to be added as the input widget.
	 * @throws Exception
	 */
	public void addLeft(Widget objDescription, Widget objInputField) throws Exception {
		addLeft(objDescription, objInputField, -1);
	}
	
	/**
	 * Add a widget to the left input area 
	 * without the default description field
	 * 
	 * @param objComponent Widget to be added spanning the description field
	 * 						and the input widget of the standard structure.
	 * @param intRowSpan Row span of the component.
	 * 					Set to -1 and don't exceed 0-row span to leave to them to
	 * 					grow variable with the number of lines.
	 * @throws Exception
	 */
	public void addLeft(Widget objComponent, int intRowSpan) throws Exception {
		
		int intRow = getRowCount();
		
		// add component
		setWidget(intRow, 0, objComponent);
		// A col span of 2 lets the component cover both the description and the input column of
		// the left pair.
		getFlexCellFormatter().setColSpan(intRow, 0, 2);
		getCellFormatter().addStyleName(intRow, 0, "merged-input");
		// If a rowspan is given
		if(intRowSpan > 0)
			getFlexCellFormatter().setRowSpan(intRow, 0, intRowSpan);
		// add separator label
		setWidget(intRow, 1, new FlowPanel());
		getCellFormatter().addStyleName(intRow, 1, "blank");
	}
	
	/**
	 * Add a widget to the left input area  
	 * without the default description field.
	 * 
	 * @param objComponent Widget to be added spanning the description field
	 * 						and the input widget of the standard structure.
	 * @throws Exception
	 */
	public void addLeft(Widget objComponent) throws Exception {
		addLeft(objComponent, -1);
	}
	
	/**
	 * Add a widget to the right input area
	 * 
	 * @param objDescription Widget to be added as a description.
	 * @param objInputField Widget to be added as the input widget.
	 * @param intRowSpan Row span of the input field.
	 * 					Set to -1 and don't exceed 0-row span to leave to them to
	 * 					grow variable with the number of lines.
	 * @throws Exception
	 */
	public void addRight(Widget objDescription,
			Widget objInputField, int intRowSpan) throws Exception {
		// Column 3 is the default start of the right pair, just after the left pair and the
		// separator.
		addRight(3, objDescription, objInputField, intRowSpan);
	}
	
	/**
	 * Add a widget to the right input area
	 * 
	 * @param intColumnCount Column of the description field.
	 * @param objDescription Widget to be added as a description.
	 * @param objInputField Widget to be added as the input widget.
	 * @throws Exception
	 */
	public void addRight(int intColumnCount,
			Widget objDescription, Widget objInputField) throws Exception {
		
		addRight(intColumnCount, objDescription, objInputField, -1);
	}
	
	/**
	 * Add a widget to the right input area
	 * 
	 * @param intColumnCount Column of the description field.
	 * @param objDescription Widget to be added as a description.
	 * @param objInputField Widget to be added as the input widget.
	 * @param intRowSpan Row span of the input field.
	 * 					Set to -1 and don't exceed 0-row span to leave to them to
	 * 					grow variable with the number of lines.
	 * @throws Exception
	 */
	public void addRight(int intColumnCount, Widget objDescription,
			Widget objInputField, int intRowSpan) throws Exception {
		
		// addRight() writes into the last existing row, so the table needs at least one row first,
		// normally from addLeft().
		int intRow = getRowCount() - 1;
		
		// add description label
		setWidget(intRow, intColumnCount, objDescription);
		getCellFormatter().addStyleName(intRow, intColumnCount, "header6");
		// add input field
		setWidget(intRow, intColumnCount + 1, objInputField);
		getCellFormatter().addStyleName(intRow, intColumnCount + 1, "input");
		// If a rowspan is given
		if(intRowSpan > 0)
			getFlexCellFormatter().setRowSpan(intRow, intColumnCount + 1, intRowSpan);
	}
	
	/**
	 * Add a widget to the right input area 
	 * with a description field
	 * 
	 * @param objDescription Widget to be added as a description.
	 * @param objInputField Widget to be added as the input widget.
	 * @throws Exception
	 */
	public void addRight(Widget objDescription, Widget objInputField) throws Exception {
		addRight(objDescription, objInputField, -1);
	}
	
	/**
	 * Add a widget to the right input area 
	 * without the default description field
	 * 
	 * @param objComponent Widget to be added spanning the description field
	 * 						and the input widget of the standard structure.
	 * @param intRowSpan Row span of the component.
	 * 					Set to -1 and don't exceed 0-row span to leave to them to
	 * 					grow variable with the number of lines.
	 * @throws Exception
	 */
	public void addRight(Widget objComponent, int intRowSpan) throws Exception {
		
		int intRow = getRowCount() - 1;
		
		// add component
		setWidget(intRow, 3, objComponent);
		getFlexCellFormatter().setColSpan(intRow, 3, 2);
		getCellFormatter().addStyleName(intRow, 3, "merged-input");
		// If a rowspan is given
		if(intRowSpan > 0)
			getFlexCellFormatter().setRowSpan(intRow, 3, intRowSpan);
	}
	
	/**
	 * Add a widget to the right input area
	 * without the default description field.
	 * 
	 * @param objComponent Widget to be added spanning the description field
	 * 						and the input widget of the standard structure.
	 * @throws Exception
	 */
	public void addRight(Widget objComponent) throws Exception {
		addRight(objComponent, -1);
	}
	
	/**
	 * Add a widget to the center of the input panel
	 * spanning over the whole table.
	 * 
	 * @param objComponent Widget to be added to the center of the panel.
	 * @throws Exception
	 */
	public void addCenter(Widget objComponent) throws Exception {
		
		int intRow = getRowCount();
		
		setWidget(intRow, 0, objComponent);
		// A col span of 5 covers both pairs and the separator.
		getFlexCellFormatter().setColSpan(intRow, 0, 5);
	}
	
	/**
	 * Add an empty line spanning over the whole table.
	 * 
	 * @throws Exception
	 */
	public void addEmptyLine() throws Exception {
		
		int intRow = getRowCount();
		
		setWidget(intRow, 0, new FlowPanel());
		getCellFormatter().addStyleName(intRow, 0, "emptyLine");
		// The empty line spans the full width like a center row, and only its "emptyLine" style
		// gives it height.
		getFlexCellFormatter().setColSpan(intRow, 0, 5);
	}
}
