/*
 * Full-text document search view. The user types into a search field and presses Enter. search()
 * then builds an XDS query with the same text for document entries, folders and submission sets
 * and hands it to the presenter along with the configured destination. The presenter answers
 * through the setSearchResult overloads. Each overload swaps the old table in rootPanel for a new
 * DocumentTable or PatientTable, or shows a no-results label instead. The last LanguageEvent is
 * kept so that tables built later get the current texts. setPresenter must run before any search,
 * because search() uses presenter without a null check.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchfulltext.client.module.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.common.xds.XdsQPartialError;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocument;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchBaseModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestination;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestinations;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.material.rpc.ThrowableWrapper;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.DocumentTable;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.DocumentTableRow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.FolderTableRow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.PartialError;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.PatientTable;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.PatientTableRow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.SearchError;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenter;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchResultContainer;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.DocumentSearchBaseView;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchfulltext.client.module.mvp.view.resources.DocumentSearchFullTextViewResource;
import com.melvitro.cldto.base.DtoSorter;
import com.melvitro.cldtouser.SpiritUserClientDto;

import gwt.material.design.client.constants.TextAlign;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialNavBar;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialRow;
import gwt.material.design.client.ui.MaterialSearch;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DocumentSearchFullTextViewImpl extends Composite implements DocumentSearchBaseView
{

	/**
	 * Set in setPresenter; if search() runs before that, it throws a NullPointerException.
	 */
	protected DocumentSearchBasePresenter presenter = null;


	private static DocumentListViewImplUiBinder uiBinder = GWT.create( DocumentListViewImplUiBinder.class );

	/**
	 * provided = true makes UiBinder use this field's value instead of creating one, so it must be
	 * assigned before createAndBindUi runs.
	 */
	@UiField(provided = true)
	DocumentSearchFullTextViewResource resources = null;

	@UiField
	MaterialPanel rootPanel = null;

	@UiField
	MaterialNavBar navBarSearch = null;

	@UiField
	MaterialSearch txtSearch = null;

	/**
	 * Holds PartialError and SearchError widgets; only reset() clears it, so errors from
	 * successive searches build up until then.
	 */
	@UiField
	MaterialRow errorPanel = null;
	
	/**
	 * Current result tables; each result builds a new instance, and the previous one is detached
	 * from rootPanel first.
	 */
	private DocumentTable documentGrid = null;
	
	private PatientTable patientGrid = null;
	
	/**
	 * One label is reused for both empty document and empty patient results; it is never null once
	 * the constructor has run.
	 */
	private MaterialLabel noResultsLabel = null;
	
	/**
	 * Stays null unless the module config lists exactly one destination; it is passed unchanged to
	 * the presenter on every search.
	 */
	private DocumentSearchDestination xdsDestination = null;

	/**
	 * Null until the first onLanguageChange; widgets built before then keep their default texts.
	 */
	private LanguageEvent languageEvent = null;
	
	
	public DocumentSearchFullTextViewImpl()
	{
		this( GWT.create( DocumentSearchFullTextViewResource.class ) );
	}


	public DocumentSearchFullTextViewImpl( DocumentSearchFullTextViewResource resources )
	{
		this.resources = resources;
		// Injects the stylesheet into the page so the style classes used by the template take
		// effect.
		this.resources.gss().ensureInjected();

		noResultsLabel = new MaterialLabel();
		noResultsLabel.setTextAlign( TextAlign.CENTER );
		noResultsLabel.setMarginTop( 50 );
		noResultsLabel.setFontSize("20px");
		noResultsLabel.setFontWeight(Style.FontWeight.BOLD);
		
		// Must follow the resources assignment because the template reads that provided field; the
		// UiField widgets are null until this call, so the handlers below come after it.
		initWidget( ( ( IsWidget ) uiBinder.createAndBindUi( this ) ).asWidget() );
		
		txtSearch.addCloseHandler( new CloseHandler<String>(){
			@Override
			public void onClose( CloseEvent<String> event )
			{
				txtSearch.setText( "" );
			}
		});
		
		txtSearch.addKeyUpHandler( new KeyUpHandler(){
			@Override
			public void onKeyUp( KeyUpEvent event )
			{
				// Only Enter starts a search; other keys just edit the text.
				if ( event.getNativeEvent().getKeyCode() == KeyCodes.KEY_ENTER )
				{
					search();
				}
			}
		});
	}
	
	
	@Override
	public void setPresenter( DocumentSearchBasePresenter presenter )
	{
		this.presenter = presenter;
		
		SpiritGwtApplicationModuleConfig config = presenter.getModule().getModuleClientConfig();
		// A null config or one of another type leaves xdsDestination unchanged.
		if ( config != null && config instanceof DocumentSearchBaseModuleConfig )
		{
			DocumentSearchDestinations documentSearchDestinations = null;  
			try
			{
				documentSearchDestinations = ( ( DocumentSearchBaseModuleConfig )config ).getDocumentSearchDestinations();
				if ( documentSearchDestinations != null )
				{
					List<DocumentSearchDestination> destinations = documentSearchDestinations.getDocumentSearchDestinations();
					// Example: with two destinations configured the size is 2, so no single
					// destination is picked and xdsDestination keeps its previous value.
					if ( destinations != null && destinations.size() == 1 )
					{
						xdsDestination = destinations.get( 0 );
					}
				}
			}
			catch ( CodeSystemException e )
			{
				// The error is only logged; the view keeps working with whatever destination it
				// had.
				GWT.log("CodeSystemException",e );
			}
		}
	}
	
	
	@Override
	public boolean isPatientNeeded()
	{
		// The full-text search runs on text alone, so no patient selection is required first.
		return false;
	}


	@Override
	public void setEnabled( boolean isEnabled )
	{
		// Only the search field is toggled; result tables stay as they are.
		txtSearch.setEnabled( isEnabled );
	}


	@Override
	public void onUserProvide( SpiritUserClientDto user )
	{
	}


	@Override
	public void reset()
	{
		// The fields still reference the detached widgets, so later results detach them again
		// before adding new ones.
		errorPanel.clear();
		
		if ( noResultsLabel != null )
		{
			noResultsLabel.removeFromParent();
		}
		
		if ( documentGrid != null )
		{
			documentGrid.removeFromParent();
		}
		
		if ( patientGrid != null )
		{
			patientGrid.removeFromParent();
		}
		
	}


	@Override
	public void searchMultiple()
	{
		// This view has a single kind of search, so searchMultiple, searchOnPatientSelect and
		// reSearch all delegate here.
		search();
	}


	@Override
	public void search()
	{
		// A null or empty text returns without calling the presenter, so Enter on an empty field
		// does nothing.
		if ( txtSearch.getText() == null || txtSearch.getText().length() == 0 )
		{
			return;
		}
		
		DocumentSearchResultContainer searchResultContainer = new DocumentSearchResultContainer();
		XdsQArgsDocument queryArguments = new XdsQArgsDocument();
		queryArguments.setIncludeHistory( false );
		
		HashMap<String, String> customQueryArguments = new HashMap<String, String>();
		// The same text goes under all three keys, so typing "report" asks for matches in document
		// entries, folders and submission sets alike.
		customQueryArguments.put( "$XDSDocumentEntryFullText", txtSearch.getText() );
		customQueryArguments.put( "$XDSFolderFullText", txtSearch.getText() );
		customQueryArguments.put( "$XDSSubmissionSetFullText", txtSearch.getText() );
		queryArguments.setCustomQueryArguments( customQueryArguments );
		
		// xdsDestination may be null if the config did not name exactly one destination.
		presenter.searchDocument( queryArguments, searchResultContainer, xdsDestination, false );
	}


	@Override
	public void setSearchResult( List<XdsQPartialError> partialErrors, List<FolderTableRow> folderTableRows, List<DocumentTableRow> documentTableRows, DocumentSearchResultContainer searchResultContainer )
	{
		// Null means no specific destination.
		setSearchResult( partialErrors, folderTableRows, documentTableRows, searchResultContainer, null, false, false );
	}


	@Override
	public void setSearchResult( List<XdsQPartialError> partialErrors, List<FolderTableRow> folderTableRows, List<DocumentTableRow> documentTableRows, DocumentSearchResultContainer searchResultContainer,
			DocumentSearchDestination xdsDestination, boolean expandFolders, boolean autoSelect )
	{
		// handle partialErrors
		if ( partialErrors != null && partialErrors.size() != 0 )
		{
			// Each partial error adds its own widget; earlier errors stay in errorPanel.
			for ( XdsQPartialError partialError : partialErrors )
			{
				errorPanel.add( new PartialError( partialError ) );
			}
		}

		// The old table is detached first so a new result replaces it instead of stacking below
		// it.
		if ( documentGrid != null )
		{
			documentGrid.removeFromParent();
		}

		// A table is built if either list has rows; for example, 0 folders and 3 documents still
		// gives a table.
		if ( ( folderTableRows != null && folderTableRows.size() != 0 ) || ( documentTableRows != null && documentTableRows.size() != 0 ) )
		{
			documentGrid = new DocumentTable( null, null, true );
			documentGrid.setSearchResult( folderTableRows, documentTableRows );
			if ( languageEvent != null )
			{
				// Applies the stored language so the new table shows the current texts.
				documentGrid.onLanguageChange( languageEvent );
			}
			rootPanel.add( documentGrid );
		}
		else
		{
			if ( languageEvent != null )
			{
				// With no language event yet, the label keeps whatever text it had.
				noResultsLabel.setText( languageEvent.getLanguageProperties().getString( "general.no.document.found" ) );
			}
			// The label is one shared widget, so adding it to the panel again moves it rather than
			// duplicating it.
			rootPanel.add( noResultsLabel );
		}
	}


	@Override
	public void setSearchResult( List<PatientTableRow> patientTableRows )
	{
		setSearchResult( patientTableRows, null, false );
	}


	@Override
	public void setSearchResult( List<PatientTableRow> patientTableRows, DocumentSearchDestination xdsDestination, boolean autoSelect )
	{
		// Only the patient table is replaced here; a document table or label already shown stays
		// in the panel.
		if ( patientGrid != null )
		{
			patientGrid.removeFromParent();
		}

		if ( patientTableRows != null && patientTableRows.size() != 0 )
		{
			// A new table is built for each result; the stored language event is applied to it.
			patientGrid = new PatientTable( new DtoSorter( 35, "urn:spirit:query:score", true ) );
			patientGrid.setSearchResult( patientTableRows );
			if ( languageEvent != null )
			{
				patientGrid.onLanguageChange( languageEvent );
			}
			rootPanel.add( patientGrid );
		}
		else
		{
			if ( languageEvent != null )
			{
				// Switches the shared label to the patient message; onLanguageChange later sets it
				// back to the document message.
				noResultsLabel.setText( languageEvent.getLanguageProperties().getString( "general.no.patient.found" ) );
			}
			rootPanel.add( noResultsLabel );
		}
	}


	@Override
	public void onLanguageChange( LanguageEvent languageEvent )
	{
		// kept for the result tables and labels set later
		this.languageEvent = languageEvent;
		// languageEvent must not be null, since its properties are read straight away.
		LanguageProperties language = languageEvent.getLanguageProperties();
		
		// The label gets the no-document text here even if it last showed the patient message.
		noResultsLabel.setText( language.getString( "general.no.document.found" ) );
		
		// Tables that already exist are relabelled now; new tables pick up the stored event when
		// they are built.
		if ( patientGrid != null )
		{
			patientGrid.onLanguageChange( languageEvent );
		}
		
		if ( documentGrid != null )
		{
			documentGrid.onLanguageChange( languageEvent );
		}
	}


	/**
	 * Document artifact search, selection and highlighting have no effect in this view.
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


	/**
	 * Binds the template to this class; its root type is IsWidget, which is why the constructor
	 * calls asWidget().
	 */
	interface DocumentListViewImplUiBinder extends UiBinder<IsWidget, DocumentSearchFullTextViewImpl>
	{
	}


	@Override
	public DocumentSearchBasePresenter getPresenter()
	{
		return presenter;
	}


	/**
	 * The constructor builds the whole view, so initializing only reports success.
	 */
	@Override
	public void initialize( AsyncCallback<Boolean> callback )
	{
		callback.onSuccess( true );
	}


	@Override
	public void searchOnPatientSelect()
	{
		search();
	}


	@Override
	public void reSearch()
	{
		search();
	}


	@Override
	public void setSearchError( ThrowableWrapper throwable )
	{
		// Search errors share errorPanel with partial errors and are cleared only by reset().
		errorPanel.add( new SearchError( throwable ) );
	}


	/**
	 * This view queries one destination, so there is no destination context to select.
	 */
	@Override
	public void selectDestinationContext( String patientContext )
	{
	}


	/**
	 * Does nothing, like the single-context overload above.
	 */
	@Override
	public void selectDestinationContext( Set<String> patientContext )
	{
	}
}
