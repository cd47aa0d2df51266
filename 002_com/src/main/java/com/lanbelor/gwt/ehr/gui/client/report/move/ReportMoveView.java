/*
 * Panel for moving a report from one patient to another. The constructor builds a three-row grid:
 * a title, a data area with a patient panel and a read-only report detail, and cancel and move
 * buttons. Callers first supply the report with setReportToMove and the target patient with
 * setPatientToMove. The move button then checks both, clears the panels, selects the target
 * patient and asks the main panel to do the move. Language events set the texts and mirror the
 * layout when the direction changes.
 */
package com.lanbelor.gwt.ehr.gui.client.report.move;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.patient.data.PatientUpdateDetail;
import com.lanbelor.gwt.ehr.gui.client.report.detail.ReportDetailView;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.gui.client.composite.SpiritBorderPanel;
import com.lanbelor.gwt.gui.client.widget.mirror.SpiritLayoutMirror;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.List;

public class ReportMoveView extends SpiritBorderPanel implements LanguageChangeListener, AuthorizationListener {

	private SpiritLayoutMirror 			mirror 						= null;

	// Patient data
	private PatientUpdateDetail			patientDetail				= null;
	
	// Document data
	private ReportDetailView 			reportDetail				= null;

	// Work area
	private Grid						dataGrid					= null;
	
	private Label						labelReportMove				= null;

	// Actions
	private Grid						actionGrid 					= null;
	private Button						buttonCancel 				= null;
	private Button						buttonMove 					= null;
	
	/**
	 * Set by setReportToMove and setPatientToMove; clearReportMoveData resets only patientFrom, so
	 * the target, document and flag survive a clear.
	 */
	private EhrPatientClientDto			patientFrom					= null;
	private EhrPatientClientDto			patientTo					= null;
	private DocumentClientDto			document					= null;
	/**
	 * Passed through unchanged to moveDocumentToPatient.
	 */
	private boolean						isSingleDocumentMove		= true;
	
	private HasDirection.Direction 		direction 					= null;
	private LanguageProperties 			language 					= null;
	
	public ReportMoveView(Configuration portalConfiguration, List<EhrPIDClientDto> hcPids, SpiritOrganisationClientDto[] organisations, SpiritUserClientDto[] users) throws Exception {
		
		super("8", true);
		
		// The button texts and the title start in English and are replaced once a language event
		// reaches changeLanguage.
		setSize("1054", "1");
		setStyleName("bg_patientdetail bg_ltr");

		// The mirror starts at LTR, so a first LTR language event causes no mirroring.
		mirror = new SpiritLayoutMirror(HasDirection.Direction.LTR);

		// Content
		setWidget(createContentGrid(portalConfiguration, hcPids, organisations, users));
	}

	private Grid createContentGrid(Configuration portalConfiguration, List<EhrPIDClientDto> hcPids, SpiritOrganisationClientDto[] organisations, SpiritUserClientDto[] users) throws Exception {

		// Content layout
		Grid grid = new Grid(3, 1);
		grid.setCellSpacing(0);
		grid.setCellPadding(0);

		// Heading
		labelReportMove = new Label("Report move");
		labelReportMove.setStyleName("label_title");
		
		// Work area
        Grid headerGrid = EhrConstants.createTitleGrid();
        headerGrid.setWidget(0, 0, labelReportMove);
        // The local actionGrid below shadows the field of the same name; createControlGrid assigns
        // the field as well.
        dataGrid = createMoveDataGrid(portalConfiguration, hcPids, organisations, users);
		
		// Action pannel
		Grid actionGrid = createControlGrid();

		// Insert control widgets
		grid.setWidget(0, 0, headerGrid);
		grid.setWidget(1, 0, dataGrid);
		grid.setWidget(2, 0, actionGrid);

		// Layout
		grid.getCellFormatter().setHeight(0, 0, "30px");
		grid.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
		grid.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		
		return grid;
	}
	
	/**
	 * Row 1 of this grid is never filled; only the patient panel (row 0) and the report widget
	 * (row 2) are set.
	 */
	private Grid createMoveDataGrid(Configuration portalConfiguration, List<EhrPIDClientDto> hcPids, SpiritOrganisationClientDto[] organisations, SpiritUserClientDto[] users) throws Exception {
		
		// Layout
		Grid grid = new Grid(3, 1);
		grid.setCellSpacing(0);
		grid.setCellPadding(0);
		
		// Patient data panel
		patientDetail = new PatientUpdateDetail(portalConfiguration, hcPids);

		// Document data panel
		reportDetail = new ReportDetailView(organisations, users) {
			// Both mode switches are overridden with empty bodies, so the detail view never
			// changes mode inside this panel.
			@Override
			public void changeToEdit() {}
			@Override
			public void changeToView(boolean setStyles) {}
		};
		
		// Enable the document data
		Authorization authorization = new Authorization();
		// This local Authorization is built here rather than taken from onAuthorizationLoad, which
		// ignores its argument in this class.
		authorization.put("DocumentQuery", new Boolean(true));
		reportDetail.onAuthorizationLoad(authorization);
		
		// Insert controls
		grid.setWidget(0, 0, patientDetail);
		// Only the first child of the detail view's own widget is placed in the grid, not the
		// detail view itself.
		grid.setWidget(2, 0, reportDetail.getWidget().getWidget(0));

		return grid;
	}
	
	private Grid createControlGrid() {
		
		// Control buttons layout
		Grid grid = actionGrid = EhrConstants.createControlGrid(2);

		// Cancel button
		final Button buttonCancel = this.buttonCancel = new Button();
		buttonCancel.setText("cancel");
		buttonCancel.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				PortalMainPanel.getInstance().showPatientSearchView();
				clearReportMoveData();
			}
		});

		// Move button
		final Button buttonMove= this.buttonMove = new Button();
		buttonMove.setText("move");
		buttonMove.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {

				// The patient detail has to have a patient
				EhrPIDClientDto xdsID = null;
				// If no target patient has been set, the null dereference is caught here too, and
				// xdsID stays null, so the click simply does nothing.
				try {
					xdsID = patientTo.getXDSPIDForSubmit();
				}
				catch (Exception e) { e.printStackTrace(); }
				if (xdsID == null) return;
				
				// The document has to have a submission set
				if (document.getSubmissionSet() == null) return;
	
				// Clearing first does not touch patientTo, document or isSingleDocumentMove, so
				// the calls below still see the chosen values.
				clearReportMoveData();
				
				// Select the target patient
				PortalMainPanel.getInstance().setSelectedPatient(patientTo, -1, -1, false, null);

				PortalMainPanel.getInstance().moveDocumentToPatient(patientTo, document, isSingleDocumentMove);				
			}
		});

		// Add buttons to control grid
		grid.setWidget(0, 0, buttonCancel);
		grid.setWidget(0, 1, buttonMove);

		return grid;
	}
	
	/**
	 * True between setReportToMove with a non-null document and the next clearReportMoveData.
	 */
	public boolean hasDocumentToMove() {
		return reportDetail.getReportDetailData() != null;
	}
	
	public EhrPatientClientDto getPatientFrom() {
		return patientFrom;
	}
	
	/**
	 * A non-local patient is refused with a warning popup and false, and patientTo keeps its old
	 * value. The popup uses the last received language and direction, which are null before any
	 * language event.
	 */
	public boolean setPatientToMove(EhrPatientClientDto patient) {
		
		if (! patient.isPatLocal()) {
			new SpiritMessagePopup(true).showWarning("message.merge.not.local.patient", null, language, direction);
			return false;
		}

		patientTo = patient;
		patientDetail.setPatientData(patient, -1, -1, false);
		
		return true;
	}
	
	/**
	 * The document goes to the detail panel at once, with true as the second argument;
	 * clearReportMoveData later passes false.
	 */
	public void setReportToMove(EhrPatientClientDto patientFrom, DocumentClientDto document, boolean isSingleDocumentMove) {
	
		this.patientFrom = patientFrom;
		
		this.document = document;
		this.isSingleDocumentMove = isSingleDocumentMove;
		reportDetail.setReportDetailData(document, true, null);
	}
	
	/**
	 * Resets patientFrom and empties both panels; patientTo, document and isSingleDocumentMove are
	 * left as they were.
	 */
	public void clearReportMoveData() {
	
		patientFrom = null;
		patientDetail.setPatientData(null, -1, -1, false);
		reportDetail.setReportDetailData(null, false, null);
	}	
	
	public void onLanguageChange(String languageCode, HasDirection.Direction direction, LanguageProperties language) {

		this.direction = direction;
		changeLanguage(language);
		mirror(direction);

		// Functional components
		patientDetail.onLanguageChange(languageCode, direction, language);
		reportDetail.onLanguageChange(languageCode, direction, language);
	}

	/**
	 * Same steps as onLanguageChange, forwarded to the initial-receive callbacks of both panels.
	 */
	public void onLanguageInitialRecieve(String languageCode, HasDirection.Direction direction, LanguageProperties language) {
		
		this.direction = direction;
		changeLanguage(language);
		mirror(direction);
		
		// Functional components
		patientDetail.onLanguageInitialRecieve(languageCode, direction, language);
		reportDetail.onLanguageInitialRecieve(languageCode, direction, language);
	}
	
	/**
	 * Keeps the properties so that later warning popups in setPatientToMove are shown in this
	 * language.
	 */
	public void changeLanguage(LanguageProperties language) {

		this.language = language;
		
		labelReportMove.setText(language.getString("report.move.title"));
		
		buttonCancel.setText(language.getString("patient.data.cancel"));
		buttonMove.setText(language.getString("report.move"));
	}
	
	/**
	 * Mirrors the whole panel only when the direction differs from the mirror's current one, so
	 * repeated events in the same direction do nothing.
	 */
	private void mirror(HasDirection.Direction direction) {

		if (! mirror.getDirection().equals(direction)) {

			/**
			 *  Mirror all component
			 */
			mirror.setDirection(direction);
			mirror.mirror(this);
		}
	}
	
	@Override
	public void onAuthorizationLoad(Authorization authorization) {
	}
}
