/*
 * Renders a search form for approved documents, filtered by author and a recent creation-date
 * range, and displays the results it is handed. setPresenter attaches the presenter and picks the
 * single configured XDS destination that every search then uses. onUserProvide fills the author
 * list asynchronously. onLanguageChange fills the date-range list and labels, and keeps the
 * language event so tables created later are translated too. search turns the two combo boxes into
 * query arguments for the presenter, and results arrive through the setSearchResult overloads,
 * which replace the previous table or show a no-results label while errors pile up in the error
 * panel.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchattest.client.module.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.common.xds.XdsQPartialError;
import com.lanbelor.ehr.base.plugin.user.data.UserMultiRsp;
import com.lanbelor.ehr.base.plugin.user.data.UserRq;
import com.lanbelor.ehr.base.plugin.user.gwt.remoting.client.EhrRS_UserManagement;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocument;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.material.combobox.SpiritMaterialComboBox;
import com.lanbelor.gwt.material.rpc.ThrowableWrapper;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchBaseModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestination;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestinations;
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
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchattest.client.module.mvp.view.resources.ResourcesDocumentSearchAttestView;
import com.lanbelor.valueset.model.interfaces.Code;
import com.melvitro.cldto.base.DtoSorter;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import gwt.material.design.client.constants.TextAlign;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialRow;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * GWT module view.
 */
public class DocumentSearchAttestViewImpl extends Composite implements DocumentSearchBaseView
{
    /**
     * Set by setPresenter. search and setPresenter dereference it, so a presenter has to be
     * attached before any search runs.
     */
    protected DocumentSearchBasePresenter presenter = null;
    private static DocumentListViewImplUiBinder uiBinder = GWT.create( DocumentListViewImplUiBinder.class );
    /**
     * Marked provided, so the binder uses the object assigned in the constructor instead of
     * creating its own. The same holds for both combo boxes, which is why all three are set before
     * createAndBindUi runs.
     */
    @UiField(provided = true)
    ResourcesDocumentSearchAttestView resources = null;
    @UiField
    MaterialPanel rootPanel = null;

    @UiField( provided = true )
    SpiritMaterialComboBox<String> listBoxAuthor = null;

    @UiField( provided = true )
    SpiritMaterialComboBox<String> listBoxDateRange = null;

    @UiField
    MaterialButton buttonSearch = null;

    @UiField
    MaterialRow errorPanel = null;

    /**
     * Current result tables. Each is null until its first non-empty result; on each later result
     * it is detached, and it is replaced only when that result has rows.
     */
    private DocumentTable documentGrid = null;
    private PatientTable patientGrid = null;

    /**
     * One label is shared by the document and patient no-results cases, so its text is whatever
     * the case that last set it wrote.
     */
    private MaterialLabel noResultsLabel = null;
    /**
     * Stays null unless the module config lists exactly one destination. It is passed unchanged to
     * every search.
     */
    private DocumentSearchDestination xdsDestination = null;

    /**
     * Latest language event, kept so tables and messages created after a language change use that
     * language. It is null until the first change.
     */
    private LanguageEvent languageEvent = null;

    /**
     * Constructor
     */
    public DocumentSearchAttestViewImpl()
    {
        // Creates the generated resource bundle and delegates to the other constructor.
        this( GWT.create( ResourcesDocumentSearchAttestView.class ) );
    }

    /**
     * Constructor. Initialize the view for widget usage.
     * 
     * @param resources is the main client bundle for this 
     *          module (e.g. for css styles)
     */
    public DocumentSearchAttestViewImpl( ResourcesDocumentSearchAttestView resources )
    {
        super();
        this.resources = resources;
        // Injects the stylesheet before binding, so the style classes the widgets use are defined
        // when they render.
        this.resources.gss().ensureInjected();

        // These fields are provided, so they are created here. They stay empty until onUserProvide
        // and onLanguageChange fill them.
        listBoxAuthor = new SpiritMaterialComboBox<String>();
        listBoxDateRange = new SpiritMaterialComboBox<String>();
        noResultsLabel = new MaterialLabel();
        noResultsLabel.setTextAlign( TextAlign.CENTER );
        noResultsLabel.setMarginTop( 50 );
        noResultsLabel.setFontSize( "20px" );
        noResultsLabel.setFontWeight( Style.FontWeight.BOLD );

        // Binding has to come last, because it reads the provided fields set above and wires
        // onButtonSearch to the search button.
        initWidget( uiBinder.createAndBindUi( this ).asWidget() );
    }

    /**
     * Sets Presenter reference
     * Gets module config
     * Gets XdsDestination (mpi and registry endpoint). If there is more than 1 setup of mpi and registry getting this won't work
     */
    @Override
    public void setPresenter( DocumentSearchBasePresenter presenter )
    {
        this.presenter = presenter;
        // Destinations are read only from a DocumentSearchBaseModuleConfig; any other config
        // leaves xdsDestination untouched.
        SpiritGwtApplicationModuleConfig config = presenter.getModule().getModuleClientConfig();
        // gets documentSearch configs, which include the mpi destination and its registry endpoint
        if ( config != null && config instanceof DocumentSearchBaseModuleConfig )
        {
            DocumentSearchDestinations documentSearchDestinations = null;
            try
            {
                // Reading the destinations may throw CodeSystemException. The exception is logged
                // below and the destination keeps its previous value (null on the first call).
                documentSearchDestinations = ( (DocumentSearchBaseModuleConfig) config ).getDocumentSearchDestinations();
                if ( documentSearchDestinations != null )
                {
                    List<DocumentSearchDestination> destinations = documentSearchDestinations.getDocumentSearchDestinations();
                    // With zero or several destinations none is chosen, so searches go out with
                    // whatever destination was set before, possibly null.
                    if ( destinations != null && destinations.size() == 1 )
                    {
                        xdsDestination = destinations.get( 0 );
                    }
                }
            }
            catch ( CodeSystemException e )
            {
                GWT.log( "CodeSystemException", e );
            }
        }
    }

    /** 
     * This gets called on clicking the "Search" button in the UI
     */
    @UiHandler( "buttonSearch" )
    void onButtonSearch( ClickEvent callback )
    {
        // The click ends in search() by way of searchMultiple.
        searchMultiple();
    }

    /** 
     * This search does not need a patient
     */
    @Override
    public boolean isPatientNeeded()
    {
        return false;
    }

    /** 
     * Enables or disables the UI search fields
     */
    @Override
    public void setEnabled( boolean isEnabled )
    {
        // All three search inputs are toggled together, so a disabled form cannot start a search
        // from the button.
        listBoxAuthor.setEnabled( isEnabled );
        listBoxDateRange.setEnabled( isEnabled );
        buttonSearch.setEnabled( isEnabled );

    }

    @Override
    public void onUserProvide( SpiritUserClientDto user )
    {
        // Asynchronous call. The author list is rebuilt only when the answer arrives; on failure
        // the earlier entries stay, since clear runs only on success.
        EhrRS_UserManagement.Util.getInstance().getUsersRelatedToOrganization( new UserRq( user ), new AsyncCallback<UserMultiRsp>()
        {
            @Override
            public void onSuccess( UserMultiRsp result )
            {
                // Cleared first so repeated calls do not duplicate authors. A null or empty answer
                // leaves the list empty, without even the blank entry.
                listBoxAuthor.clear();
                if ( result != null && result.getUsers() != null && result.getUsers().length != 0 )
                {
                    // The leading blank entry means no author. search skips the author filter for
                    // an empty value.
                    listBoxAuthor.addItem( "", "" );
                    // Each user is shown in readable form but stored as its XCN form, which search
                    // sends as the author person.
                    for ( SpiritUserClientDto user : result.getUsers() )
                        listBoxAuthor.addItem( user.getStringFormat(), user.getXCNFormat() );
                }
            }

            @Override
            public void onFailure( Throwable caught )
            {
                GWT.log( "Loading users related to organization failed", caught );
            }
        } );

    }

    @Override
    public void reset()
    {
        // Partial errors are cleared only here, so they build up across searches until reset.
        errorPanel.clear();
        // The grids are null until a first result has created them, hence the checks.
        if ( noResultsLabel != null )
            noResultsLabel.removeFromParent();
        if ( patientGrid != null )
            patientGrid.removeFromParent();
        if ( documentGrid != null )
            documentGrid.removeFromParent();
    }

    /** 
     * Starts search with modus multiple in the presenter which will search with patient demographics
     */
    @Override
    public void searchMultiple()
    {
        // Delegates to search, so a multiple search, a patient-select search and a re-search all
        // run the same author and date-range query.
        search();
    }

    /** 
     * The actual searching is initiated on the presenter 
     */
    @Override
    public void search()
    {
        // A fresh container for each search, so nothing from an earlier search is carried into it.
        DocumentSearchResultContainer searchResultContainer = new DocumentSearchResultContainer();

        XdsQArgsDocument queryArguments = new XdsQArgsDocument();
        // Only documents with the ebXML Approved status are requested.
        queryArguments.setDocumentStatus( new String[]{ "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved" } );
        queryArguments.setIncludeHistory( false );

        // A null or empty author adds no author filter, so the blank first entry searches across
        // all authors.
        String author = listBoxAuthor.getSingleValue();
        if ( author != null && author.length() != 0 )
            queryArguments.setAuthorPersons( new String[]{ author } );

        // Falls back to three days when the combo box yields no value, which matches the first
        // item added in onLanguageChange.
        String dateRange = listBoxDateRange.getSingleValue();
        if ( dateRange == null )
            dateRange = "3";

        long millis = new Date().getTime();
        // Subtracts whole days. For "7", 7 * 24 * 60 * 60 = 604800 seconds, and times 1000 that is
        // 604800000 ms. The value has to parse as an integer; onLanguageChange offers only 3, 7
        // and 28.
        millis -= new Long( new Integer( dateRange ).intValue() * 24 * 60 * 60 ) * 1000L;
        Date distanceDate = new Date( millis );

        // Moves the start back to local midnight of that day. For 7 days at 15:30 on the 20th, the
        // range runs from 00:00:00 on the 13th until now.
        distanceDate.setHours( 0 );
        distanceDate.setMinutes( 0 );
        distanceDate.setSeconds( 0 );
        queryArguments.setCreationDateFrom( distanceDate );
        queryArguments.setCreationDateTo( new Date() );

        // Hands the query, the container and the configured destination, which may be null, to the
        // presenter.
        presenter.searchDocument( queryArguments, searchResultContainer, xdsDestination, false );
    }

    /** 
     * Returns IHE classification generated from category as coining scheme 
     */
    private IHEClassificationClientDto getIHEClassification( Code code )
    {
        if ( code == null || code.getCode() == null )
            return null;
        IHEClassificationClientDto iheClassification = new IHEClassificationClientDto();
        iheClassification.setNodeRepresentation( code.getCode() );
        iheClassification.setValue( code.getValue() );
        iheClassification.setSchema( new String[]{ code.getCodingScheme() } );
        return iheClassification;
    }

    /** 
     * The method which is target to get rendered search result with only the xdsMultiple result, excluding patient table
     */
    @Override
    public void setSearchResult( List<XdsQPartialError> partialErrors, List<FolderTableRow> folderTableRows,
            List<DocumentTableRow> documentTableRows, DocumentSearchResultContainer searchResultContainer )
    {
        // Delegates with no destination.
        setSearchResult( partialErrors, folderTableRows, documentTableRows, searchResultContainer, null, false, false );
    }

    /** 
     * The method which is target to get rendered search result with only the xdsMultiple result, excluding patient table
     */
    @Override
    public void setSearchResult( List<XdsQPartialError> partialErrors, List<FolderTableRow> folderTableRows,
            List<DocumentTableRow> documentTableRows, DocumentSearchResultContainer searchResultContainer,
            DocumentSearchDestination xdsDestination, boolean expandFolders, boolean autoSelect )
    {
        // Each partial error becomes its own widget in the error panel, and the rows below are
        // still rendered.
        if ( partialErrors != null && partialErrors.size() != 0 )
        {
            for ( XdsQPartialError partialError : partialErrors )
            {
                errorPanel.add( new PartialError( partialError ) );
            }
        }
        // The previous document table is detached even when the new result is empty, so stale rows
        // never stay on screen.
        if ( documentGrid != null )
            documentGrid.removeFromParent();
        // Folder rows alone, or document rows alone, are enough to build a table.
        if ( ( folderTableRows != null && folderTableRows.size() != 0 )
                || ( documentTableRows != null && documentTableRows.size() != 0 ) )
        {
            // A new table is built for each result instead of refilling the old one.
            documentGrid = new DocumentTable( null, null, true );
            documentGrid.setSearchResult( folderTableRows, documentTableRows );
            // The stored event is replayed so a table built after a language change shows the
            // current language.
            if ( languageEvent != null )
                documentGrid.onLanguageChange( languageEvent );
            rootPanel.add( documentGrid );
        }
        else
        {
            // Before any language change, the label keeps the text it already had.
            if ( languageEvent != null )
                noResultsLabel.setText( languageEvent.getLanguageProperties().getString( "general.no.document.found" ) );
            // The shared label is a single widget; adding it again moves it to the end of
            // rootPanel.
            rootPanel.add( noResultsLabel );
        }
    }

    /**
     * Renders the patient search result
     */
    @Override
    public void setSearchResult( List<PatientTableRow> patientTableRows )
    {
        // Delegates with no destination and no auto-selection.
        setSearchResult( patientTableRows, null, false );
    }

    /**
     * Renders the patient search result
     */
    @Override
    public void setSearchResult( List<PatientTableRow> patientTableRows, DocumentSearchDestination xdsDestination,
            boolean autoSelect )
    {
        // Same replace-or-label pattern as the document result, applied to the patient table.
        if ( patientGrid != null )
            patientGrid.removeFromParent();
        if ( patientTableRows != null && patientTableRows.size() != 0 )
        {
            patientGrid = new PatientTable( new DtoSorter( 35, "urn:spirit:query:score", true ) );
            patientGrid.setSearchResult( patientTableRows );
            if ( languageEvent != null )
                patientGrid.onLanguageChange( languageEvent );
            rootPanel.add( patientGrid );
        }
        else
        {
            // Switches the shared label to the patient wording; it keeps that wording until a
            // document result or language change sets it again.
            if ( languageEvent != null )
                noResultsLabel.setText( languageEvent.getLanguageProperties().getString( "general.no.patient.found" ) );
            rootPanel.add( noResultsLabel );
        }
    }

    @Override
    public void onLanguageChange( LanguageEvent languageEvent )
    {
        // Stored first so result tables and labels created later use this language.
        this.languageEvent = languageEvent;
        LanguageProperties language = languageEvent.getLanguageProperties();
        listBoxAuthor.setLabel( language.getString( "document.author" ) );
        listBoxDateRange.setLabel( language.getString( "general.daterange" ) );
        // Items are rebuilt in the new language, which discards any earlier date-range choice. The
        // item values 3, 7 and 28 are the day counts that search parses.
        listBoxDateRange.clear();
        listBoxDateRange.addItem( language.getString( "last.3.days" ), "3" );
        listBoxDateRange.addItem( language.getString( "last.7.days" ), "7" );
        listBoxDateRange.addItem( language.getString( "last.28.days" ), "28" );
        buttonSearch.setText( language.getString( "general.search" ) );

        // Resets the label to the document wording, even if it currently shows the patient
        // message.
        noResultsLabel.setText( languageEvent.getLanguageProperties().getString( "general.no.document.found" ) );

        // Tables already on screen are translated in place.
        if ( patientGrid != null )
            patientGrid.onLanguageChange( languageEvent );
        if ( documentGrid != null )
            documentGrid.onLanguageChange( languageEvent );
    }

    @Override
    public void setDocumentArtifactSearch( boolean isArtifactSearch )
    {
        // nothing to do here
    }

    @Override
    public void activateDocumentSelection( boolean activate )
    {
        // nothing to do here

    }

    @Override
    public void highlightDocument( String documentId )
    {
        // nothing to do here

    }

    /**
     * Binder type for GWT.create. Its generated code builds the IsWidget root and fills this
     * view's fields and handlers.
     */
    interface DocumentListViewImplUiBinder extends UiBinder<IsWidget, DocumentSearchAttestViewImpl>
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
        // Runs the same query as the search button; no patient data is added.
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
        // Appended like partial errors, so it stays visible until reset clears the panel.
        errorPanel.add( new SearchError( throwable ) );
    }

    /**
     * This view queries one destination, so there is no destination context to select.
     */
    @Override
    public void selectDestinationContext( String patientContext )
    {}

    /**
     * As with the single-context overload, there is nothing to select.
     */
    @Override
    public void selectDestinationContext( Set<String> patientContext )
    {}
}
