/*
 * Extends the inherited date picker with hour, minute and second list boxes, so the value it reads
 * and writes carries a time of day as well as a date. The constructor builds a one-row grid of the
 * three lists and their labels and places it in the third column of the picker's own grid.
 * getDateString appends the two-digit selections to the inherited date string, and getDate parses
 * that combined string with the shared yyyyMMddHHmmss format. setDate works the other way: it lets
 * the parent set the date, then selects the list entries that match the time. Any change in a list
 * notifies the inherited listeners, but only when the whole value is valid.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.data.policy;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.lanbelor.gwt.gui.client.widget.date.SpiritDatePickerListener;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PolicyDateTimePicker extends PolicyDatePicker implements LanguageChangeListener
{

	/**
	 * Shared by getDate and setDate(String); the inherited part of the string must supply the
	 * first eight digits (yyyyMMdd) so that the appended digits fall on HHmmss.
	 */
	private DateTimeFormat dateFormater = null;

	private Label labelHour = null;
	private Label labelMinute = null;
	private Label labelSecond = null;

	private ListBox listBoxHour = null;
	private ListBox listBoxMinute = null;
	private ListBox listBoxSecond = null;

	/**
	 * Chooses between a clock/calendar toggle layout and showing date and time side by side;
	 * setCalendarMode and setClockMode do nothing unless it is true.
	 */
	private boolean compact = false;
	private Grid calendar = null;
	private Grid clock = null;

	private Logger logger = Logger.getLogger(this.getClass().toString());

	public PolicyDateTimePicker()
	{
		super();
		compact = false;
		Grid time = new Grid(1, 6);
		// Three columns; resize keeps whatever already sits in cell (0,0), and the time grid goes
		// into column 2.
		this.resize(1, 3);

		this.dateFormater = DateTimeFormat.getFormat("yyyyMMddHHmmss");

		this.listBoxHour = new ListBox();
		listBoxHour.addChangeHandler(new ChangeHandler()
		{
			public void onChange(ChangeEvent event)
			{
				// Only a complete, valid value is published, and each listener receives a freshly
				// parsed Date that includes the new hour.
				if(PolicyDateTimePicker.this.isValidDate())
				{
					for(SpiritDatePickerListener listener : PolicyDateTimePicker.this.listeners)
					{
						listener.onValidDate(PolicyDateTimePicker.this.getDate());
					}
				}
			}
		});
		this.listBoxHour.setStyleName("spirit-ComboBox");
		// Items are added in numeric order with zero-padded values, so the selected index equals
		// the hour; setDate and resetDate rely on this when they select by index.
		for(int i = 0; i < 24; i++)
		{
			if(i < 10)
			{
				this.listBoxHour.addItem("0" + i, "0" + i);
			}
			else
			{
				this.listBoxHour.addItem(i + "", i + "");
			}
		}
		this.labelHour = new Label();
		this.labelHour.setText("Hour");
		this.labelHour.setStyleName("label_date_valid");

		this.listBoxMinute = new ListBox();
		listBoxMinute.addChangeHandler(new ChangeHandler()
		{
			public void onChange(ChangeEvent event)
			{
				if(PolicyDateTimePicker.this.isValidDate())
				{
					for(SpiritDatePickerListener listener : PolicyDateTimePicker.this.listeners)
					{
						listener.onValidDate(PolicyDateTimePicker.this.getDate());
					}
				}
			}
		});
		this.listBoxMinute.setStyleName("spirit-ComboBox");
		// Same layout as the hours: index n holds minute n, so index 5 holds "05".
		for(int i = 0; i < 60; i++)
		{
			if(i < 10)
			{
				this.listBoxMinute.addItem("0" + i, "0" + i);
			}
			else
			{
				this.listBoxMinute.addItem(i + "", i + "");
			}
		}
		this.labelMinute = new Label();
		this.labelMinute.setText("Minute");
		this.labelMinute.setStyleName("label_date_valid");

		this.listBoxSecond = new ListBox();
		listBoxSecond.addChangeHandler(new ChangeHandler()
		{
			public void onChange(ChangeEvent event)
			{
				if(PolicyDateTimePicker.this.isValidDate())
				{
					for(SpiritDatePickerListener listener : PolicyDateTimePicker.this.listeners)
					{
						listener.onValidDate(PolicyDateTimePicker.this.getDate());
					}
				}
			}
		});
		this.listBoxSecond.setStyleName("spirit-ComboBox");
		// Index n holds second n, which matches the getSeconds index used in setDate(Date).
		for(int i = 0; i < 60; i++)
		{
			if(i < 10)
			{
				this.listBoxSecond.addItem("0" + i, "0" + i);
			}
			else
			{
				this.listBoxSecond.addItem(i + "", i + "");
			}
		}
		this.labelSecond = new Label();
		this.labelSecond.setText("Seconds");
		this.labelSecond.setStyleName("label_date_valid");

		time.setWidget(0, 0, listBoxHour);
		time.setWidget(0, 1, labelHour);
		time.setWidget(0, 2, listBoxMinute);
		time.setWidget(0, 3, labelMinute);
		time.setWidget(0, 4, listBoxSecond);
		time.setWidget(0, 5, labelSecond);
		// Lists and labels alternate across the six cells, 40 and 50 wide respectively.
		time.getCellFormatter().setWidth(0, 0, "40");
		time.getCellFormatter().setWidth(0, 1, "50");
		time.getCellFormatter().setWidth(0, 2, "40");
		time.getCellFormatter().setWidth(0, 3, "50");
		time.getCellFormatter().setWidth(0, 4, "40");
		time.getCellFormatter().setWidth(0, 5, "50");

		if(compact)
		{
			this.clock = new Grid(1, 1);
			this.clock.setCellPadding(0);
			this.clock.setCellSpacing(0);
			this.clock.setStyleName("datePickerClock");
			this.calendar = new Grid(1, 1);
			this.calendar.setCellPadding(0);
			this.calendar.setCellSpacing(0);
			this.calendar.setStyleName("datePickerCalendar");
			this.clock.addClickHandler(new ClickHandler()
			{
				public void onClick(ClickEvent event)
				{
					setClockMode();
				}
			});
			this.calendar.addClickHandler(new ClickHandler()
			{
				public void onClick(ClickEvent event)
				{
					setCalendarMode();
				}
			});
			// Moves the widget from cell (0,0) into column 1 so the toggle grid can take column 0;
			// the time grid starts hidden, so the date column shows first.
			this.setWidget(0, 1, this.getWidget(0, 0));
			this.setWidget(0, 2, time);
			this.setWidget(0, 0, clock);
			this.getCellFormatter().setWidth(0, 0, "20");
			time.setVisible(false);
		}
		else
		{
			this.getCellFormatter().setWidth(0, 1, "30");
			this.setWidget(0, 2, time);
		}
	}

	public void setCalendarMode()
	{
		// Puts the clock grid in column 0 so that a click on it leads to setClockMode, and shows
		// the date column again while hiding the time grid.
		if(this.compact)
		{
			this.setWidget(0, 0, this.clock);
			this.getWidget(0, 1).setVisible(true);
			this.getWidget(0, 2).setVisible(false);
		}
	}

	public void setClockMode()
	{
		if(this.compact)
		{
			this.setWidget(0, 0, this.calendar);
			this.getWidget(0, 1).setVisible(false);
			this.getWidget(0, 2).setVisible(true);
		}
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// The time lists follow the same enabled state as the inherited date input.
		super.setEnabled(enabled);
		this.listBoxHour.setEnabled(enabled);
		this.listBoxMinute.setEnabled(enabled);
		this.listBoxSecond.setEnabled(enabled);
	}

	@Override
	public String getDateString()
	{
		String date = super.getDateString();
		// No inherited date means no value at all, even though some time is always selected in the
		// lists.
		if(date == null)
		{
			return null;
		}
		String hour = this.listBoxHour.getValue(this.listBoxHour.getSelectedIndex());
		String minute = this.listBoxMinute.getValue(this.listBoxMinute.getSelectedIndex());
		String second = this.listBoxSecond.getValue(this.listBoxSecond.getSelectedIndex());

		logger.log(Level.INFO, "Selected hour " + hour);
		logger.log(Level.INFO, "Selected minute " + minute);
		logger.log(Level.INFO, "Selected second " + second);
		// Two digits each; for example, hour 9, minute 5 and second 7 append "090507" to the
		// inherited date digits.
		return date + hour + minute + second;
	}

	@Override
	public Date getDate()
	{
		String date = getDateString();
		if(date == null)
		{
			return null;
		}
		else
		{
			// The parse expects exactly the 14-digit layout built by getDateString; a string that
			// does not fit the pattern makes parse throw.
			Date d = this.dateFormater.parse(date);
			logger.log(Level.INFO, "Return DateTime " + d);
			return d;
		}
	}

	@Override
	public void setDate(String date)
	{
		// The parent gets the raw string first, and the empty check below then skips the time
		// part.
		super.setDate(date);
		if(date == null || date.length() == 0)
		{
			return;
		}
		// The full string is parsed so the overload below can pick out the time; that overload
		// also calls super.setDate again, this time with the Date.
		setDate(this.dateFormater.parse(date));
	}

	@Override
	public void setDate(Date date)
	{
		super.setDate(date);
		if(date == null)
		{
			return;
		}
		// Hours, minutes and seconds map directly to list indices because each list holds its
		// values from 0 upward in order.
		this.listBoxHour.setSelectedIndex(date.getHours());
		this.listBoxMinute.setSelectedIndex(date.getMinutes());
		this.listBoxSecond.setSelectedIndex(date.getSeconds());
	}

	@Override
	public void resetDate()
	{
		super.resetDate();
		this.listBoxHour.setSelectedIndex(0);
		this.listBoxMinute.setSelectedIndex(0);
		this.listBoxSecond.setSelectedIndex(0);
		// Labels go back to the normal style as part of the reset.
		this.labelHour.setStyleName("label_date_valid");
		this.labelMinute.setStyleName("label_date_valid");
		this.labelSecond.setStyleName("label_date_valid");
	}

	@Override
	public void onLanguageChange(String selected_language_code, HasDirection.Direction direction, LanguageProperties main_language_properties)
	{
		// The parent updates its own texts first, then the time labels are translated.
		super.onLanguageChange(selected_language_code, direction, main_language_properties);
		this.changeLanguage(main_language_properties);
	}

	@Override
	public void onLanguageInitialRecieve(String selected_language_code, HasDirection.Direction direction, LanguageProperties main_language_properties)
	{
		super.onLanguageInitialRecieve(selected_language_code, direction, main_language_properties);
		this.changeLanguage(main_language_properties);
	}

	private void changeLanguage(LanguageProperties language)
	{
		// Replaces the English placeholder texts set in the constructor.
		this.labelHour.setText(language.getString("date.picker.hour"));
		this.labelMinute.setText(language.getString("date.picker.minute"));
		this.labelSecond.setText(language.getString("date.picker.second"));
	}
}
