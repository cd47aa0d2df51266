/*
 * Builds a day, month and year picker from three drop-down lists, each with a blank first entry
 * and a label beside it. Every change runs validate, which styles as invalid the labels of any
 * blank list when the date is only partly filled. When all three lists form a real calendar date,
 * validate passes that Date to each registered listener. The setDate overloads select the lists
 * from a Date or a string, and getDateString and getDate read them back as a yyyyMMdd string or as
 * a Date at midnight.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.data.policy;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.lanbelor.gwt.gui.client.widget.date.DateFormater;
import com.lanbelor.gwt.gui.client.widget.date.SpiritDatePickerListener;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PolicyDatePicker extends Grid implements LanguageChangeListener {

	private DateTimeFormat dateFormater = null;

	private Label labelDay = null;
	private Label labelMonth = null;
	private Label labelYear = null;
	private ListBox listBoxDay = null;
	private ListBox listBoxMonth = null;
	private ListBox listBoxYear = null;

	protected List<SpiritDatePickerListener> listeners = new ArrayList<SpiritDatePickerListener>();
	
	private Logger logger = Logger.getLogger(this.getClass().toString());

	
	public PolicyDatePicker(){
		super(1,1);
		this.setCellPadding(0);
		this.setCellSpacing(0);
		
		Grid date = new Grid(1,6);
		
		// This pattern is used to parse the yyyyMMdd selection with "000000" appended, and also
		// the string given to setDate(String).
		dateFormater = DateTimeFormat.getFormat("yyyyMMddHHmmss");
		
		listBoxDay = new ListBox();
		listBoxDay.addChangeHandler(new ChangeHandler(){
			public void onChange(ChangeEvent event) {
				validate();
			}
		});
		// The blank item at index 0 means no selection, so index n is day n, which lets setDate
		// use the day of the month directly as the index.
		listBoxDay.addItem("","");
		for(int i=1;i<32;i++){
			if(i<10)
				listBoxDay.addItem("0"+i,"0"+i);
			else
				listBoxDay.addItem(i+"",i+"");
		}
		listBoxDay.setStyleName("spirit-ComboBox");
		labelDay = new Label();
		labelDay.setText("Day");
		labelDay.setStyleName("label_date_valid");
		
		
		listBoxMonth = new ListBox();
		listBoxMonth.addChangeHandler(new ChangeHandler(){
			public void onChange(ChangeEvent event) {
				validate();
			}
		});
		// Index n is month n because of the blank item at index 0, which is why setDate adds 1 to
		// the zero-based Date month.
		listBoxMonth.addItem("","");
		for(int i=1;i<13;i++){
			if(i<10)
				listBoxMonth.addItem("0"+i,"0"+i);
			else
				listBoxMonth.addItem(i+"",i+"");
		}
		listBoxMonth.setStyleName("spirit-ComboBox");
		labelMonth = new Label();
		labelMonth.setText("Month");
		labelMonth.setStyleName("label_date_valid");
		
		
		listBoxYear = new ListBox(false);
		listBoxYear.setStyleName("spirit-ComboBox");
		listBoxYear.addChangeHandler(new ChangeHandler(){
			public void onChange(ChangeEvent event) {
				validate();
			}
		});
		listBoxYear.addItem("","");
		Date now = new Date(System.currentTimeMillis());
		// Date.getYear counts years from 1900, so 1900 is added; the list then covers the 101
		// years from fifty before this year to fifty after it.
		int this_year = now.getYear()+1900;
		for(int i=this_year-50;i<=this_year+50;i++){
			listBoxYear.addItem(i+"",i+"");
		}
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
		
		this.setWidget(0,0,date);
		
	}
	
	public void addDatePickerListener(SpiritDatePickerListener listener){
		listeners.add(listener);
	}
	
	public void removeDatePickerListener(SpiritDatePickerListener listener){
		listeners.remove(listener);
	}
	
	/**
	 * If all three lists are blank, or all three are chosen, every label is styled valid; in a
	 * partial selection only the blank lists are marked invalid. Listeners are notified only when
	 * isValidDate holds, so a complete but impossible date styles all labels valid yet notifies
	 * nobody.
	 */
	private void validate(){
		int day = listBoxDay.getSelectedIndex();
		int month = listBoxMonth.getSelectedIndex();
		int year = listBoxYear.getSelectedIndex();
		
		if(day == 0 && month == 0 && year == 0){
			labelDay.setStyleName("label_date_valid");
			labelMonth.setStyleName("label_date_valid");
			labelYear.setStyleName("label_date_valid");
		}else if(day != 0 && month != 0 && year != 0){
			labelDay.setStyleName("label_date_valid");
			labelMonth.setStyleName("label_date_valid");
			labelYear.setStyleName("label_date_valid");
		}else{
			if(day == 0)
				labelDay.setStyleName("label_date_invalid");
			else
				labelDay.setStyleName("label_date_valid");
			
			if(month == 0)
				labelMonth.setStyleName("label_date_invalid");
			else
				labelMonth.setStyleName("label_date_valid");
			
			if(year == 0)
				labelYear.setStyleName("label_date_invalid");
			else
				labelYear.setStyleName("label_date_valid");
		}
		
		if(isValidDate()){
			for(SpiritDatePickerListener listener: listeners){
				listener.onValidDate(getDate());
			}
		}
	}
	
	public void setEnabled(boolean enabled){
		listBoxDay.setEnabled(enabled);
		listBoxMonth.setEnabled(enabled);
		listBoxYear.setEnabled(enabled);
	}

	/**
	 * The year, month and day values are concatenated in that order, and the zero padding keeps
	 * the length fixed: year value Y with month "04" and day "07" gives Y followed by "0407". It
	 * returns null unless isValidDate holds.
	 */
	public String getDateString() {
		String year = listBoxYear.getValue(listBoxYear.getSelectedIndex());
		String month = listBoxMonth.getValue(listBoxMonth.getSelectedIndex());
		String day = listBoxDay.getValue(listBoxDay.getSelectedIndex());
		logger.log(Level.INFO, "Selected year "+year);
		logger.log(Level.INFO, "Selected month "+month);
		logger.log(Level.INFO, "Selected day "+day);
		
		if(isValidDate()){
			return year + month + day ;
		}else{
			return null;
		}
	}

	public Date getDate() {
		String date = getDateString();
		if(date==null)
			return null;
		// Six zeros are appended for the hours, minutes and seconds that the yyyyMMddHHmmss
		// pattern requires, which gives midnight.
		date = date + "000000";
		Date d = dateFormater.parse(date);
		logger.log(Level.INFO, "Return Date "+(d));
		return d;
	}
	
	/**
	 * Expects the full yyyyMMddHHmmss form of dateFormater; a null or empty string leaves the
	 * selection unchanged.
	 */
	public void setDate(String date){
		if(date != null && date.length() != 0){
			setDate(dateFormater.parse(date));
		}
	}
	
	public void setDate(String date, String format){
		if(date != null && date.length() != 0){
			setDate(DateFormater.parseDate(date,format));
		}
	}
	
	/**
	 * Selects the lists directly and does not call validate, so label styles and listeners are not
	 * updated here.
	 */
	public void setDate(Date date){
		// this works even if Date is null
		if(date == null) return;
		
		listBoxDay.setSelectedIndex(date.getDate());
		listBoxMonth.setSelectedIndex(date.getMonth()+1);
		
		int year = date.getYear() + 1900;
		// A year outside the listed range matches no item, so the previous year selection stays in
		// place.
		for(int i=0; i<listBoxYear.getItemCount(); i++){
			if(listBoxYear.getValue(i).equals(year+"")){
				listBoxYear.setSelectedIndex(i);
			}
		}
	}
	
	/**
	 * Clears all three lists and restores the valid style without notifying listeners.
	 */
	public void resetDate(){
		listBoxDay.setSelectedIndex(0);
		listBoxMonth.setSelectedIndex(0);
		listBoxYear.setSelectedIndex(0);
		
		labelDay.setStyleName("label_date_valid");
		labelMonth.setStyleName("label_date_valid");
		labelYear.setStyleName("label_date_valid");
	}
	
	public boolean isValidDate(){
		String year = listBoxYear.getValue(listBoxYear.getSelectedIndex());
		String month = listBoxMonth.getValue(listBoxMonth.getSelectedIndex());
		String day = listBoxDay.getValue(listBoxDay.getSelectedIndex());

		// Only index 0 has an empty value, so this needs all three indexes nonzero and the day
		// to exist in the chosen month.
		if(!(isValidValue(year) && isValidValue(month) && isValidValue(day)))
			return false;
		// The Date constructor rolls over days that do not exist: day 31 in month 04 becomes the
		// 1st of the next month, so the day check fails and the date is rejected.
		Date d = new Date(Integer.parseInt(year)-1900, Integer.parseInt(month)-1, Integer.parseInt(day));
		return d.getDate() == Integer.parseInt(day);
	}
	
	/**
	 * Returns false for null or empty values, which only the blank first entry of each list
	 * produces.
	 */
	private boolean isValidValue(String value){
		if(value != null && value.length() != 0)
			return true;
		return false;
	}
	
	@Override
	public void onLanguageChange(String selected_language_code, HasDirection.Direction direction, LanguageProperties main_language_properties){
		changeLanguage(main_language_properties);
	}
	
	@Override
	public void onLanguageInitialRecieve(String selected_language_code, HasDirection.Direction direction, LanguageProperties main_language_properties) {
		changeLanguage(main_language_properties);
	}
	
	/**
	 * The language properties must be non-null, because the three label texts are read from them
	 * by key.
	 */
	private void changeLanguage(LanguageProperties language){
		labelDay.setText(language.getString("date.picker.day"));
		labelMonth.setText(language.getString("date.picker.month"));
		labelYear.setText(language.getString("date.picker.year"));
	}
}
