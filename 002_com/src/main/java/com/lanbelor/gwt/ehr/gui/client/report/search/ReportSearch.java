/*
 * A GWT panel builds an XDS document search form for one patient and turns the entered criteria
 * into query arguments. It sends those arguments through the XDS consumer RPC service and passes
 * the outcome to registered ReportSearchListeners. The constructor reads configuration flags and
 * lays out the widgets. The search button, searchReport and showDocumentHistory all read the PID
 * of the patient stored by setPatientData, so a patient must be set before any of them runs.
 * getSearchParameter collects the widget values. searchQualified or search then adds a document
 * status filter, and the XdsQuery callbacks disable and re-enable the buttons around each request.
 * Language events relabel the widgets and the code lists.
 */
package com.lanbelor.gwt.ehr.gui.client.report.search;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgs;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocHistory;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocument;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocumentReturnAll;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsGetAll;
import com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client.EhrRS_XdsConsumer;
import com.lanbelor.ehr.shared.transfer.base.PoTType;
import com.lanbelor.ehr.shared.transfer.base.PurposeOfTransaction;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.ehr.gui.client.utilities.SpiritValueSetListBox;
import com.lanbelor.gwt.ehr.gui.client.utilities.UserComboBoxTool;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBox;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Outer grid with one column and four rows: title header, main criteria (time frame, author,
 * advanced link), the hidden advanced criteria, and the reset/search buttons.
 */
public class ReportSearch extends Grid implements LanguageChangeListener
{
	/**
	 * Approved and deprecated flags default to true and are overwritten from configuration in the
	 * constructor. When exactly one of them is true, search and setDocumentStatus restrict the
	 * query to that status. When both or neither are true, no status is set.
	 */
	private boolean isApprovedSearch = true;
	private boolean isDeprecatedSearch = true;
	/**
	 * Sent on every query as the includeHistory argument, by getSearchParameter and again by
	 * search.
	 */
	private boolean isOutsideCriteriaInfoIcon = false;
	
	
	private Label labelReportSearch = null;
	private Label labelDateSearch = null;
	private Label labelAuthor = null;
	private Label advancedLabel = null;
	private Label labelEventCodes = null;
	private Label labelFormat = null;
	private Label labelHealthcareFacility = null;
	private Label labelTypeCode = null;
	private Label labelClassCodes = null;
	private Label labelPracticeSettingCodes = null;
	private Label labelConfidentialityCodes = null;
	private Label labelFolderCodes = null;
	
	/**
	 * Supplies the creation date range; getFrom and getTo may each be null.
	 */
	private TimeFramePicker timeFrame = null;
	/**
	 * Free-text author entry. It is shown only when the user combo has at most one item; otherwise
	 * the combo is shown and its selection is copied into this box.
	 */
	private TextBox textAuthor = null;
	private SpiritListBox comboAuthor = null;
	private TextBox textEventCodes = null;
	private SpiritValueSetListBox comboFormat = null;
	private SpiritValueSetListBox comboHealthcareFacility = null;
	private SpiritValueSetListBox comboTypeCode = null;
	private SpiritValueSetListBox comboClassCodes = null;
	private SpiritValueSetListBox comboPracticeSettingCodes = null;
	private SpiritValueSetListBox comboConfidentialityCodes = null;
	private SpiritValueSetListBox comboFolderClassCode = null;
	
	private Button buttonReportSearch = null;
	private Button buttonReportSearchReset = null;
	
	/**
	 * Set by setPatientData; its PID list is dereferenced by every search path.
	 */
	private EhrPatientClientDto patient_dto = null;
	/**
	 * Configured "DateRange" in days. It stays null if the configuration read throws. A positive
	 * value clamps the query dates to that many days back, ending at local midnight.
	 */
	private Integer searchLastDays = null;
	/**
	 * When true, the author row is not shown and the query author is forced to the logged-in user.
	 */
	private boolean searchOwnDocuments = false;
	
	/**
	 * gui listeners for transfere informations from this gui to other components
	 */
	private List<ReportSearchListener> reportSearchListeners = new ArrayList<ReportSearchListener>();
	
	/**
	 * costruktor which draw the search panel
	 * @param portalConfiguration
	 * @param users
	 * @throws Exception
	 */
	public ReportSearch( 
		Configuration portalConfiguration, 
		SpiritUserClientDto[] users 
	) throws Exception
	{
		// Four rows and one column, matching the four sections placed at the end of the
		// constructor.
		super( 4, 1 );
		setCellSpacing( 0 );
		setCellPadding( 0 );
		setSize( "1024px", "1" );

		// The three flags are read in order. If one read throws, the later ones in this block are
		// skipped and keep their defaults.
		try
		{
			// read configuration about search dimension
			isApprovedSearch = portalConfiguration.getBooleanValue( new String[] { "Document Search", "General" }, "Search approved documents" );
			isDeprecatedSearch = portalConfiguration.getBooleanValue( new String[] { "Document Search", "General" }, "Search deprecated documents" );
			// read configuration about extra informations
			isOutsideCriteriaInfoIcon = portalConfiguration.getBooleanValue( new String[] { "Document Search", "Display Options" }, "Outside Criteria Document" );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		
		// These literal texts are only initial values; changeLanguage replaces them with localized
		// strings once a language event arrives.
		labelReportSearch = new Label( "Document search" ); //$NON-NLS-1$
		labelReportSearch.setStyleName( "label_title" ); //$NON-NLS-1$
		Grid headerGrid = EhrConstants.createTitleGrid();
		headerGrid.setWidget( 0, 0, labelReportSearch );
		
		labelDateSearch = new Label( "Zeitraum:" ); //$NON-NLS-1$
		labelDateSearch.setStyleName( "label_normal_bold" ); //$NON-NLS-1$
		timeFrame = new TimeFramePicker();

		labelFormat = new Label( "Format:" ); //$NON-NLS-1$
		labelFormat.setStyleName( "label_normal_bold" ); //$NON-NLS-1$
		comboFormat = new SpiritValueSetListBox( CSDefinition.XdsCodes, SchemeSetDefinition.FormatCodes, null, true );
		comboFormat.setWidth( "400px" );
		
		labelAuthor = new Label( "Autor:" ); //$NON-NLS-1$
		labelAuthor.setStyleName( "label_normal_bold" ); //$NON-NLS-1$
		textAuthor = new TextBox();
		textAuthor.setWidth( "400px" );
		// Builds the author list from the supplied users. Its item count decides whether the combo
		// or the text box is used, both here and in getSearchParameter.
		comboAuthor = UserComboBoxTool.createComboBox( users, false );
		comboAuthor.setWidth( "400px" );
		comboAuthor.addChangeHandler( new ChangeHandler()
		{
			@Override
			public void onChange( ChangeEvent event )
			{
				// Copies the selected value, not the visible label, so the text box mirrors the
				// combo's value.
				textAuthor.setText( comboAuthor.getSelectedValue() );
			}
		} );
		
		labelHealthcareFacility = new Label( "Teilnehmer:" ); //$NON-NLS-1$
		labelHealthcareFacility.setStyleName( "label_normal_bold" ); //$NON-NLS-1$
		comboHealthcareFacility = new SpiritValueSetListBox( CSDefinition.XdsCodes, SchemeSetDefinition.HealthcareFacilityTypeCode, null, true );
		comboHealthcareFacility.setWidth( "400px" );
		
		labelTypeCode = new Label( "Type Code:" ); //$NON-NLS-1$
		labelTypeCode.setStyleName( "label_normal_bold" ); //$NON-NLS-1$
		comboTypeCode = new SpiritValueSetListBox( CSDefinition.XdsCodes, SchemeSetDefinition.TypeCodes, null, true );
		comboTypeCode.setWidth( "400px" );
		
		try
		{
			// If this read fails, searchLastDays stays null and no date limit is applied.
			searchLastDays = portalConfiguration.getIntValue( new String[] { "Document Search", "General" }, "DateRange" );
		}
		catch( Exception exc )
		{
			exc.printStackTrace();
		}
		// This read is outside any try block, so a configuration error here propagates out of the
		// constructor, which declares throws Exception.
		this.searchOwnDocuments = portalConfiguration.getBooleanValue( new String[] { "Document Search", "General" }, "OwnDocuments" );
		
		// Holds the advanced criteria and starts hidden; only the advanced label toggles it, and
		// resetSearchFilter does not change its visibility.
		final Grid gridAdvancedSearch = new Grid( 9, 2 );
		gridAdvancedSearch.setVisible( false );
		labelClassCodes = new Label( "Class Codes:" ); //$NON-NLS-1$
		labelClassCodes.setStyleName( "label_normal_bold" ); //$NON-NLS-1$
		comboClassCodes = new SpiritValueSetListBox( CSDefinition.XdsCodes, SchemeSetDefinition.ClassCodes, null, true );
		comboClassCodes.setWidth( "400px" );

		labelPracticeSettingCodes = new Label( "Practice Setting Codes:" ); //$NON-NLS-1$
		labelPracticeSettingCodes.setStyleName( "label_normal_bold" ); //$NON-NLS-1$
		comboPracticeSettingCodes = new SpiritValueSetListBox( CSDefinition.XdsCodes, SchemeSetDefinition.PracticeSettingCode, null, true );
		comboPracticeSettingCodes.setWidth( "400px" );
		
		labelConfidentialityCodes = new Label( "Confidentiality Codes:" ); //$NON-NLS-1$
		labelConfidentialityCodes.setStyleName( "label_normal_bold" ); //$NON-NLS-1$
		comboConfidentialityCodes = new SpiritValueSetListBox( CSDefinition.XdsCodes, SchemeSetDefinition.ConfidentialityCode, null, true );
		comboConfidentialityCodes.setWidth( "400px" );
		
		labelEventCodes = new Label( "Event Codes:" ); //$NON-NLS-1$
		labelEventCodes.setStyleName( "label_normal_bold" ); //$NON-NLS-1$
		textEventCodes = new TextBox();
		textEventCodes.setWidth( "400px" );
		
		labelFolderCodes = new Label( "Folder Codes:" ); //$NON-NLS-1$
		labelFolderCodes.setStyleName( "label_normal_bold" ); //$NON-NLS-1$
		comboFolderClassCode = new SpiritValueSetListBox( CSDefinition.XdsCodes, SchemeSetDefinition.FolderCodes, null, true );
		comboFolderClassCode.setWidth( "400px" );
		
		gridAdvancedSearch.setWidget(0, 0, labelEventCodes);
		gridAdvancedSearch.setWidget(0, 1, textEventCodes);
		
		gridAdvancedSearch.setWidget(1, 0, labelHealthcareFacility);
		gridAdvancedSearch.setWidget(1, 1, comboHealthcareFacility);
		
		gridAdvancedSearch.setWidget(2, 0, labelTypeCode);
		gridAdvancedSearch.setWidget(2, 1, comboTypeCode);
		
		gridAdvancedSearch.setWidget(3, 0, labelClassCodes);
		gridAdvancedSearch.setWidget(3, 1, comboClassCodes);
		
		gridAdvancedSearch.setWidget(4, 0, labelPracticeSettingCodes);
		gridAdvancedSearch.setWidget(4, 1, comboPracticeSettingCodes);
		
		gridAdvancedSearch.setWidget(5, 0, labelConfidentialityCodes);
		gridAdvancedSearch.setWidget(5, 1, comboConfidentialityCodes);
		
		gridAdvancedSearch.setWidget(6, 0, labelFormat);
		gridAdvancedSearch.setWidget(6, 1, comboFormat);
		
		gridAdvancedSearch.setWidget(7, 0, labelFolderCodes);
		gridAdvancedSearch.setWidget(7, 1, comboFolderClassCode);
		
		// The first column width of 250 matches the main grid's first column, so labels in both
		// sections line up.
		gridAdvancedSearch.getCellFormatter().setWidth( 0, 0, "250" );
		gridAdvancedSearch.getCellFormatter().setVerticalAlignment( 1, 0, HasVerticalAlignment.ALIGN_TOP);
		gridAdvancedSearch.getCellFormatter().setVerticalAlignment( 2, 0, HasVerticalAlignment.ALIGN_TOP);
		gridAdvancedSearch.getCellFormatter().setVerticalAlignment( 3, 0, HasVerticalAlignment.ALIGN_TOP);
		gridAdvancedSearch.getCellFormatter().setVerticalAlignment( 4, 0, HasVerticalAlignment.ALIGN_TOP);
		gridAdvancedSearch.getCellFormatter().setVerticalAlignment( 5, 0, HasVerticalAlignment.ALIGN_TOP);
		gridAdvancedSearch.getCellFormatter().setVerticalAlignment( 6, 0, HasVerticalAlignment.ALIGN_TOP);
		gridAdvancedSearch.getCellFormatter().setVerticalAlignment( 7, 0, HasVerticalAlignment.ALIGN_TOP);

		
		advancedLabel = new Label( "advanced" );
		advancedLabel.setWidth( "100" );
		advancedLabel.setStyleName( "hyperlink_detail" );
		
		advancedLabel.addClickHandler( new ClickHandler()
		{
		    @Override
		    public void onClick( ClickEvent event )
		    {
		    	// Toggles visibility on each click; a hidden grid keeps its selections, and they
		    	// are still read by getSearchParameter.
		    	if(gridAdvancedSearch.isVisible())
		    	{
		    		gridAdvancedSearch.setVisible( false );
		    	}
		    	else 
		    	{
		    		gridAdvancedSearch.setVisible( true );
		    	}
				
		    }
		} );
		
		// Three rows fit time frame, author and advanced link; own-documents mode drops the author
		// row and shrinks the grid to two.
		Grid gridMainSearch = new Grid( 3, 2 );
		gridMainSearch.getCellFormatter().setWidth( 0, 0, "250" );
		
		gridMainSearch.setWidget( 0, 0, labelDateSearch );
		gridMainSearch.setWidget( 0, 1, timeFrame );
		
		// In own-documents mode the author is replaced by the current user in getSearchParameter,
		// so no author inputs are shown and the advanced link moves up to row 1.
		if(this.searchOwnDocuments)
		{
			// setzte alternative Position vom Link für erweiterte Suche
			gridMainSearch.resize( 2, 2 );
			gridMainSearch.setWidget( 1, 0, advancedLabel );
		}
		else
		{
			// Box zur Suche nach Autor und Verweis auf "erweiterte Suche"
			gridMainSearch.setWidget( 1, 0, labelAuthor );
			// With zero or one user entry the combo offers no real choice, so the free-text box is
			// used. The same threshold (more than one item) makes getSearchParameter read the
			// combo instead of the text box.
			if( comboAuthor.getItemCount() <= 1 )
			{
				gridMainSearch.setWidget( 1, 1, textAuthor );
			}
			else
			{
				gridMainSearch.setWidget( 1, 1, comboAuthor );
			}
			gridMainSearch.setWidget( 2, 0, advancedLabel );
		}
		
		
		buttonReportSearchReset = new Button();
		buttonReportSearchReset.setText( "reset" ); //$NON-NLS-1$
		buttonReportSearchReset.addClickHandler( new ClickHandler()
		{
			@Override
			public void onClick( ClickEvent event )
			{
				resetSearchFilter();
			}
		} );

		buttonReportSearch = new Button();
		buttonReportSearch.setText( "suchen" ); //$NON-NLS-1$
		buttonReportSearch.addClickHandler( new ClickHandler()
		{
			@Override
			public void onClick( ClickEvent event )
			{
				// getSearchParameter may return null when no criterion is set; searchQualified
				// then falls back to a get-all query for the patient.
				searchQualified( patient_dto.getPid(), getSearchParameter( false ) );
			}
		} );
		
		Grid searchButtonGrid = EhrConstants.createControlGrid( 2 );
		searchButtonGrid.setWidget( 0, 0, buttonReportSearchReset );
		searchButtonGrid.setWidget( 0, 1, buttonReportSearch );

		// Row order here fixes the visual order: header, main criteria, advanced criteria,
		// buttons.
		setWidget( 0, 0, headerGrid );
		setWidget( 1, 0, gridMainSearch );
		setWidget( 2, 0, gridAdvancedSearch );
		setWidget( 3, 0, searchButtonGrid );
		
		// Only the header row gets a fixed height and right alignment; the other rows size to
		// their content.
		getCellFormatter().setHeight( 0, 0, "30px" );
		getCellFormatter().setVerticalAlignment( 0, 0, HasVerticalAlignment.ALIGN_TOP );
		getCellFormatter().setVerticalAlignment( 1, 0, HasVerticalAlignment.ALIGN_TOP );
		getCellFormatter().setHorizontalAlignment( 0, 0, HasHorizontalAlignment.ALIGN_RIGHT );
		
	}
	
	/**
	 * Setzt den Approved Status innerhalb der Suche
	 * @param isApprovedSearch
	 */
	public void setIsApprovedSearch( final boolean isApprovedSearch )
	{
		// Takes effect on the next query, because the flag is read only when status filters are
		// built.
		this.isApprovedSearch = isApprovedSearch;
	}

	/**
	 * Setzt den Deprecated Status innerhalb der Suche
	 * @param isDeprecatedSearch
	 */
	public void setIsDeprecatedSearch( final boolean isDeprecatedSearch )
	{
		this.isDeprecatedSearch = isDeprecatedSearch;
	}

	/**
	 * Zeigt das Icon für die extra Informationen
	 * @param isOutsideCriteriaInfoIcon
	 */
	public void setIsOutsideCriteriaInfoIcon( final boolean isOutsideCriteriaInfoIcon )
	{
		this.isOutsideCriteriaInfoIcon = isOutsideCriteriaInfoIcon;
	}

	/**
	 * Adds a {@link ReportSearchListener}.
	 *
	 * @param listener
	 */
	public void addReportSearchListener( ReportSearchListener listener )
	{
		// Listeners are notified in registration order by XdsQuery. Adding the same listener twice
		// makes it receive each event twice.
		this.reportSearchListeners.add( listener );
	}

	/**
	 * Removes a {@link ReportSearchListener}.
	 *
	 * @param listener
	 */
	public void removeReportSearchListener( ReportSearchListener listener )
	{
		// Removes one occurrence of the listener, as ArrayList.remove does.
		this.reportSearchListeners.remove( listener );
	}
	
	/**
	 * Only stores the patient; no query is sent from here.
	 */
	public void setPatientData( EhrPatientClientDto patient_dto, boolean do_document_search )
	{
		this.patient_dto = patient_dto;
	}
	
	/**
	 * 
	 * @param isOnlyDocumentSearch
	 * 		true = xds search
	 * 		false = xds search + folder search
	 * @param isOnlyApproved
	 */
	public void searchReport(boolean isOnlyDocumentSearch, Boolean isOnlyApproved)
	{
		// When no criterion is set, an empty argument object is used instead of null. That keeps
		// the call on the qualified path rather than search's get-all fallback.
		XdsQArgsDocument arguments = getSearchParameter(isOnlyDocumentSearch);
		if (arguments == null)
			arguments = new XdsQArgsDocument();
		
		// Wenn vorne eine Vorselektion getroffen wurde.
		if(isOnlyApproved != null){
			if(isOnlyApproved){
				arguments.setDocumentStatus( new String[] { "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved" } );	
			}else{
				arguments.setDocumentStatus( new String[] { "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved", "urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated" } );
			}
		}
		
		searchQualified( patient_dto.getPid(), arguments );
	}
	
	/**
	 * takes the entered search data out of the given searchFilter
	 * @param searchFilter is the entered SearchFilter out of the search panel
	 */
	public void setSearchFilter( SearchFilter searchFilter )
	{
		// Restores only the time frame and the code lists; author text and event codes are left
		// unchanged.
		timeFrame.selectDateSelection( searchFilter.getTimeFrame() );
		comboFormat.setSelectedValues( searchFilter.getFormat() );
		comboHealthcareFacility.setSelectedValues( searchFilter.getHealthcareFacility() );
		comboTypeCode.setSelectedValues( searchFilter.getTypeCode() );
		comboClassCodes.setSelectedValues( searchFilter.getClassCodes() );
		comboPracticeSettingCodes.setSelectedValues( searchFilter.getPracticeSettingCodes() );
		comboConfidentialityCodes.setSelectedValues( searchFilter.getConfidentialityCodes() );
		comboFolderClassCode.setSelectedValues( searchFilter.getFolderCodes() );
	}
	
	/**
	 * resets the search fields
	 */
	public void resetSearchFilter()
	{
		// A selected index of -1 clears a list box selection; text fields are emptied so
		// getSearchParameter sees them as unset.
		timeFrame.reset();
		comboFormat.setSelectedIndex( -1 );
		textAuthor.setText( "" );
		comboAuthor.setSelectedIndex( -1 );
		comboHealthcareFacility.setSelectedIndex( -1 );
		comboClassCodes.setSelectedIndex( -1 );
		comboPracticeSettingCodes.setSelectedIndex( -1 );
		comboConfidentialityCodes.setSelectedIndex( -1 );
		textEventCodes.setText( "" );
		comboTypeCode.setSelectedIndex( -1 );
		comboFolderClassCode.setSelectedIndex( -1 );
	}
	
	/**
	 * starts search to show the history of the given document
	 * @param document
	 */
	public void showDocumentHistory( DocumentClientDto document )
	{
		searchDocumentHistory( patient_dto.getPid(), document );
	}
	
	/**
	 * checks if a patient is selected
	 * @return
	 */
	public boolean hasPatientData() 
	{
		return this.patient_dto != null;
	}
	
	/**
	 * Returns null when no criterion is set and no date limit or own-documents mode applies.
	 * isOnlyDocumentSearch selects plain document arguments; otherwise a ReturnAll variant that
	 * also carries folder codes is built.
	 */
	public XdsQArgsDocument getSearchParameter(boolean isOnlyDocumentSearch)
	{
		Date from = timeFrame.getFrom();
		Date to = timeFrame.getTo();
		
		ArrayList<IHEClassificationClientDto> formatCodes = null, healthcareCodes = null, classCodes = null, practiceCodes = null,
												confidentialityCodes = null, typeCodes = null, folderCodes = null;

		try
		{
			// The list is cast to ArrayList. Any exception leaves the variable null, which the
			// checks below treat as no criterion; the same pattern is repeated for each code list.
			formatCodes = ( ArrayList<IHEClassificationClientDto> ) comboFormat.getSelectedObjects();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		// set author information
		String authorText = textAuthor.getText().length() == 0 ? null : textAuthor.getText();

		String authorHL7 = null;
		// With more than one user in the combo, its selection overrides the text box: the label
		// becomes the author name and the value becomes the second author entry.
		if( comboAuthor.getItemCount() > 1 )
		{
			authorText = comboAuthor.getSelectedLabel();
			authorHL7 = comboAuthor.getSelectedValue();
		}

		try
		{
			healthcareCodes = ( ArrayList<IHEClassificationClientDto> ) comboHealthcareFacility.getSelectedObjects();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		
		try
		{
			classCodes = ( ArrayList<IHEClassificationClientDto> ) comboClassCodes.getSelectedObjects();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		try
		{
			practiceCodes = ( ArrayList<IHEClassificationClientDto> ) comboPracticeSettingCodes.getSelectedObjects();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		try
		{
			confidentialityCodes = ( ArrayList<IHEClassificationClientDto> ) comboConfidentialityCodes.getSelectedObjects();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		
		try
		{
			typeCodes = ( ArrayList<IHEClassificationClientDto> ) comboTypeCode.getSelectedObjects();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		
		// build arguments for event codes
		ArrayList<IHEClassificationClientDto> eventCodes = new ArrayList<IHEClassificationClientDto>();
		
		// A non-empty event code is added twice, identical except for the schema. The query
		// therefore carries it under both the "DCM" schema and the numeric schema identifier.
		String eventCode = textEventCodes.getText();
		if( eventCode != null && eventCode.length() != 0 )
		{
			IHEClassificationClientDto dto = new IHEClassificationClientDto();
			dto.setNodeRepresentation( eventCode );
			dto.setValue( eventCode );
			dto.setSchema( new String[] { "DCM" } );
			
			eventCodes.add( dto );

			dto = new IHEClassificationClientDto();
			dto.setNodeRepresentation( eventCode );
			dto.setValue( eventCode );
			dto.setSchema( new String[] { "1.2.840.10008.2.6.1" } );

			eventCodes.add( dto );
		}
		try
		{
			folderCodes = ( ArrayList<IHEClassificationClientDto> ) comboFolderClassCode.getSelectedObjects();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		// check if minimum one search argument is set
		boolean has_minimum_one_search_argument = false;

		// Any single non-empty criterion is enough to build a qualified query.
		if( from != null )
			has_minimum_one_search_argument = true;
		if( to != null )
			has_minimum_one_search_argument = true;
		if( authorText != null || authorHL7 != null )
			has_minimum_one_search_argument = true;
		if( formatCodes != null && formatCodes.size() != 0 )
			has_minimum_one_search_argument = true;
		if( healthcareCodes != null && healthcareCodes.size() != 0 )
			has_minimum_one_search_argument = true;
		if( classCodes != null && classCodes.size() != 0 )
			has_minimum_one_search_argument = true;
		if( practiceCodes != null && practiceCodes.size() != 0 )
			has_minimum_one_search_argument = true;
		if( confidentialityCodes != null && confidentialityCodes.size() != 0 )
			has_minimum_one_search_argument = true;
		if( typeCodes != null && typeCodes.size() != 0 )
			has_minimum_one_search_argument = true;
		if( eventCodes != null && eventCodes.size() != 0 )
			has_minimum_one_search_argument = true;
		if( folderCodes != null && folderCodes.size() != 0 )
			has_minimum_one_search_argument = true;
		
		// limit search to last days
		if( searchLastDays != null && searchLastDays.intValue() > 0 )
		{
			// actual time in milliseconds
			long millis = new Date().getTime();
			// substract configuration time in milliseconds
			millis -= new Long( searchLastDays.intValue() * 24 * 60 * 60 ) * 1000L;
			
			Date distanceDate = new Date( millis );
			distanceDate.setHours( 00 );
			distanceDate.setMinutes( 00 );
			distanceDate.setSeconds( 00 );
			
			// A start date before the cutoff is raised to the cutoff. An end date before the
			// cutoff is dropped, leaving the range open-ended from the cutoff. With no start date,
			// the cutoff becomes the start.
			if( from != null && from.getTime() < distanceDate.getTime() )
			{
				from = distanceDate;
			}
			if( to != null && to.getTime() < distanceDate.getTime() )
			{
				to = null;
			}
			
			if( from == null )
			{
				from = distanceDate;
			}
			
			// Because the date range is always set in this branch, a positive day limit means this
			// method never returns null.
			has_minimum_one_search_argument = true;
		}
		
		// load only own documents
		if( this.searchOwnDocuments )
		{
			// Own-documents mode replaces any typed or selected author label with the logged-in
			// user's XCN string. The hidden combo's value is not sent.
			authorText = PortalMainPanel.getInstance().getUser().getXCNFormat();
			authorHL7 = null;
			has_minimum_one_search_argument = true;
		}
		
		if( has_minimum_one_search_argument )
		{
			// Folder codes are only sent with the ReturnAll variant; plain document searches
			// ignore the folder selection.
			XdsQArgsDocument arguments = null;
			if(isOnlyDocumentSearch)
				arguments = new XdsQArgsDocument();
			else
			{
				arguments = new XdsQArgsDocumentReturnAll();
				((XdsQArgsDocumentReturnAll)arguments).setFolderCodeList(folderCodes);
			}

			// set extra parameters
			arguments.setIncludeHistory( this.isOutsideCriteriaInfoIcon );

			arguments.setCreationDateFrom( from );
			arguments.setCreationDateTo( to );
			// The author name goes first. The HL7 value is appended only when non-empty, so a
			// text-box entry alone sends a single-element array.
			if( authorText != null )
			{
				if( authorHL7 != null && authorHL7.length() != 0 )
				{
					arguments.setAuthorPersons( new String[] { authorText, authorHL7 } );
				}
				else
				{
					arguments.setAuthorPersons( new String[] { authorText } );
				}
				
			}
			// Null code lists are passed through as null; event codes are always a list, possibly
			// empty.
			arguments.setFormatCodes( formatCodes );
			arguments.setHealthcareFacilityTypeCodes( healthcareCodes );
			arguments.setClassCodes( classCodes );
			arguments.setPracticeSettingCodes( practiceCodes );
			arguments.setConfidentialityCodes( confidentialityCodes );
			arguments.setTypeCodes( typeCodes );
			arguments.setEventCodes( eventCodes );
			
			return arguments;
		}
		return null;
	}
	
	/**
	 * A null argument means no criteria. A get-all query is built, and a status filter is added
	 * only when exactly one of the approved or deprecated flags is true. For example,
	 * approved=true and deprecated=false gives Approved only, while both true gives no status
	 * filter.
	 */
	private void search( ArrayList<EhrPIDClientDto> pixIDs, XdsQArgs arguments )
	{
		if( arguments == null )
		{
			arguments = new XdsQArgsGetAll();
			if( !isApprovedSearch && isDeprecatedSearch || isApprovedSearch && !isDeprecatedSearch )
			{
				if( isApprovedSearch )
			            ((XdsQArgsGetAll) arguments).setDocumentStatus( new String[] { "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved" } );
				if( isDeprecatedSearch )
			            ((XdsQArgsGetAll) arguments).setDocumentStatus( new String[] { "urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated" } );
			}
		}
		// set extra informations
		arguments.setIncludeHistory( this.isOutsideCriteriaInfoIcon );

		EhrXdsQArgsReq request = new EhrXdsQArgsReq( pixIDs, arguments );
		// Every request built in this panel carries the FindDocuments purpose of transaction.
		request.setPurposeOfTransaction( new PurposeOfTransaction( PoTType.FindDocuments ) );
		
		// The XdsQuery constructor runs before the RPC is issued, so buttons are disabled and
		// listeners receive onXdsQuery before the request goes out.
		EhrRS_XdsConsumer.Util.getInstance().queryPatientContent( request, new EhrRpcWrapper( request, new EhrPortalCallback<EhrXdsQRsp>( new XdsQuery() ) ) );
	}
	
	private void setDocumentStatus( XdsQArgsDocument arguments )
	{
		// Keeps a status already set by searchReport; only empty or missing statuses are filled
		// from configuration.
		if( arguments.getDocumentStatus() != null && arguments.getDocumentStatus().length != 0 ) return;
		
		// The same exactly-one rule as in search applies: both flags true or both false leaves the
		// status unset.
		if( !isApprovedSearch && isDeprecatedSearch || isApprovedSearch && !isDeprecatedSearch )
		{
			if( isApprovedSearch )
			    arguments.setDocumentStatus( new String[] { "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved" } );
			if( isDeprecatedSearch )
			    arguments.setDocumentStatus( new String[] { "urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated" } );
		}
	}
	
	/**
	 * A null argument falls through to the get-all search. Otherwise the configured status is
	 * applied and the arguments are sent unchanged.
	 */
	private void searchQualified( ArrayList<EhrPIDClientDto> pixIDs, XdsQArgsDocument arguments )
	{
		if( arguments == null )
		{
			search( pixIDs, null );
		}
		else
		{
			setDocumentStatus( arguments );

			EhrXdsQArgsReq request = new EhrXdsQArgsReq( pixIDs, arguments );
			request.setPurposeOfTransaction( new PurposeOfTransaction( PoTType.FindDocuments ) );
			
			// XdsQualifiedQuery behaves exactly like XdsQuery, so listeners receive the same
			// callbacks for both query kinds.
			EhrRS_XdsConsumer.Util.getInstance().queryPatientContent( request, new EhrRpcWrapper( request, new EhrPortalCallback<EhrXdsQRsp>( new XdsQualifiedQuery() ) ) );
		}
	}
	
	private void searchDocumentHistory( ArrayList<EhrPIDClientDto> pixIDs, DocumentClientDto document )
	{
		// With no document, nothing is sent and neither the buttons nor the listeners are
		// affected.
		if( document == null ) return;

		XdsQArgsDocHistory history = new XdsQArgsDocHistory();
		// The history query is keyed by the document's UUID and home community ID only.
		history.setUUID( document.getUUID() );
		history.setHomeCommunityID( document.getHomeCommunityId() );
		
		EhrXdsQArgsReq request = new EhrXdsQArgsReq( pixIDs, history );
		request.setPurposeOfTransaction( new PurposeOfTransaction( PoTType.FindDocuments ) );
		
		EhrRS_XdsConsumer.Util.getInstance().queryPatientContent( request, new EhrRpcWrapper( request, new EhrPortalCallback<EhrXdsQRsp>( new XdsHistoryQuery() ) ) );
	}

	/**
	 * Callback for document queries; disables the search buttons while the query runs
	 * and forwards the outcome to the registered listeners.
	 */
	public class XdsQuery implements AsyncCallback<EhrXdsQRsp>
	{
		/**
		 * Creating a callback has side effects: both buttons are disabled and every listener is
		 * told a query started. Callbacks should therefore be created only when a request is
		 * actually sent.
		 */
		public XdsQuery() {
			buttonReportSearchReset.setEnabled( false );
			buttonReportSearch.setEnabled( false );
			
			for( int i=0;i<reportSearchListeners.size();i++ )
			{
				reportSearchListeners.get( i ).onXdsQuery();
			}
		}
		
		@Override
		public void onFailure( Throwable caught ) {
			// Buttons are re-enabled before listeners are notified, so a listener may start a new
			// search straight away.
			buttonReportSearchReset.setEnabled( true );
			buttonReportSearch.setEnabled( true );
			
			for( int i=0;i<reportSearchListeners.size();i++ )
			{
				reportSearchListeners.get( i ).onXdsFailure( caught );
			}
		}

		@Override
		public void onSuccess( EhrXdsQRsp result ) 
		{
			buttonReportSearchReset.setEnabled( true );
			buttonReportSearch.setEnabled( true );
			
			for( int i=0;i<reportSearchListeners.size();i++ )
			{
				// A null response is passed on as two nulls. Otherwise the response data and its
				// partial errors are forwarded together.
				if( result == null )
				{
					reportSearchListeners.get( i ).onXdsResult( null, null );
				}
				else
				{
					reportSearchListeners.get( i ).onXdsResult( result.getResponseData(), result.getPartialErros() );
				}
			}
		}
	}
	
	/**
	 * Adds no behaviour; it only gives qualified queries their own callback type.
	 */
	class XdsQualifiedQuery extends XdsQuery 
	{
		public XdsQualifiedQuery() {
		}
	}
	
	/**
	 * Adds no behaviour; history queries are handled exactly like other queries.
	 */
	class XdsHistoryQuery extends XdsQuery
	{
		public XdsHistoryQuery() {
		}
	}

	@Override
	public void onLanguageChange( String selectedLanguageCode, HasDirection.Direction textDirection, LanguageProperties propertiesFile )
	{
		// This panel's labels are relabelled first, then the change is forwarded to the time frame
		// picker, which handles its own texts.
		changeLanguage( selectedLanguageCode, propertiesFile );
		timeFrame.onLanguageChange( selectedLanguageCode, textDirection, propertiesFile );
	}
	
	@Override
	public void onLanguageInitialRecieve( String selectedLanguageCode, HasDirection.Direction textDirection, LanguageProperties propertiesFile )
	{
		// The first language delivery is handled the same way as a later change.
		changeLanguage( selectedLanguageCode, propertiesFile );
		timeFrame.onLanguageInitialRecieve( selectedLanguageCode, textDirection, propertiesFile );
	}
	
	private void changeLanguage( String selectedLanguageCode, LanguageProperties propertiesFile )
	{
		// Each label takes its text from a fixed key in the language properties. The event code
		// label is not relabelled, so it keeps its initial text.
		labelReportSearch.setText( propertiesFile.getString( "report.search" ) );
		labelDateSearch.setText( propertiesFile.getString( "report.date.search" ) );
		labelFormat.setText( propertiesFile.getString( "report.document.format" ) );
		labelAuthor.setText( propertiesFile.getString( "report.document.author" ) );
		labelClassCodes.setText( propertiesFile.getString( "report.document.class.code" ) );
		labelConfidentialityCodes.setText( propertiesFile.getString( "report.document.confidentiality.code" ) );
		labelHealthcareFacility.setText( propertiesFile.getString( "report.document.healthcare.facility.type.code" ) );
		labelTypeCode.setText( propertiesFile.getString( "report.document.type.code" ) );
		labelPracticeSettingCodes.setText( propertiesFile.getString( "report.document.practice.setting.code" ) );
		labelFolderCodes.setText( propertiesFile.getString( "report.folder.code" ) );
		
		advancedLabel.setText( propertiesFile.getString( "report.search.advanced" ) );
		buttonReportSearch.setText( propertiesFile.getString( "report.button.search" ) );
		buttonReportSearchReset.setText( propertiesFile.getString( "report.button.search.reset" ) );
		
		// The selectedLanguageCode is passed to each code list's changeLanguage. The author combo
		// is not passed it and keeps its entries.
		comboFormat.changeLanguage( selectedLanguageCode );
		comboHealthcareFacility.changeLanguage( selectedLanguageCode );
		comboTypeCode.changeLanguage( selectedLanguageCode );
		comboClassCodes.changeLanguage( selectedLanguageCode );
		comboPracticeSettingCodes.changeLanguage( selectedLanguageCode );
		comboConfidentialityCodes.changeLanguage( selectedLanguageCode );
		comboFolderClassCode.changeLanguage( selectedLanguageCode );
		
	}
}
