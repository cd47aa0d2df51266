/*
 * Shows a user's saved document favorites lists ("worklists") and runs a document search with the
 * list that is selected. A toolbar of refresh, share, add and delete buttons and a combo box of
 * saved lists sits in the pager of the result table. Changing the combo or saving or deleting a
 * list reloads the combo over the event bus and calls search(). search() stores the list it used
 * in a fresh result container, and the share, delete and save handlers later read that list back.
 * The presenter runs the query and passes patient rows to setSearchResult, which rebuilds the
 * table.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchfavorites.client.module.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.common.xds.XdsQPartialError;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsMPQ;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.clientfactory.ClientFactoryImpl;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.settings.SettingsListRequestEvent;
import com.lanbelor.gwt.events.settings.SettingsRequestEvent;
import com.lanbelor.gwt.events.settings.SettingsWriteEvent;
import com.lanbelor.gwt.material.button.SpiritMaterialIconButton;
import com.lanbelor.gwt.material.combobox.SpiritMaterialComboBox;
import com.lanbelor.gwt.material.rpc.ThrowableWrapper;
import com.lanbelor.gwt.material.table.SpiritMaterialDataPager;
import com.lanbelor.gwt.material.textbox.SpiritMaterialTextBox;
import com.lanbelor.gwt.material.window.SpiritContextWindow;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestination;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestinations;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchFavoritesModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.DocumentTableRow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.FolderTableRow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.PatientTable;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.PatientTableRow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.share.FavoritesShareWindow;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenter;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchResultContainer;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.DocumentSearchBaseView;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchfavorites.client.module.mvp.view.resources.ResourcesDocumentSearchFavoritesView;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentContextMenuParentProvideEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentContextMenuParentRequestEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentContextMenuParentRequestEventHandler;
import com.lanbelor.gwt.mvp.view.ViewBase;
import com.lanbelor.gwt.settings.client.dataobject.SettingProperties;
import com.melvitro.cldto.base.DtoSorter;
import com.melvitro.cldtouser.SpiritUserClientDto;

import gwt.material.design.client.base.validator.AbstractValidator;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.constants.TextAlign;
import gwt.material.design.client.ui.MaterialCheckBox;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialToast;

import java.util.List;
import java.util.Set;

/**
 * Patient-table view for favorites searches; results arrive only through the patient-row
 * setSearchResult overloads.
 */
public class DocumentSearchFavoritesViewImpl extends ViewBase<DocumentSearchBasePresenter, ResourcesDocumentSearchFavoritesView> implements DocumentSearchBaseView
{

	interface DocumentListViewImplUiBinder extends UiBinder<IsWidget, DocumentSearchFavoritesViewImpl>
	{
	}

	/**
	 * Binds the UiBinder template to the rootPanel and resources fields when initializeInternal
	 * calls initWidget.
	 */
	private static DocumentListViewImplUiBinder uiBinder = GWT.create( DocumentListViewImplUiBinder.class );

	@UiField
	ResourcesDocumentSearchFavoritesView resources = null;
	@UiField
	MaterialPanel rootPanel = null;

	/**
	 * Replaced by a new table on every patient result and removed again by reset().
	 */
	private PatientTable patientGrid = null;
	private MaterialLabel noResultsLabel = null;
	private DocumentSearchDestination xdsDestination = null;
	/**
	 * Holds the favorites list that the most recent search ran with; the share, delete and save
	 * handlers work on this object and not on the combo selection. It stays null until the first
	 * search sets it.
	 */
	private DocumentSearchResultContainer searchResultContainer = null;
	private MaterialColumn filterPanel = null;
	private SpiritMaterialIconButton refreshButton = null;
	private SpiritMaterialIconButton shareButton = null;
	private SpiritMaterialIconButton addButton = null;
	private SpiritMaterialIconButton deleteButton = null;

	/**
	 * Name of the list to select after the next combo reload; loadWorklistCombo clears it once the
	 * reload has items to search.
	 */
	private String addedFavorites = null;
	private SpiritMaterialComboBox<SettingProperties> worklistCombo = null;

	/**
	 * File name of the default rating list, which is stored directly under the user's uid path and
	 * not under "favorites"; delete is never enabled for it.
	 */
	private static final String defaultDocumentFavorites = "documentRating";

	public DocumentSearchFavoritesViewImpl( ModuleContext<DocumentSearchBasePresenter, SpiritGwtApplicationModuleConfig> moduleContext )
	{
		super( (ResourcesDocumentSearchFavoritesView) GWT.create( ResourcesDocumentSearchFavoritesView.class ), moduleContext );
	}

	/**
	 * Builds the whole toolbar and its handlers, then reports success through the callback as its
	 * last step.
	 */
	protected void initializeInternal( AsyncCallback<Boolean> callback )
	{
		resources = super.resources;
		resources.gss().ensureInjected();

		// No results label
		noResultsLabel = new MaterialLabel();
		noResultsLabel.setTextAlign( TextAlign.CENTER );
		noResultsLabel.setMarginTop( 50 );
		noResultsLabel.setFontSize( "20px" );
		noResultsLabel.setFontWeight( Style.FontWeight.BOLD );

		// Must run before any UiField is used, because rootPanel is null until the template is
		// bound.
		initWidget( uiBinder.createAndBindUi( this ).asWidget() );

		// Get the XDS destinations
		DocumentSearchFavoritesModuleConfig config = getModuleClientConfig();
		if ( config != null )
		{
			DocumentSearchDestinations documentSearchDestinations = null;
			try
			{
				documentSearchDestinations = config.getDocumentSearchDestinations();

				if ( documentSearchDestinations != null )
				{
					List<DocumentSearchDestination> destinations = documentSearchDestinations.getDocumentSearchDestinations();
					// A destination is taken only when exactly one is configured; with none or
					// several, xdsDestination stays null and every search passes null.
					if ( destinations != null )
						if ( destinations.size() == 1 )
							xdsDestination = destinations.get( 0 );
				}
			}
			catch ( CodeSystemException e )
			{
				// A failed config read is only logged, and the view goes on without a destination.
				GWT.log( "CodeSystemException", e );
			}
		}

		filterPanel = new MaterialColumn();
		filterPanel.setMargin( 0 );
		filterPanel.setPadding( 0 );
		filterPanel.setGrid( "s12 m8 l6" );

		// Create the refresh button
		refreshButton = new SpiritMaterialIconButton( IconType.REFRESH, SpiritMaterialIconButton.IconButtonType.FILLED );
		refreshButton.setMarginRight( 3 );
		refreshButton.setFloat( Style.Float.LEFT );
		refreshButton.addClickHandler( new ClickHandler()
		{
			@Override
			public void onClick( ClickEvent event )
			{
				// Remembers the current list's file so the reload below selects the same list
				// again and searches it.
				addedFavorites = worklistCombo.getSingleValue() != null ? worklistCombo.getSingleValue().getFile() : null;
				loadWorklistCombo();
			}
		} );
		filterPanel.add( refreshButton );

		// Share button
		shareButton = new SpiritMaterialIconButton( IconType.SHARE, SpiritMaterialIconButton.IconButtonType.FILLED );
		shareButton.setMarginRight( 3 );
		shareButton.setFloat( Style.Float.LEFT );
		shareButton.addClickHandler( new ClickHandler()
		{
			@Override
			public void onClick( ClickEvent event )
			{
				try
				{
					SettingProperties settingProperties = searchResultContainer.getDocumentFavorites();
					// Does nothing until a search has stored a list that has an internal map.
					if ( settingProperties == null || settingProperties.getInternalMap() == null )
						return;

					FavoritesShareWindow shareSelectionWindow = new FavoritesShareWindow(presenter.getModule(),getModuleClientConfig());
					shareSelectionWindow.open( settingProperties );
				}
				catch ( Exception e )
				{
					// Any failure while opening the share window is only printed, so the click has
					// no other effect.
					e.printStackTrace();
				}
			}
		} );
		filterPanel.add( shareButton );

		// Create new favorite
		addButton = new SpiritMaterialIconButton( IconType.ADD, SpiritMaterialIconButton.IconButtonType.FILLED );
		addButton.setMarginRight( 3 );
		addButton.setFloat( Style.Float.LEFT );
		filterPanel.add( addButton );

		// Worklist List
		worklistCombo = new SpiritMaterialComboBox<>();
		worklistCombo.setPlaceholder( "Bezeichnung" );
		worklistCombo.setMargin( 3 );
		worklistCombo.setWidth( "200px" );
		worklistCombo.setFloat( Style.Float.LEFT );
		filterPanel.add( worklistCombo );
		// The first load cannot reach deleteButton, which is created below, because addedFavorites
		// is still null and the callback touches deleteButton only when it is non-null.
		loadWorklistCombo();

		// Delete selected favorite
		deleteButton = new SpiritMaterialIconButton( IconType.DELETE, SpiritMaterialIconButton.IconButtonType.FILLED );
		deleteButton.setMarginRight( 3 );
		deleteButton.setFloat( Style.Float.LEFT );
		deleteButton.addClickHandler( new ClickHandler()
		{
			@Override
			public void onClick( ClickEvent event )
			{
				// Final so the confirm handler can change the same object after the window opens.
				final SettingProperties settingProperties = searchResultContainer.getDocumentFavorites();
				if ( settingProperties == null || settingProperties.getInternalMap() == null )
					return;

				final SpiritContextWindow scw = new SpiritContextWindow( IconType.HELP_OUTLINE, "Arbeitsliste löschen", IconType.DELETE, null );
				scw.addHeader( "Wollen Sie die Arbeitsliste '" + settingProperties.getFile() + "' tatsächlich löschen?" );
				final MaterialCheckBox deleteShared = new MaterialCheckBox( "Geteilte Listen ebenfalls löschen?" );
				scw.addContext( deleteShared );

				ClickHandler deleteHandler = new ClickHandler()
				{
					@Override
					public void onClick( ClickEvent event )
					{
						final EventBus eventBus = ( (ClientFactory) GWT.create( ClientFactory.class ) ).getEventBus();
						// The write event is fired with the map cleared and no path or file
						// arguments, and this view reports the list as deleted. The checkbox
						// decides the global-shared flag sent with it.
						settingProperties.setInternalMap( null );
						settingProperties.setIsGlobalShared( deleteShared.getValue() );
						eventBus.fireEvent( new SettingsWriteEvent( settingProperties, null, null ) );
						MaterialToast.fireToast( settingProperties.getFile() + " erfolgreich gelöscht" );
						// addedFavorites is not set here, so the reload selects nothing and the
						// following search falls back to the default rating list.
						loadWorklistCombo();
						deleteButton.setEnabled( false );
						search();
					}
				};
				scw.addButtonDelete( deleteHandler, false, true );
				scw.addButtonCancel( null, true, true );
				scw.open();
			}
		} );
		deleteButton.setEnabled( false );
		filterPanel.add( deleteButton );

		addButton.addClickHandler( new ClickHandler()
		{
			@Override
			public void onClick( ClickEvent event )
			{
				final SpiritContextWindow scw = new SpiritContextWindow( IconType.ASSIGNMENT, "Arbeitsliste anlegen", IconType.ADD, null );
				scw.addHeader( "Neue Arbeitsliste anlegen." );
				scw.addSubHeader( "Vergeben Sie eine Bezeichnung für diese Arbeitsliste:" );

				final SpiritMaterialTextBox filenameTextBox = new SpiritMaterialTextBox();
				filenameTextBox.setPlaceholder( "Bezeichnung" );
				filenameTextBox.addValidator( getStringValidator() );
				scw.addContext( filenameTextBox );

				ClickHandler createHandler = new ClickHandler()
				{
					@Override
					public void onClick( ClickEvent event )
					{
						// Keeps the window open on a blank name; the save button does not close it
						// by itself, so scw.close() below runs only after a valid save.
						if ( !filenameTextBox.validate() )
							return;

						addedFavorites = filenameTextBox.getText();

						SettingProperties settingProperties = searchResultContainer.getDocumentFavorites();
						// Must be worked out before setFile overwrites the file name.
						boolean isDefaultRating = settingProperties.getFile() != null && settingProperties.getFile().equals( defaultDocumentFavorites );

						EventBus eventBus = ( (ClientFactory) GWT.create( ClientFactory.class ) ).getEventBus();
						// Favorites live under [first uid, "favorites"], the same path
						// loadWorklistCombo lists.
						String[] path = new String[]{presenter.getModule().getModuleManager().getUser().getUid()[0], "favorites"};
						settingProperties.setPath( path );
						settingProperties.setFile( addedFavorites );
						settingProperties.setIsGlobalShared( false );

						eventBus.fireEvent( new SettingsWriteEvent( settingProperties, path, addedFavorites ) );

						// When the saved list came from the default rating, a second write goes to
						// the user's root path with the default file name and no map set, so the
						// saved ratings now exist only as the named list.
						if ( isDefaultRating )
						{
							SettingProperties clearSettingProperties = new SettingProperties();
							clearSettingProperties.setPath( new String[]{presenter.getModule().getModuleManager().getUser().getUid()[0]} );
							clearSettingProperties.setFile( "documentRating" );
							eventBus.fireEvent( new SettingsWriteEvent( clearSettingProperties, null, null ) );
						}

						MaterialToast.fireToast( filenameTextBox.getText() + " erfolgreich gespeichert" );
						scw.close();
						// Because addedFavorites now holds the new name, the reload selects the
						// new list and searches it.
						loadWorklistCombo();
					}
				};
				scw.addButtonSave( createHandler, false, false );
				scw.addButtonCancel( null, true, true );
				scw.open();
			}
		} );

		worklistCombo.addValueChangeHandler(new ValueChangeHandler<List<SettingProperties>>() {
			@Override
			public void onValueChange(ValueChangeEvent<List<SettingProperties>> event) {
				// Delete is enabled only for a selection that has an internal map and a file name
				// other than the default; the placeholder entry and the default list both disable
				// it.
				if (event == null || worklistCombo.getSingleValue() == null || worklistCombo.getSingleValue().getInternalMap() == null)
					deleteButton.setEnabled(false);
				else if (worklistCombo.getSingleValue().getFile() == null || worklistCombo.getSingleValue().getFile().equals(defaultDocumentFavorites))
					deleteButton.setEnabled(false);
				else deleteButton.setEnabled(true);
				search();
			}
		});


		// The context-menu handler is registered on the event bus from ClientFactoryImpl for the
		// life of this view.
		EventBus eventBus = ( (ClientFactory) GWT.create( ClientFactoryImpl.class ) ).getEventBus();
		// Register handler at event bus.
		eventBus.addHandler( DocumentContextMenuParentRequestEvent.TYPE, new DocumentContextMenuParentRequestEventHandler()
		{
			@Override
			public void onDocumentContextMenuParentRequest( DocumentContextMenuParentRequestEvent event )
			{
				// Answers a context-menu parent request with rootPanel as the parent and the same
				// coordinates. The answer is fired from the requester's source so that the
				// requester receives it.
				eventBus.fireEventFromSource( new DocumentContextMenuParentProvideEvent( rootPanel, event.getPopupMenu(), event.getX(), event.getY() ),
					event.getSource() );
			}
		} );
		callback.onSuccess( true );
	}

	private void loadWorklistCombo()
	{
		// Both the read and the writes use the first uid of the current user, so lists belong to
		// that uid.
		String[] path = new String[]{presenter.getModule().getModuleManager().getUser().getUid()[0], "favorites"};
		eventBus.fireEvent( new SettingsListRequestEvent( this, path, null )
		{
			@Override
			public void onSettingsLoad( final List<SettingProperties> settingsList )
			{
				worklistCombo.clear();
				// The placeholder entry always sits at index 0, even when no lists are stored, so
				// indices of stored lists start at 1.
				worklistCombo.addItem( "Neue Liste", new SettingProperties() );
				List<SettingProperties> settingPropertiesList = settingsList;
				// On an empty result the method returns before addedFavorites is read, so a
				// pending name stays set for the next reload.
				if ( settingPropertiesList == null || settingsList.isEmpty() )
					return;

				for ( SettingProperties settingProperties : settingPropertiesList )
				{
					// Every loaded list is marked global-shared before it is shown.
					settingProperties.setIsGlobalShared( true );
					worklistCombo.addItem( settingProperties.getFile(), settingProperties );
				}

				if ( addedFavorites != null )
				{
					List<SettingProperties> values = worklistCombo.getValues();
					int index = 0;
					// The index includes the placeholder, e.g. for [placeholder, "A", "B"] and
					// addedFavorites "B" the loop selects index 2; with duplicate names the last
					// match wins.
					for ( SettingProperties value : values )
					{
						if ( value.getFile() != null && value.getFile().equals( addedFavorites ) )
							worklistCombo.setSelectedIndex( index );
						index++;
					}
					addedFavorites = null;
					SettingProperties selected = worklistCombo.getSingleValue();
					// Applies the same delete rule as the combo's value-change handler to the
					// reselected entry.
					deleteButton.setEnabled( selected != null && selected.getInternalMap() != null && selected.getFile() != null && !selected.getFile().equals( defaultDocumentFavorites ) );
					search();
				}
			}
		} );
	}

	@Override
	protected DocumentSearchFavoritesModuleConfig getModuleClientConfig()
	{
		return (DocumentSearchFavoritesModuleConfig) super.getModuleClientConfig();
	}

	@Override
	public boolean isPatientNeeded()
	{
		return false;
	}

	@Override
	public void setEnabled( boolean isEnabled )
	{
		// Delete is left out because its state follows the combo selection rules.
		refreshButton.setEnabled( isEnabled );
		shareButton.setEnabled( isEnabled );
		addButton.setEnabled( isEnabled );
	}

	@Override
	public void reset()
	{
		if ( noResultsLabel != null )
			noResultsLabel.removeFromParent();
		if ( patientGrid != null )
			patientGrid.removeFromParent();
	}

	@Override
	public void searchMultiple()
	{
		search();
	}

	@Override
	public void searchOnPatientSelect()
	{

	}

	@Override
	public void reSearch()
	{

	}

	/**
	 * With no selection, or a selection whose map is null or empty, the default rating list is
	 * loaded from the user's root path and searched. Otherwise the selected list is searched
	 * directly. Each search first clears old results and creates a new container holding the list
	 * it used.
	 */
	@Override
	public void search()
	{
		reset();
		if ( worklistCombo.getSingleValue() == null || worklistCombo.getSingleValue().getInternalMap() == null || worklistCombo.getSingleValue().getInternalMap().isEmpty() )
		{
			String[] path = new String[]{presenter.getModule().getModuleManager().getUser().getUid()[0]};
			eventBus.fireEvent( new SettingsRequestEvent( this, path, defaultDocumentFavorites )
			{
				@Override
				public void onSettingsLoad( SettingProperties settings )
				{
					searchResultContainer = new DocumentSearchResultContainer();
					searchResultContainer.setDocumentFavorites( settings );
					// The query is built from the list map of the loaded settings, and
					// searchDocument is called with the configured destination, which may be null.
					presenter.searchDocument( new XdsQArgsMPQ( true, settings.getListMap() ), searchResultContainer, xdsDestination, false );
				}
			} );
		}
		else
		{
			searchResultContainer = new DocumentSearchResultContainer();
			searchResultContainer.setDocumentFavorites( worklistCombo.getSingleValue() );
			presenter.searchDocument( new XdsQArgsMPQ( true, worklistCombo.getSingleValue().getListMap() ), searchResultContainer, xdsDestination, false );
		}
	}

	/**
	 * Document and folder results are not displayed by this view, so both overloads do nothing.
	 */
	@Override
	public void setSearchResult( List<XdsQPartialError> partialErrors, List<FolderTableRow> folderTableRows, List<DocumentTableRow> documentTableRows, DocumentSearchResultContainer searchResultContainer )
	{
	}

	@Override
	public void setSearchResult( List<XdsQPartialError> partialErrors, List<FolderTableRow> folderTableRows, List<DocumentTableRow> documentTableRows, DocumentSearchResultContainer searchResultContainer, DocumentSearchDestination xdsDestination, boolean isMultiDestinationQuery, boolean isPagedSearch )
	{
	}

	@Override
	public void setSearchResult( List<PatientTableRow> patientTableRows )
	{
		// Passes no destination and marks the query as single-destination.
		setSearchResult( patientTableRows, null, false );
	}

	@Override
	public void setSearchResult( List<PatientTableRow> patientTableRows, DocumentSearchDestination xdsDestination, boolean isMultiDestinationQuery )
	{
		if ( patientGrid != null )
			patientGrid.removeFromParent();

		// A new table is built each time, so no rows or sorting carry over from the previous
		// result.
		patientGrid = new PatientTable( new DtoSorter( 35, "urn:spirit:query:score", true ) );
		patientGrid.setSearchResult( patientTableRows );
		patientGrid.setMarginTop( 5 );
		SpiritMaterialDataPager pager = patientGrid.getPager();
		// The toolbar panel is moved into the new pager at position 0, so it appears only while a
		// result table is shown.
		pager.insert( filterPanel, 0 );
		pager.setSortingPanelGrid( "s12 m4 l6" );
		// Applies the stored language at once, because the new table missed earlier language
		// events.
		if ( languageEvent != null )
			patientGrid.onLanguageChange( languageEvent );
		rootPanel.add( patientGrid );

		// Null and empty lists are treated alike. Without a language event the label keeps its
		// last text.
		if ( patientTableRows == null || patientTableRows.size() == 0 )
		{
			if ( languageEvent != null )
				noResultsLabel.setText( languageEvent.getLanguageProperties().getString( "general.no.patient.found" ) );
			rootPanel.add( noResultsLabel );

			// Refresh and the combo stay usable, so the user can still pick another list after an
			// empty result.
			shareButton.setEnabled( false );
			addButton.setEnabled( false );
			deleteButton.setEnabled( false );
		}
	}

	/**
	 * Builds a validator that accepts only non-blank text, e.g. "  " trims to length 0 and is
	 * rejected.
	 */
	private AbstractValidator<String> getStringValidator()
	{
		return new AbstractValidator<String>( "" )
		{
			private String value;

			@Override
			public int getPriority()
			{
				return 0;
			}

			@Override
			public boolean isValid( final String value )
			{
				// The value is kept so getInvalidMessage can decide between no message and the
				// mandatory-field text.
				this.value = value;
				return value != null && value.trim().length() != 0;
			}

			@Override
			public String getInvalidMessage( String key )
			{
				// Reads the stored languageEvent, so the message text comes from the last language
				// change.
				return value != null && value.trim().length() != 0 ? "" : languageEvent.getLanguageProperties().getString( "general.field.mandatory" );
			}
		};
	}

	@Override
	public void onLanguageChange( LanguageEvent languageEvent )
	{
		// Stored for tables and validators created later.
		this.languageEvent = languageEvent;
		noResultsLabel.setText( languageEvent.getLanguageProperties().getString( "general.no.document.found" ) );
		if ( patientGrid != null ) patientGrid.onLanguageChange( languageEvent );
	}

	/**
	 * This and the remaining interface callbacks do nothing here; the view keeps no artifact,
	 * selection, highlight, destination-context, error or user state.
	 */
	@Override
	public void setDocumentArtifactSearch( boolean isArtifactSearch )
	{

	}

	@Override
	public void activateDocumentSelection( boolean activate )
	{
	}

	@Override
	public void highlightDocument( String documentId )
	{

	}

	@Override
	public void selectDestinationContext( String patientContext )
	{

	}

	@Override
	public void setSearchError( ThrowableWrapper throwable )
	{

	}

	@Override
	public void onUserProvide( SpiritUserClientDto user )
	{

	}

	@Override
	public void selectDestinationContext( Set<String> patientContext )
	{

	}
}
