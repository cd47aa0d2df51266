/*
 * Lets the user generate a doublet report and download it, while a progress indicator shows in row
 * 5 of the main grid. Pressing generate reads a request from the filter and sets the HL7v3-style
 * session property from it. Only after that call succeeds does it start a pair, detail or
 * predefined report. Creating the report callback puts the progress indicator into row 5. When the
 * reply arrives, the property is reset to "false" and the progress is hidden. On success, row 5
 * then holds either a link that opens the returned loader URI in a new window or, when no URI came
 * back, nothing plus a "no data" popup. The stored language and direction are also used by these
 * callbacks for the popup and the link text.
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
import com.google.gwt.user.client.ui.Widget;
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
import com.lanbelor.gwt.ehr.gui.client.progress.ProgressGrid;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.gui.client.composite.SpiritBorderPanel;
import com.lanbelor.gwt.gui.client.widget.label.SpiritLinkLabel;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

public class DoubletReportView extends SpiritBorderPanel implements LanguageChangeListener, AuthorizationListener {

	// ------------------- [ Attributes ] --------------------
	private Grid gridMain = null;
	private Label labelHeaderDoublettenManagement = null;
	private DoubletFilter filter = null;
	private ProgressGrid progress = null;
	private Button generateButton = null;
	private Grid downloadReportGrid = null;
	private SpiritLinkLabel download_link = null;
	private HasDirection.Direction direction = null;
	private LanguageProperties language = null;

	public DoubletReportView() throws Exception {
		super("7", true);

		setStyleName("bg_doubletten bg_ltr");
		// Rows 0, 1, 3 and 5 hold the title, filter, button and progress-or-download area. Rows 2
		// and 4 stay empty.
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

		// progress indicator
		progress = new ProgressGrid("3");
		// The indicator stays hidden until a report callback is constructed.
		progress.setHeight("50");
		progress.setVisible(false);

		// button: generate
		generateButton = new Button("generate");
		generateButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// With a null request, nothing is sent and the page is left unchanged.
				final DblMngRq request = DoubletReportView.this.filter.getFilter();
				if (request == null) {
					return;
				}

				// special service parameter
				SessionPropRq rq = new SessionPropRq();
				// Not final, because resetHL7v3Style builds its own new property instead of
				// reusing this one.
				SessionPropertyDefined spDef = new SessionPropertyDefined(SessionPropKey.BOOL_useHL7v3Style, "" + DoubletReportView.this.filter.isUseHL7v3Style());
				rq.getListPropsDefinedAddSet().add(spDef);
				// The report request is sent between two session-property calls: first the
				// filter's HL7v3 flag, then a reset to "false". Each call waits for the previous
				// reply.
				EhrRS_CodeService.Util.getInstance().setSessionProperties(rq, new EhrPortalCallback<SessionPropRsp>(new ConfigCallBack() {
					@Override
					public void onSuccess(SessionPropRsp result) {
						// Pair wins over detail and detail over predefined. When no type is set,
						// the flag is reset directly, since no report callback will do it.
						if (DoubletReportView.this.filter.isPairReport()) {
							// The callback, and so the progress display, is only created once the
							// session-property call has succeeded.
							EhrRS_DblMng.Util.getInstance().createPairReport(request, new EhrRpcWrapper<ReportRsp>(request, new EhrPortalCallback<ReportRsp>(
									new DoubletPairReport())));
						} else if (DoubletReportView.this.filter.isDetailReport()) {
							EhrRS_DblMng.Util.getInstance().createDetailReport(request, new EhrRpcWrapper<ReportRsp>(request, new EhrPortalCallback<ReportRsp>(
									new DoubletDetailReport())));
						} else if (DoubletReportView.this.filter.isPredefinedReport()) {
							// The predefined report sends no filter request and is not wrapped in
							// EhrRpcWrapper.
							EhrRS_DblMng.Util.getInstance()
									.createPredefinedReport(new EhrPortalCallback<ReportRsp>(new DoubletPredifinedReport()));
						} else {
							resetHL7v3Style();
						}
					}
				}));

			}
		});
		// button grid
		Grid controlGrid = EhrConstants.createControlGrid(1);
		controlGrid.setWidget(0, 0, generateButton);

		// assembling main doubletten view
		gridMain.setWidget(0, 0, headerGrid);
		gridMain.setWidget(1, 0, filter);
		gridMain.setWidget(3, 0, controlGrid);
		// Row 5 starts with the hidden progress indicator. Later, the callbacks swap it with the
		// download grid.
		gridMain.setWidget(5, 0, progress);

		gridMain.getCellFormatter().setHeight(0, 0, "30px");
		gridMain.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
		gridMain.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);

		setWidget(gridMain);
	}

	// --------------------------- [Internal Classes] -----------------------------------------------------------------

	class DoublettenReport implements AsyncCallback<ReportRsp> {
		/**
		 * Constructing the callback puts the progress indicator back into row 5, replacing an
		 * earlier download link, and shows it. The subclasses call this constructor implicitly, so
		 * creating any report callback starts the progress display.
		 */
		public DoublettenReport() {
			Widget w = gridMain.getWidget(5, 0);
			if (w != null) {
				gridMain.remove(w);
			}
			gridMain.setWidget(5, 0, progress);
			progress.setVisible(true);
		}

		/**
		 * On failure, the progress is hidden but stays in row 5. Any earlier download link was
		 * already removed when the callback was constructed.
		 */
		public void onFailure(Throwable caught) {
			resetHL7v3Style();
			progress.setVisible(false);
		}

		public void onSuccess(ReportRsp result) {
			resetHL7v3Style();
			progress.setVisible(false);
			// Removes the progress indicator so that row 5 can take the download grid, or stay
			// empty.
			Widget w = gridMain.getWidget(5, 0);
			if (w != null) {
				gridMain.remove(w);
			}
			final String link = result.getLoaderUri();
			// A null or empty loader URI means there is no report to fetch. The popup text is
			// looked up from a language key, and row 5 is left empty.
			if (link == null || link.length() == 0) {
				new SpiritMessagePopup(true).showInfo("doubletten.no.data", language, direction);
			} else {
				download_link = new SpiritLinkLabel(language.getString("doubletten.download.link"));
				download_link.setWidth("100%");

				download_link.addClickHandler(new ClickHandler() {
					public void onClick(ClickEvent event) {
						// link is captured separately for each reply, so each link opens the URI
						// of the report it was created for.
						downloadReport(link);

					}
				});

				// The 80x60 spacer in the styled first cell pushes the link to the right within
				// the grid.
				Label spaceLabel = new Label("");
				spaceLabel.setSize("80", "60");
				downloadReportGrid = new Grid(1, 2);
				downloadReportGrid.setCellPadding(0);
				downloadReportGrid.setCellSpacing(0);
				downloadReportGrid.setWidget(0, 0, spaceLabel);
				downloadReportGrid.getCellFormatter().setStyleName(0, 0, "doubletten-management");
				downloadReportGrid.setWidget(0, 1, download_link);
				// This grid stays in row 5 until the next report callback is constructed and
				// replaces it with the progress indicator.
				gridMain.setWidget(5, 0, downloadReportGrid);
			}
		}
	}

	/**
	 * These subclasses add no behaviour. Their constructors implicitly run the DoublettenReport
	 * constructor, which is what shows the progress.
	 */
	class DoubletPairReport extends DoublettenReport {
		public DoubletPairReport() {
		}
	}

	// -------------------- [ Auxiliary Callbacks ] -------------------

	class ConfigCallBack implements AsyncCallback<SessionPropRsp> {
		public ConfigCallBack() {
		}

		/**
		 * Any failed session-property call shows an alert with the exception message. The empty
		 * onSuccess lets the generate handler override it to chain the report.
		 */
		public void onFailure(Throwable caught) {
			Window.alert("Error during setting sessionProperty\n" + caught.getMessage());
		}

		public void onSuccess(SessionPropRsp result) {
		}
	}

	class DoubletDetailReport extends DoublettenReport {
		public DoubletDetailReport() {
		}

	}

	class DoubletPredifinedReport extends DoublettenReport {
		public DoubletPredifinedReport() {
		}

	}

	/**
	 * Sends a fresh property with the value "false", so that the flag is cleared after each report
	 * reply.
	 */
	private void resetHL7v3Style() {
		// special service parameter
		SessionPropRq rq = new SessionPropRq();
		rq.getListPropsDefinedAddSet().add(new SessionPropertyDefined(SessionPropKey.BOOL_useHL7v3Style, "false"));
		EhrRS_CodeService.Util.getInstance().setSessionProperties(rq, new EhrPortalCallback<SessionPropRsp>(new ConfigCallBack()));
	}

	/**
	 * Opens the URI in a new browser window. Any exception is only printed, and the page stays as
	 * it is.
	 */
	private void downloadReport(String loaderUri) {
		try {
			Window.open(loaderUri, "_blank", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ---------------- [ Language ] --------------------
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {
		// The stored language and direction are read later by the report callback for its popup
		// and link text. The filter receives the same values.
		this.direction = direction;
		this.language = mainLanguageProperties;
		changeLanguage(mainLanguageProperties);
		// propagate to others
		filter.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
	}

	/**
	 * Same steps as onLanguageChange, but the filter receives the initial-receive call instead.
	 */
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {
		this.direction = direction;
		this.language = mainLanguageProperties;
		changeLanguage(mainLanguageProperties);
		// propagate to others
		filter.onLanguageInitialRecieve(selectedLanguageCode, direction, mainLanguageProperties);
	}

	/**
	 * Replaces the constructor's literal title and button text with localized strings.
	 */
	private void changeLanguage(LanguageProperties language) {
		labelHeaderDoublettenManagement.setText(language.getString("doubletten.report.title"));
		generateButton.setText(language.getString("doubletten.generate.button"));
	}

	// ---------------- [ Authorization ] ---------------------------

	@Override
	public void onAuthorizationLoad(Authorization authorization) {
		// The view is shown or hidden according to the "DoubletManagement" entry of the loaded
		// authorization.
		setVisible(authorization.get("DoubletManagement"));
	}
}
