package com.lanbelor.gwt.ehr.gui.client.report.search.advanced;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.http.client.URL;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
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
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportSearchListener;
import com.lanbelor.gwt.ehr.gui.client.report.search.SearchFilter;
import com.lanbelor.gwt.ehr.gui.client.report.search.TimeFramePicker;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.ehr.gui.client.utilities.SpiritValueSetListBox;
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
 * Document search
 */
public class AdvancedSearchQuickFilter extends Grid implements LanguageChangeListener, AdvancedSearchLinkListener, AdvancedSearchManagerListener
{
	/**
	 * Setting flag for Patient portal configuration
	 */
	private boolean isApprovedSearch = true;
	/**
	 * Setting flag for Patient portal configuration
	 */
	private boolean isDeprecatedSearch = true;
	
	/**
	 * Setting flag for Patient portal configuration. Make documents, whose creation times are not inside the creation time frame available and differentiable with an icon.
	 */
	private boolean isOutsideCriteriaInfoIcon = false;
	/**
	 * Dialog label: Document search
	 */
	private Label labelReportSearch = null;

	/**
	 * Dialog label: Document creation date search
	 */
	private Label labelDateSearch = null;
	/**
	 * Dialog label: Format code
	 */
	private Label labelFormat = null;
	/**
	 * Dialog label: Healthcare facility type code
	 */
	private Label labelHealthcareFacility = null;
	/**
	 * Dialog label: Type code
	 */
	private Label labelTypeCode = null;
	/**
	 * Dialog label: Class codes
	 */
	private Label labelClassCodes = null;
	/**
	 * Dialog label: Practice setting codes
	 */
	private Label labelPracticeSettingCodes = null;
	/**
	 * Dialog label: Confidentiality codes
	 */
	private Label labelConfidentialityCodes = null;
	/**
	 * Dialog label: Folder codes
	 */
	private Label labelFolderCodes = null;
	/**
	 * Another control: {@link TimeFramePicker}
	 */
	private TimeFramePicker timeFrame = null;
	/**
	 * Combobox: Format code
	 */
	private SpiritValueSetListBox comboFormat = null;
	/**
	 * Combobox: Healthcare facility type code
	 */
	private SpiritValueSetListBox comboHealthcareFacility = null;
	/**
	 * Combobox: Type code
	 */
	private SpiritValueSetListBox comboTypeCode = null;
	/**
	 * Combobox: Class codes
	 */
	private SpiritValueSetListBox comboClassCodes = null;
	/**
	 * Combobox: Practice setting codes
	 */
	private SpiritValueSetListBox comboPracticeSettingCodes = null;
	/**
	 * Combobox: Confidentiality codes
	 */
	private SpiritValueSetListBox comboConfidentialityCodes = null;
	/**
	 * Combobox: Folder codes
	 */
	private SpiritValueSetListBox comboFolderClassCode = null;

	/**
	 * Button: Perform search
	 */
	private Button buttonReportSearch = null;
	/**
	 * Button: Reset search parameters
	 */
	private Button buttonReportSearchReset = null;

	/**
	 * Current patient data
	 */
	private EhrPatientClientDto patientDto = null;

	/**
	 * Default search period since start of the search in days. Acquired by portal configuration.
	 */
	private Integer searchLastDays = null;

	/**
	 * Listeners notified about quality search events 
	 */
	private List<ReportSearchListener> reportSearchListeners = new ArrayList<ReportSearchListener>();

	/**
	 * Constructor
	 * 
	 * @param portalConfiguration Portal configuration
	 * @param users Portal users
	 * 
	 * @throws Exception Thrown on initialization error.
	 */
	public AdvancedSearchQuickFilter(Configuration portalConfiguration, SpiritUserClientDto[] users) throws Exception
	{
		// Three rows in one column: the header at row 0, the filter grid at row 1 and the buttons
		// at row 2, filled at the end of this constructor.
		super(3, 1);
		setCellSpacing(0);
		setCellPadding(0);
		setSize("1024px" , "1");

		// init GUI content configuration
		try
		{
			// All four lookups share one try block. If one throws, it and every lookup after it
			// keep their field defaults (approved true, deprecated true, info icon false, date
			// range null). A null date range turns off the default search period in
			// getSearchParameter.
			isApprovedSearch = portalConfiguration.getBooleanValue(new String[]{"Document Search", "General"}, "Search approved documents");
			isDeprecatedSearch = portalConfiguration.getBooleanValue(new String[]{"Document Search", "General"}, "Search deprecated documents");
			isOutsideCriteriaInfoIcon = portalConfiguration.getBooleanValue(new String[]{"Document Search", "Display Options"}, "Outside Criteria Document");
			searchLastDays = portalConfiguration.getIntValue(new String[]{"Document Search", "General"}, "DateRange");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		labelReportSearch = new Label("Document search");
		labelReportSearch.setStyleName("label_title");

		Grid headerGrid = EhrConstants.createTitleGrid();
		headerGrid.setWidget(0, 0, labelReportSearch);

		labelDateSearch = new Label("Zeitraum:");
		labelDateSearch.setStyleName("label_normal_bold");

		timeFrame = new TimeFramePicker();

		labelHealthcareFacility = new Label("Teilnehmer:");
		labelHealthcareFacility.setStyleName("label_normal_bold");
		comboHealthcareFacility = new SpiritValueSetListBox(CSDefinition.XdsCodes, SchemeSetDefinition.HealthcareFacilityTypeCode, null , true);
		comboHealthcareFacility.setWidth("400px");

		labelTypeCode = new Label("Type Code:");
		labelTypeCode.setStyleName("label_normal_bold");
		comboTypeCode = new SpiritValueSetListBox(CSDefinition.XdsCodes, SchemeSetDefinition.TypeCodes, null , true);
		comboTypeCode.setWidth("400px");

		labelClassCodes = new Label("Class Codes:");
		labelClassCodes.setStyleName("label_normal_bold");
		comboClassCodes = new SpiritValueSetListBox(CSDefinition.XdsCodes, SchemeSetDefinition.ClassCodes, null , true);
		comboClassCodes.setWidth("400px");

		labelPracticeSettingCodes = new Label("Practice Setting Codes:");
		labelPracticeSettingCodes.setStyleName("label_normal_bold");
		comboPracticeSettingCodes = new SpiritValueSetListBox(CSDefinition.XdsCodes, SchemeSetDefinition.PracticeSettingCode, null , true);
		comboPracticeSettingCodes.setWidth("400px");

		labelConfidentialityCodes = new Label("Confidentiality Codes:");
		labelConfidentialityCodes.setStyleName("label_normal_bold");
		comboConfidentialityCodes = new SpiritValueSetListBox(CSDefinition.XdsCodes, SchemeSetDefinition.ConfidentialityCode, null , true);
		comboConfidentialityCodes.setWidth("400px");

		labelFormat = new Label("Format:");
		labelFormat.setStyleName("label_normal_bold");
		comboFormat = new SpiritValueSetListBox(CSDefinition.XdsCodes, SchemeSetDefinition.FormatCodes, null , true);
		comboFormat.setWidth("400px");

		labelFolderCodes = new Label("Folder Codes:");
		labelFolderCodes.setStyleName("label_normal_bold");
		comboFolderClassCode = new SpiritValueSetListBox(CSDefinition.XdsCodes, SchemeSetDefinition.FolderCodes, null , true);
		comboFolderClassCode.setWidth("400px");

		// add elements to the grid
		Grid gridSearchFilter = new Grid(1, 2);	
		gridSearchFilter.getCellFormatter().setWidth(0, 0, "250");
		gridSearchFilter.setWidget(0, 0, labelDateSearch);
		gridSearchFilter.setWidget(0, 1, timeFrame);

		// The time frame sits in row 0, and each code field takes the next row. The grid is
		// resized before each pair of setWidget calls because a Grid rejects cells beyond its
		// current size.
		int row = 1;
		gridSearchFilter.resize(row + 1, 2);		
		gridSearchFilter.setWidget(row, 0, labelHealthcareFacility);
		gridSearchFilter.setWidget(row++, 1, comboHealthcareFacility);
		gridSearchFilter.resize(row + 1, 2);		
		gridSearchFilter.setWidget(row, 0, labelTypeCode);
		gridSearchFilter.setWidget(row++, 1, comboTypeCode);
		gridSearchFilter.resize(row + 1, 2);		
		gridSearchFilter.setWidget(row, 0, labelClassCodes);
		gridSearchFilter.setWidget(row++, 1, comboClassCodes);
		gridSearchFilter.resize(row + 1, 2);		
		gridSearchFilter.setWidget(row, 0, labelPracticeSettingCodes);
		gridSearchFilter.setWidget(row++, 1, comboPracticeSettingCodes);
		gridSearchFilter.resize(row + 1, 2);		
		gridSearchFilter.setWidget(row, 0, labelConfidentialityCodes);
		gridSearchFilter.setWidget(row++, 1, comboConfidentialityCodes);
		gridSearchFilter.resize(row + 1, 2);		
		gridSearchFilter.setWidget(row, 0, labelFormat);
		gridSearchFilter.setWidget(row++, 1, comboFormat);
		gridSearchFilter.resize(row + 1, 2);		
		gridSearchFilter.setWidget(row, 0, labelFolderCodes);
		// row is not incremented here, so it ends at 7 and the grid has 8 rows (0 to 7).
		gridSearchFilter.setWidget(row, 1, comboFolderClassCode);
		// With row at 7, this top-aligns the label cells of rows 0 to 6.
		for (int i = 0; i < row; i++)
		{
			gridSearchFilter.getCellFormatter().setVerticalAlignment(i, 0, HasVerticalAlignment.ALIGN_TOP);
		}

		buttonReportSearchReset = new Button();
		buttonReportSearchReset.setText("reset");
		buttonReportSearchReset.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				searchReset();
			}
		});
		buttonReportSearch = new Button();
		buttonReportSearch.setText("suchen");
		buttonReportSearch.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				reportSearch();
			}
		});
		
		Grid searchButtonGrid =  EhrConstants.createControlGrid(2);
		searchButtonGrid.setWidget(0, 0, buttonReportSearchReset);
		searchButtonGrid.setWidget(0, 1, buttonReportSearch);

		setWidget(0, 0, headerGrid);
		setWidget(1, 0, gridSearchFilter);
		setWidget(2, 0, searchButtonGrid);

		getCellFormatter().setHeight(0, 0, "30px");
		getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
		getCellFormatter().setVerticalAlignment(1, 0, HasVerticalAlignment.ALIGN_TOP);
		// Only the header cell is right-aligned. The filter and button rows keep their default
		// alignment.
		getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);
	}

	/**
	 * Set if query "only approved documents"
	 * 
	 * @param isApprovedSearch True to indicate "only approved documents", false to indicate "all documents"
	 */
	public void setIsApprovedSearch(boolean isApprovedSearch)
	{
		this.isApprovedSearch = isApprovedSearch;
	}

	/**
	 * Set the portal display property if the query and result list are to contain deprecated documents
	 * 
	 * @param isDeprecatedSearch True to enable this view, else false
	 */
	public void setIsDeprecatedSearch(boolean isDeprecatedSearch)
	{
		this.isDeprecatedSearch = isDeprecatedSearch;
	}

	/**
	 * Set the portal display property if the query and result list are to contain documents, whose creation times are not inside the creation time frame and not differentiable but with an icon.
	 * 
	 * @param isOutsideCriteriaInfoIcon True to enable this view, else false
	 */
	public void setIsOutsideCriteriaInfoIcon(boolean isOutsideCriteriaInfoIcon)
	{
		this.isOutsideCriteriaInfoIcon = isOutsideCriteriaInfoIcon;
	}

	/**
	 * Add a report search listener
	 * 
	 * @param listener Listener to add
	 */
	public void addReportSearchListener(ReportSearchListener listener)
	{
		reportSearchListeners.add(listener);
	}

	/**
	 * Remove a search result listener
	 * 
	 * @param listener Listener to remove
	 */
	public void removeReportSearchListener(ReportSearchListener listener)
	{
		reportSearchListeners.remove(listener);
	}

	/**
	 * Set new patient data
	 * 
	 * @param patientDto Data to set
	 */
	public void setPatientData(EhrPatientClientDto patientDto)
	{
		this.patientDto = patientDto;
		// Changing the patient clears the time frame and every code selection, so filters from the
		// previous patient are not reused.
		searchReset();
	}

	/**
	 * Perform a report search
	 */
	public void reportSearch()
	{
		// Precondition: setPatientData must have been called with a non-null patient, or this
		// throws a NullPointerException. A null result from getSearchParameter sends the request
		// as a get-all query instead of a qualified one.
		searchQualified(patientDto.getPid(), getSearchParameter());
	}

	/**
	 * Unselect all item in the combo boxes
	 */
	public void searchReset()
	{
		timeFrame.reset();
		comboFormat.setSelectedIndex(-1);
		comboHealthcareFacility.setSelectedIndex(-1);
		comboClassCodes.setSelectedIndex(-1);
		comboPracticeSettingCodes.setSelectedIndex(-1);
		comboConfidentialityCodes.setSelectedIndex(-1);
		comboTypeCode.setSelectedIndex(-1);
		comboFolderClassCode.setSelectedIndex(-1);
	}

	/**
	 * Request display of document history
	 * 
	 * @param document Document selected for displaying document history
	 */
	public void showDocumentHistory(DocumentClientDto document)
	{
		// Same precondition as reportSearch: the patient must already be set.
		searchDocumentHistory(patientDto.getPid(), document);
	}

	/**
	 * Patient data set
	 * 
	 * @return True if data was already set, else false
	 */
	public boolean hasPatientData()
	{
		return patientDto != null;
	}

	/**
	 * Get the search parameter
	 * 
	 * @return Query arguments or null if no search argument is set
	 */
	public XdsQArgsDocumentReturnAll getSearchParameter()
	{
		Date from = 			timeFrame.getFrom();
		Date to = 				timeFrame.getTo();
        ArrayList<IHEClassificationClientDto> formatCodes = null;
        ArrayList<IHEClassificationClientDto> healthcareCodes = null;
        ArrayList<IHEClassificationClientDto> classCodes = null;
        ArrayList<IHEClassificationClientDto> practiceCodes = null;
        ArrayList<IHEClassificationClientDto> confidentialityCodes = null;
        ArrayList<IHEClassificationClientDto> typeCodes = null;
        ArrayList<IHEClassificationClientDto> folderCodes = null;
        // Each list box is read in its own try block. A failure, including a ClassCastException
        // when the selection is not an ArrayList, leaves only that code list null, and the other
        // criteria are still read.
        try
		{
        	formatCodes = 				(ArrayList<IHEClassificationClientDto>)(comboFormat.getSelectedObjects());
		}
        catch (Exception e)
		{
			e.printStackTrace();
		}
        try 
		{
        	healthcareCodes = 			(ArrayList<IHEClassificationClientDto>)(comboHealthcareFacility.getSelectedObjects());
		}
        catch (Exception e) 
		{
        	e.printStackTrace();
		}
        try 
		{
        	classCodes = 				(ArrayList<IHEClassificationClientDto>)(comboClassCodes.getSelectedObjects());
		}
        catch (Exception e) 
		{
        	e.printStackTrace();
		}
        try 
		{
        	practiceCodes = 			(ArrayList<IHEClassificationClientDto>)(comboPracticeSettingCodes.getSelectedObjects());
		}
        catch (Exception e) 
		{
        	e.printStackTrace();
		}
        try 
		{
        	confidentialityCodes = 		(ArrayList<IHEClassificationClientDto>)(comboConfidentialityCodes.getSelectedObjects());
		}
        catch (Exception e) 
		{
        	e.printStackTrace();
		}
        try 
		{
        	typeCodes = 			(ArrayList<IHEClassificationClientDto>)(comboTypeCode.getSelectedObjects());
		}
        catch (Exception e) 
		{
        	e.printStackTrace();
		}
        try 
		{
        	folderCodes = 			(ArrayList<IHEClassificationClientDto>)(comboFolderClassCode.getSelectedObjects());
		}
        catch (Exception e) 
		{
        	e.printStackTrace();
		}
        // An empty selection counts the same as null, so it is not a search criterion.
        boolean has_minimum_one_search_argument = false;
		if (from != null) has_minimum_one_search_argument = true;
		if (to != null)	has_minimum_one_search_argument = true;
		if (formatCodes != null && formatCodes.size() != 0) has_minimum_one_search_argument = true;
		if (healthcareCodes != null && healthcareCodes.size() != 0) has_minimum_one_search_argument = true;
		if (classCodes != null && classCodes.size() != 0) has_minimum_one_search_argument = true;
		if (practiceCodes != null && practiceCodes.size() != 0) has_minimum_one_search_argument = true;
		if (confidentialityCodes != null && confidentialityCodes.size() != 0) has_minimum_one_search_argument = true;
		if (typeCodes != null && typeCodes.size() != 0) has_minimum_one_search_argument = true;
		if (folderCodes != null && folderCodes.size() != 0) has_minimum_one_search_argument = true;

		// A positive configured range always produces criteria, even when the user set none. A
		// null, zero or negative range leaves the user's criteria unchanged.
		if (searchLastDays != null && searchLastDays > 0)
		{
			// measured in days
			long millis = new Date().getTime();
			// The product of days and seconds is computed as an int before it is boxed and
			// multiplied by 1000 as a long. Example: 30 days gives 2,592,000 seconds, which is
			// 2,592,000,000 ms before now.
			millis -= new Long (searchLastDays * 24 * 60 * 60) * 1000;
			Date distanceDate = new Date(millis);
			// Truncates to local midnight of that day, so a 30-day range started at 15:20 reaches
			// back to 00:00:00 thirty days earlier. Milliseconds are not cleared.
			distanceDate.setHours(0);
			distanceDate.setMinutes(0);
			distanceDate.setSeconds(0);
			// A user start date before the allowed window is raised to the window start.
			if (from != null && from.getTime() < distanceDate.getTime())
			{
				from = distanceDate;
			}
			// An end date before the window start is dropped, leaving the query open-ended from
			// the window start.
			if (to != null && to.getTime() < distanceDate.getTime())
			{
				to = null;
			}
			if (from == null) from = distanceDate;

			has_minimum_one_search_argument = true;
		}

		if (has_minimum_one_search_argument)
		{
			// The returned arguments carry no document status yet. searchQualified adds it through
			// setDocumentStatus.
			XdsQArgsDocumentReturnAll arguments = new XdsQArgsDocumentReturnAll();
			// show indicator for that a document was created outside the creation date range specification
			arguments.setIncludeHistory(isOutsideCriteriaInfoIcon);
			arguments.setCreationDateFrom(from);
			arguments.setCreationDateTo(to);
			arguments.setFormatCodes(formatCodes);
			arguments.setHealthcareFacilityTypeCodes(healthcareCodes);
			arguments.setClassCodes(classCodes);
			arguments.setPracticeSettingCodes(practiceCodes);
			arguments.setConfidentialityCodes(confidentialityCodes);
			arguments.setTypeCodes(typeCodes);
			arguments.setFolderCodeList(folderCodes);

			return arguments;
		}

		// null tells searchQualified to fall back to a get-all query.
		return null;
	}

	/**
	 * Save search criteria in cookie "[UID].comboFormat" in case of query format, "[UID].comboHealthcareFacility" in case of healthcare facility type code...
	 * 
	 * @param formatCodes Format code to be saved
	 * @param healthcareCodes Healthcare facility type code to be saved
	 * @param classCodes Class codes to be saved
	 * @param practiceCodes Practice setting codes to be saved
	 * @param confidentialityCodes Confidentiality codes to be saved
	 * @param typeCodes Type codes to be saved
	 * @param folderCodes Folder codes to be saved
	 */
	private void writeSearchArgumentCookies(ArrayList<IHEClassificationClientDto> formatCodes, ArrayList<IHEClassificationClientDto> healthcareCodes, ArrayList<IHEClassificationClientDto> classCodes, ArrayList<IHEClassificationClientDto> practiceCodes, ArrayList<IHEClassificationClientDto> confidentialityCodes, ArrayList<IHEClassificationClientDto> typeCodes, ArrayList<IHEClassificationClientDto> folderCodes)
	{
		String userUID = PortalMainPanel.getInstance().getUser().getUid()[0];
		writeSearchArgumentCookie(userUID, "comboFormat", formatCodes);
		writeSearchArgumentCookie(userUID, "comboHealthcareFacility", healthcareCodes);
		writeSearchArgumentCookie(userUID, "comboClassCodes", classCodes);
		writeSearchArgumentCookie(userUID, "comboPracticeSettingCodes", practiceCodes);
		writeSearchArgumentCookie(userUID, "comboConfidentialityCodes", confidentialityCodes);
		writeSearchArgumentCookie(userUID, "comboTypeCode", typeCodes);
		writeSearchArgumentCookie(userUID, "comboFolderCode", folderCodes);
	}

	/**
	 * Save search criteria in cookie "[UID].[comboName]", valid for four weeks
	 * 
	 * @param userUID User ID
	 * @param comboName Combobox name such as comboFormat or comboHealthcareFacility
	 * @param selectedCodes Code to be saved
	 */
	private void writeSearchArgumentCookie(String userUID, String comboName, List<IHEClassificationClientDto> selectedCodes)
	{
		if (selectedCodes == null || selectedCodes.size() == 0) return;
		Date now = new Date();
		long nowLong = now.getTime();
		// add four weeks
		nowLong = nowLong + (1000L * 60 * 60 * 24 * 7 * 4);
		now.setTime(nowLong);

		String codes = "";
		for (IHEClassificationClientDto selectedCode : selectedCodes)
		{
			codes = codes+selectedCode.getNodeRepresentation()+";";
		}
		codes = URL.encodeQueryString(codes);
		Cookies.setCookie(userUID+"."+comboName, codes, now);
	}

	/**
	 * Search for all documents of a patient id
	 * 
	 * @param pixIDs Patient id to search for
	 * @param arguments Optional search arguments. Use null for search for all documents
	 */
	private void search(ArrayList<EhrPIDClientDto> pixIDs, XdsQArgs arguments)
	{
		// A null argument is replaced by a get-all query. Callers that pass arguments get them
		// sent unchanged, apart from the history flag set below.
		XdsQArgs queryArgs = arguments;
		if (queryArgs == null)
		{
			queryArgs = new XdsQArgsGetAll();
			// The status is restricted only when exactly one of approved or deprecated is enabled.
			// When both or neither are enabled, no status is set and the query does not filter by
			// status.
			if (!isApprovedSearch && isDeprecatedSearch || isApprovedSearch && !isDeprecatedSearch)
			{
				// At most one of these two lines runs, because the condition above admits exactly
				// one true flag.
				if (isApprovedSearch) ((XdsQArgsGetAll)queryArgs).setDocumentStatus(new String[] {"urn:oasis:names:tc:ebxml-regrep:StatusType:Approved"});
				if (isDeprecatedSearch) ((XdsQArgsGetAll)queryArgs).setDocumentStatus(new String[] {"urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated"});
			}
		}
		
		// show indicator for that a document was created outside the creation date range specification
		queryArgs.setIncludeHistory(isOutsideCriteriaInfoIcon);

		EhrXdsQArgsReq request = new EhrXdsQArgsReq(pixIDs, queryArgs);
		request.setPurposeOfTransaction(new PurposeOfTransaction(PoTType.FindDocuments));
		// Constructing XdsQuery disables both buttons and notifies listeners right away, before
		// the request goes out. The buttons are enabled again only in onSuccess or onFailure.
		EhrRS_XdsConsumer.Util.getInstance().queryPatientContent(request, new EhrRpcWrapper(request, new EhrPortalCallback<EhrXdsQRsp>(new XdsQuery())));
	}

	/**
	 * Set the document store status of the request argument
	 * 
	 * @param arguments Request argument
	 */
	private void setDocumentStatus(XdsQArgsDocument arguments)
	{
		// restrict the status only if exactly one of approved or deprecated is searched
		if (!isApprovedSearch && isDeprecatedSearch || isApprovedSearch && !isDeprecatedSearch)
		{
			// At most one of these runs, because the enclosing condition admits exactly one true
			// flag.
			if (isApprovedSearch) arguments.setDocumentStatus(new String[] {"urn:oasis:names:tc:ebxml-regrep:StatusType:Approved"});
			if (isDeprecatedSearch) arguments.setDocumentStatus(new String[] {"urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated"});
		}
	}

	/**
	 * Search for qualified documents of a patient id
	 * 
	 * @param pixIDs PixID to search for
	 * @param arguments Optional search arguments. Use null for search for all documents
	 */
	private void searchQualified(ArrayList<EhrPIDClientDto> pixIDs, XdsQArgsDocument arguments)
	{
		// The caller's arguments object is modified in place by setDocumentStatus before it is
		// sent.
		if (arguments == null)
		{
			// get all documents
			search(pixIDs, null);
		}
		else
		{
			// search with arguments
			setDocumentStatus(arguments);
			EhrXdsQArgsReq request = new EhrXdsQArgsReq(pixIDs, arguments);
			request.setPurposeOfTransaction(new PurposeOfTransaction(PoTType.FindDocuments));
			// The XdsQualifiedQuery constructor disables the buttons and notifies listeners in the
			// same way as XdsQuery.
			EhrRS_XdsConsumer.Util.getInstance().queryPatientContent(request, new EhrRpcWrapper(request, new EhrPortalCallback<EhrXdsQRsp>(new XdsQualifiedQuery())));
		}
	}

	/**
	 * Search for document history of a patient id
	 * 
	 * @param pixIDs PixID to search for
	 * @param document Document to search for
	 */
	private void searchDocumentHistory(ArrayList<EhrPIDClientDto> pixIDs, DocumentClientDto document)
	{
		// if no document is available, do nothing
		if (document == null) return;

		// determine document history
		XdsQArgsDocHistory history = new XdsQArgsDocHistory();
		// The history query is keyed by the document's UUID and home community ID only. The
		// patient IDs travel on the request.
		history.setUUID(document.getUUID());
		history.setHomeCommunityID(document.getHomeCommunityId());

		EhrXdsQArgsReq request = new EhrXdsQArgsReq(pixIDs, history);
		request.setPurposeOfTransaction(new PurposeOfTransaction(PoTType.FindDocuments));
		// Because of the early return on a null document, the buttons are disabled and listeners
		// are notified only when a request is actually sent.
		EhrRS_XdsConsumer.Util.getInstance().queryPatientContent(request, new EhrRpcWrapper(request, new EhrPortalCallback<EhrXdsQRsp>(new XdsHistoryQuery())));
	}

	/**
	 * Query result handler for a quality document query
	 */
	public class XdsQuery implements AsyncCallback<EhrXdsQRsp>
	{
		/**
		 * Constructor. Notify report search listeners. Disable search buttons.
		 */
		public XdsQuery()
		{
			// Side effects run when the callback is constructed, so each instance must be created
			// exactly once per request. Creating one without sending a request leaves the buttons
			// disabled.
			buttonReportSearchReset.setEnabled(false);
			buttonReportSearch.setEnabled(false);
			for (int i = 0; i < reportSearchListeners.size(); i++)
			{
				reportSearchListeners.get(i).onXdsQuery();
			}
		}

		@Override
		public void onFailure(Throwable caught)
		{
			buttonReportSearchReset.setEnabled(true);
			buttonReportSearch.setEnabled(true);
			for (int i = 0; i < reportSearchListeners.size(); i++)
			{
				reportSearchListeners.get(i).onXdsFailure(caught);
			}
		}

		@Override
		public void onSuccess(EhrXdsQRsp result)
		{
			buttonReportSearchReset.setEnabled(true);
			buttonReportSearch.setEnabled(true);

			// result was returned successfully. Display the result. If no results were found, result is null.
			for (int i = 0; i < reportSearchListeners.size(); i++)
			{
				// A null response reaches every listener as a null result and null partial errors,
				// not as a failure.
				if (result == null)
				{
					reportSearchListeners.get(i).onXdsResult(null, null);
				}
				else
				{
					// Partial errors are passed along with the data, so listeners can receive
					// results and errors together.
					reportSearchListeners.get(i).onXdsResult(result.getResponseData(), result.getPartialErros());
				}
			}
		}
	}

	/**
	 * Query result handler for a document history query
	 */
	class XdsHistoryQuery extends XdsQuery
	{
		/**
		 * Constructor
		 */
		public XdsHistoryQuery()
		{
			// Adds no behaviour to XdsQuery; it differs from it only by type.
			super();
		}
	}

	/**
	 * Query result handler for a qualified query
	 */
	class XdsQualifiedQuery extends XdsQuery
	{
		/**
		 * Constructor
		 */
		public XdsQualifiedQuery()
		{
			// Adds no behaviour to XdsQuery; it differs from it only by type.
			super();
		}
	}
	
	@Override
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language)
	{
		// Labels and list boxes are updated first, then the time frame is forwarded the same
		// event, including the text direction this class itself ignores.
		changeLanguage(selectedLanguageCode, language);
		timeFrame.onLanguageChange(selectedLanguageCode, direction, language);
	}
	
	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode,
			HasDirection.Direction direction, LanguageProperties language) 
	{
		changeLanguage(selectedLanguageCode, language);
		// The initial language load applies the same texts as a later language change.
		timeFrame.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
	}
	
	private void changeLanguage(String selectedLanguageCode, LanguageProperties language)
	{
		// Quick filter		
		labelReportSearch.setText(language.getString("report.search.quick"));
		// Quick criteria
		labelDateSearch.setText(language.getString("report.date.search"));
		labelFormat.setText(language.getString("report.document.format"));
		labelClassCodes.setText(language.getString("report.document.class.code"));
		labelConfidentialityCodes.setText(language.getString("report.document.confidentiality.code"));
		
		//new attributes
		labelHealthcareFacility.setText(language.getString("report.document.healthcare.facility.type.code"));
		labelTypeCode.setText(language.getString("report.document.type.code"));
		labelPracticeSettingCodes.setText(language.getString("report.document.practice.setting.code"));
		labelFolderCodes.setText(language.getString("report.folder.code"));
		
		buttonReportSearch.setText(language.getString("report.button.search"));
		buttonReportSearchReset.setText(language.getString("report.button.search.reset"));

		// format code combo language
		comboFormat.changeLanguage(selectedLanguageCode);

		// healthcare facility type code language
		comboHealthcareFacility.changeLanguage(selectedLanguageCode);
		
		//new attributes
		comboTypeCode.changeLanguage(selectedLanguageCode);

		// class code
		comboClassCodes.changeLanguage(selectedLanguageCode);

		// practice settings code
		comboPracticeSettingCodes.changeLanguage(selectedLanguageCode);

		// confidentiality code combo language
		comboConfidentialityCodes.changeLanguage(selectedLanguageCode);

		// folder code
		comboFolderClassCode.changeLanguage(selectedLanguageCode);
	}

	@Override
	public boolean isReturnToQuickSearchFilter()
	{
		// This quick filter never asks to return to itself.
		return false;
	}
	
	@Override
	public void onSearchQuickSelection(boolean isSelected)
	{
		
	}

	@Override
	public void onSearchFilterAddSelection(boolean isSelected)
	{
		
	}

	@Override
	public void onSearchFilterEditSelection(boolean isSelected, SearchFilter searchFilter)
	{
		
	}

	@Override
	public void onSearchSelection(SearchFilter searchFilter)
	{
		
	}
	
	/**
	 * Copies the current selections into the given filter and returns that same instance. The
	 * filter stores the list boxes' selected values, not the classification objects used for the
	 * query.
	 */
	public SearchFilter getSearchFilterData(SearchFilter searchFilter)
	{
		// quick criteria search listbox values 
		searchFilter.setTimeFrame(timeFrame.getDateSelection());
		searchFilter.setFormat(comboFormat.getSelectedValues());
		searchFilter.setHealthcareFacility(comboHealthcareFacility.getSelectedValues());
		searchFilter.setTypeCode(comboTypeCode.getSelectedValues());
		searchFilter.setClassCodes(comboClassCodes.getSelectedValues());
		searchFilter.setPracticeSettingCodes(comboPracticeSettingCodes.getSelectedValues());
		searchFilter.setConfidentialityCodes(comboConfidentialityCodes.getSelectedValues());
		searchFilter.setFolderCodes(comboFolderClassCode.getSelectedValues());
		
		return searchFilter;
	}

	@Override
	public void onSaveFilter(SearchFilter searchFilter)
	{
	
	}

	@Override
	public void onSaveAndSearchFilter(SearchFilter searchFilter)
	{
		
	}

	@Override
	public void onRemoveFilter(SearchFilter searchFilter)
	{
		// Removing a filter clears every field of this quick filter, whichever filter was removed.
		searchReset();
	}
	
}
