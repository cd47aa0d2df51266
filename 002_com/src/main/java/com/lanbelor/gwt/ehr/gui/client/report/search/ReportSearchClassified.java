/*
 * Builds a search panel that turns a time frame, an author and configured limits into XDS document
 * query arguments and sends them through the XDS consumer RPC service. The panel is a one-column
 * grid: header, input grid, then buttons. Subclasses supply the base argument object and the
 * request object, and decide what the search and reset buttons do. Each request creates an
 * XdsQuery callback. It disables the buttons and notifies listeners when created, then re-enables
 * them and passes the response on to every listener. setPatientData must be called before search
 * or showDocumentHistory, because both read the PID list from the stored patient.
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
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocHistory;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocument;
import com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client.EhrRS_XdsConsumer;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.ehr.gui.client.utilities.UserComboBoxTool;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBox;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The buttons call the abstract onSearch and onSearchArgumentReset, not search and searchReset, so
 * each subclass decides whether and how a query or reset actually runs.
 */
public abstract class ReportSearchClassified extends Grid implements LanguageChangeListener {	
	/**
	 * Both default to true. If the configuration lookup fails, they keep that value, and
	 * getSearchParameter then sets no status filter at all.
	 */
	private boolean approvedSearch = true;
	private boolean deprecatedSearch = true;
	
	private Label labelReportSearch = null;
	private Label labelDateSearch = null;	
	private Label labelAuthor = null;
	
	private TimeFramePicker timeFrame = null;
	private TextBox textAuthor = null;
	private SpiritListBox comboAuthor = null;	
	
	private Button buttonReportSearch = null;
	private Button buttonReportSearchReset = null;		
	
	/**
	 * A null or non-positive value turns off the creation date limit in getSearchParameter.
	 */
	private Integer searchLastDays = null;
	/**
	 * When true, the author row is removed and the query author is always forced to the logged-in
	 * user.
	 */
	private boolean searchOwnDocuments = false;
	
	private EhrPatientClientDto patientDto = null;
	
	/**
	 * Listeners are notified in the order they were added; adding the same listener twice notifies
	 * it twice.
	 */
	private List<ReportSearchListener> reportSearchListeners = new ArrayList<ReportSearchListener>();
	
	
	
	/**
	 * 
	 * @param portalConfiguration
	 * @param users
	 * @throws Exception
	 */
	public ReportSearchClassified(Configuration portalConfiguration, SpiritUserClientDto[] users) throws Exception {
		// Three rows for header, inputs and buttons; addAdditionalSearchFilter can insert more
		// rows.
		super(3, 1);
		setCellSpacing(0);
		setCellPadding(0);		
		setSize("100%", "1");
		
		try {
			// If this first lookup throws, the second is skipped, so both flags keep their
			// defaults.
			approvedSearch = portalConfiguration.getBooleanValue(new String[] {"Document Search", "General"}, "Search approved documents");			
			deprecatedSearch = portalConfiguration.getBooleanValue(new String[] {"Document Search", "General"}, "Search deprecated documents");			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// Header erstellen
		labelReportSearch = new Label("Document search");
		labelReportSearch.setStyleName("label_title");
		
		labelDateSearch = new Label("Zeitraum:");
		labelDateSearch.setStyleName("label_normal_bold");
		
		timeFrame = new TimeFramePicker();
		
			
		labelAuthor = new Label("Autor:");
		labelAuthor.setStyleName("label_normal_bold");
		
		textAuthor = new TextBox();
		textAuthor.setWidth("400px");
		comboAuthor = UserComboBoxTool.createComboBox(users, false);
		comboAuthor.setWidth("400px");
		
		// Copies the selected value into the text box. getSearchParameter still reads the combo
		// directly whenever it has more than one item.
		comboAuthor.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				textAuthor.setText(comboAuthor.getSelectedValue());				
			}
		});
		
		// Control Buttons
		buttonReportSearchReset = new Button();
		buttonReportSearchReset.setText("reset");
		buttonReportSearchReset.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				onSearchArgumentReset();
			}
		});
		
		buttonReportSearch = new Button();
		buttonReportSearch.setText("suchen");
		buttonReportSearch.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				onSearch();				
			}
		});
		
		Grid headerGrid = EhrConstants.createTitleGrid();
		headerGrid.setWidget(0, 0, labelReportSearch);
				
		try {
			// On failure searchLastDays stays null, which turns off the day-range limit.
			searchLastDays =  portalConfiguration.getIntValue(new String[] {"Document Search", "General"}, "DateRange");			
		} catch (Exception e) {
			e.printStackTrace();						
		}
				
		// This lookup is outside any try, so its exception leaves the constructor, which declares
		// throws Exception.
		searchOwnDocuments =  portalConfiguration.getBooleanValue(new String[] {"Document Search", "General"}, "OwnDocuments");
	
		

		
		// Eingabefenster erstellen
		Grid gridMainSearch = new Grid(2, 2);				


		gridMainSearch.getCellFormatter().setWidth(0, 0, "250");
		
		gridMainSearch.setWidget(0, 0, labelDateSearch);
		gridMainSearch.setWidget(0, 1, timeFrame);
		
		/* 
		 * Bei der Suche nach eigenen Dokumenten entfällt die Autor-Eingabe
		 */
		
		
		if (searchOwnDocuments) {
			// Cutting the grid to one row drops the author row before any widgets were placed in
			// it.
			gridMainSearch.resize(1, 2);
		} else {
			gridMainSearch.setWidget(1, 0, labelAuthor);		
			
			// A combo with at most one entry is replaced by the free text box; getSearchParameter
			// uses the same threshold.
			if (comboAuthor.getItemCount() <= 1)
				gridMainSearch.setWidget(1, 1, textAuthor);
			else
				gridMainSearch.setWidget(1, 1, comboAuthor);
		}
		
		// Erstelle die Suchtaste
		Grid searchButtonGrid = EhrConstants.createControlGrid(2);
		searchButtonGrid.setWidget(0, 0, buttonReportSearchReset);
		searchButtonGrid.setWidget(0, 1, buttonReportSearch);
				
		
		// Befülle das Panel
		setWidget(0, 0, headerGrid);
		setWidget(1, 0, gridMainSearch);
		setWidget(2, 0, searchButtonGrid);
		
		// Formatiere das gesammte Panel
		getCellFormatter().setHeight(0, 0, "30px");
		
		getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
		getCellFormatter().setVerticalAlignment(1, 0, HasVerticalAlignment.ALIGN_TOP);
		getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);
	}
	
	
	/**
	 * Fügt ein zusätzliches Suchfeld in das Such-Panel ein
	 * 
	 * @param w
	 */
	protected void addAdditionalSearchFilter(Widget w) {
		// insertRow(1) places each new filter directly under the header, so a filter added later
		// appears above earlier ones, and the input and button rows move down.
		setWidget(insertRow(1), 0, w);	
	}
	
	
	protected List<ReportSearchListener> getReportSearchListeners() {
		return this.reportSearchListeners;
	}
	
	
	/**
	 * 
	 * @param listener
	 */
	public void addReportSearchListener(ReportSearchListener listener) {
		reportSearchListeners.add(listener);
	}
	
	
	/**
	 * 
	 * @param listener
	 */
	public void removeReportSearchListener(ReportSearchListener listener) {
		// List.remove drops only the first matching occurrence of a listener added more than once.
		reportSearchListeners.remove(listener);
	}
		
	

	public void setDateSelection() {
		timeFrame.setDateSelection();
	}
	

	
	public void resetDateSelection() {
		timeFrame.resetDateSelection();
	}
	
	
	/**
	 * Definiert die Patientendaten
	 * 
	 * @param patientDto
	 */
	public void setPatientData(EhrPatientClientDto patientDto) {
		this.patientDto = patientDto;
	}	
	

	/**
	 * 
	 * @param headerTitle
	 */
	public void setHeaderTitle(String headerTitle) {
		labelReportSearch.setText(headerTitle);
	}
	
	
	/**
	 * Ausführen des Dokumenten-Remote-Aufrufes basierend auf den internen Argumenten 
	 * 
	 */
	public void search() {
		// patientDto must be set first; check hasPatientData, or this dereferences null.
		searchQualified(patientDto.getPid(), getSearchParameter());
	}


	/**
	 * Reset der Such-Filter in der GUI für eine neue Suche
	 * 
	 */
	public void searchReset() {
		timeFrame.reset();
		textAuthor.setText("");
		// Index 0 is the combo's first entry, the same state as after construction.
		comboAuthor.setSelectedIndex(0);
	}
	
	
	/**
	 * 
	 * @param document
	 */
	public void showDocumentHistory(DocumentClientDto document) {
		// getPid is evaluated before the null document check in searchDocumentHistory, so patient
		// data is needed even for a null document.
		searchDocumentHistory(patientDto.getPid(), document);
	}
	

	/**
	 * Prüft, ob die Plug-in Komponente mit Patientendaten befüllt wurde
	 * 
	 * @return
	 */
	public boolean hasPatientData() {
		return (patientDto != null);
	}
	
	
	/**
	 * Abfrage der Such-Parameter
	 * 
	 * @return
	 */
	protected XdsQArgsDocument getSearchParameter() {
		
		// The subclass object is changed in place; the dates set next may be overwritten again by
		// the day-range block below.
		XdsQArgsDocument arguments = getQueryArguments();		

		arguments.setCreationDateFrom(timeFrame.getFrom());
		arguments.setCreationDateTo(timeFrame.getTo());
		
		
		/*
		 * Autor aus dem Textfeld, bei vorhandener Auswahlliste aus der ComboBox
		 */
		String labelAuthor = (textAuthor.getText().length() == 0) ? null : textAuthor.getText();
		String valueAuthor = null;
		
		// With more than one combo entry, the combo's label and value replace the text entry. For
		// example, a selection with label L and value V gives authors {L, V}, while an empty value
		// gives {L}.
		if (comboAuthor.getItemCount() > 1) {
			labelAuthor = comboAuthor.getSelectedLabel();
			valueAuthor = comboAuthor.getSelectedValue();
		}
		
		
		// With an empty text box and no usable combo, no author filter is set.
		if (labelAuthor != null) {
			if (valueAuthor != null && valueAuthor.length() != 0)
				arguments.setAuthorPersons(new String[] {labelAuthor, valueAuthor});	
			else
				arguments.setAuthorPersons(new String[] {labelAuthor});	
		}
		
		
		
		/*
		 * Status Approved und Deprecated
		 */
		if (((!approvedSearch && deprecatedSearch) || (approvedSearch && !deprecatedSearch))) {
			/*
			 * Unterscheidung Approved und Deprecated 
			 */
			if (approvedSearch)
				arguments.setDocumentStatus(new String[] {"urn:oasis:names:tc:ebxml-regrep:StatusType:Approved"});
				
			// This is reached only when exactly one flag is true, so at most one status assignment
			// runs.
			if (deprecatedSearch)
				arguments.setDocumentStatus(new String[] {"urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated"});
		}
				
		
		
		// Ist ein Zeitraum in Tagen konfiguriert, wird CreationDateFrom auf diesen Stichtag begrenzt
		if (searchLastDays != null && searchLastDays > 0) {
			// Example with searchLastDays 30: now minus 30·86400 seconds, times 1000 to get
			// milliseconds. The time of day is then set to 00:00:00 local time, giving the start
			// of the day 30 days ago; the milliseconds are not cleared.
			long millis = new Date().getTime();
			millis -= new Long(searchLastDays * 24 * 60 * 60) * 1000;
			Date distanceDate = new Date(millis);
			distanceDate.setHours(0);
			distanceDate.setMinutes(0);
			distanceDate.setSeconds(0);
			
			/* Grundsätzlich wird das Datum der UI als Beginn gesetzt
		     */ 
			arguments.setCreationDateFrom(timeFrame.getFrom());
				
			/*
			 * Wurde ein Datum seitens der UI eingegeben und dieses ist 
			 * älter als der Stichtag, wird der Stichtag verwendet.
			 */
			Date from = timeFrame.getFrom();
			Date to = timeFrame.getTo();
			
			// A UI start earlier than the cutoff is raised to the cutoff; a later start is kept.
			if (from != null && from.getTime() < distanceDate.getTime()) {
				arguments.setCreationDateFrom(distanceDate);
			}
				
			/*
			 * Liegt das Ende vor dem Stichtag, wird kein Ende gesetzt
			 */
			if (to != null && to.getTime() < distanceDate.getTime()) {
				// An end date before the cutoff would make the range empty, so the end is left
				// open instead.
				arguments.setCreationDateTo(null);					
			} 
				
			/*
			 *  Auch der Beginn darf niemals NULL sein
			 */
			if (from == null) {
				// Without a UI start, the cutoff becomes the start date.
				arguments.setCreationDateFrom(distanceDate);
			}
		}
		
		
		// Runs last, so it replaces any author taken from the text box or combo.
		if (searchOwnDocuments) {
			String user = PortalMainPanel.getInstance().getUser().getXCNFormat();	
			arguments.setAuthorPersons(new String[] {user});
		}
		
		return arguments;
	}
	
		
	
	/**
	 * 
	 * @param pixIDs
	 * @param arguments
	 */
	private void searchQualified(ArrayList<EhrPIDClientDto> pixIDs, XdsQArgsDocument arguments) {
		// The subclass builds the request; document history queries use the same request shape.
		EhrXdsQArgsReq request = getQueryRequest();
		request.setRequestData(pixIDs);
		request.setQueryArguments(arguments);
				
		// The XdsQualifiedQuery is created while the call's arguments are evaluated. So the
		// buttons are disabled and onXdsQuery fires before the RPC is sent.
		EhrRS_XdsConsumer.Util.getInstance().queryPatientContent(request, new EhrRpcWrapper(request, new EhrPortalCallback(new XdsQualifiedQuery())));
	}	
	
	
	
	/**
	 * 
	 * @param pixIDs
	 * @param document
	 */
	private void searchDocumentHistory(ArrayList<EhrPIDClientDto> pixIDs, DocumentClientDto document) {
		// A null document returns without a query, and listeners are not notified.
		if (document == null)
			return;
		
		// The history query is identified only by the document's UUID and home community ID.
		XdsQArgsDocHistory arguments = new XdsQArgsDocHistory();
		arguments.setUUID(document.getUUID());
		arguments.setHomeCommunityID(document.getHomeCommunityId());
		
		EhrXdsQArgsReq request = getQueryRequest();
		request.setRequestData(pixIDs);
		request.setQueryArguments(arguments);
		
		EhrRS_XdsConsumer.Util.getInstance().queryPatientContent(request, new EhrRpcWrapper(request, new EhrPortalCallback(new XdsHistoryQuery())));
	}	

	
	
	/**
	 * A new instance is created for each request. Its constructor has side effects (buttons
	 * disabled, listeners told), so create it only when a query is actually sent.
	 */
	public class XdsQuery implements AsyncCallback<EhrXdsQRsp> {
		public XdsQuery() {
			setSearchControlEnabled(false);	
					
			for (ReportSearchListener listener: reportSearchListeners)	{
				listener.onXdsQuery();
			}												
		}
		
		@Override
		public void onFailure(Throwable caught) {
			setSearchControlEnabled(true);
			
			for (ReportSearchListener listener: reportSearchListeners)	{
				listener.onXdsFailure(caught);
			}
		}

		@Override
		public void onSuccess(EhrXdsQRsp result) {
			setSearchControlEnabled(true);
			
			for (ReportSearchListener listener: reportSearchListeners)	{
				// A null response reaches every listener as two null arguments.
				if (result == null)
					listener.onXdsResult(null, null);
				else
					listener.onXdsResult(result.getResponseData(), result.getPartialErros());
			}					
		}
	}
	
	
	/**
	 * Both subclasses add nothing; they only mark the kind of query by their type.
	 */
	class XdsQualifiedQuery extends XdsQuery {
	}
	
	
	class XdsHistoryQuery extends XdsQuery {
	}

	
	
	/**
	 * 
	 * @param enable
	 */
	protected void setSearchControlEnabled(boolean enable) {
		// Turned off for the length of a request, so a second search cannot start until the
		// callback returns.
		buttonReportSearchReset.setEnabled(enable);
		buttonReportSearch.setEnabled(enable);
	}
	
	
	
	// Interfaces/Abstracts
	@Override
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) {
		// The panel's own labels are updated first, then the time frame picker gets the same
		// language.
		changeLanguage(language);
		timeFrame.onLanguageChange(selectedLanguageCode, direction, language);
	}


	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) {
		changeLanguage(language);
		timeFrame.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
	}
	
	
	/**
	 * 
	 * @param language
	 */
	private void changeLanguage(LanguageProperties language) {
		// This replaces any text set by setHeaderTitle, so a custom title must be set again after
		// each language change.
		labelReportSearch.setText(language.getString("report.search"));		
		labelDateSearch.setText(language.getString("report.date.search"));
		labelAuthor.setText(language.getString("report.document.author"));
		
		buttonReportSearch.setText(language.getString("report.button.search"));
		buttonReportSearchReset.setText(language.getString("report.button.search.reset"));					
	}


	/**
	 * getSearchParameter fills the returned object with dates, authors and status.
	 */
	public abstract XdsQArgsDocument getQueryArguments();
	public abstract EhrXdsQArgsReq getQueryRequest();
	public abstract void onSearchArgumentReset();
	public abstract void onSearch();	
}
