/*
 * A GWT widget for choosing a date from three drop-down lists for day, month and year. Each list
 * is followed by a label that switches to the label_date_invalid style while the selection is
 * incomplete. Every change in a list runs validate, which restyles the labels. When isValidDate
 * holds, validate also passes getDate to each registered SpiritDatePickerListener. getDate joins
 * the chosen parts into a compact yyyy, yyyyMM or yyyyMMdd string and parses it with a pattern
 * picked by length. The language callbacks replace the label texts.
 */
package com.lanbelor.gwt.gui.client.widget.date;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBox;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBoxItem;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Widget zum Auswahl eines Datum. Es wird ein Day-, Month- und Yearpicker angezeigt.
 * 
 *
 */

public class SpiritDatePicker extends Grid implements LanguageChangeListener {

	private Label labelDay = null;
	private Label labelMonth = null;
	private Label labelYear = null;
	
	private SpiritListBox listBoxDay = null;
	private SpiritListBox listBoxMonth = null;
	private SpiritListBox listBoxYear = null;
	
	/**
	 * When true, a year alone or a year plus a month counts as complete; a day without a month is
	 * still rejected.
	 */
	private boolean isOnlyYearValid = false;
	
	/**
	 * Called in registration order from validate; a listener added twice is called twice.
	 */
	protected List<SpiritDatePickerListener>  listeners = new ArrayList<SpiritDatePickerListener>();
	
	private Logger  logger  = Logger.getLogger(getClass().toString());
	
	public SpiritDatePicker() {
		this(true, false, false);
	}
	
	/**
	 * SpiritDatePicker erzeugen
	 * @param ascending -> aufsteigend Nach dem Zeitraum sortieren
	 * @param future -> Zukunft einbeziehen
	 * @param isOnlyYearValid -> Nur das Jahr auswählen, kein Monat oder kein Tag
	 */
	public SpiritDatePicker(boolean ascending, boolean future, boolean isOnlyYearValid)
	{
		// The outer 1x1 grid only holds the six-column grid built below.
		super(1, 1);
		
		this.setCellPadding(0);
		this.setCellSpacing(0);
		
		this.isOnlyYearValid = isOnlyYearValid;
		
		Grid date = new Grid(1,6);
		
		List<SpiritListBoxItem> items = new ArrayList<SpiritListBoxItem>();
		// Each list starts with a blank item whose value is the empty string; isValidValue treats
		// it as no choice, and resetDate selects it by index 0.
		items.add(new SpiritListBoxItem("", "", null));
		// Labels are zero-padded (01 to 31) because getDateString joins labels into fixed-width
		// digits; values stay unpadded so setDay can select by plain number.
		for (int i = 1;  i < 32; i++) {
			if (i < 10)
				items.add(new SpiritListBoxItem("0" + i, i + "", null));
			else 
				items.add(new SpiritListBoxItem(i + "", i + "", null));
		}
		listBoxDay = new SpiritListBox("day", false, items);
		listBoxDay.setStyleName("spirit-ComboBox");
		listBoxDay.addChangeHandler(new ChangeHandler() {

			public void onChange(ChangeEvent event) {
				
				validate();
			}});
		labelDay = new Label();
		labelDay.setText("Day");
		labelDay.setStyleName("label_date_valid");
		
		items = new ArrayList<SpiritListBoxItem>();
		items.add(new SpiritListBoxItem("", "", null));
		for (int i = 1;  i < 13; i++) {
			
			if (i < 10)
				items.add(new SpiritListBoxItem("0" + i, i + "", null));
			else 
				items.add(new SpiritListBoxItem(i + "", i + "", null));
		}
		listBoxMonth = new SpiritListBox("month", false, items);
		listBoxMonth.setStyleName("spirit-ComboBox");
		listBoxMonth.addChangeHandler(new ChangeHandler() {

			public void onChange(ChangeEvent event) {
				
				validate();
			}});
		labelMonth = new Label();
		labelMonth.setText("Month");
		labelMonth.setStyleName("label_date_valid");
		
		items = new ArrayList<SpiritListBoxItem>();
		items.add(new SpiritListBoxItem("", "", null));
		// The year range is anchored on the current year Y: with future it runs from Y to Y+50,
		// which is 51 entries, and otherwise from 1900 to Y; ascending only sets the order.
		Date now = new Date(System.currentTimeMillis());
		// Date.getYear counts from 1900, hence the addition.
		int this_year =  now.getYear() + 1900;
		
		if (future) {
			if (ascending) {
				for (int i = this_year;  i <= (this_year + 50); i++) {
					items.add(new SpiritListBoxItem(i + "", i + "", null));
				}
			} else {
				for (int i = this_year + 50;  i >= this_year; i--) {
					items.add(new SpiritListBoxItem(i + "", i + "", null));
				}
			}
		} else {
			if (ascending)
			{
				for (int i = 1900;  i <= this_year; i++) {
					items.add(new SpiritListBoxItem(i + "", i + "", null));
				}
			}
			else
			{
				for (int i = this_year;  i >= 1900; i--) {
					items.add(new SpiritListBoxItem(i + "", i + "", null));
				}
			}
		}
		
		listBoxYear = new SpiritListBox("year", false, items);
		listBoxYear.setStyleName("spirit-ComboBox");
		listBoxYear.addChangeHandler(new ChangeHandler() {

			public void onChange(ChangeEvent event) {
				
				validate();
			}});
		labelYear = new Label();
		labelYear.setText("Year");
		labelYear.setStyleName("label_date_valid");
		
		date.setWidget(0, 0, listBoxDay);
		date.setWidget(0, 1, labelDay);
		date.setWidget(0, 2, listBoxMonth);
		date.setWidget(0, 3, labelMonth);
		date.setWidget(0, 4, listBoxYear);
		date.setWidget(0, 5, labelYear);
		
		date.getCellFormatter().setWidth(0, 0, "40");
		date.getCellFormatter().setWidth(0, 1, "50");
		date.getCellFormatter().setWidth(0, 2, "40");
		date.getCellFormatter().setWidth(0, 3, "50");
		date.getCellFormatter().setWidth(0, 4, "40");
		date.getCellFormatter().setWidth(0, 5, "50");
		
		this.setWidget(0, 0, date);
		
		
		
		
	}
	
	public void addDatePickerListener(SpiritDatePickerListener listener) {
		listeners.add(listener);
	}

	public void removeDatePickerListener(SpiritDatePickerListener listener) {
		listeners.remove(listener);
	}

	private void validate() {
			
		String day = listBoxDay.getSelectedValue();
		String month = listBoxMonth.getSelectedValue();
		String year = listBoxYear.getSelectedValue();
		
		
		
		
		// The blank entry has the empty string as value; it is treated like no selection.
		if (!isValidValue(day)) day = null;
		if (!isValidValue(month)) month = null;
		if (!isValidValue(year)) year = null;
		// An all-blank selection and a full selection both leave every label valid; only a partial
		// selection marks the missing parts.
		if (day == null && month == null && year == null) {		
			labelDay.setStyleName("label_date_valid");
			labelMonth.setStyleName("label_date_valid");
			labelYear.setStyleName("label_date_valid");
			
		} else if (day != null && month != null && year != null) {			
			labelDay.setStyleName("label_date_valid");
			labelMonth.setStyleName("label_date_valid");
			labelYear.setStyleName("label_date_valid");
			
		} else {
			
			if (day == null) labelDay.setStyleName("label_date_invalid"); 
			else labelDay.setStyleName("label_date_valid");
			
			if (month == null) labelMonth.setStyleName("label_date_invalid"); 
			else labelMonth.setStyleName("label_date_valid");
			
			if (year == null) labelYear.setStyleName("label_date_invalid"); 
			else  {								
				labelYear.setStyleName("label_date_valid");
				
				// In year-only mode a missing day or month is acceptable, so both labels are reset
				// to valid, except for a day chosen without a month, which marks the month
				// invalid.
				if (isOnlyYearValid) {
					labelMonth.setStyleName("label_date_valid");
					labelDay.setStyleName("label_date_valid");
				
					if ((day != null) && (month == null))
						labelMonth.setStyleName("label_date_invalid");
				}
			}
			
			
		}
		
		// Listeners only hear about selections that pass isValidDate; nothing is sent when the
		// selection becomes blank or invalid.
		if (isValidDate()) {
			for (SpiritDatePickerListener listener : listeners) {
				listener.onValidDate(getDate());
			}
		}
	}
	
	public void setEnabled(boolean enabled) {
		
		listBoxDay.setEnabled(enabled);
		listBoxMonth.setEnabled(enabled);
		listBoxYear.setEnabled(enabled);
	}
	
	public String getDateString() {
		
			 
		// Labels rather than values are joined, so a year with month 03 and day 07 gives the year
		// followed by 0307.
		String year = listBoxYear.getSelectedLabel();
		String month = listBoxMonth.getSelectedLabel();
		String day = listBoxDay.getSelectedLabel();
		
		logger.log(Level.INFO, "Selected year "+year);
		logger.log(Level.INFO, "Selected month "+month);
		logger.log(Level.INFO, "Selected day "+day);
		
		String dateString = null;
		
		// Parts are appended only from the left: a day without a month is dropped, and without a
		// year the result is null.
		if (isValidValue(year)) {
			dateString = year;
			if (isValidValue(month)) {
				dateString+=month;
				if (isValidValue(day)) {
					dateString+=day;
				}
			}
		}
		
		return dateString; 
	}
	
	public Date getDate() {
		
		// After this guard the string from getDateString has length 4, 6 or 8, and each of these
		// lengths has its own pattern.
		if (!isValidDate()) return null;
		
		String date = getDateString();
		
		// Builds the format with DateTimeFormat.getFormat directly, not through the DateFormater
		// cache.
		DateTimeFormat dateFormater = DateTimeFormat.getFormat(getDateTimeParseFormat(date));
		
		Date d = dateFormater.parse(date);
		
		logger.log(Level.INFO, "Return Date "+d);
		
		
		return d;
	}
	
	public void setDate(String date) {
		// Takes the same compact digits that getDateString produces; null or empty text leaves the
		// current selection as it is.
		if ((date == null) || (date.length() == 0)) return;
	    
		DateTimeFormat dateFormater = DateTimeFormat.getFormat(getDateTimeParseFormat(date));		
		
		setDate(dateFormater.parse(date));
	}
	
	/**
	 * Same length-to-pattern table as in DateTimeFormater; any other length falls back to the full
	 * 14-digit pattern.
	 */
	protected static String getDateTimeParseFormat(String date_time) {
		

		switch (date_time.length()) {
			case 4:
				return "yyyy";
			case 6:
				return "yyyyMM";
			case 8:
				return "yyyyMMdd";				
			case 10:
				return "yyyyMMddHH";
			case 12:
				return "yyyyMMddHHmm";	
			case 14:
				return "yyyyMMddHHmmss";	
		}
		
		return "yyyyMMddHHmmss";
	}
	
	
	public void setDate(Date date) {
		if (date == null) return;
		// Converts Date's 1900-based year and 0-based month into the unpadded item values, e.g.
		// month index 2 selects the item labelled 03.
		setYear(date.getYear() + 1900);
		setMonth(date.getMonth() + 1);
		setDay(date.getDate());
	}
	
	public void setYear(int year) {
		
		listBoxYear.setSelectedValue(year + "");		
	}
	
	public void setMonth(int month) {
		
		listBoxMonth.setSelectedValue(month + "");		
	}
	
	public void setDay(int day) {
		
		listBoxDay.setSelectedValue(day + "");		
	}
	
	public void resetDate() {
		
		// Index 0 is the blank item in each list; all labels are restored directly, without
		// running validate.
		listBoxDay.setSelectedIndex(0);
		listBoxMonth.setSelectedIndex(0);
		listBoxYear.setSelectedIndex(0);
		
		labelDay.setStyleName("label_date_valid");
		labelMonth.setStyleName("label_date_valid");
		labelYear.setStyleName("label_date_valid");

	}
	
	public boolean isDateSelected() {
		
		String year = listBoxYear.getSelectedValue();
		String month = listBoxMonth.getSelectedValue();
		String day = listBoxDay.getSelectedValue();
		
		// True if any list has a non-blank choice, even when the selection as a whole is not a
		// valid date.
		return (isValidValue(year)) || (isValidValue(month)) || (isValidValue(day));
	}
	
	public boolean isValidDate() {
		
		// The Date built below normalises an overflowing day: day 31 of month 4 rolls over to the
		// 1st of the next month, so its getDate differs from 31 and the selection is refused.
		String year = listBoxYear.getSelectedValue();
		String month = listBoxMonth.getSelectedValue();
		String day = listBoxDay.getSelectedValue();
		
		// A chosen day must exist in the chosen month.
		if ((isValidValue(year)) && (isValidValue(month)) && (isValidValue(day))
				&& new Date(Integer.parseInt(year) - 1900, Integer.parseInt(month) - 1, Integer.parseInt(day)).getDate() != Integer.parseInt(day))
			return false;
		
		// Year-only mode accepts a year alone, a year with a month, or all three; a day without a
		// month, or anything without a year, fails.
		if (isOnlyYearValid) {
			if ((isValidValue(year))) {
				
				if ((isValidValue(day)) && (!isValidValue(month)))
					return false;
				else return true;
			} else if ((isValidValue(month)) || (isValidValue(day)))
				return false;
			else return false;

		} else {
			// Outside year-only mode all three parts are required.
			return (isValidValue(year)) && (isValidValue(month)) && (isValidValue(day));
		}
	}
	
	public boolean isMinimumDate() {
		
		
		String day = listBoxDay.getSelectedValue();
		
		// True for a valid date with no day chosen, which only year-only mode allows.
		return (isValidDate()) && (!isValidValue(day));
	}
	
	protected boolean isValidValue(String value) {
		
		// Both the blank item's empty value and a null selection count as not chosen.
		if ((value == null) || (value.length() == 0)) return false;
		
		return true;
		
	}

	public void onLanguageChange(String selected_language_code, HasDirection.Direction direction, LanguageProperties main_language_properties) {

		changeLanguage(main_language_properties);
	}

	public void onLanguageInitialRecieve(String selected_language_code, HasDirection.Direction direction, LanguageProperties main_language_properties) {

		changeLanguage(main_language_properties);
	}
	
	private void changeLanguage(LanguageProperties language) {
		
		// Replaces the English defaults set in the constructor with the texts for the three
		// date.picker keys.
		labelDay.setText(language.getString("date.picker.day"));
		labelMonth.setText(language.getString("date.picker.month"));
		labelYear.setText(language.getString("date.picker.year"));
	}


}
