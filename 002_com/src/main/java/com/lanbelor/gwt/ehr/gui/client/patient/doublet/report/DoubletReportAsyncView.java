/*
 * Lets the user start doublet reports that run on the server in the background, and lets them
 * reveal and refresh a list of results. Pressing generate reads a request from the filter and
 * first sends the filter's HL7v3-style flag as a session property. Only in that call's success
 * callback does it start a pair, detail or predefined report, checked in that order. Each report
 * callback, on success or failure, and the branch where no report type is chosen, sets the same
 * property back to "false". Pressing results shows the separator and the list and asks the list to
 * run its query. Language events update this view's texts and are passed on to the filter and the
 * list.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.doublet.report;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.ehr.base.plugin.codes.data.SessionPropRq;
import com.lanbelor.ehr.base.plugin.codes.data.SessionPropRsp;
import com.lanbelor.ehr.base.plugin.dblmng.data.DblMngRq;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportRsp;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_CodeService;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_DblMng;
import com.lanbelor.ehr.shared.sessionprop.SessionPropKey;
import com.lanbelor.ehr.shared.sessionprop.SessionPropertyDefined;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.gui.client.composite.SpiritBorderPanel;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

public class DoubletReportAsyncView extends SpiritBorderPanel implements LanguageChangeListener, AuthorizationListener {

	// ------------------- [ Attributes ] --------------------
	private Grid gridMain = null;
	private Label labelHeaderDoublettenManagement = null;
	private DoubletFilter filter = null;
	private Grid gridSeperator = null;
	private DoubletReportAsyncList reportList = null;
	private Button queryButton = null;
	private Button generateButton = null;
	private HasDirection.Direction direction = null;
	private LanguageProperties language = null;

	public DoubletReportAsyncView() throws Exception {
		super("7", true);

		setStyleName("bg_doubletten bg_ltr");
		// Six rows, one column: row 0 holds the title, 1 the filter, 3 the buttons, 4 the
		// separator and 5 the result list. Row 2 stays empty.
		gridMain = new Grid(6, 1);
		gridMain.setCellSpacing(0);
		gridMain.setCellPadding(0);
		gridMain.setWidth("1024px");
		gridMain.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
		gridMain.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);

		// page title
		labelHeaderDoublettenManagement = new Label("Doubletten Report");
		labelHeaderDoublettenManagement.setStyleName("label_title");
		Grid headerGrid = EhrConstants.createTitleGrid();
		headerGrid.setWidget(0, 0, labelHeaderDoublettenManagement);

		// filter
		filter = new DoubletFilter();
		// query-list
		reportList = new DoubletReportAsyncList();
		// The list stays hidden until the results button is first pressed.
		reportList.setVisible(false);

		// buttons: result, generate
		queryButton = new Button("results");
		queryButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// gridSeperator is assigned by createSeperatorGrid during construction, so it is
				// set before any click can reach this line.
				DoubletReportAsyncView.this.gridSeperator.setVisible(true);
				DoubletReportAsyncView.this.reportList.setVisible(true);
				// Each click runs the query again, even when the list is already visible.
				DoubletReportAsyncView.this.reportList.reportQuery();
			}
		});
		generateButton = new Button("generate");
		generateButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// A null request means the filter yielded nothing to send, so no session property
				// is changed and no report is requested.
				final DblMngRq request = DoubletReportAsyncView.this.filter.getFilter();
				if (request == null) {
					return;
				}

				// special service parameter
				SessionPropRq rq = new SessionPropRq();
				// The boolean is concatenated into the string "true" or "false". The field is
				// final because the report callback later reuses this same object for the reset.
				final SessionPropertyDefined spDef = new SessionPropertyDefined(SessionPropKey.BOOL_useHL7v3Style, "" + DoubletReportAsyncView.this.filter.isUseHL7v3Style());
				rq.getListPropsDefinedAddSet().add(spDef);
				// The report request is sent between two session-property calls: first the
				// filter's HL7v3 flag, then a reset to "false". Each call is sent only after the
				// previous one has replied.
				EhrRS_CodeService.Util.getInstance().setSessionProperties(rq, new EhrPortalCallback<SessionPropRsp>(new ConfigCallBack() {
					@Override
					public void onSuccess(SessionPropRsp result) {
						// If the filter marks several report types, pair wins over detail and
						// detail over predefined. When none is set, no report callback exists to
						// undo the flag, so it is reset here directly.
						if (DoubletReportAsyncView.this.filter.isPairReport()) {// create_pair_report as async
							EhrRS_DblMng.Util.getInstance().createPairReportAsynchronous(request, new EhrRpcWrapper<ReportRsp>(request, new EhrPortalCallback<ReportRsp>(
									createReportCallback(spDef))));
						} else if (DoubletReportAsyncView.this.filter.isDetailReport()) { // create_detail_report as async
							EhrRS_DblMng.Util.getInstance().createDetailReportAsynchronous(request, new EhrRpcWrapper<ReportRsp>(request, new EhrPortalCallback<ReportRsp>(
									createReportCallback(spDef))));
						} else if (DoubletReportAsyncView.this.filter.isPredefinedReport()) { // create_predefined_report
							// The predefined report takes no filter request and, unlike the other
							// two, is not wrapped in EhrRpcWrapper.
							EhrRS_DblMng.Util.getInstance()
									.createPredefinedReport(new EhrPortalCallback<ReportRsp>(createReportCallback(spDef)));
						} else {
							resetHL7v3Style(spDef);
						}
					}
				}));

			}
		});
		// button grid
		Grid controlGrid = EhrConstants.createControlGrid(2);
		controlGrid.setWidget(0, 0, queryButton);
		controlGrid.setWidget(0, 1, generateButton);

		// assembling main doubletten view
		gridMain.setWidget(0, 0, headerGrid);
		gridMain.setWidget(1, 0, filter);
		gridMain.setWidget(3, 0, controlGrid);
		// Besides building the separator, this call stores it in gridSeperator, which the results
		// handler depends on.
		gridMain.setWidget(4, 0, createSeperatorGrid());
		gridMain.setWidget(5, 0, reportList);

		gridMain.getCellFormatter().setHeight(0, 0, "30px");
		gridMain.getCellFormatter().setHeight(4, 0, "1");
		gridMain.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
		gridMain.getCellFormatter().setVerticalAlignment(4, 0, HasVerticalAlignment.ALIGN_TOP);
		gridMain.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);

		setWidget(gridMain);
	}

	/**
	 * The separator starts hidden and is shown together with the list by the results handler.
	 */
	private Grid createSeperatorGrid() {
		gridSeperator = EhrConstants.createSpaceGrid();
		gridSeperator.setVisible(false);
		return gridSeperator;
	}

	/**
	 * Both outcomes first run the base DoublettenReport behaviour and then reset the HL7v3 flag.
	 * This way the flag set before the report cannot outlive the request.
	 */
	private DoublettenReport createReportCallback(final SessionPropertyDefined spDef) {
		return new DoublettenReport() {
			@Override
			public void onFailure(Throwable caught) {
				super.onFailure(caught);
				resetHL7v3Style(spDef);
			}

			@Override
			public void onSuccess(ReportRsp result) {
				super.onSuccess(result);
				resetHL7v3Style(spDef);
			}
		};
	}

	/**
	 * The passed property object itself is changed to "false" and sent again, rather than building
	 * a new one. Failures are reported only through ConfigCallBack's alert.
	 */
	private void resetHL7v3Style(SessionPropertyDefined spDef) {
		// special service parameter
		SessionPropRq rq = new SessionPropRq();
		spDef.setValue("false");
		rq.getListPropsDefinedAddSet().add(spDef);
		EhrRS_CodeService.Util.getInstance().setSessionProperties(rq, new EhrPortalCallback<SessionPropRsp>(new ConfigCallBack()));
	}

	/**
	 * Base report callback: failure does nothing here, and success only shows a fixed,
	 * untranslated notice that generation has started.
	 */
	class DoublettenReport implements AsyncCallback<ReportRsp> {
		public DoublettenReport() {
		}

		public void onFailure(Throwable caught) {
			
		}

		public void onSuccess(ReportRsp result) {
			new SpiritMessagePopup(true).showInfo("Report generation started, came back later and see what you have done.");
		}
	}

	// -------------------- [ Auxiliary Callbacks ] -------------------

	class ConfigCallBack implements AsyncCallback<SessionPropRsp> {
		public ConfigCallBack() {
		}

		/**
		 * Any failed session-property call shows an alert with the exception message. onSuccess is
		 * empty, so the generate handler overrides it to chain the report request.
		 */
		public void onFailure(Throwable caught) {
			Window.alert("Error during setting sessionProperty\n" + caught.getMessage());
		}

		public void onSuccess(SessionPropRsp result) {
		}
	}

	// ---------------- [ Language ] --------------------
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) {
		// Stores the language data, updates this view's own texts, then passes the same values on
		// to the filter and the result list.
		this.direction = direction;
		this.language = language;
		changeLanguage(language);
		// propagate to others
		filter.onLanguageChange(selectedLanguageCode, direction, language);
		reportList.onLanguageChange(selectedLanguageCode, direction, language);
	}

	/**
	 * Same steps as onLanguageChange, but the children receive the initial-receive call instead.
	 */
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) {
		this.direction = direction;
		this.language = language;
		changeLanguage(language);
		// propagate to others
		filter.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
		reportList.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
	}

	/**
	 * Replaces the literal texts set in the constructor with localized ones.
	 */
	private void changeLanguage(LanguageProperties language) {
		labelHeaderDoublettenManagement.setText(language.getString("doubletten.report.title"));
		generateButton.setText(language.getString("doubletten.generate.button"));
		queryButton.setText(language.getString("doubletten.result.button"));
	}

	// ---------------- [ Authorization ] ---------------------------

	@Override
	public void onAuthorizationLoad(Authorization authorization) {
		// The view is shown or hidden according to the "DoubletManagement" entry of the loaded
		// authorization.
		setVisible(authorization.get("DoubletManagement"));
	}
}
