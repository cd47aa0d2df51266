/*
 * Shows one patient's details above a row of action buttons and starts remote requests for
 * whichever patient is currently shown. The constructor places a PatientUpdateDetail on top and a
 * control row below: update and select on the left, and on the right Pix query, optional print
 * buttons, the audit report and an optional third-party form. setPatientData pushes a patient into
 * the detail widget and into the form's hidden fields, and every button handler reads the patient
 * back from the detail widget. Report callbacks open the returned loader path in a new browser
 * window, while language, direction and authorization events relabel, mirror, enable or hide
 * buttons.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.data.detail;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.http.client.URL;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.TextBox;
import com.lanbelor.ehr.base.plugin.adtsource.data.EhrAdtReportRq;
import com.lanbelor.ehr.base.plugin.atna.data.ATPatRq;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportRsp;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_ATNA;
import com.lanbelor.ehr.base.plugin.adtsource.gwt.remoting.client.EhrRS_AdtSource;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_Pix;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdReq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdRsp;
import com.lanbelor.gwt.configuration.client.access.ConfigEntry;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.configuration.client.access.ConfigurationException;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.patient.data.PatientUpdateDetail;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.gui.client.composite.SpiritBorderPanel;
import com.lanbelor.gwt.gui.client.widget.mirror.SpiritLayoutMirror;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.List;

/**
 * Registered as both a language and an authorization listener, so it receives its button texts,
 * layout direction and the rights that gate the select and audit actions.
 */
public class PatientDetailView extends SpiritBorderPanel implements LanguageChangeListener,AuthorizationListener{
	/**
	 * Starts out left-to-right, matching the bg_ltr style, so mirror() only flips the layout once
	 * a different direction arrives.
	 */
	private SpiritLayoutMirror mirror = null;
	private PatientUpdateDetail detail = null;
	private Button buttonUpdate = null;
	private Button buttonSelect = null;
	private Button buttonPixQuery = null;
	private Button buttonCreateReport = null;
	private Button buttonCreateLabel = null;
	private Button buttonCreateAuditReport = null;
	/**
	 * Stays null unless the configuration enables the connector and its form builds without error;
	 * setPatientData checks for null before using it.
	 */
	private ConnectorFormPanel thirdpartyConnector = null;
	/**
	 * Null until onAuthorizationLoad runs, and the select handler reads it without a null check,
	 * so rights must be loaded before select is clicked.
	 */
	private Authorization authorization = null;
	

	
	/**
	 * hcPids goes only to the detail widget; the 3x1 grid leaves row 1 empty between the detail
	 * and the controls, inside a fixed 1024x400 pixel area.
	 */
	public PatientDetailView(Configuration portalConfiguration,List<EhrPIDClientDto> hcPids) throws Exception {
		super("8", true);
		setStyleName("bg_patientdetail bg_ltr");
		mirror = new SpiritLayoutMirror(HasDirection.Direction.LTR);
		detail = new PatientUpdateDetail(portalConfiguration,hcPids);
		
		Grid mainGrid = new Grid(3,1);
		mainGrid.setCellSpacing(0);
		mainGrid.setCellPadding(0);
		mainGrid.setSize("1024px", "400px");
		
		mainGrid.setWidget(0, 0, detail);
		mainGrid.setWidget(2, 0, createControlGrid(portalConfiguration));
		
		setWidget(mainGrid);
	}
	
	
	/**
	 * One row with two cells: record actions left-aligned in cell 0, print and query buttons
	 * right-aligned in cell 1.
	 */
	private Grid createControlGrid(Configuration portalConfiguration){
		Grid controlGrid = new Grid(1,2);
		controlGrid.setWidth("100%");
		controlGrid.setCellSpacing(0);
		controlGrid.setCellPadding(0);
		
		controlGrid.setWidget(0, 0, createActionGrid(portalConfiguration));
		controlGrid.setWidget(0, 1, createPrintGrid(portalConfiguration));
		controlGrid.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_LEFT);
		controlGrid.getCellFormatter().setHorizontalAlignment(0, 1, HasHorizontalAlignment.ALIGN_RIGHT);
		return controlGrid;
	}
	
	private Grid createActionGrid(Configuration portalConfiguration){
		buttonUpdate = new Button();
		buttonUpdate.setText("update");
		buttonUpdate.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event){
				// The update form opens only when the main panel accepts the patient as selected,
				// using the list and row indices the detail widget recorded.
				boolean isPatientSelected = PortalMainPanel.getInstance().setSelectedPatient(detail.getPatientDto(),detail.getListIndex(),detail.getRowIndex());
				if(isPatientSelected){
					PortalMainPanel.getInstance().showPatientUpdate(detail.getPatientDto(),detail.getListIndex(),detail.getRowIndex());
				}
			} 
		});
		
		
		buttonSelect = new Button();
		buttonSelect.setText("select");
		buttonSelect.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event){
				
				// Uses the five-argument selection overload; the document search opens only if
				// selection succeeds and the loaded rights grant DocumentQuery, and its exceptions
				// are printed, not passed on.
				boolean isPatientSelected = PortalMainPanel.getInstance().setSelectedPatient(detail.getPatientDto(),detail.getListIndex(), detail.getRowIndex(),true,null);
				if(isPatientSelected){
					if(authorization.get("DocumentQuery")){
						try {
							PortalMainPanel.getInstance().showDocumentSearch();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} 
		});
		
		Grid controlGrid = EhrConstants.createControlGrid(2);
		
		controlGrid.setWidget(0, 0, buttonUpdate);
		controlGrid.setWidget(0, 1, buttonSelect);
		
		// Clearing the width lets the grid shrink to its buttons, while cell 0 keeps a fixed 200px
		// so select always sits at the same offset.
		controlGrid.setWidth("");
		controlGrid.getCellFormatter().setWidth(0, 0, "200px");
		return controlGrid;
	}
	
	
	private Grid createPrintGrid(Configuration portalConfiguration){
		// Both print options default to false; if the first lookup throws, neither print button is
		// added, and if only the second throws, the report button still is.
		boolean reportPrint = false;
		boolean labelPrint = false;
		try {
			reportPrint = portalConfiguration.getBooleanValue(new String[]{"Patient Update","Print Options"}, "Report print");
			labelPrint = portalConfiguration.getBooleanValue(new String[]{"Patient Update","Print Options"}, "Label print");
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}
		// Starts with zero columns and grows by one for each button appended, so the order is
		// always Pix query, report, label, audit, connector; with both print options on the audit
		// button lands in column 3 and the connector in column 4.
		Grid grid = new Grid(1,0);
		grid.setStyleName("title_bg_4 bg_title");
		grid.setCellSpacing(0);
		grid.setCellPadding(1);
		
		buttonPixQuery = new Button();
		buttonPixQuery.setText("Pix query");
		buttonPixQuery.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event){
				pixQuery();
			} 
		});
		
		buttonCreateLabel = new Button();
		buttonCreateLabel.setText("print Label");
		buttonCreateLabel.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event){
				createReport(true);
			} 
		});
		
		buttonCreateReport = new Button();
		buttonCreateReport.setText("print Report");
		buttonCreateReport.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event){
				createReport(false);
			} 
		});
		
		buttonCreateAuditReport = new Button();
		// Its visibility is later set by onAuthorizationLoad from the AuditPatient right.
		buttonCreateAuditReport.setEnabled(true);
		buttonCreateAuditReport.setText("create Patient Audit Report");
		buttonCreateAuditReport.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event){
				createAuditReport();
			} 
		});
		
		
		int column = grid.getColumnCount();
		grid.resize(1, column+1);
		grid.setWidget(0, column, buttonPixQuery);
		grid.getCellFormatter().setHorizontalAlignment(0, column, HasHorizontalAlignment.ALIGN_LEFT);
		
		if(reportPrint){
			column = grid.getColumnCount();
			grid.resize(1, column+1);
			grid.setWidget(0, column, buttonCreateReport);
			grid.getCellFormatter().setHorizontalAlignment(0, column, HasHorizontalAlignment.ALIGN_LEFT);
		}
		
		if(labelPrint){
			column = grid.getColumnCount();
			grid.resize(1, column+1);
			grid.setWidget(0, column, buttonCreateLabel);
			grid.getCellFormatter().setHorizontalAlignment(0, column, HasHorizontalAlignment.ALIGN_LEFT);
		}
		column = grid.getColumnCount();
		grid.resize(1, column+1);
		grid.setWidget(0, column, buttonCreateAuditReport);
		grid.getCellFormatter().setHorizontalAlignment(0, column, HasHorizontalAlignment.ALIGN_LEFT);
		
		grid.setVisible(true);

		try {
			// A ConfigurationException from this lookup or from the form's constructor is printed
			// and leaves thirdpartyConnector null, so the rest of the view works without the
			// connector.
			if(portalConfiguration.getBooleanValue(new String[]{"Patient Detail","Thirdparty Connector"},"Connector active")){
				this.thirdpartyConnector = new ConnectorFormPanel(portalConfiguration);
				column = grid.getColumnCount();
				grid.resize(1, column+1);
				grid.setWidget(0, column, thirdpartyConnector);
				grid.getCellFormatter().setHorizontalAlignment(0, column, HasHorizontalAlignment.ALIGN_LEFT);
				grid.getCellFormatter().setVerticalAlignment(0, column, HasVerticalAlignment.ALIGN_TOP);
			}
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}

		return grid;
	}
	
	
	/**
	 * A form posting patient values to a configured external URL, opening the response in a new
	 * window because of the _blank target.
	 */
	public class ConnectorFormPanel extends FormPanel{
		private Grid dataGrid = null;
		private ConfigEntry[] entries = null;

		public ConnectorFormPanel(Configuration ehr_portal_configuration) throws ConfigurationException {
			super("_blank");
			
			// Action URL and method come from the same configuration node; the method is GET
			// unless the POST flag is true.
			setAction(ehr_portal_configuration.getStringValue(new String[]{"Patient Detail","Thirdparty Connector"},"Connector URL"));
			if(ehr_portal_configuration.getBooleanValue(new String[]{"Patient Detail","Thirdparty Connector"},"POST")){
				setMethod(FormPanel.METHOD_POST);
			}else{
				setMethod(FormPanel.METHOD_GET);
			}
			
			// Each entry pairs a submitted parameter name with the source of its value, which
			// setPatientData resolves.
			entries = ehr_portal_configuration.getConfigEntriesContainingConfigElementWithKey(new String[]{"Patient Detail","Thirdparty Connector"},"Parameter Name");
			
			// Column 0 holds the submit button and columns 1 to n hold one hidden field per entry,
			// so three entries make four columns.
			dataGrid = new Grid(1,entries.length+1);
			dataGrid.setCellPadding(0);
			dataGrid.setCellSpacing(0);

			String connectorName = ehr_portal_configuration.getStringValue(new String[]{"Patient Detail","Thirdparty Connector"},"Connector Name");
			// With no configured name no button is added, and nothing in this class submits the
			// form.
			if(connectorName!=null&&connectorName.length()!=0){
				Button connector = new Button();
				connector.setEnabled(true);
				connector.setWidth("100");
				connector.setText(connectorName);
				connector.addClickHandler(new ClickHandler() {
					public void onClick(ClickEvent sender){
						submit();
					}
				});
				dataGrid.setWidget(0, 0, connector);
			}
			
			add(dataGrid);
			setHeight("1");
		}

		@SuppressWarnings({ "deprecation", "rawtypes" })
		private void setPatientData(EhrPatientClientDto patient_dto) {
			if(patient_dto==null) return;
			try{
				// Visibility is reset here because an earlier failed call may have hidden the
				// grid.
				dataGrid.setVisible(true);
				for(int i=0;i<entries.length;i++){
					TextBox connectorValue = new TextBox();
					connectorValue.setVisible(false);
					connectorValue.setName(entries[i].getStringValue("Parameter Name"));
					String dtoIndex = entries[i].getStringValue("Parameter Value");
					// ID is matched first and case-sensitively; being only two characters long, it
					// would otherwise fall to the numeric branch and fail to parse.
					if(dtoIndex.equals("ID")){
						if(patient_dto.getLocalPIPID()!=null){
							EhrPIDClientDto pid = patient_dto.getLocalPIPID();
							String patientID = pid.getPatientID();
							String id  = pid.getDomain().getAuthUniversalID();
							String type = pid.getDomain().getAuthUniversalIDType();
							// Joins patient ID, authority universal ID and ID type with
							// ampersands, then URL-encodes the result.
							connectorValue.setText(URL.encode(patientID+"&"+id+"&"+type));
						}
					}else if(dtoIndex.equalsIgnoreCase("user.uid")){
						connectorValue.setText(URL.encode(PortalMainPanel.getInstance().getUser().getUid()[0]));
					}else if(dtoIndex.equalsIgnoreCase("user.assertion")){
						connectorValue.setText(URL.encode(PortalMainPanel.getInstance().getUser().getBase64IdentityAssertion()));
					}else if(dtoIndex.length()>2){
						List<EhrPIDClientDto> pids = patient_dto.getPid();
						if(pids!=null){
							for(EhrPIDClientDto pid : pids){
								EhrDomainClientDto domain = pid.getDomain();
								if(domain!=null){
									String uid = domain.getAuthUniversalID();
									String type = domain.getAuthUniversalIDType();
									if(uid.equals(dtoIndex)){
										connectorValue.setText(URL.encode(pid.getPatientID()+"&"+uid+"&"+type));
									}
								}
							}
						}
					}else{
						// A short non-numeric source such as "ab" throws here, and the catch below
						// hides the whole grid instead of submitting partial data.
						Object value = patient_dto.getValue(new Integer(dtoIndex));
						if(value!=null){
							connectorValue.setText(URL.encode(value+""));
						}
					}
					// The field is placed even when no value was found, so the parameter is still
					// submitted, but empty.
					dataGrid.setWidget(0, i+1, connectorValue);
				}
			}catch(Exception e){
				e.printStackTrace();
				dataGrid.setVisible(false);
			}
		}
	}
	
	
	
	
	/** 
	 * starte the Pix query of patient id (prepare the {@link EhrPatIdReq} object)
	 */
	public void pixQuery(){
		// Does nothing when no patient is shown; otherwise sends the patient's current PIDs, and
		// PixQuery writes the returned identifiers back into the detail widget.
		EhrPatientClientDto patient = detail.getPatientDto();
		if(patient==null) return;
		EhrPatIdReq request = new EhrPatIdReq(patient.getPid());
		EhrRS_Pix.Util.getInstance().queryPatientIds(request, new EhrRpcWrapper(request,new EhrPortalCallback(new PixQuery()))); 
	}
	
    public void createAuditReport(){
    	EhrPatientClientDto patient = detail.getPatientDto();
		if(patient==null) return;
		ATPatRq rq = new ATPatRq();
		rq.setPatient(patient);
		// The response goes through PrintReportCreation, the same handler used for ADT reports, so
		// the audit report opens like a printed report.
		EhrRS_ATNA.Util.getInstance().queryAuditTrailsOfPatient(rq,	new EhrPortalCallback(new PrintReportCreation()));
    }
    
	public void createReport(boolean printLabel){
		EhrPatientClientDto patient = detail.getPatientDto();
		if(patient==null) return;
		EhrAdtReportRq rq = new EhrAdtReportRq(patient);
		// True for the label button and false for the report button; the same ADT report call
		// serves both.
		rq.setPrintLabel(printLabel);
		EhrRS_AdtSource.Util.getInstance().createReport(rq,	new EhrPortalCallback(new PrintReportCreation()));
	}
	
	public void loadReport(String reportLoaderUri) {
		try {
			// The server returns a path relative to the module base URL, which is prefixed here
			// before opening it in a new window.
			String loaderUri = GWT.getModuleBaseURL() + reportLoaderUri;
			Window.open(loaderUri, "_blank", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	class PixQuery implements AsyncCallback<EhrPatIdRsp>{

		public PixQuery() {}

		/**
		 * Nothing happens here on failure, so the shown PIDs stay unchanged.
		 */
		public void onFailure(Throwable caught) {
		}

		/**
		 * Replaces the detail widget's patient identifiers with the response data.
		 */
		public void onSuccess(EhrPatIdRsp result) {
			detail.setPatientPids(result.getResponseData());
		}
	}
	
	/**
	 * Shared by the report, label and audit actions, and each success opens the returned loader
	 * path.
	 */
	class PrintReportCreation implements AsyncCallback<ReportRsp>{

		public PrintReportCreation() {}

		public void onFailure(Throwable caught) {
		}

		public void onSuccess(ReportRsp result) {
			loadReport(result.getLoaderUri());
		}
	}

	public boolean hasPatientData(){return detail.hasPatientData();}

	/**
	 * The connector is filled first, then the detail widget receives the patient with a false flag
	 * and is switched to view mode.
	 */
	public void setPatientData(EhrPatientClientDto patient_dto, int list_index, int row_index) {
		if(this.thirdpartyConnector!=null) this.thirdpartyConnector.setPatientData(patient_dto);
		detail.setPatientData(patient_dto, list_index, row_index,false);
		detail.changeToView(false);
	}
	
	/**
	 * Print buttons stay disabled from a policy query or store until its result arrives.
	 */
	public void onPolicyQuery(){
		enableAllButtons(false);
	}
	
	public void onPolicyQueryResult(){
		enableAllButtons(true);
	}
	
	public void onPolicyStore(){
		enableAllButtons(false);
	}
	
	public void onPolicyStoreResult(){
		enableAllButtons(true);
	}
	
	/**
	 * Only the report and label buttons are affected; Pix query, audit, update and select stay
	 * enabled.
	 */
	private void enableAllButtons(boolean enable){
		buttonCreateReport.setEnabled(enable);
		buttonCreateLabel.setEnabled(enable);
	}

	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {
		changeLanguage(mainLanguageProperties);
		mirror(direction);
		detail.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
	}
	
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {
		changeLanguage(mainLanguageProperties);
		mirror(direction);
		detail.onLanguageInitialRecieve(selectedLanguageCode, direction, mainLanguageProperties);
	}
	
	/**
	 * The Pix query button is not relabeled and keeps its fixed text in every language.
	 */
	private void changeLanguage(LanguageProperties language){
		buttonUpdate.setText(language.getString("navi.link.patient.update"));
		buttonSelect.setText(language.getString("patient.data.registration.select.patient"));
		buttonCreateReport.setText(language.getString("patient.data.create.report"));
		buttonCreateLabel.setText(language.getString("patient.data.create.label"));
		buttonCreateAuditReport.setText(language.getString("patient.data.audit.report"));
	}
	
	private void mirror(HasDirection.Direction direction){
		// Mirroring only on an actual change keeps repeated events with the same direction from
		// flipping the layout back.
		if(!mirror.getDirection().equals(direction)){
			mirror.setDirection(direction);
			mirror.mirror(this);
		}
	}


	@Override
	public void onAuthorizationLoad(Authorization authorization) {
		this.authorization = authorization;
		buttonCreateAuditReport.setVisible(authorization.get("AuditPatient"));
	}
	
}
