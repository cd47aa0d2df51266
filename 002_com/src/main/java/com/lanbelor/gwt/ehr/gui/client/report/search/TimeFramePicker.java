/*
 * Lets the user pick a report search period, either as a relative distance (today or the last N
 * days, from a list box) or as an explicit from/to pair of date pickers, and turns the choice into
 * Date bounds. The constructor builds both input grids once and shows the distance grid in its
 * single cell. Clicking the icon in either grid swaps the other grid into that cell and updates
 * mode, so the hidden grid's inputs keep their values. getFrom and getTo read only the inputs of
 * the current mode. Language callbacks go to the list box and both date pickers before the labels
 * and tooltips here are refreshed.
 */
package com.lanbelor.gwt.ehr.gui.client.report.search;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.gwt.gui.client.widget.date.SpiritDatePicker;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBoxItem;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritTranslatableListBox;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipGrid;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeFramePicker extends Grid
	implements LanguageChangeListener
{
	/**
	 * Grids containing time selection widgets
	 */
	private Grid							gridTimeDistance	= null;
	/**
	 * Clickable icon shown inside the distance grid; clicking it shows gridTimeFrame and sets mode
	 * to TIMEFRAME.
	 */
	private SpiritTooltipGrid				gridIconTimeFrame	= null;
	private SpiritTranslatableListBox		listBoxTimeDistance	= null;	
	private Grid			  		   		gridTimeFrame 		= null;
	/**
	 * Clickable icon shown inside the time-frame grid; clicking it switches back to
	 * gridTimeDistance and DISTANCE mode.
	 */
	private SpiritTooltipGrid				gridIconTimeDistance= null;
	private Label							labelFrom			= null;			
	private Label							labelTo				= null;
	private SpiritDatePicker				dateFrom			= null;
	private SpiritDatePicker				dateTo				= null;
	
	/**
	 * Current selection mode
	 */
	private int		mode			= -1;
	/**
	 * Values of mode; mode is -1 only until the constructor finishes and afterwards is only ever
	 * set to one of these two.
	 */
	private static final int	DISTANCE		= 1;
	private static final int	TIMEFRAME		= 2;
	
	/**
	 * Creates a new grid for time frame and distance selection.
	 */
	public TimeFramePicker(  )
	{
		super( 1, 1 );
		this.setCellSpacing( 0 );
		this.setCellPadding( 0 );
		
		// Both grids must exist before the setWidget below, because createTimeDistance assigns
		// gridTimeDistance and each grid's click handler shows the other grid.
		createTimeDistance();
		createTimeFrame();
		
		setWidget(0, 0, gridTimeDistance );
		mode = DISTANCE;
	}
	
	/**
	 * Creates a Grid to select a time distance
	 */
	private Grid createTimeDistance( )
	{
		gridTimeDistance = new Grid( 1, 2 );
		gridTimeDistance.setCellSpacing( 0 );
		gridTimeDistance.setCellPadding( 0 );
		
		gridIconTimeFrame = new SpiritTooltipGrid( 1, 1, "tooltip.timeframe.change.to.timeframe" );
		gridIconTimeFrame.setCellPadding( 0 );
		gridIconTimeFrame.setCellSpacing( 0 );
		gridIconTimeFrame.setStyleName( "timeFrame" );
		gridIconTimeFrame.addClickHandler( new ClickHandler()
		{
			public void onClick( ClickEvent event )
			{
				// Replaces the distance grid in the only cell; the list box keeps its selection
				// for when the user switches back.
				TimeFramePicker.this.setWidget(0, 0, gridTimeFrame );
				mode = TIMEFRAME;
			}
		});

		/*
		 * create control for time distance
		 */
		List<SpiritListBoxItem> items = new ArrayList<SpiritListBoxItem>();
		// Blank entry with a null object: choosing it makes getFrom return null in distance mode,
		// and resetDateSelection selects it by its empty value.
		items.add( new SpiritListBoxItem( "", "", null ));
		// Each item's object is the number of days getFrom subtracts from now; 0 gives the start
		// of the current day.
		items.add( new SpiritListBoxItem( "today", "today", new Long( 0 )));
		items.add( new SpiritListBoxItem( "last.1.days", "last.1.days", new Long( 1 )));
		items.add( new SpiritListBoxItem( "last.3.days", "last.3.days", new Long( 3 )));
		items.add( new SpiritListBoxItem( "last.7.days", "last.7.days", new Long( 7 )));
		items.add( new SpiritListBoxItem( "last.28.days", "last.28.days", new Long( 28 )));
		items.add( new SpiritListBoxItem( "last.91.days", "last.91.days", new Long( 91 )));
		items.add( new SpiritListBoxItem( "last.183.days", "last.183.days", new Long( 183 )));
		items.add( new SpiritListBoxItem( "last.365.days", "last.365.days", new Long( 365 )));
		listBoxTimeDistance = new SpiritTranslatableListBox( "listBoxTimeDistance", false, items );
		listBoxTimeDistance.setWidth( "370px" );
		// With sorting off the entries stay in the order added, the blank entry first and the
		// distances ascending.
		listBoxTimeDistance.setSortEnabled( false );
		
		gridTimeDistance.setWidget( 0, 0, gridIconTimeFrame );
		gridTimeDistance.setWidget( 0, 1, listBoxTimeDistance );
		// Fixes the icon column at 30px; createTimeFrame uses the same width, so the icon stays in
		// place when the grids are swapped.
		gridTimeDistance.getCellFormatter().setWidth( 0, 0, "30px" );
		
		return gridTimeDistance;
	}
	public void selectDateSelection( String value )
	{
		listBoxTimeDistance.setSelectedValue( value );
	}
	public void setDateSelection()
	{
		listBoxTimeDistance.setSelectedValue( "today" );
	}
	/**
	 * Returns the selected entry's value, such as "last.28.days", not its day count.
	 */
	public String getDateSelection()
	{
		return( listBoxTimeDistance.getSelectedValue() );
	}
	public void resetDateSelection()
	{
		listBoxTimeDistance.setSelectedValue( "" );
	}
	/**
	 * Creates a Grid to select a time frame
	 */
	private Grid createTimeFrame(  )
	{
		// Row 0 holds the switch icon, the from label and its picker; row 1 leaves column 0 empty
		// so the to label and picker line up under them.
		gridTimeFrame = new Grid( 2, 3 );
		gridTimeFrame.setCellSpacing( 0 );
		gridTimeFrame.setCellPadding( 0 );
		
		gridIconTimeDistance = new SpiritTooltipGrid( 1, 1, "tooltip.timeframe.change.to.distance" );
		gridIconTimeDistance.setCellPadding( 0 );
		gridIconTimeDistance.setCellSpacing( 0 );
		gridIconTimeDistance.setStyleName( "timeDistance" );
		gridIconTimeDistance.addClickHandler( new ClickHandler()
		{
			public void onClick( ClickEvent event )
			{
				TimeFramePicker.this.setWidget(0, 0, gridTimeDistance );
				mode = DISTANCE;
			}
		});

		labelFrom = new Label( "von" );
		labelFrom.setStyleName( "label_normal" );
		dateFrom = new SpiritDatePicker( false, false, false );
		
		labelTo = new Label( "bis" );
		labelTo.setStyleName( "label_normal" );
		dateTo = new SpiritDatePicker( false, false, false );
		
		gridTimeFrame.setWidget( 0, 0, gridIconTimeDistance );
		gridTimeFrame.setWidget( 0, 1, labelFrom );
		gridTimeFrame.setWidget( 0, 2, dateFrom );
		gridTimeFrame.setWidget( 1, 1, labelTo );
		gridTimeFrame.setWidget( 1, 2, dateTo );
		
		gridTimeFrame.getCellFormatter().setWidth( 0, 0, "30px" );
		
		return gridTimeFrame;
	}
	public void reset(  )
	{
		dateFrom.resetDate();
		dateTo.resetDate();

		// Only the inputs are cleared; mode and the visible grid stay as they are.
		listBoxTimeDistance.setSelectedIndex( -1 );
	}
	/**
	 * Returns the start of the period for the current mode, or null when nothing usable is chosen.
	 */
	public Date getFrom(  )
	{
		if( mode == DISTANCE )
		{
			Long distanceDays = (Long) listBoxTimeDistance.getSelectedObject();
			if( distanceDays == null )
				return( null );
			
			long millis = new Date().getTime();
			// A Long times int literals is computed as long, so even 365 days (31,536,000,000 ms)
			// does not overflow. Example: 7 chosen on a Wednesday at 15:30 gives the previous
			// Wednesday at 15:30, which the next lines move to 00:00:00.
			millis -= distanceDays * 24 * 60 * 60 * 1000; 
			Date distanceDate = new Date( millis );
			// Hours, minutes and seconds are cleared so the bound falls at the start of that local
			// day rather than at the current time of day.
			distanceDate.setHours( 0 );
			distanceDate.setMinutes( 0 );
			distanceDate.setSeconds( 0 );
			return( distanceDate );
		}
		else if( mode == TIMEFRAME )
		{
			// A missing from date is returned as null, leaving the period open at the start.
			Date from = dateFrom.getDate();
			if( from != null )
			{
				from.setHours( 0 );
				from.setMinutes( 0 );
				from.setSeconds( 0 );
			}
			return( from );
		}
		return( null );
	}
	public Date getTo(  )
	{
		// Distance mode has no end date, so the upper bound is left open.
		if( mode == DISTANCE )
		{
			return( null );
		}
		else if( mode == TIMEFRAME )
		{
			Date to = dateTo.getDate();
			if( to != null )
			{
				// The end is moved to 23:59:59 so the whole chosen day is inside the period; a to
				// date of the 10th still covers 18:00 on the 10th.
				to.setHours( 23 );
				to.setMinutes( 59 );
				to.setSeconds( 59 );
			}
			return( to );
		}
		return( null );
	}
	/**
	 * Implement interface LanguageChangeListener
	 */
	public void onLanguageInitialRecieve( String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language )
	{
		// Child widgets get the language first, then changeLanguage sets this class's own tooltips
		// and labels; onLanguageChange follows the same order.
		listBoxTimeDistance.onLanguageInitialRecieve( selectedLanguageCode, direction, language );
		dateFrom.onLanguageInitialRecieve( selectedLanguageCode, direction, language );
		dateTo.onLanguageInitialRecieve( selectedLanguageCode, direction, language );
		changeLanguage( language );
	}
	public void onLanguageChange( String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language )
	{
		listBoxTimeDistance.onLanguageChange( selectedLanguageCode, direction, language );
		dateFrom.onLanguageChange( selectedLanguageCode, direction, language );
		dateTo.onLanguageChange( selectedLanguageCode, direction, language );
		changeLanguage( language );
	}
	private void changeLanguage( LanguageProperties language )
	{
		gridIconTimeFrame.setTooltipText( language.getString( "tooltip.timeframe.change.to.timeframe" ));
		gridIconTimeDistance.setTooltipText( language.getString( "tooltip.timeframe.change.to.distance" ));
		
		// Replaces the initial "von" and "bis" texts given in createTimeFrame.
		labelFrom.setText( language.getString( "report.from" ));
		labelTo.setText( language.getString( "report.till" ));
	}

}
