/*
 * Edits a date range stored on a configuration XML element: the start date is kept in its "value"
 * attribute and the end date in "value2", both as year-month-day text. Two date boxes show the
 * dates as day-month-year. Each box writes its own attribute through formatDate on every value
 * change, and setValue reads both attributes back through createDate once, at construction. The
 * boxes sit on either side of a dash in a three-cell grid, which goes into column 1 of the
 * inherited grid.
 */
package com.lanbelor.gwt.configuration.client.widget.input;

import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.datepicker.client.DateBox;
import com.google.gwt.xml.client.Node;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

import java.util.Date;

public class ConfigurationDateRange extends InputSingleGrid implements InputActivation
{
	private DateBox date_from = null;
	
	private DateBox date_to = null;
	
	public ConfigurationDateRange(Node element_node, String selectedLanguageCode, LanguageProperties languageProperties)
	{
		super(element_node, selectedLanguageCode, languageProperties);
		
        // first widget
        DateTimeFormat		format = DateTimeFormat.getFormat("dd-MM-yyyy"); 
        
        date_from = new DateBox();
        date_from.setFormat(new DateBox.DefaultFormat(format)); 
        
        date_from.addValueChangeHandler( new ValueChangeHandler<Date>() 
        {
			public void onValueChange(ValueChangeEvent<Date> event)
			{	
				// A null date from the box is stored as an empty string by formatDate.
				getElementNode().getAttributes().getNamedItem("value").setNodeValue(formatDate(event.getValue()));
			}
		});
        
        // second widget
        date_to = new DateBox();
        date_to.setFormat(new DateBox.DefaultFormat(format));
        
        date_to.addValueChangeHandler(new ValueChangeHandler<Date>() 
        {
			public void onValueChange(ValueChangeEvent<Date> event)
			{	
				getElementNode().getAttributes().getNamedItem("value2").setNodeValue(formatDate(event.getValue()));
			}
		});
        
        // values
        setValue();
        
        Grid date_grid = new Grid(1, 3);
        date_grid.setCellPadding(0);
        date_grid.setCellSpacing(0);
        date_grid.setWidget(0, 0, date_from);
        date_grid.setWidget(0, 1, new Label("-"));
        date_grid.setWidget(0, 2, date_to);
		// Fixes the middle cell, which holds the dash, at 20 pixels and centres it between the two
		// boxes.
		date_grid.getCellFormatter().setWidth(0, 1, "20px");
		date_grid.getCellFormatter().setHorizontalAlignment(0, 1, HasHorizontalAlignment.ALIGN_CENTER);
        
        setWidget(0, 1, date_grid);
        
        // init en- / disable
        activateInput(isActivated());
    }
	
	// **************************************************************
	// ******************** InputActivation *************************
	// **************************************************************
	
	public void activateInput() 
	{
		// dummy
	}
	
	public void activateInput(boolean active) 
	{
		date_from.setEnabled(active);
		date_to.setEnabled(active);
	}
	
	// **************************************************************
	// ******************** Values and Selection ********************
	// **************************************************************
	
	protected void provideRemoteValues(String[][] result) 
	{
		// dummy
	}
	
	private void setValue()
    {
		// Both boxes load inside one try block: if reading or parsing "value" throws, for example
		// on a non-numeric part, "value2" is never loaded and the error is only printed.
		try
		{
			date_from.setValue(createDate(getElementNode().getAttributes().getNamedItem("value").getNodeValue()));
			date_to.setValue(createDate(getElementNode().getAttributes().getNamedItem("value2").getNodeValue()));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
    }
	
	// parses a stored "yyyy-MM-dd" value, falls back to today
	private Date createDate(String selected_date)
	{
		if(selected_date==null || selected_date.length()==0)
		{
			return new Date();
		}
		
		// The deprecated Date constructor wants years since 1900 and a zero-based month, so stored
		// parts 2010, 3 and 7 become 110, 2 and 7; the text is split at its first and last hyphen,
		// so any extra hyphen ends up inside the month part and makes the Integer parse throw.
		int year = new Integer(selected_date.substring(0, selected_date.indexOf("-"))).intValue()-1900;
		int month = new Integer(selected_date.substring(selected_date.indexOf("-")+1, selected_date.lastIndexOf("-"))).intValue()-1;
		int day = new Integer(selected_date.substring(selected_date.lastIndexOf("-")+1, selected_date.length())).intValue();
		
		Date d = new Date(year, month, day);
		return d;
	}
	
	/**
	 * Builds the stored text by hand, undoing createDate's offsets: year 110, month index 2 and
	 * day 7 give "2010-03-07".
	 */
	private String formatDate(Date selected_date)
	{
		if(selected_date==null)
		{
			return "";
		}
		
		String year = (selected_date.getYear()+1900)+"-";
		// Pads month and day to two digits; the month test uses the zero-based index, so indexes 0
		// to 8 (months 1 to 9) get a leading zero.
		String month = (selected_date.getMonth()<9)?"0"+(selected_date.getMonth()+1):""+(selected_date.getMonth()+1);
		String day = (selected_date.getDate()<10)?"-0"+selected_date.getDate():"-"+selected_date.getDate();
		
		return year + month + day;
	}
}
