/*
 * Builds a document search panel for one patient, made of a time-frame picker and seven XDS code
 * selectors, each shown or hidden by clicking its label. reportSearch turns the current selection
 * into query arguments through getSearchParameter, which also applies a configured day window, and
 * sends them through the XDS consumer RPC. With no criteria it sends a whole-record query instead,
 * limited by the configured document status. Results and failures reach the registered
 * ReportSearchListeners through XdsQuery callbacks, which also disable the reset button while a
 * query is pending. Saved SearchFilter objects are written into and read back from the widgets
 * through the search manager callbacks. setPatientData with a non-null patient must come before
 * any search or history request, because both read the patient's ids.
 */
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
import com.lanbelor.gwt.gui.client.widget.itemselector.SpiritItem;
import com.lanbelor.gwt.gui.client.widget.label.SpiritCollabsibleLabel;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Document search groups
 * 
 * 1. time frame description, from, to
 * 2. healthcare facility type code
 * 3. class code
 * 4. practice setting code
 * 5. confidentality code
 * 6. format code 
 * 7. type code
 * 8. folder code
 */

public class AdvancedSearchEditFilter extends Grid implements 
										LanguageChangeListener,
										AdvancedSearchLinkListener,
										AdvancedSearchManagerListener {

	// Configuration
	private boolean isApprovedSearch = true;
	
	/**
	 * Together with isApprovedSearch, this decides the requested document status. Only when
	 * exactly one of the two flags is true is a single status set on the query; when both are true
	 * or both are false, no status is set by this class.
	 */
	private boolean isDeprecatedSearch = true;
	
	/**
	 * Copied into every query as the include-history flag, so this display option also decides
	 * whether document history comes back with the results.
	 */
	private boolean isOutsideCriteriaInfoIcon = false;

	// GUI
	private Label labelReportSearch  					= null;

	/**
	 * Each collapsible label flips the visibility of the selector beside it on click. searchReset
	 * and closeAllFilter close every label and hide every selector together, so the label state
	 * and the selector visibility start out matching.
	 */
	private SpiritCollabsibleLabel labelTimeFrame       			= null;

	private SpiritCollabsibleLabel labelFormat			= null;
	
	private SpiritCollabsibleLabel labelHealthcareFacility  		= null;
	
	private SpiritCollabsibleLabel labelTypeCode	= null;
	
	private SpiritCollabsibleLabel labelClassCodes	= null;
	
	private SpiritCollabsibleLabel labelPracticeSettingCodes		= null;
	
	private SpiritCollabsibleLabel labelConfidentialityCodes	= null;
	
	private SpiritCollabsibleLabel labelFolderCodes       	= null;
	
	/**
	 * Supplies the from and to dates for the query and the date selection string that is stored in
	 * saved filters.
	 */
	private TimeFramePicker timeFrame                           = null;

	/**
	 * Each selector is bound to one XDS value set. Its chosen ("to") items carry
	 * IHEClassificationClientDto objects, which the query uses, and string values, which saved
	 * filters use.
	 */
	private SpiritValueSetItemSelector comboFormat              = null;
	
	private SpiritValueSetItemSelector comboHealthcareFacility              = null;
	
	private SpiritValueSetItemSelector comboTypeCode              = null;
	
	private SpiritValueSetItemSelector comboClassCodes              = null;
	
	private SpiritValueSetItemSelector comboPracticeSettingCodes              = null;
	
	private SpiritValueSetItemSelector comboConfidentialityCodes              = null;

	private SpiritValueSetItemSelector comboFolderClassCode       = null;
	
	/**
	 * Cleared, and the panel collapsed, by searchReset. While a query is pending, the XdsQuery
	 * callbacks keep this button disabled.
	 */
	private Button buttonReportSearchReset    	= null;
	
	// Data
	private EhrPatientClientDto      patientDto             	  = null;

	// Store days
	private Integer searchLastDays = null;
	
	// Event handler
	private List<ReportSearchListener> reportSearchListeners    = new ArrayList<ReportSearchListener>();
	
	/**
	 * Reads the configuration, builds every widget and lays them out in three stacked rows. Any
	 * exception thrown while building or placing the widgets propagates to the caller;
	 * configuration errors do not, because they are caught below.
	 */
	public AdvancedSearchEditFilter(	Configuration portalConfiguration,
										SpiritUserClientDto[] users) throws Exception {
		// One column with three rows: the title header, the filter grid and the button grid.
		super(3, 1);
		
		setCellSpacing(0);
		setCellPadding(0);
		
		setSize("1024px", "1");

		// The settings are read in order, so an exception skips every read after it. Values read
		// before the failure are kept, and the rest stay at their field defaults (true, true,
		// false and null). The failure is only printed.
		try {
			isApprovedSearch = portalConfiguration.getBooleanValue(new String[]{"Document Search", "General"}, "Search approved documents");
			
			isDeprecatedSearch = portalConfiguration.getBooleanValue(new String[]{"Document Search", "General"}, "Search deprecated documents");
			
			isOutsideCriteriaInfoIcon = portalConfiguration.getBooleanValue(new String[]{"Document Search", "Display Options"}, "Outside Criteria Document");
			
			// Search Interval
			searchLastDays = portalConfiguration.getIntValue(new String[]{"Document Search", "General"}, "DateRange");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		labelReportSearch = new Label("Document search");
		labelReportSearch.setStyleName("label_title");
		
		// The title label sits in the shared title grid from EhrConstants, so its look matches
		// other portal panels.
		Grid headerGrid = EhrConstants.createTitleGrid();
		
		headerGrid.setWidget(0, 0, labelReportSearch);
		
		// Time frame selector
		labelTimeFrame = new SpiritCollabsibleLabel("Zeitraum:") {
			@Override
			public void onClick(ClickEvent event) {
				// The label handler reads the field only at click time, so it works even though
				// the picker is created after the label.
				timeFrame.setVisible(!timeFrame.isVisible());
			}
		};
		labelTimeFrame.setStyleName("label_normal_bold");
		
		// The German default texts on the labels are replaced with localized ones by
		// changeLanguage once a language event arrives.
		timeFrame = new TimeFramePicker();
		
		// Healthcare Facility selector
		labelHealthcareFacility = new SpiritCollabsibleLabel("Teilnehmer:") {
			@Override
			public void onClick(ClickEvent event) {
				comboHealthcareFacility.setVisible(!comboHealthcareFacility.isVisible());
			}
		};
		labelHealthcareFacility.setStyleName("label_normal_bold");
		
		// The third argument is null. The selector draws its entries from the
		// HealthcareFacilityTypeCode value set of the XDS code system.
		comboHealthcareFacility = new SpiritValueSetItemSelector( CSDefinition.XdsCodes, SchemeSetDefinition.HealthcareFacilityTypeCode, null );
		// Every selector gets the same settings: 350px "from" and "to" lists, 100px height and no
		// horizontal scroll bar.
		comboHealthcareFacility.setAlwaysHideHorizontalScrollBar(true);
		comboHealthcareFacility.setFromWidth("350px");
		comboHealthcareFacility.setToWidth("350px");
		comboHealthcareFacility.setHeight("100px");

		labelTypeCode = new SpiritCollabsibleLabel("Type Code:") {
			@Override
			public void onClick(ClickEvent event) {
				comboTypeCode.setVisible(!comboTypeCode.isVisible());
			}
		};
		labelTypeCode.setStyleName("label_normal_bold");
		
		// The selector blocks that follow differ only in their value set and field.
		comboTypeCode = new SpiritValueSetItemSelector( CSDefinition.XdsCodes, SchemeSetDefinition.TypeCodes, null );
		comboTypeCode.setAlwaysHideHorizontalScrollBar(true);
		comboTypeCode.setFromWidth("350px");
		comboTypeCode.setToWidth("350px");
		comboTypeCode.setHeight("100px");

		
		labelClassCodes = new SpiritCollabsibleLabel("Class Codes:") {
			@Override
			public void onClick(ClickEvent event) {
				comboClassCodes.setVisible(!comboClassCodes.isVisible());
			}
		};
		labelClassCodes.setStyleName("label_normal_bold");
		
		comboClassCodes = new SpiritValueSetItemSelector( CSDefinition.XdsCodes, SchemeSetDefinition.ClassCodes, null );
		comboClassCodes.setAlwaysHideHorizontalScrollBar(true);
		comboClassCodes.setFromWidth("350px");
		comboClassCodes.setToWidth("350px");
		comboClassCodes.setHeight("100px");

		labelPracticeSettingCodes = new SpiritCollabsibleLabel("Practice Setting Codes:") {
			@Override
			public void onClick(ClickEvent event) {
				comboPracticeSettingCodes.setVisible(!comboPracticeSettingCodes.isVisible());
			}
		};
		labelPracticeSettingCodes.setStyleName("label_normal_bold");
		
		comboPracticeSettingCodes = new SpiritValueSetItemSelector( CSDefinition.XdsCodes, SchemeSetDefinition.PracticeSettingCode, null );
		comboPracticeSettingCodes.setAlwaysHideHorizontalScrollBar(true);
		comboPracticeSettingCodes.setFromWidth("350px");
		comboPracticeSettingCodes.setToWidth("350px");
		comboPracticeSettingCodes.setHeight("100px");

		
		labelConfidentialityCodes = new SpiritCollabsibleLabel("Confidentiality Codes:") {
			@Override
			public void onClick(ClickEvent event) {
				comboConfidentialityCodes.setVisible(!comboConfidentialityCodes.isVisible());
			}
		};
		labelConfidentialityCodes.setStyleName("label_normal_bold");
		
		comboConfidentialityCodes = new SpiritValueSetItemSelector( CSDefinition.XdsCodes, SchemeSetDefinition.ConfidentialityCode, null );
		comboConfidentialityCodes.setAlwaysHideHorizontalScrollBar(true);
		comboConfidentialityCodes.setFromWidth("350px");
		comboConfidentialityCodes.setToWidth("350px");
		comboConfidentialityCodes.setHeight("100px");

		
		// Format widgets
		labelFormat = new SpiritCollabsibleLabel("Format:") {
			@Override
			public void onClick(ClickEvent event) {
				comboFormat.setVisible(!comboFormat.isVisible());
			}
		};
		labelFormat.setStyleName("label_normal_bold");
		
		comboFormat = new SpiritValueSetItemSelector( CSDefinition.XdsCodes, SchemeSetDefinition.FormatCodes, null );
		comboFormat.setAlwaysHideHorizontalScrollBar(true);
		comboFormat.setFromWidth("350px");
		comboFormat.setToWidth("350px");
		comboFormat.setHeight("100px");
		
		labelFolderCodes = new SpiritCollabsibleLabel("Folder Codes:") {
			@Override
			public void onClick(ClickEvent event) {
				comboFolderClassCode.setVisible(!comboFolderClassCode.isVisible());
			}
		};
		labelFolderCodes.setStyleName("label_normal_bold");
		
		comboFolderClassCode = new SpiritValueSetItemSelector( CSDefinition.XdsCodes, SchemeSetDefinition.FolderCodes, null );
		comboFolderClassCode.setAlwaysHideHorizontalScrollBar(true);
		comboFolderClassCode.setFromWidth("350px");
		comboFolderClassCode.setToWidth("350px");
		comboFolderClassCode.setHeight("100px");
		
		// Starts with one row for the time frame. Each later filter first grows the grid by one
		// row and then fills it.
		Grid gridSearchFilter = new Grid( 1, 2);
		// Fixes the label column width, so the selectors line up on every row.
		gridSearchFilter.getCellFormatter().setWidth(0, 0, "250");
		
		// Add time Frame
		gridSearchFilter.setWidget(0, 0, labelTimeFrame);
		gridSearchFilter.setWidget(0, 1, timeFrame);
		
		// row is the next free row. Healthcare facility goes to row 1, type code to 2, class codes
		// to 3, practice setting to 4, confidentiality to 5 and format to 6. Folder codes land in
		// row 7, and row is not advanced after that.
		int row = 1;
		
		// Add healthcare facility
		gridSearchFilter.resize(row + 1, 2);
		gridSearchFilter.setWidget(row, 0, labelHealthcareFacility);
		gridSearchFilter.setWidget(row++, 1, comboHealthcareFacility);
		
		// Add type code
		gridSearchFilter.resize(row + 1, 2);
		gridSearchFilter.setWidget(row, 0, labelTypeCode);
		gridSearchFilter.setWidget(row++, 1, comboTypeCode);
		
		// Add class codes
		gridSearchFilter.resize(row + 1, 2);
		gridSearchFilter.setWidget(row, 0, labelClassCodes);
		gridSearchFilter.setWidget(row++, 1, comboClassCodes);
		
		// Add practice codes
		gridSearchFilter.resize(row + 1, 2);
		gridSearchFilter.setWidget(row, 0, labelPracticeSettingCodes);
		gridSearchFilter.setWidget(row++, 1, comboPracticeSettingCodes);
		
		// Add confidentiality codes
		gridSearchFilter.resize(row + 1, 2);
		gridSearchFilter.setWidget(row, 0, labelConfidentialityCodes);
		gridSearchFilter.setWidget(row++, 1, comboConfidentialityCodes);
		
		// Add format
		gridSearchFilter.resize(row + 1, 2);
		gridSearchFilter.setWidget(row, 0, labelFormat);
		gridSearchFilter.setWidget(row++, 1, comboFormat);
		
		// The last resize makes the grid 8 rows (row + 1 with row = 7). The folder widgets fill
		// row 7 without the post-increment.
		gridSearchFilter.resize(row + 1, 2);
		gridSearchFilter.setWidget(row, 0, labelFolderCodes);
		gridSearchFilter.setWidget(row, 1, comboFolderClassCode);
		
		// Set top alignment
		for (int i = 0;i < row + 1;i++) {
			// With row = 7 the loop runs for i = 0 to 7, so every one of the eight label cells is
			// aligned to the top of its row.
			gridSearchFilter.getCellFormatter().setVerticalAlignment(i, 0, HasVerticalAlignment.ALIGN_TOP);
		}
		
		// Search buttons
		buttonReportSearchReset = new Button();
		buttonReportSearchReset.setText("reset");
		// The button only clears and collapses the filters. It does not start a search.
		buttonReportSearchReset.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				searchReset();
			}
		});

		// A control grid with a single cell, holding the reset button.
		Grid searchButtonGrid = EhrConstants.createControlGrid(1);
		
		searchButtonGrid.setWidget(0, 0, buttonReportSearchReset);
		
		// Add controllers
		setWidget(0, 0, headerGrid);
		setWidget(1, 0, gridSearchFilter);
		setWidget(2, 0, searchButtonGrid);
		
		// Fixes the header row at 30px, aligns it top-right, and top-aligns the filter grid so
		// expanding a selector grows the panel downwards.
		getCellFormatter().setHeight(0, 0, "30px");
		getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
		getCellFormatter().setVerticalAlignment(1, 0, HasVerticalAlignment.ALIGN_TOP);
		getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);
	}
	
	/**
	 * Overrides the configured value. The flag is read only when a request is built, so the new
	 * value affects only queries sent after this call.
	 */
	public void setIsApprovedSearch(boolean isApprovedSearch) {
		this.isApprovedSearch = isApprovedSearch;
	}
	
	public void setIsDeprecatedSearch(boolean isDeprecatedSearch) {
		this.isDeprecatedSearch = isDeprecatedSearch;
	}
	
	public void setIsOutsideCriteriaInfoIcon(boolean isOutsideCriteriaInfoIcon) {
		this.isOutsideCriteriaInfoIcon = isOutsideCriteriaInfoIcon;
	}
	
	/**
	 * Listeners are notified in registration order. Adding the same listener twice makes it
	 * receive each event twice.
	 */
	public void addReportSearchListener(ReportSearchListener listener) {
		reportSearchListeners.add(listener);
	}
	
	/**
	 * ArrayList.remove drops only the first matching registration.
	 */
	public void removeReportSearchListener(ReportSearchListener listener) {
		reportSearchListeners.remove(listener);
	}
	
	/**
	 * Stores the patient whose ids are sent with later queries, then clears and collapses every
	 * filter. Passing null makes hasPatientData return false.
	 */
	public void setPatientData(EhrPatientClientDto patientDto) {
		this.patientDto = patientDto;
		searchReset();
	}
	

	/**
	 * getSearchParameter may return null when nothing is selected and no day window is configured.
	 * searchQualified then falls back to the whole-record query. Requires a non-null patient.
	 */
	public void reportSearch() {
		// We submit search data
		searchQualified(patientDto.getPid(), getSearchParameter());
	}
	
	/**
	 * Closes the labels, hides the selectors and clears their values and the time frame, so the
	 * panel returns to its empty, collapsed state.
	 */
	private void searchReset() {
		labelTimeFrame.close();
		labelFormat.close();
		labelHealthcareFacility.close();
		labelTypeCode.close();
		labelClassCodes.close();
		labelPracticeSettingCodes.close();
		labelConfidentialityCodes.close();
		labelFolderCodes.close();
		
		timeFrame.setVisible(false);
		comboHealthcareFacility.setVisible(false);
		comboClassCodes.setVisible(false);
		comboTypeCode.setVisible(false);
		comboPracticeSettingCodes.setVisible(false);
		comboConfidentialityCodes.setVisible(false);
		comboFormat.setVisible(false);
		comboFolderClassCode.setVisible(false);
		
		timeFrame.reset();
		comboHealthcareFacility.reset();
		comboClassCodes.reset();
		comboTypeCode.reset();
		comboPracticeSettingCodes.reset();
		comboConfidentialityCodes.reset();
		comboFormat.reset();
		comboFolderClassCode.reset();
	}
	
	/**
	 * Same collapse as searchReset, but it keeps the selected values.
	 */
	private void closeAllFilter()
	{
		labelTimeFrame.close();
		labelHealthcareFacility.close();
		labelClassCodes.close();
		labelTypeCode.close();
		labelPracticeSettingCodes.close();
		labelConfidentialityCodes.close();
		labelFormat.close();
		labelFolderCodes.close();
		
		timeFrame.setVisible(false);
		comboHealthcareFacility.setVisible(false);
		comboClassCodes.setVisible(false);
		comboTypeCode.setVisible(false);
		comboPracticeSettingCodes.setVisible(false);
		comboConfidentialityCodes.setVisible(false);
		comboFormat.setVisible(false);
		comboFolderClassCode.setVisible(false);
	}

	/**
	 * Asks for the version history of one document for the current patient. The result reaches
	 * listeners through the same onXdsResult path as a normal search.
	 */
	public void showDocumentHistory(DocumentClientDto document) {
		searchDocumentHistory(patientDto.getPid(), document);
	}

	public boolean hasPatientData() {
		return patientDto != null;
	}
	
	/**
	 * Collects the dates and the seven code lists, applies the optional day window, and returns
	 * null only when no criterion at all was found.
	 */
	public XdsQArgsDocumentReturnAll getSearchParameter() {

		// Step 1: Get time frame
		Date from = timeFrame.getFrom();
		Date to   = timeFrame.getTo();
		
		// Step 2: Get selected codes
		ArrayList<IHEClassificationClientDto> formatCodes = null;
		ArrayList<IHEClassificationClientDto> healthcareCodes = null;
		ArrayList<IHEClassificationClientDto> classCodes = null;
		ArrayList<IHEClassificationClientDto> practiceCodes = null;
		ArrayList<IHEClassificationClientDto> confidentialityCodes = null;
		ArrayList<IHEClassificationClientDto> typeCodes = null;
		ArrayList<IHEClassificationClientDto> folderCodes = null;

		try {
			
			// getToData holds the chosen items. Each item's object is cast to
			// IHEClassificationClientDto. A cast failure is caught and printed, and the list keeps
			// the items added before it.
			Collection<SpiritItem> items = comboFormat.getToData();		
			
			formatCodes = new ArrayList<IHEClassificationClientDto>();
			
			for (SpiritItem item : items) {
				formatCodes.add((IHEClassificationClientDto) item.getObject());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			Collection<SpiritItem> items = comboHealthcareFacility.getToData();
			
			healthcareCodes = new ArrayList<IHEClassificationClientDto>();

			for (SpiritItem item : items) {
				healthcareCodes.add((IHEClassificationClientDto) item.getObject());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			Collection<SpiritItem> items = comboClassCodes.getToData();
			
			classCodes = new ArrayList<IHEClassificationClientDto>();

			for (SpiritItem item : items) {
				classCodes.add((IHEClassificationClientDto) item.getObject());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			Collection<SpiritItem> items = comboPracticeSettingCodes.getToData();
			
			practiceCodes = new ArrayList<IHEClassificationClientDto>();

			for (SpiritItem item : items) {
				practiceCodes.add((IHEClassificationClientDto) item.getObject());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			Collection<SpiritItem> items = comboConfidentialityCodes.getToData();
			
			confidentialityCodes = new ArrayList<IHEClassificationClientDto>();

			for (SpiritItem item : items) {
				confidentialityCodes.add((IHEClassificationClientDto) item.getObject());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			Collection<SpiritItem> items = comboTypeCode.getToData();
			
			typeCodes = new ArrayList<IHEClassificationClientDto>();

			for (SpiritItem item : items) {
				typeCodes.add((IHEClassificationClientDto) item.getObject());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			Collection<SpiritItem> items = comboFolderClassCode.getToData();
			
			folderCodes = new ArrayList<IHEClassificationClientDto>();

			for (SpiritItem item : items) {
				folderCodes.add((IHEClassificationClientDto) item.getObject());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Step 3: Search for selection or not
		boolean has_minimum_one_search_argument = false;
		
		// Either date, or any non-empty code list, is enough for a qualified search.
		if (from != null) {
			has_minimum_one_search_argument = true;
		}
		
		if (to != null) {
			has_minimum_one_search_argument = true;
		}
		
		if ((formatCodes != null) && (formatCodes.size() != 0)) {
			has_minimum_one_search_argument = true;
		}
		
		if ((healthcareCodes != null) && (healthcareCodes.size() != 0)) {
			has_minimum_one_search_argument = true;
		}

		if ((classCodes != null) && (classCodes.size() != 0)) {
			has_minimum_one_search_argument = true;
		}
		
		if ((practiceCodes != null) && (practiceCodes.size() != 0)) {
			has_minimum_one_search_argument = true;
		}
		
		if ((confidentialityCodes != null) && (confidentialityCodes.size() != 0)) {
			has_minimum_one_search_argument = true;
		}
		
		if ((typeCodes != null) && (typeCodes.size() != 0)) {
			has_minimum_one_search_argument = true;
		}
		
		if ((folderCodes != null) && (folderCodes.size() != 0)) {
			has_minimum_one_search_argument = true;
		}
		
		// Limits the search to the last searchLastDays days, counted back to local midnight. For
		// 30 days, 30 × 24 × 60 × 60 = 2,592,000 seconds are multiplied by 1000, so 2,592,000,000
		// ms are subtracted from now. The hours, minutes and seconds are then cleared, but not the
		// milliseconds.
		if (searchLastDays != null && searchLastDays > 0) {
			long millis = new Date().getTime();
			millis -= (new Long(searchLastDays * 24 * 60 * 60)) * 1000L;  // last x days
			
			Date distanceDate = new Date(millis);
			distanceDate.setHours(0);
			distanceDate.setMinutes(0);
			distanceDate.setSeconds(0);
			
			// A from date older than the window is moved up to the window start. A to date before
			// the window is dropped, which leaves the range open-ended. A missing from date
			// becomes the window start.
			if (from != null && from.getTime() < distanceDate.getTime()) {
				from = distanceDate;
			}
			
			if (to != null && to.getTime() < distanceDate.getTime()) {
				to = null;
			}
			
			if (from == null)
				from = distanceDate;
			
			// A configured window by itself makes the search qualified, so with searchLastDays > 0
			// this method never returns null.
			has_minimum_one_search_argument = true;
		}
		
		// null tells searchQualified to request the whole patient record instead.
		if (has_minimum_one_search_argument)
		{
			XdsQArgsDocumentReturnAll arguments = new XdsQArgsDocumentReturnAll();
			// Null code lists and null dates are passed on unchanged. The arguments object
			// receives every field, whether or not it was selected.
			arguments.setIncludeHistory(isOutsideCriteriaInfoIcon);
			
			// Step 4: Prepare search arguments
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
		else
		{
			return null;
		}
	}
	
	/**
	 * Stores each non-empty selection in its own cookie, named from the user's first uid and a
	 * fixed selector name.
	 */
	private void writeSearchArgumentCookies(ArrayList<IHEClassificationClientDto> formatCodes, 
											ArrayList<IHEClassificationClientDto> healthcareCodes, 
											ArrayList<IHEClassificationClientDto> classCodes, 
											ArrayList<IHEClassificationClientDto> practiceCodes, 
											ArrayList<IHEClassificationClientDto> confidentialityCodes,
											ArrayList<IHEClassificationClientDto> typeCodes,
											ArrayList<IHEClassificationClientDto> folderCodes)
	{
		// Only the first uid of the current portal user is used as the cookie name prefix.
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
	 * An empty or null list writes no cookie, so any earlier cookie for that selector is left as
	 * it was.
	 */
	private void writeSearchArgumentCookie(String userUID, String comboName, List<IHEClassificationClientDto> selectedCodes)
	{
		// The cookie expires after 4 weeks
		if ( (selectedCodes != null) && (selectedCodes.size() != 0) )
		{
			Date now = new Date();
			long nowLong = now.getTime();
			
			// 4 weeks in milliseconds
			nowLong += 2419200000L;
			now.setTime(nowLong);
				
			String codes = "";
			
			for (IHEClassificationClientDto selectedCode : selectedCodes)
			{
				// Each node representation is followed by ";", so two codes A and B give "A;B;"
				// before encoding.
				codes += selectedCode.getNodeRepresentation() + ";";
			}
			
			// Query-string encoding keeps the separators and any special characters usable inside
			// the cookie value.
			codes = URL.encodeQueryString(codes);
			
			Cookies.setCookie(userUID + "." + comboName, codes, now);
		}
	}

	/**
	 * Queries the patient content; without arguments the whole patient record is requested,
	 * restricted to the configured document status
	 **/
	private void search(ArrayList<EhrPIDClientDto> pixIDs, XdsQArgs arguments) {
		
		// A null argument set means an unrestricted get-all query. When the two flags are equal,
		// no document status is set on it.
		if (arguments == null) {
			arguments = new XdsQArgsGetAll();
			// Check if we have situations to use only some of the parameters (not both)
			if((isApprovedSearch == false && isDeprecatedSearch == true) || 
					(isApprovedSearch == true && isDeprecatedSearch == false) )
			{
				// this is the case that we don't search both document status at same time
				// but only one of them
				if(isApprovedSearch){
					((XdsQArgsGetAll)arguments).setDocumentStatus(new String[]{"urn:oasis:names:tc:ebxml-regrep:StatusType:Approved"});

				}
				// Inside this branch exactly one flag is true, so exactly one of the two status
				// values is set.
				if(isDeprecatedSearch){
					((XdsQArgsGetAll)arguments).setDocumentStatus(new String[]{"urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated"});
				}
			}
		}
		
		// set if the document history should be included or not
		arguments.setIncludeHistory(isOutsideCriteriaInfoIcon);
		
		// The patient's ids travel with the arguments in one request object.
		EhrXdsQArgsReq request = new EhrXdsQArgsReq(pixIDs, arguments);

		// Every query sent by this panel is tagged with the FindDocuments purpose.
		request.setPurposeOfTransaction(new PurposeOfTransaction(PoTType.FindDocuments));
		
		// The XdsQuery is built while the call's arguments are evaluated, so its constructor
		// disables reset and notifies onXdsQuery before the RPC is sent.
		EhrRS_XdsConsumer.Util.getInstance().queryPatientContent(request, new EhrRpcWrapper(request, new EhrPortalCallback(new XdsQuery())));
	}
	
	/**
	 * Sets the properties of the search argument for document status, depending on
	 * if the configuration allows to search for more document status a the same time
	 * @param arguments
	 */
	private void setDocumentStatus(XdsQArgsDocument arguments){
		// Check if we have situations to use only some of the parameters (not both)
		if((isApprovedSearch == false && isDeprecatedSearch == true) || 
				(isApprovedSearch == true && isDeprecatedSearch == false) )
		{
			// this is the case that we don't search both document status at same time
			// but only one of them
			if(isApprovedSearch){
				// Reached only when exactly one flag is true. With both or neither set, the
				// arguments keep whatever status they already carried.
				arguments.setDocumentStatus(new String[]{"urn:oasis:names:tc:ebxml-regrep:StatusType:Approved"});

			}
			if(isDeprecatedSearch){
				arguments.setDocumentStatus(new String[]{"urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated"});
			}
		}
	}
	
	/**
	 * A null argument set goes to search for the whole-record query. Otherwise the status is
	 * applied and the query is sent with an XdsQualifiedQuery callback.
	 */
	private void searchQualified(ArrayList<EhrPIDClientDto> pixIDs, XdsQArgsDocument arguments) {
		
		if (arguments == null) {
			search(pixIDs, null);
		} else {
			// Set the document status depending on whether more than one status may be searched at the same time
			setDocumentStatus(arguments);
			
			EhrXdsQArgsReq request = new EhrXdsQArgsReq(pixIDs, arguments);

			request.setPurposeOfTransaction(new PurposeOfTransaction(PoTType.FindDocuments));
			
			// Listeners cannot tell a qualified query from a plain one, because the subclass adds
			// no behaviour.
			EhrRS_XdsConsumer.Util.getInstance().queryPatientContent(request, new EhrRpcWrapper(request, new EhrPortalCallback(new XdsQualifiedQuery())));
		}
	}

	/**
	 * A null document returns at once, before any callback is created, so no request is sent and
	 * no listener hears of it.
	 */
	private void searchDocumentHistory(ArrayList<EhrPIDClientDto> pixIDs, DocumentClientDto document) {
		
		if (document == null) {
			return;
		}
		
		XdsQArgsDocHistory history = new XdsQArgsDocHistory();
		// The document is identified by its UUID together with its home community id.
		history.setUUID(document.getUUID());
		history.setHomeCommunityID(document.getHomeCommunityId());
			
		EhrXdsQArgsReq request = new EhrXdsQArgsReq(pixIDs, history);

		request.setPurposeOfTransaction(new PurposeOfTransaction(PoTType.FindDocuments));
		
		// Uses the same RPC method as a search, but with history arguments and an XdsHistoryQuery
		// callback.
		EhrRS_XdsConsumer.Util.getInstance().queryPatientContent(request, new EhrRpcWrapper(request, new EhrPortalCallback(new XdsHistoryQuery())));
	}

	/**
	 * One instance is created per request. Its constructor marks the start of a query, and the
	 * result methods mark the end.
	 */
	public class XdsQuery implements AsyncCallback<EhrXdsQRsp> {

		public XdsQuery() {
			buttonReportSearchReset.setEnabled(false);
			
			// Runs at construction, which comes before the RPC is dispatched.
			for (int i = 0;i < reportSearchListeners.size(); i++) {
				reportSearchListeners.get(i).onXdsQuery();
			}
			
		}
		
		@Override
		public void onFailure(Throwable caught) {
			// The reset button is re-enabled on failure as well as on success, so it stays
			// disabled only while a query is pending.
			buttonReportSearchReset.setEnabled(true);
			
			for (int i = 0;i < reportSearchListeners.size(); i++) {
				reportSearchListeners.get(i).onXdsFailure(caught);
			}
		}

		@Override
		public void onSuccess(EhrXdsQRsp result) {
			buttonReportSearchReset.setEnabled(true);
			
			for (int i = 0;i < reportSearchListeners.size(); i++) {
				// A null response is still reported, as (null, null), so every listener learns
				// that the query finished.
				if (result == null) {
					reportSearchListeners.get(i).onXdsResult(null, null);
				} else {
					reportSearchListeners.get(i).onXdsResult(result.getResponseData(), result.getPartialErros());
				}
			}
		}
	}
	
	/**
	 * Adds no behaviour. It only gives qualified searches their own callback type.
	 */
	class XdsQualifiedQuery extends XdsQuery {

		public XdsQualifiedQuery() {
			super();
		}
		
	}
	
	/**
	 * Adds no behaviour. It only gives history requests their own callback type.
	 */
	class XdsHistoryQuery extends XdsQuery {
		
		// Constructor
		public XdsHistoryQuery() {
			super();
		}
	}

	/**
	 * Relabels this panel, then forwards the event to the time picker, because changeLanguage does
	 * not reach the picker.
	 */
	@Override
	public void onLanguageChange(	String selectedLanguageCode,
									HasDirection.Direction direction,
									LanguageProperties language) {
		changeLanguage(selectedLanguageCode, language);
		
		// Forward
		timeFrame.onLanguageChange(selectedLanguageCode, direction, language);
	}

	/**
	 * Same path as onLanguageChange, for the first language the panel receives.
	 */
	@Override
	public void onLanguageInitialRecieve(	String selectedLanguageCode,
											HasDirection.Direction direction,
											LanguageProperties language) {
		changeLanguage(selectedLanguageCode, language);
		
		// Forward
		timeFrame.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
	}
	
	/**
	 * Replaces the fixed texts from the constructor with localized ones. The selectors receive
	 * only the language code, and translate their own entries from it.
	 */
	private void changeLanguage(String selectedLanguageCode, LanguageProperties language) {
		
		labelReportSearch.setText      (language.getString("report.search"));
		
		labelTimeFrame.setText             (language.getString("report.date.search"));
		labelFormat.setText				   (language.getString("report.document.format"));
		labelClassCodes.setText				(language.getString("report.document.class.code"));
		labelConfidentialityCodes.setText	(language.getString("report.document.confidentiality.code"));
		labelHealthcareFacility.setText		(language.getString("report.document.healthcare.facility.type.code"));
		labelTypeCode.setText				(language.getString("report.document.type.code"));
		labelPracticeSettingCodes.setText			(language.getString("report.document.practice.setting.code"));
		labelFolderCodes.setText				(language.getString("report.folder.code"));
		
		buttonReportSearchReset.setText(language.getString("report.button.search.reset"));
		
		// Forward
		comboFormat.changeLanguage(selectedLanguageCode);
		comboHealthcareFacility.changeLanguage(selectedLanguageCode);
		comboTypeCode.changeLanguage(selectedLanguageCode);
		comboClassCodes.changeLanguage(selectedLanguageCode);
		comboPracticeSettingCodes.changeLanguage(selectedLanguageCode);
		comboConfidentialityCodes.changeLanguage(selectedLanguageCode);
		comboFolderClassCode.changeLanguage(selectedLanguageCode);
	}
	
	/**
	 * This panel always reports false.
	 */
	@Override
	public boolean isReturnToQuickSearchFilter() {
		return false;
	}

	@Override
	public void onSearchQuickSelection(boolean isSelected) {
		// Clears and collapses the panel when the quick search is chosen.
		searchReset();
	}

	@Override
	public void onSearchFilterAddSelection(boolean isSelected) {
		
		// Clears the values and collapses every section, so a new filter starts empty.
		searchReset();
		closeAllFilter();
	}

	/**
	 * Loads the saved filter, then opens only the sections that hold a value.
	 */
	@Override
	public void onSearchFilterEditSelection(boolean isSelected,
			SearchFilter searchFilter) {
		
		searchReset();
		closeAllFilter();
		
		setFilter(searchFilter);

		// The time frame opens for a non-empty string and closes for an empty one. A null time
		// frame leaves it closed from the reset above.
		if(searchFilter.getTimeFrame() != null ) {

			if(searchFilter.getTimeFrame().length() == 0 ) {
				labelTimeFrame.close();
				timeFrame.setVisible(false);
			}
			else {
				labelTimeFrame.open();
				timeFrame.setVisible(true);
			}	
		}
		
		// A null or empty list leaves its section closed, because the reset above already hid it.
		if(searchFilter.getFormat() != null && searchFilter.getFormat().size() != 0){
			labelFormat.open();
			comboFormat.setVisible(true);
		}
		if(searchFilter.getHealthcareFacility() != null && searchFilter.getHealthcareFacility().size() != 0){
			labelHealthcareFacility.open();
			comboHealthcareFacility.setVisible(true);
		}
		if(searchFilter.getTypeCode() != null && searchFilter.getTypeCode().size() != 0){
			labelTypeCode.open();
			comboTypeCode.setVisible(true);
		}
		if(searchFilter.getClassCodes() != null && searchFilter.getClassCodes().size() != 0){
			labelClassCodes.open();
			comboClassCodes.setVisible(true);
		}
		if(searchFilter.getPracticeSettingCodes() != null && searchFilter.getPracticeSettingCodes().size() != 0){
			labelPracticeSettingCodes.open();
			comboPracticeSettingCodes.setVisible(true);
		}
		if(searchFilter.getConfidentialityCodes() != null && searchFilter.getConfidentialityCodes().size() != 0){
			labelConfidentialityCodes.open();
			comboConfidentialityCodes.setVisible(true);
		}
		// FolderCodes
		if(searchFilter.getFolderCodes() != null && searchFilter.getFolderCodes().size() != 0){
			labelFolderCodes.open();
			comboFolderClassCode.setVisible(true);
		}
	}

	@Override
	public void onSaveFilter(SearchFilter searchFilter) {
	}

	/**
	 * Applies the saved filter to the widgets and runs reportSearch at once, so the query uses the
	 * filter's values plus the configured day window.
	 */
	@Override
	public void onSearchSelection(SearchFilter searchFilter) {

		searchReset();
		setFilter(searchFilter);
		reportSearch();
	}
	/**
	 * Writes the saved values into the widgets without changing their visibility. The picker gets
	 * the stored selection string, and each selector gets its list of values.
	 */
	private void setFilter(SearchFilter searchFilter)
	{
		timeFrame.selectDateSelection(searchFilter.getTimeFrame());
		
		comboFormat.setToData(searchFilter.getFormat());
		comboHealthcareFacility.setToData(searchFilter.getHealthcareFacility());
		comboTypeCode.setToData(searchFilter.getTypeCode());
		comboClassCodes.setToData(searchFilter.getClassCodes());
		comboPracticeSettingCodes.setToData(searchFilter.getPracticeSettingCodes());
		comboConfidentialityCodes.setToData(searchFilter.getConfidentialityCodes());
		comboFolderClassCode.setToData(searchFilter.getFolderCodes());
	}
	/**
	 * Fills the given filter in place and returns the same object. The codes are stored as item
	 * value strings, which setFilter later writes back into the selectors.
	 */
	public SearchFilter getSearchFilterData(SearchFilter searchFilter)
	{
		searchFilter.setTimeFrame(timeFrame.getDateSelection());
		
		searchFilter.setFormat(getValues(comboFormat.getToData()));

		searchFilter.setHealthcareFacility(getValues(comboHealthcareFacility.getToData()));
		
		searchFilter.setTypeCode(getValues(comboTypeCode.getToData()));
		
		searchFilter.setClassCodes(getValues(comboClassCodes.getToData()));
		
		searchFilter.setPracticeSettingCodes(getValues(comboPracticeSettingCodes.getToData()));
		
		searchFilter.setConfidentialityCodes(getValues(comboConfidentialityCodes.getToData()));
		
		searchFilter.setFolderCodes(getValues(comboFolderClassCode.getToData()));
		return searchFilter;
	}

	/**
	 * A null collection gives an empty list. Null items, and items with a null or empty value, are
	 * skipped, so items valued "a", "" and null give ["a"].
	 */
	private List<String> getValues(Collection<SpiritItem> items) {
		List<String> values = new ArrayList<String>();

		if(items == null)
			return values;
		
		// Collect the non-empty item values
		for (SpiritItem item : items) {
			if(item != null &&  item.getValue() != null && item.getValue().length() != 0)
				values.add(item.getValue());
		}

		return values;
	}
	@Override
	public void onSaveAndSearchFilter(SearchFilter searchFilter) {
	}

	@Override
	public void onRemoveFilter(SearchFilter searchFilter) {
		// Removing a saved filter clears and collapses the panel.
		searchReset();
	}
	/**
	 * Sets the title text directly. The next language event replaces it with the localized
	 * "report.search" text.
	 */
	public void setTtlteLabel(String labelFilterTitle )
	{
		labelReportSearch.setText(labelFilterTitle);
	}
}
