/*
 * Shows one patient's details above a row of action and print buttons, and sends the patient's
 * edits, unlink requests and report requests to remote services. The constructor builds the layout
 * once; changeToEdit then decides whether the action row is shown and asks which patients are
 * linked, so it knows whether to offer unlink. Each request is created together with a callback
 * whose constructor disables every button; the callback enables them again when the reply arrives,
 * so only one request runs at a time. setPatientData must run before updates or unlinks, because
 * their callbacks use the list and row indexes it stores. Language and authorization events set
 * the button labels, the text direction and which buttons are visible.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.data.update;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection.Direction;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.lanbelor.ehr.base.plugin.adtsource.data.EhrAdtReportRq;
import com.lanbelor.ehr.base.plugin.atna.data.ATPatRq;
import com.lanbelor.ehr.base.plugin.dblmng.data.DblMng1PatAdministrationRq;
import com.lanbelor.ehr.base.plugin.duplicatemanagement.data.DblMngAdministrationRsp;
import com.lanbelor.ehr.shared.transfer.dblmng.DblMngQueryRq;
import com.lanbelor.ehr.base.plugin.duplicatemanagement.data.DblMngQueryRsp;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportRsp;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_ATNA;
import com.lanbelor.ehr.base.plugin.adtsource.gwt.remoting.client.EhrRS_AdtSource;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_DblMng;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.configuration.client.access.ConfigurationException;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.patient.data.PatientUpdateDetail;
import com.lanbelor.gwt.ehr.gui.client.patient.data.registration.PatientId;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.gui.client.composite.SpiritBorderPanel;
import com.lanbelor.gwt.gui.client.widget.mirror.SpiritLayoutMirror;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.List;

public class PatientUpdateView extends SpiritBorderPanel implements LanguageChangeListener, AuthorizationListener {

	private SpiritLayoutMirror mirror = null;
	private PatientUpdateDetail detail = null;
	
	private Grid actionGrid = null;
	private Button buttonUnlink = null;
	private Button buttonSelect = null;
    private Button buttonSave = null;    
    private Button buttonCreateReport = null;
    private Button buttonCreateLabel = null;
    
    private Button buttonCreateAuditReport = null;
    
    /**
     * List and row position of the shown patient. They stay -1 until setPatientData runs, and the
     * update and unlink callbacks pass them back to the main panel.
     */
    private int listIndex = -1;
    private int rowIndex = -1;
    
    /**
     * Set only by the language callbacks and used by the success popups, so both stay null until
     * the first language event.
     */
    private Direction direction = null;
    private LanguageProperties language = null;
    
	
	public PatientUpdateView(
			Configuration portal_configuration,
			List<EhrPIDClientDto> hc_pids) throws Exception {
		
		// The mirror starts as left-to-right, matching the style set here, so a first language
		// event with LTR direction leaves the layout unchanged.
		super("8", true);
		
		setStyleName("bg_patientdetail bg_ltr");
		mirror = new SpiritLayoutMirror(Direction.LTR);
		
		detail = new PatientUpdateDetail(portal_configuration, hc_pids);
	
		// Row 0 holds the detail panel and row 2 the buttons; row 1 stays empty and separates
		// them.
		Grid main_grid = new Grid(3, 1);
		main_grid.setCellSpacing(0);
		main_grid.setCellPadding(0);
		main_grid.setSize("1024px", "400px");
		main_grid.setWidget(0, 0, detail);
		main_grid.setWidget(2, 0, createControlGrid(portal_configuration));
		
        setWidget(main_grid);
	}

	/**
	 * Puts the edit buttons on the left and the print buttons on the right of one row, filling the
	 * full width.
	 */
	private Grid createControlGrid(Configuration ehr_portal_configuration) {

		Grid grid = new Grid(1, 2);
		grid.setWidth("100%");
		grid.setCellSpacing(0);
		grid.setCellPadding(0);
		
		grid.setWidget(0, 0, createModifyGrid());
		grid.setWidget(0, 1, createPrintGrid(ehr_portal_configuration));
		
		grid.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_LEFT);
		grid.getCellFormatter().setHorizontalAlignment(0, 1, HasHorizontalAlignment.ALIGN_RIGHT);
		
		return grid;
	}
	
	/**
	 * Only creates the buttons; none is placed in actionGrid here. changeToEdit and the
	 * linked-patient callback put save and unlink into it later. The texts set here are replaced
	 * in changeLanguage, except for select, whose text is not changed there.
	 */
	private Grid createModifyGrid() {
		
		actionGrid = EhrConstants.createControlGrid(2);
		
		buttonUnlink = new Button();
		buttonUnlink.setText("unlink");
		buttonUnlink.addClickHandler(new ClickHandler() {
			
            public void onClick(ClickEvent event) {
            	unlinkPatient();
            }
        });
        
        buttonSelect = new Button();
        buttonSelect.setText("select");
        buttonSelect.addClickHandler(new ClickHandler() {
			
            public void onClick(ClickEvent event) {
            	// Uses the indexes held by the detail panel, not the listIndex/rowIndex fields of
            	// this view.
            	PortalMainPanel.getInstance().setSelectedPatient(detail.getPatientDto(), detail.getListIndex(), detail.getRowIndex());
            }
        });
		
        buttonSave = new Button();
        buttonSave.setText("save");
        buttonSave.addClickHandler(new ClickHandler() {
			
            public void onClick(ClickEvent event) {
            	updatePatient();
            }
        });
		
        return actionGrid;
	}
	
	/**
	 * When the detail panel agrees to enter edit mode, save goes into column 1 and any old unlink
	 * button is removed. The unlink button returns only if the linked-patient query reports more
	 * than one patient; otherwise the whole action row is hidden.
	 */
	public void changeToEdit() {
		
		if(detail.changeToEdit()) {
			
			actionGrid.setVisible(true);
	        actionGrid.remove(buttonUnlink);
	        actionGrid.setWidget(0, 1, buttonSave);
			
	        DblMngQueryRq link_request = new DblMngQueryRq();
			link_request.setRequestData(detail.getPatientDto());
			EhrRS_DblMng.Util.getInstance().queryLinkedOfPatient(link_request, new EhrRpcWrapper(link_request, new EhrPortalCallback(new PatientLinkedOf())));
		}
		else {
			actionGrid.setVisible(false);
		}
	}
	
	/**
	 * Puts unlink back into column 0 only when the duplicate-management service returns more than
	 * one linked patient, for example the current record plus one duplicate. A null result or
	 * list, or a failure, leaves unlink off the grid.
	 */
	class PatientLinkedOf implements AsyncCallback<DblMngQueryRsp> {

		public PatientLinkedOf() {
			enableAllButtons(false);
		}
		
		public void onFailure(Throwable caught) {
			enableAllButtons(true);
		}

		public void onSuccess(DblMngQueryRsp result) {
			
			enableAllButtons(true);
			
        	if(result != null) {  
        		
        		List<EhrPatientClientDto> linkedPatients = result.getResponseData();
        		if (linkedPatients != null) {  
        			if (linkedPatients.size() > 1)	{
        				actionGrid.setWidget(0, 0, buttonUnlink);
        			}		
        		}
        	}
		}
	}
	
	/**
	 * Starts with a zero-column grid and adds one column for each button shown, so the order is
	 * report, then label, then the audit button, which is always added last. With both options on,
	 * they take columns 0, 1 and 2; with both off, only the audit button is added, in column 0. If
	 * reading the configuration throws, every flag not yet read stays false.
	 */
	private Grid createPrintGrid(Configuration portalConfiguration) {
		
		Grid grid = null;
		
		boolean reportPrint = false;
		boolean labelPrint = false;
		
		try {
			reportPrint = portalConfiguration.getBooleanValue(new String[] {"Patient Update", "Print Options"}, "Report print");
			labelPrint = portalConfiguration.getBooleanValue(new String[] {"Patient Update", "Print Options"}, "Label print");
		
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}
		
		grid = new Grid(1, 0);        
        grid.setStyleName("title_bg_4 bg_title");
        grid.setCellSpacing(0);
        grid.setCellPadding(0);
        
        buttonCreateLabel = new Button();
        buttonCreateLabel.setWidth("100");
        buttonCreateLabel.setText("print Label");
        buttonCreateLabel.addClickHandler(new ClickHandler() {
			
            public void onClick(ClickEvent event) {
            	createReport(true);
            }
        });
        
        buttonCreateReport = new Button();
        buttonCreateReport.setWidth("100");
        buttonCreateReport.setText("print Report");
        buttonCreateReport.addClickHandler(new ClickHandler() {
			
            public void onClick(ClickEvent event) {
            	createReport(false);
            }
        });
        
        
        buttonCreateAuditReport = new Button();
        // Hidden until onAuthorizationLoad grants "AuditPatient".
        buttonCreateAuditReport.setVisible(false);
        buttonCreateAuditReport.setWidth("200");
        buttonCreateAuditReport.setText("create Patient Audit Report");
        buttonCreateAuditReport.addClickHandler(new ClickHandler() {
			
            public void onClick(ClickEvent event) {
            	createAuditReport();
            }
        });
        
		if (reportPrint) {
			int column = grid.getColumnCount();
	        grid.resize(1, column + 1);
	        grid.setWidget(0, column, buttonCreateReport);
			grid.getCellFormatter().setHorizontalAlignment(0, column, HasHorizontalAlignment.ALIGN_LEFT);
		}
        
		if (labelPrint) {
			int column = grid.getColumnCount();
	        grid.resize(1, column + 1);
	        grid.setWidget(0, column, buttonCreateLabel);
			grid.getCellFormatter().setHorizontalAlignment(0, column, HasHorizontalAlignment.ALIGN_LEFT);
		}
        
        int column = grid.getColumnCount();
        grid.resize(1, column + 1);
        grid.setWidget(0, column, buttonCreateAuditReport);
        grid.getCellFormatter().setHorizontalAlignment(0, column, HasHorizontalAlignment.ALIGN_LEFT);
        
        return grid;
	}
	
	/**
	 * Asks the audit service for the current patient's audit trail; nothing is sent when no
	 * patient is loaded. The reply goes to the same report callback as the print buttons, so it
	 * opens in a new window too.
	 */
	public void createAuditReport() {
		
		EhrPatientClientDto patient = detail.getPatientDto();
		if(patient == null)
			return;
		
		ATPatRq rq = new ATPatRq();
		rq.setPatient(patient);
	
		EhrRS_ATNA.Util.getInstance().queryAuditTrailsOfPatient(rq, new EhrPortalCallback(new EhrReportCallback()));
		
	}
	
	/**
	 * printLabel picks between the label and the full report for the same patient request; the
	 * label button passes true and the report button false.
	 */
	public void createReport(boolean printLabel) {
		
		EhrPatientClientDto pat = detail.getPatientDto();
		if(pat == null)
			return;
		
		EhrAdtReportRq rq = new EhrAdtReportRq(pat);
		rq.setPrintLabel(printLabel);
	
		EhrRS_AdtSource.Util.getInstance().createReport(rq, new EhrPortalCallback(new EhrReportCallback()));
	}
	
	/**
	 * The service returns a URI relative to the module base URL, so the two are joined before the
	 * new browser window opens.
	 */
	public void loadReport(String reportLoaderUri) {
		try {
			
			String loaderUri = GWT.getModuleBaseURL() + reportLoaderUri;
			Window.open(loaderUri, "_blank", "");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creating this callback disables all buttons before the request is sent; either reply enables
	 * them again.
	 */
	class EhrReportCallback implements AsyncCallback<ReportRsp> {

		public EhrReportCallback() {
			enableAllButtons(false);
		}
		

		public void onFailure(Throwable caught) {
			enableAllButtons(true);
		}
		
		public void onSuccess(ReportRsp result) {
			
			enableAllButtons(true);
			loadReport(result.getLoaderUri());
		}
	}

	/**
	 * Sends the edited copy of the patient, not the shown one. Each ID entered in the registration
	 * panel is added to the DTO unless an ID with the same ID string and the same domain universal
	 * ID is already there. For example, ("123", "1.2.3") is skipped when it already exists, but
	 * ("123", "1.2.4") is added. If any registration entry or its ID is null, the method returns
	 * and no request is sent.
	 */
	public void updatePatient() {
		
		EhrPatientClientDto patient = detail.getPatientDtoEdited();
		if(patient == null)
			return;
		
		if(detail.getPatientIdRegistration() != null) {
			List<PatientId> patientIDs = detail.getPatientIdRegistration().getPatientIds();
			for(PatientId patientID : patientIDs) {
				if(patientID != null && patientID.getPatientId() != null) {
					
					EhrPIDClientDto addingID = patientID.getPatientId();
					
					boolean allreadyAdded = false;
					
					if(patient.getPid() != null) {
						for(EhrPIDClientDto patientPIDs : patient.getPid()) {
							
							String existingID = patientPIDs.getPatientID();
							String existingDomain = patientPIDs.getDomain().getAuthUniversalID();
							String addingDomain = addingID.getDomain().getAuthUniversalID();
							
							if(existingID.equals(addingID.getPatientID()) && existingDomain.equals(addingDomain)) {
								allreadyAdded = true;
							}
						}
					}
					
					if(!allreadyAdded) {
						patient.addPid(patientID.getPatientId());
					}
				}
				else {
					return;
				}
			}
		}
		
		EhrPatientRq update_request = new EhrPatientRq();
		update_request.setRequestData(patient);
		
        // call service
        EhrRS_AdtSource.Util.getInstance().updatePatient(update_request, new EhrRpcWrapper(update_request, new EhrPortalCallback(new PatientUpdate())));
	}
	
	/**
	 * On success, shows a popup and passes the first patient in the reply to the main panel, using
	 * the indexes stored by setPatientData, then asks the detail panel to enter edit mode again.
	 * An empty or null reply only shows the popup.
	 */
	class PatientUpdate implements AsyncCallback<EhrPatientRsp> {

		public PatientUpdate() {
			enableAllButtons(false);
		}
		
		public void onFailure(Throwable caught) {
			enableAllButtons(true);
		}

		public void onSuccess(EhrPatientRsp result) {
			
			enableAllButtons(true);
			
			new SpiritMessagePopup(true).showInfo("message.update.succesful", language, direction);   
    		  
    	    if(result != null) {
                  
				List<?> response = result.getResponseData();
                   
                if(response != null && response.size() != 0) {
                	
                   // The reply list is untyped, so its first element is cast to the patient DTO.
                   EhrPatientClientDto dto = (EhrPatientClientDto) response.get(0);
                   
                   PortalMainPanel.getInstance().updatePatientData(dto, listIndex, rowIndex, false, null);
                   
                   // Calls the detail panel directly, not this view's changeToEdit, so the action
                   // row and the unlink button stay as they are.
                   detail.changeToEdit();
                }
            }  
		}
	}
	
	
	/**
	 * Sends the patient as currently shown, not the edited copy.
	 */
	public void unlinkPatient() {
		
		DblMng1PatAdministrationRq unlink_request = new DblMng1PatAdministrationRq();
        unlink_request.setSelectedPatient(detail.getPatientDto());

        // call service
        EhrRS_DblMng.Util.getInstance().unlink(unlink_request, new EhrRpcWrapper(unlink_request, new EhrPortalCallback(new PatientUnlink())));
	}
	
	class PatientUnlink implements AsyncCallback<DblMngAdministrationRsp> {

		public PatientUnlink() {
			enableAllButtons(false);
		}
		
		public void onFailure(Throwable caught) {
			enableAllButtons(true);
		}

		public void onSuccess(DblMngAdministrationRsp result) {
			
			enableAllButtons(true);
			
			new SpiritMessagePopup(true).showInfo("message.unlink.succesful", language, direction);   
    		  
			// The unlink button is removed whenever the call succeeds, even when the reply carries
			// no patient.
			actionGrid.remove(buttonUnlink);
				
    	    if(result != null) {
                  
				EhrPatientClientDto dto = result.getResponseData();
                     
                if(dto != null) {
                	   
                	PortalMainPanel.getInstance().updatePatientData(dto, listIndex, rowIndex, false, null);
                   
                    detail.changeToEdit();
                }
            }  
		}
	}
	
	public boolean hasPatientData() {
		return detail.hasPatientData();
	}

	/**
	 * Stores the indexes for the update and unlink callbacks before passing the patient on to the
	 * detail panel.
	 */
	public void setPatientData(EhrPatientClientDto patient_dto, int list_index, int row_index) {
		
		listIndex = list_index;
		rowIndex = row_index;
		
		detail.setPatientData(patient_dto, list_index, row_index, true);
	}

	/**
	 * All five buttons exist once the constructor has finished, because both button grids are
	 * built there. The select button is never disabled here.
	 */
	private void enableAllButtons(boolean enable) {
		buttonUnlink.setEnabled(enable);
		buttonSave.setEnabled(enable);
		buttonCreateReport.setEnabled(enable);
		buttonCreateLabel.setEnabled(enable);
		buttonCreateAuditReport.setEnabled(enable);
	}
	
	/**
	 * Both language events store the direction, set the texts, mirror the layout and then forward
	 * the event to the detail panel, in that order.
	 */
	public void onLanguageChange(String selectedLanguageCode, Direction direction, LanguageProperties mainLanguageProperties) {
		
		this.direction = direction;
		
		changeLanguage(mainLanguageProperties);
		mirror(direction);
		detail.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
	}
	
	public void onLanguageInitialRecieve(String selectedLanguageCode, Direction direction, LanguageProperties mainLanguageProperties) {
		
		this.direction = direction;
		
		changeLanguage(mainLanguageProperties);
		mirror(direction);
		detail.onLanguageInitialRecieve(selectedLanguageCode, direction, mainLanguageProperties);
	}

	/**
	 * The properties kept here are also used later for the success popups.
	 */
	private void changeLanguage(LanguageProperties language) {
		
		this.language = language;
		
		buttonUnlink.setText(language.getString("patient.data.button.unlink"));
		buttonSave.setText(language.getString("patient.data.button.save"));
		buttonCreateReport.setText(language.getString("patient.data.create.report"));
		buttonCreateLabel.setText(language.getString("patient.data.create.label"));
		buttonCreateAuditReport.setText(language.getString("patient.data.audit.report"));
	}
	
	/**
	 * Mirrors only when the direction really changes, so repeated events with the same direction
	 * do not flip the layout back.
	 */
	private void mirror(Direction direction) {
		if (!mirror.getDirection().equals(direction)) {
			mirror.setDirection(direction);
			mirror.mirror(this);
		}
	}

	/**
	 * Each permission key shown here controls one visibility: "PatientUpdate" for the whole view,
	 * "PatientLink" for unlink and "AuditPatient" for the audit button. The authorization is also
	 * passed to the detail panel.
	 */
	@Override
	public void onAuthorizationLoad(Authorization authorization) {
		
		setVisible(authorization.get("PatientUpdate"));
		detail.onAuthorizationLoad(authorization);
		
		buttonUnlink.setVisible(authorization.get("PatientLink"));
		buttonCreateAuditReport.setVisible(authorization.get("AuditPatient"));
		
	}
}
