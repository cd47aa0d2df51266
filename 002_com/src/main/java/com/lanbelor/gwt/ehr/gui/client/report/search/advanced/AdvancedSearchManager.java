/*
 * Shows a form for naming a report search filter and marking it as a favorite, with a save button
 * and a save-and-search button. Each button copies the name box and checkbox into the current
 * SearchFilter, creating one if none is set, and passes it to every registered
 * AdvancedSearchManagerListener. The AdvancedSearchLinkListener callbacks decide which filter is
 * current: quick selection and add clear the form for a new filter, selection and edit load an
 * existing one, and edit also locks the name. The language callbacks relabel the widgets and keep
 * the language and direction used by the missing-name popup.
 */
package com.lanbelor.gwt.ehr.gui.client.report.search.advanced;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.lanbelor.gwt.ehr.gui.client.report.search.SearchFilter;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

import java.util.ArrayList;
import java.util.List;

public class AdvancedSearchManager extends Grid
	implements LanguageChangeListener, AdvancedSearchLinkListener
{
	/**
	 * Current search filter which is edited
	 */
	private SearchFilter				searchFilter			= null;
	private Label						labelFilterName			= null;
	private TextBox						textboxFilterName		= null;
	private Label						labelFavoritQuery		= null;
	private CheckBox					checkBoxFavoritQuery	= null;
	private Button						buttonSaveFilter		= null;
	private Button						buttonSaveAndSearchFilter= null;
	
	/**
	 * Called in the order added by addAdvancedSearchManagerListener; there is no removal, and a
	 * listener added twice is called twice.
	 */
	private List<AdvancedSearchManagerListener>	listeners 		= new ArrayList<AdvancedSearchManagerListener>();

	/**
	 * Objects for multilanguage support.
	 */
	private LanguageProperties			language				= null;
	/**
	 * Stored by the language callbacks for the info popup; both stay null until the first
	 * callback.
	 */
	private HasDirection.Direction		direction				= null;
	
	/**
	 * Creates a new instance of AdvancedSearchManager
	 */
	public AdvancedSearchManager()
	{
		/*
		 * Creates the main grid
		 */
		super( 2, 1 );
		this.setCellPadding( 0 );
		this.setCellSpacing( 0 );
		this.setWidth( "1024px" );
		this.setHeight( "1px" );
		
		/*
		 * Create filter name
		 */
		textboxFilterName = new TextBox();
		textboxFilterName.setWidth( "400px" );
		// The box accepts at most 20 typed characters, which bounds the filter name passed to
		// listeners.
		textboxFilterName.setMaxLength( 20 );
		labelFilterName = new Label( "Filtername:" );
		labelFilterName.setStyleName( "label_normal_bold" );
		
		Grid gridFilter = new Grid( 1, 2 );
		gridFilter.setWidget( 0, 0, labelFilterName );
		gridFilter.setWidget( 0, 1, textboxFilterName );
		gridFilter.getCellFormatter().setWidth( 0, 0, "250px" );
		
		/*
		 * Create favorit query checkbox
		 */
		labelFavoritQuery = new Label( "Favorit" );
		labelFavoritQuery.setStyleName( "label_normal" );
		checkBoxFavoritQuery = new CheckBox();
		
		Grid standardQueryGrid = new Grid( 1, 2 );
		standardQueryGrid.setWidget( 0, 0, labelFavoritQuery );
		standardQueryGrid.setWidget( 0, 1, checkBoxFavoritQuery );
		
		
		/*
		 * Create  save filter button
		 */
		buttonSaveFilter = new Button( "save" );
		buttonSaveFilter.addClickHandler( new ClickHandler()
		{
			public void onClick( ClickEvent event )
			{
				// Only an empty name is rejected: the popup shows the message key and the handler
				// returns before any filter is created or any listener is called. A name of spaces
				// only has a length above zero and passes.
				if( textboxFilterName.getText().length() == 0 )
				{
					new SpiritMessagePopup( true ).showInfo( "message.report.enter.filtername", language, direction );
					return;
				}
				
				// Without a current filter (after quick selection, add, or before any selection) a
				// new one is made and kept, so a second click sends the same object again.
				if( searchFilter == null )
					searchFilter = new SearchFilter();
				
				// The typed name becomes both the file name and the filter name. When editing, the
				// selected filter object is changed in place before listeners see it.
				searchFilter.setFileName( textboxFilterName.getText() );
				searchFilter.setFilterName( textboxFilterName.getText() );
				searchFilter.setFavorit( checkBoxFavoritQuery.getValue() );
				
				// Every listener receives the same instance.
				for( AdvancedSearchManagerListener listener : listeners )
				{
					listener.onSaveFilter( searchFilter );
				}
			}
		});
		
		/*
		 * Create  save filter and search button
		 */
		buttonSaveAndSearchFilter = new Button( "save+search" );
		buttonSaveAndSearchFilter.addClickHandler( new ClickHandler()
		{
			public void onClick( ClickEvent event )
			{
				// Same check and filter update as the save button; only the listener method
				// differs.
				if( textboxFilterName.getText().length() == 0 )
				{
					new SpiritMessagePopup( true ).showInfo( "message.report.enter.filtername", language, direction );
					return;
				}
				
				if( searchFilter == null )
					searchFilter = new SearchFilter();
				
				searchFilter.setFileName( textboxFilterName.getText() );
				searchFilter.setFilterName( textboxFilterName.getText() );
				searchFilter.setFavorit( checkBoxFavoritQuery.getValue() );
				
				for( AdvancedSearchManagerListener listener : listeners )
				{
					listener.onSaveAndSearchFilter( searchFilter );
				}
			}
		});
		
		
		
		// Three columns: the left-aligned favorite checkbox, then save-and-search, then save.
		Grid controlGrid = EhrConstants.createControlGrid( 3 );
		controlGrid.setWidget( 0, 0, standardQueryGrid );
		controlGrid.setWidget( 0, 1, buttonSaveAndSearchFilter );
		controlGrid.setWidget( 0, 2, buttonSaveFilter );
		controlGrid.getCellFormatter().setAlignment( 0, 0, HasHorizontalAlignment.ALIGN_LEFT, HasVerticalAlignment.ALIGN_MIDDLE );
		/*
		 * Create the final layout
		 */
		this.setWidget( 0, 0, gridFilter );
		// Row 0 holds the name and row 1 the controls, filling the 2x1 grid created by the super
		// call.
		this.setWidget( 1, 0, controlGrid );
	}
	/**
	 * Adds a new listener
	 */
	public void addAdvancedSearchManagerListener( AdvancedSearchManagerListener listener )
	{
		listeners.add( listener );
	}
	/*****
	 *
	 * Implements AdvancedSearchLinkListener interface
	 *
	 */
	public boolean isReturnToQuickSearchFilter(  )
	{
		// This manager never asks to switch back to the quick search tab.
		return( false );
	}
	public void onSearchQuickSelection( boolean isSaveEnabled )
	{
		// Dropping the current filter makes the next save create a new SearchFilter instead of
		// overwriting the previous one.
		searchFilter = null;
		
		textboxFilterName.setEnabled( true );
		textboxFilterName.setText( "" );
		checkBoxFavoritQuery.setValue( false );
	}
	public void onSearchSelection( SearchFilter searchFilter )
	{
		// The name box keeps its enabled state from the previous callback; only edit and remove
		// disable it.
		this.searchFilter = searchFilter;
		
		textboxFilterName.setText( searchFilter.getFilterName() );
		checkBoxFavoritQuery.setValue( searchFilter.isFavorit() );
	}
	public void onSearchFilterAddSelection( boolean isEditAllowed )
	{
		searchFilter = null;
		
		textboxFilterName.setEnabled( true );
		textboxFilterName.setText( "" );
		checkBoxFavoritQuery.setValue( false );		
	}
	public void onSearchFilterEditSelection( boolean isEditAllowed, SearchFilter searchFilter )
	{
		this.searchFilter = searchFilter;
		
		// The name is locked while editing, so saving keeps the existing filter's name and file
		// name.
		textboxFilterName.setEnabled( false );
		textboxFilterName.setText( searchFilter.getFilterName() );
		checkBoxFavoritQuery.setValue( searchFilter.isFavorit() );
	}
	public void onRemoveFilter( SearchFilter searchFilter )
	{
		// The current filter reference stays, but with an empty locked name every save stops at
		// the missing-name popup until another selection callback refills or unlocks the box.
		textboxFilterName.setText( "" );
		textboxFilterName.setEnabled( false );
	}
	public void setSaveAndSearchVisible( boolean isQuickSearch )
	{
		// Save-and-search is hidden for quick search; the plain save button stays visible.
		buttonSaveAndSearchFilter.setVisible( !isQuickSearch );
	}
	/**
	 * Implement the LanguageChangeListener interface
	 */
	public void onLanguageInitialRecieve( String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language )
	{
		// Both language callbacks do the same work, so the labels follow every later language
		// switch too.
		this.direction = direction;
		this.language = language;
		
		labelFilterName.setText( language.getString( "report.label.filtername" ));
		labelFavoritQuery.setText( language.getString( "report.label.favorit.query" ));
		buttonSaveFilter.setText( language.getString( "report.button.save.filter" ));
		buttonSaveAndSearchFilter.setText( language.getString( "report.button.save.search.filter" ));
	}
	public void onLanguageChange( String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language )
	{
		this.direction = direction;
		this.language = language;
		
		labelFilterName.setText( language.getString( "report.label.filtername" ));
		labelFavoritQuery.setText( language.getString( "report.label.favorit.query" ));
		buttonSaveFilter.setText( language.getString( "report.button.save.filter" ));
		buttonSaveAndSearchFilter.setText( language.getString( "report.button.save.search.filter" ));
	}
}
