/*
 * Extends the date picker grid with hour, minute and second list boxes, so a date and a time of
 * day are picked and read together. The constructor builds a one-row, six-column time grid and
 * puts it in column 2 of this picker's own three-column grid. In compact mode, an icon in column 0
 * switches between showing the calendar (column 1) and the time (column 2). Each list box change
 * restyles the time labels and, when both date and time pass validation, passes getDate to every
 * inherited listener. getDateString appends the chosen time labels to the inherited date string,
 * and the setDate overloads push a parsed time back into the boxes.
 */
package com.lanbelor.gwt.gui.client.widget.date;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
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

public class SpiritDateTimePicker extends SpiritDatePicker implements LanguageChangeListener
{
	private Label labelHour = null;
	private Label labelMinute = null;
	private Label labelSecond = null;
	private SpiritListBox listBoxHour = null;
	private SpiritListBox listBoxMinute = null;
	private SpiritListBox listBoxSecond = null;
	/**
	 * Fixed by the constructor; when false, setCalendarMode and setClockMode do nothing, and the
	 * calendar and clock grids stay null.
	 */
	private boolean compact = false;
	private Grid calendar = null;
	private Grid clock = null;
	/** Logger */
	private Logger logger = Logger.getLogger( this.getClass().toString() );

	public SpiritDateTimePicker()
	{
		// Ascending order, non-compact, no future flag and not year-only.
		this( true, false, false, false );
	}

	public SpiritDateTimePicker( boolean compact )
	{
		this( true, compact, false, false );
	}

	/**
	 * @param isClockMode whether it starts showing the time rather than the calendar
	 */
	public SpiritDateTimePicker( boolean ascending, boolean compact, boolean future, boolean isOnlyYearValid, boolean isClockMode )
	{
		this( ascending, compact, future, isOnlyYearValid );
		// setClockMode acts only when compact is true, so this flag has no visible effect on a
		// non-compact picker.
		if( isClockMode )
			setClockMode();
	}

	public SpiritDateTimePicker( boolean ascending, boolean compact, boolean future, boolean isOnlyYearValid )
	{
		super( ascending, future, isOnlyYearValid );

		this.compact = compact;
		Grid time = new Grid( 1, 6 );
		// This picker is itself a grid: column 0 holds what the superclass placed there, column 1
		// is reserved, and column 2 receives the time grid.
		this.resize( 1, 3 );

		// Do Hour
		List<SpiritListBoxItem> items = new ArrayList<SpiritListBoxItem>();

		// Create empty item
		items.add( new SpiritListBoxItem( "", "", null ) );

		// Create items from 0 to 23
		for( int i = 0; i < 24; i++ )
		{
			if( i < 10 )
			{
				// The first argument is the two-digit text that setSelectedLabel matches, for
				// example 07. The second is the plain number that setSelectedValue matches, for
				// example 7.
				items.add( new SpiritListBoxItem( "0" + i, "" + i, null ) );
			}
			else
			{
				items.add( new SpiritListBoxItem( "" + i, "" + i, null ) );
			}
		}

		this.listBoxHour = new SpiritListBox( "hour", false, items );
		this.listBoxHour.setStyleName( "spirit-ComboBox" );
		this.listBoxHour.addChangeHandler( new ChangeHandler()
			{
				@Override
				public void onChange( ChangeEvent event )
				{
					// Restyles the labels on every change, even when no listener is notified.
					SpiritDateTimePicker.this.validate();

					// Listeners fire only when the whole date and time validate; otherwise the
					// change affects label styling alone.
					if( SpiritDateTimePicker.this.isValidDate() && SpiritDateTimePicker.this.isValidTime() )
					{
						for( SpiritDatePickerListener listener: listeners )
						{
							listener.onValidDate( SpiritDateTimePicker.this.getDate() );
						}
					}
				}
			} );
		this.labelHour = new Label();
		this.labelHour.setText( "Hour" );
		this.labelHour.setStyleName( "label_date_valid" );

		// Do Minute
		items = new ArrayList<SpiritListBoxItem>();

		// Create empty item
		items.add( new SpiritListBoxItem( "", "", null ) );

		// Create items from 0 to 59
		for( int i = 0; i < 60; i++ )
		{
			if( i < 10 )
			{
				items.add( new SpiritListBoxItem( "0" + i, "" + i, null ) );
			}
			else
			{
				items.add( new SpiritListBoxItem( "" + i, "" + i, null ) );
			}
		}

		this.listBoxMinute = new SpiritListBox( "minutes", false, items );
		this.listBoxMinute.setStyleName( "spirit-ComboBox" );
		this.listBoxMinute.addChangeHandler( new ChangeHandler()
			{
				@Override
				public void onChange( ChangeEvent event )
				{
					SpiritDateTimePicker.this.validate();
					if( SpiritDateTimePicker.this.isValidDate() && SpiritDateTimePicker.this.isValidTime() )
					{
						for( SpiritDatePickerListener listener: listeners )
						{
							listener.onValidDate( SpiritDateTimePicker.this.getDate() );
						}
					}
				}
			} );
		this.labelMinute = new Label();
		this.labelMinute.setText( "Minute" );
		this.labelMinute.setStyleName( "label_date_valid" );

		// Do Second
		items = new ArrayList<SpiritListBoxItem>();

		// Create empty item
		items.add( new SpiritListBoxItem( "", "", null ) );

		// Create items from 0 to 59
		for( int i = 0; i < 60; i++ )
		{
			if( i < 10 )
			{
				items.add( new SpiritListBoxItem( "0" + i, "" + i, null ) );
			}
			else
			{
				items.add( new SpiritListBoxItem( "" + i, "" + i, null ) );
			}
		}

		this.listBoxSecond = new SpiritListBox( "seconds", false, items );
		this.listBoxSecond.setStyleName( "spirit-ComboBox" );
		this.listBoxSecond.addChangeHandler( new ChangeHandler()
			{
				@Override
				public void onChange( ChangeEvent event )
				{
					SpiritDateTimePicker.this.validate();
					if( SpiritDateTimePicker.this.isValidDate() && SpiritDateTimePicker.this.isValidTime() )
					{
						for( SpiritDatePickerListener listener: listeners )
						{
							listener.onValidDate( SpiritDateTimePicker.this.getDate() );
						}
					}
				}
			} );
		this.labelSecond = new Label();
		this.labelSecond.setText( "Seconds" );
		this.labelSecond.setStyleName( "label_date_valid" );

		time.setWidget( 0, 0, this.listBoxHour );
		time.setWidget( 0, 1, this.labelHour );
		time.setWidget( 0, 2, this.listBoxMinute );
		time.setWidget( 0, 3, this.labelMinute );
		time.setWidget( 0, 4, this.listBoxSecond );
		time.setWidget( 0, 5, this.labelSecond );
		time.getCellFormatter().setWidth( 0, 0, "40" );
		time.getCellFormatter().setWidth( 0, 1, "50" );
		time.getCellFormatter().setWidth( 0, 2, "40" );
		time.getCellFormatter().setWidth( 0, 3, "50" );
		time.getCellFormatter().setWidth( 0, 4, "40" );
		time.getCellFormatter().setWidth( 0, 5, "50" );

		// In compact mode only one of the calendar and the time is visible at a time, and a
		// one-cell grid in column 0 acts as the toggle.
		if( compact )
		{
			this.clock = new Grid( 1, 1 );
			this.clock.setCellPadding( 0 );
			this.clock.setCellSpacing( 0 );
			this.clock.setStyleName( "datePickerClock" );
			this.calendar = new Grid( 1, 1 );
			this.calendar.setCellPadding( 0 );
			this.calendar.setCellSpacing( 0 );
			this.calendar.setStyleName( "datePickerCalendar" );

			this.clock.addClickHandler( new ClickHandler()
				{
					public void onClick( ClickEvent event )
					{
						SpiritDateTimePicker.this.setClockMode();
					}
				} );
			this.calendar.addClickHandler( new ClickHandler()
				{
					public void onClick( ClickEvent event )
					{
						SpiritDateTimePicker.this.setCalendarMode();
					}
				} );

			// Moves the superclass widget from column 0 to column 1, freeing column 0 for the
			// toggle icon; this must happen before column 0 is overwritten by the clock.
			this.setWidget( 0, 1, this.getWidget( 0, 0 ) );
			this.setWidget( 0, 2, time );
			this.setWidget( 0, 0, this.clock );
			this.getCellFormatter().setWidth( 0, 0, "20" );
			// Compact pickers start in calendar mode: the clock icon is shown and the time grid is
			// hidden.
			time.setVisible( false );
		}
		else
		{
			this.getCellFormatter().setWidth( 0, 1, "30" );
			this.setWidget( 0, 2, time );
		}
	}

	/**
	 * Marks labels only for a partial time. If all three boxes are empty or all three are chosen,
	 * every label is valid. For example, with hour and minute chosen but no second, only the
	 * second label is styled invalid.
	 */
	private void validate()
	{
		String hour = this.listBoxHour.getSelectedLabel();
		String minute = this.listBoxMinute.getSelectedLabel();
		String second = this.listBoxSecond.getSelectedLabel();

		if( ( hour == null ) && ( minute == null ) && ( second == null ) )
		{
			this.labelHour.setStyleName( "label_date_valid" );
			this.labelMinute.setStyleName( "label_date_valid" );
			this.labelSecond.setStyleName( "label_date_valid" );
		}
		else if( ( hour != null ) && ( minute != null ) && ( second != null ) )
		{
			this.labelHour.setStyleName( "label_date_valid" );
			this.labelMinute.setStyleName( "label_date_valid" );
			this.labelSecond.setStyleName( "label_date_valid" );
		}
		else
		{
			if( hour == null )
			{
				this.labelHour.setStyleName( "label_date_invalid" );
			}
			else
			{
				this.labelHour.setStyleName( "label_date_valid" );
			}
			if( minute == null )
			{
				this.labelMinute.setStyleName( "label_date_invalid" );
			}
			else
			{
				this.labelMinute.setStyleName( "label_date_valid" );
			}
			if( second == null )
			{
				this.labelSecond.setStyleName( "label_date_invalid" );
			}
			else
			{
				this.labelSecond.setStyleName( "label_date_valid" );
			}
		}
	}

	public void setCalendarMode()
	{
		if( this.compact )
		{
			// Puts the clock icon in column 0, so the next click on it switches to clock mode.
			this.setWidget( 0, 0, this.clock );
			this.getWidget( 0, 1 ).setVisible( true );
			this.getWidget( 0, 2 ).setVisible( false );
		}
	}

	public void setClockMode()
	{
		if( this.compact )
		{
			// Puts the calendar icon in column 0, hides the calendar and shows the time grid.
			this.setWidget( 0, 0, this.calendar );
			this.getWidget( 0, 1 ).setVisible( false );
			this.getWidget( 0, 2 ).setVisible( true );
		}
	}

	@Override
	public void setEnabled( boolean enabled )
	{
		// Extends the inherited enabling to the three time boxes, so the whole picker is enabled
		// or disabled together.
		super.setEnabled( enabled );

		this.listBoxHour.setEnabled( enabled );
		this.listBoxMinute.setEnabled( enabled );
		this.listBoxSecond.setEnabled( enabled );
	}

	/**
	 * Convert this date to String in this format yyyyMMddHHmmss. Or return null
	 * if it is not valid.
	 *
	 * @return null or yyyyMMddHHmmss.
	 */
	@Override
	public String getDateString()
	{
		// An invalid date yields null whatever time is selected.
		if( !this.isValidDate() )
		{
			return null;
		}

		String date = super.getDateString();

		String hour = this.listBoxHour.getSelectedLabel();
		String minute = this.listBoxMinute.getSelectedLabel();
		String second = this.listBoxSecond.getSelectedLabel();

		this.logger.log( Level.INFO, "Selected hour " + hour );
		this.logger.log( Level.INFO, "Selected minute " + minute );
		this.logger.log( Level.INFO, "Selected second " + second );

		// Each time part is appended only if the parts before it were chosen, so a second without
		// a minute is dropped. Example: labels 09 and 05 with no second give the date string
		// followed by 0905.
		if( hour != null )
		{
			date += hour;
			if( minute != null )
			{
				date += minute;
				if( second != null )
				{
					date += second;
				}
			}
		}

		return date;
	}

	/**
	 * Convert this date to String in this format yyyyMMddHHmmss. Generates a
	 * date. Or return null if it is not valid.
	 *
	 * @return Date or null.
	 */
	@Override
	public Date getDate()
	{
		// Get the date string
		String date = this.getDateString();
		if( date == null )
		{
			return null;
		}

		// DateTimeFormat parse.
		DateTimeFormat dateFormater = DateTimeFormat.getFormat( this.getDateTimeParseFormat( date ) );
		final Date d = dateFormater.parse( date );

		this.logger.log( Level.INFO, "Return DateTime " + d );
		return d;
	}

	/**
	 * Sets the date. Accept the format yyyyMMddHHmmss.
	 *
	 * @param date The date with the format yyyyMMddHHmmss.
	 */
	@Override
	public void setDate( String date )
	{
		// The superclass applies the date part first; the time boxes are filled only afterwards,
		// through setDate(Date), which passes the parsed date to the superclass again.
		super.setDate( date );
		if( ( date == null ) || ( date.length() == 0 ) )
		{
			return;
		}

		DateTimeFormat dateFormater = DateTimeFormat.getFormat( this.getDateTimeParseFormat( date ) );
		this.setDate( dateFormater.parse( date ) );
	}

	@Override
	public void setDate( Date date )
	{
		super.setDate( date );
		if( date == null )
		{
			return;
		}
		// Selects by value with the unpadded number, for example hour 7 as "7", matching the
		// second argument of each item.
		this.listBoxHour.setSelectedValue( "" + date.getHours() );
		this.listBoxMinute.setSelectedValue( "" + date.getMinutes() );
		this.listBoxSecond.setSelectedValue( "" + date.getSeconds() );
	}

	/**
	 * Set the date from the specified String.
	 *
	 * @param birthdate The birthdate as String.
	 */
	public void setDateString( String birthdate )
	{
		// Reads yyyy, yyyyMM, yyyyMMdd and then two digits each for hour, minute and second.
		// Strings of length 4, 6, 8, 10, 12 or 14 set just the fields they contain, and the time
		// boxes are matched by their two-digit labels.
		if( birthdate == null )
		{
			return;
		}

		switch( birthdate.length() )
		{
			// Set only the year
			case 4:
				// The Integer is unboxed for setYear; a non-numeric string throws
				// NumberFormatException.
				this.setYear( new Integer( birthdate ) );
				break;
			// Set only the year and month
			case 6:
				this.setYear( new Integer( birthdate.substring( 0, 4 ) ) );
				this.setMonth( new Integer( birthdate.substring( 4, 6 ) ) );
				break;
			// Set only the birthdate
			case 8:
				this.setYear( new Integer( birthdate.substring( 0, 4 ) ) );
				this.setMonth( new Integer( birthdate.substring( 4, 6 ) ) );
				this.setDay( new Integer( birthdate.substring( 6, 8 ) ) );
				break;
			//Set only the birthdate and hour
			case 10:
				this.setYear( new Integer( birthdate.substring( 0, 4 ) ) );
				this.setMonth( new Integer( birthdate.substring( 4, 6 ) ) );
				this.setDay( new Integer( birthdate.substring( 6, 8 ) ) );
				this.listBoxHour.setSelectedLabel( birthdate.substring( 8, 10 ) );
				break;
			//Set only the birthdate, hour and minute
			case 12:
				this.setYear( new Integer( birthdate.substring( 0, 4 ) ) );
				this.setMonth( new Integer( birthdate.substring( 4, 6 ) ) );
				this.setDay( new Integer( birthdate.substring( 6, 8 ) ) );
				this.listBoxHour.setSelectedLabel( birthdate.substring( 8, 10 ) );
				this.listBoxMinute.setSelectedLabel( birthdate.substring( 10, 12 ) );
				break;
			//set everything
			case 14:
				this.setYear( new Integer( birthdate.substring( 0, 4 ) ) );
				this.setMonth( new Integer( birthdate.substring( 4, 6 ) ) );
				this.setDay( new Integer( birthdate.substring( 6, 8 ) ) );
				this.listBoxHour.setSelectedLabel( birthdate.substring( 8, 10 ) );
				this.listBoxMinute.setSelectedLabel( birthdate.substring( 10, 12 ) );
				this.listBoxSecond.setSelectedLabel( birthdate.substring( 12, 14 ) );
				break;
			// Any other length is read as a full yyyyMMddHHmmss value; characters after the
			// fourteenth are ignored.
			default:
				this.setYear( new Integer( birthdate.substring( 0, 4 ) ) );
				this.setMonth( new Integer( birthdate.substring( 4, 6 ) ) );
				this.setDay( new Integer( birthdate.substring( 6, 8 ) ) );
				this.listBoxHour.setSelectedLabel( birthdate.substring( 8, 10 ) );
				this.listBoxMinute.setSelectedLabel( birthdate.substring( 10, 12 ) );
				this.listBoxSecond.setSelectedLabel( birthdate.substring( 12, 14 ) );
				break;
		}
	}

	/**
	 * Reset the date and labels not specify the hour minute and second.
	 */
	@Override
	public void resetDate()
	{
		super.resetDate();

		// Index 0 is the blank item added first in the constructor, so the time becomes
		// unselected.
		this.listBoxHour.setSelectedIndex( 0 );
		this.listBoxMinute.setSelectedIndex( 0 );
		this.listBoxSecond.setSelectedIndex( 0 );

		// Clears any invalid styling left by validate, since an all-empty time counts as valid.
		this.labelHour.setStyleName( "label_date_valid" );
		this.labelMinute.setStyleName( "label_date_valid" );
		this.labelSecond.setStyleName( "label_date_valid" );
	}

	public boolean isValidTime()
	{
		String hour = this.listBoxHour.getSelectedLabel();
		String minute = this.listBoxMinute.getSelectedLabel();
		String second = this.listBoxSecond.getSelectedLabel();

		// No time at all is accepted, so a date without a time still validates.
		if( ( hour == null ) && ( minute == null ) && ( second == null ) )
		{
			return true;
		}

		// Otherwise all three parts must pass the inherited isValidValue check.
		return this.isValidValue( hour ) && this.isValidValue( minute ) && this.isValidValue( second );
	}

	@Override
	public void onLanguageChange( String selected_language_code, HasDirection.Direction direction,
		LanguageProperties main_language_properties )
	{
		// The superclass updates its own texts first, then the three time labels are relabelled.
		super.onLanguageChange( selected_language_code, direction, main_language_properties );
		this.changeLanguage( main_language_properties );
	}

	@Override
	public void onLanguageInitialRecieve( String selected_language_code, HasDirection.Direction direction,
		LanguageProperties main_language_properties )
	{
		super.onLanguageInitialRecieve( selected_language_code, direction, main_language_properties );
		this.changeLanguage( main_language_properties );
	}

	/**
	 * Change all the texts to another language.
	 * @param language the new language to change to.
	 */
	private void changeLanguage( LanguageProperties language )
	{
		// Replaces the English defaults set in the constructor with the text looked up under these
		// keys.
		this.labelHour.setText( language.getString( "date.picker.hour" ) );
		this.labelMinute.setText( language.getString( "date.picker.minute" ) );
		this.labelSecond.setText( language.getString( "date.picker.second" ) );
	}
}
