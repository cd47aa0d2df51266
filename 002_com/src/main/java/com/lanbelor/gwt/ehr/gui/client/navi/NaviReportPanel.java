/*
 * Builds the report navigation column of the portal as a single-column grid of link labels and
 * collapsible menus for document search, document insert, personal health record import and direct
 * mail. The constructor reads feature switches from the portal configuration and creates each
 * label with its click handler once. setAuthorizationUser then rebuilds the grid from those
 * switches combined with the user's authorization, and it also creates the two menus that the
 * selection, language and click code use, so it must run before them. Language callbacks retitle
 * the labels according to whether they sit inside a menu or stand alone. A first mail count
 * response starts a polling timer that keeps the mail label's counts current.
 */
package com.lanbelor.gwt.ehr.gui.client.navi;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailMessageCountRequest;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailMessageCountResponse;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_MailClient;
import com.lanbelor.gwt.configuration.client.access.ConfigEntry;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.configuration.client.access.ConfigurationException;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.mail.MailModificationListener;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.PollingTimer;
import com.lanbelor.gwt.ehr.gui.client.utilities.PollingTimerListener;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.FormSubmissionListener;
import com.lanbelor.gwt.gui.client.composite.SpiritBorderPanel;
import com.lanbelor.gwt.gui.client.widget.label.SpiritLinkLabel;
import com.lanbelor.gwt.gui.client.widget.mirror.CustomLayoutMirror;
import com.lanbelor.gwt.gui.client.widget.mirror.SpiritLayoutMirror;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.gwt.rpc.client.LoggingCallback;
import com.melvitro.cldtouser.SpiritUserClientDto;

public class NaviReportPanel extends SpiritBorderPanel implements LanguageChangeListener, CustomLayoutMirror, MailModificationListener {

	/**
	 * Holds the current layout direction, starting at LTR; mirror() compares against it so the
	 * grid is only flipped when the direction really changes.
	 */
	private SpiritLayoutMirror mirror = null;
	
	/**
	 * Set by setAuthorizationUser; the first entry of its mail array is the address whose message
	 * counts are requested.
	 */
	private SpiritUserClientDto user = null;
	
	/**
	 * The timer whose ticks are honoured. setAuthorizationUser resets it to null and
	 * initPollingTimer replaces it, so listeners on older timers see they are no longer current
	 * and stop fetching.
	 */
	private PollingTimer pollingTimer = null;

	/**
	 * Search switches read once from the "Document Search"/"General" configuration section; an
	 * entry is offered only if the matching authorization also holds.
	 */
	private boolean hasStandardQuery = false;
	private boolean hasEFAQuery = false;
	private boolean hasHistoryQuery = false;
	private boolean hasWorkflowQuery = false;
	private boolean hasUnattestedQuery = false;
	/**
	 * Read from "Display Options"; the unattested search entry needs this as well as
	 * hasUnattestedQuery.
	 */
	private boolean isUnattestedInfoIcon = false;
	
	/**
	 * Insert switches from the "Document Insert"/"General" section, combined with authorization in
	 * setAuthorizationUser.
	 */
	private boolean hasStandardInsert = false;
	private boolean hasEFAInsert = false;
	private boolean hasWorkflowInsert = false;
	private boolean hasCdaCreator = false;
	
	/**
	 * Custom content creator entries. Null when none is active, which makes the form filler a
	 * plain link instead of a submenu of creators.
	 */
	private ConfigEntry[] customContentCreators = null;

	private Grid gridReportNavi = null;
	private NaviMenu documentSearchMenu = null;
	private SpiritLinkLabel menuTitleReportSearch = null;
	private SpiritLinkLabel labelReportSearch = null;
	private SpiritLinkLabel labelEFASearch = null;
	private SpiritLinkLabel labelWorkflowSearch = null;
	private SpiritLinkLabel labelUnattestedSearch = null;
	private NaviMenu documentInsertMenu = null;
	private SpiritLinkLabel menuTitleReportInsert = null;
	private SpiritLinkLabel labelReportInsert = null;
	private SpiritLinkLabel labelEFAInsert = null;
	private SpiritLinkLabel labelWorkflowInsert = null;
	private SpiritLinkLabel labelFormFiller = null;
	private SpiritLinkLabel labelMedicalHistory = null;
	private SpiritLinkLabel labelXdmImport = null;
	private SpiritLinkLabel labelMailDirect = null;
	
	/**
	 * Last direction and language received from a language callback, passed to the popups opened
	 * by click handlers and form callbacks; both stay null until the first callback.
	 */
	private HasDirection.Direction direction = null;
	private LanguageProperties language = null;
	
	/**
	 * Any ConfigurationException from reading the switches propagates out of the constructor. No
	 * label is placed in the grid here; that is left to setAuthorizationUser.
	 */
	public NaviReportPanel(Configuration portalConfiguration,
			final NaviMainPanel naviMainPanelReference) throws ConfigurationException {
		super("1", false);

		mirror = new SpiritLayoutMirror(HasDirection.Direction.LTR);
		
		this.hasStandardQuery = portalConfiguration.getBooleanValue(
				new String[] { "Document Search", "General" },
				"StandardReportSearch");
		this.hasEFAQuery = portalConfiguration.getBooleanValue(
				new String[] { "Document Search", "General" },
				"EFAReportSearch");
		this.hasHistoryQuery = portalConfiguration.getBooleanValue(
				new String[] { "Document Search", "General" },
				"HistoryReportSearch");
		this.hasWorkflowQuery = portalConfiguration.getBooleanValue(
				new String[] { "Document Search", "General" },
				"WorkflowReportSearch");
		this.hasUnattestedQuery = portalConfiguration.getBooleanValue(
				new String[] { "Document Search", "General" },
				"UnattestedReportSearch");
		this.isUnattestedInfoIcon = portalConfiguration.getBooleanValue(
				new String[] { "Document Search", "Display Options" },
				"Unattested Document");
		this.hasStandardInsert = portalConfiguration.getBooleanValue(
				new String[] { "Document Insert", "General" },
				"StandardReportInsert");
		this.hasEFAInsert = portalConfiguration.getBooleanValue(new String[] {
				"Document Insert", "General" }, "EFAReportInsert");
		this.hasWorkflowInsert = portalConfiguration.getBooleanValue(
				new String[] { "Document Insert", "General" },
				"WorkflowReportInsert");
		this.hasCdaCreator = portalConfiguration.getBooleanValue(
				new String[] { "Document Insert", "General" },
				"CDAReportInsert");
		// Collects the entries under "Content Creator"/"Custom Content Creator Creation" that
		// carry the key "Content Creator active", whether its value is true or false.
		this.customContentCreators = portalConfiguration
				.getConfigEntriesContainingConfigElementWithKey(new String[] {
						"Content Creator",
						"Custom Content Creator Creation" }, "Content Creator active");
		// The array is kept only if at least one entry is active. For example, entries with false
		// and true are kept; entries with false and false make the field null.
		if(this.customContentCreators != null) {
			boolean isOneCustomActive = false;
			for(ConfigEntry customContentCreator : this.customContentCreators) {
				isOneCustomActive = isOneCustomActive || customContentCreator.getBooleanValue("Content Creator active");
			}
			if(!isOneCustomActive) {
				this.customContentCreators = null;
			}
		}
		
		// Create Navigation Panels
		this.gridReportNavi = new Grid(0, 0);
		// 150px matches the width given to both menus in setAuthorizationUser.
		this.gridReportNavi.setWidth("150px");
		this.gridReportNavi.setCellPadding(0);
		this.gridReportNavi.setCellSpacing(0);

		// Document search
		this.labelReportSearch = new SpiritLinkLabel("Reportsearch");
		// Each search and insert handler follows the same pattern: PortalMainPanel reports whether
		// it opened the view. On true, selections are cleared through the main navigation panel,
		// this label is highlighted and its menu expanded. On false, the selected and underline
		// styles are removed.
		this.labelReportSearch.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				if (PortalMainPanel.getInstance().showAdvancedSearch()) {
					naviMainPanelReference.removeSelection();
					NaviReportPanel.this.labelReportSearch.addStyleName("hyperlinkSelected");
					// documentSearchMenu is created in setAuthorizationUser, which is also where
					// this label is put into the grid, so a click always finds it set.
					NaviReportPanel.this.documentSearchMenu.displaySubMenu(true);
				} else {
					NaviReportPanel.this.labelReportSearch.removeStyleName("hyperlinkSelected");
					NaviReportPanel.this.labelReportSearch.removeStyleName("hyperlinkUnderline");
				}
			}
		});
		this.labelEFASearch = new SpiritLinkLabel("EFA search");
		this.labelEFASearch.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				if (PortalMainPanel.getInstance().showEFASearch()) {
					naviMainPanelReference.removeSelection();
					NaviReportPanel.this.labelEFASearch.addStyleName("hyperlinkSelected");
					NaviReportPanel.this.documentSearchMenu.displaySubMenu(true);
				} else {
					NaviReportPanel.this.labelEFASearch.removeStyleName("hyperlinkSelected");
					NaviReportPanel.this.labelEFASearch.removeStyleName("hyperlinkUnderline");
				}
			}
		});
		this.labelWorkflowSearch = new SpiritLinkLabel("Workflow");
		this.labelWorkflowSearch.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				if (PortalMainPanel.getInstance().showWorkflowSearch()) {
					naviMainPanelReference.removeSelection();
					NaviReportPanel.this.labelWorkflowSearch.addStyleName("hyperlinkSelected");
					NaviReportPanel.this.documentSearchMenu.displaySubMenu(true);
				} else {
					NaviReportPanel.this.labelWorkflowSearch.removeStyleName("hyperlinkSelected");
					NaviReportPanel.this.labelWorkflowSearch.removeStyleName("hyperlinkUnderline");
				}
			}
		});
		this.labelUnattestedSearch = new SpiritLinkLabel("Unattested");
		this.labelUnattestedSearch.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				if (PortalMainPanel.getInstance().showUnattestedSearch()) {
					naviMainPanelReference.removeSelection();
					NaviReportPanel.this.labelUnattestedSearch.addStyleName("hyperlinkSelected");
					NaviReportPanel.this.documentSearchMenu.displaySubMenu(true);
				} else {
					NaviReportPanel.this.labelUnattestedSearch.removeStyleName("hyperlinkSelected");
					NaviReportPanel.this.labelUnattestedSearch.removeStyleName("hyperlinkUnderline");
				}
			}
		});
		this.labelMedicalHistory = new SpiritLinkLabel("Medical history");
		this.labelMedicalHistory.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				if (PortalMainPanel.getInstance().showMedicalHistory()) {
					naviMainPanelReference.removeSelection();
					NaviReportPanel.this.labelMedicalHistory.addStyleName("hyperlinkSelected");
					NaviReportPanel.this.documentSearchMenu.displaySubMenu(true);
				} else {
					NaviReportPanel.this.labelMedicalHistory.removeStyleName("hyperlinkSelected");
					NaviReportPanel.this.labelMedicalHistory.removeStyleName("hyperlinkUnderline");
				}
			}
		});

		// Document insert
		this.labelReportInsert = new SpiritLinkLabel("Reportinsert");
		this.labelReportInsert.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// showReportInsert and showWorkflowInsert are called with null, so no specific
				// content is handed to the insert view.
				if (PortalMainPanel.getInstance().showReportInsert(null)) {
					naviMainPanelReference.removeSelection();
					NaviReportPanel.this.labelReportInsert.addStyleName("hyperlinkSelected");
					NaviReportPanel.this.documentInsertMenu.displaySubMenu(true);
				} else {
					NaviReportPanel.this.labelReportInsert.removeStyleName("hyperlinkSelected");
					NaviReportPanel.this.labelReportInsert.removeStyleName("hyperlinkUnderline");
				}
			}
		});
		this.labelEFAInsert = new SpiritLinkLabel("EFA insert");
		this.labelEFAInsert.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				if (PortalMainPanel.getInstance().showEFAInsert()) {
					naviMainPanelReference.removeSelection();
					NaviReportPanel.this.labelEFAInsert.addStyleName("hyperlinkSelected");
					NaviReportPanel.this.documentInsertMenu.displaySubMenu(true);
				} else {
					NaviReportPanel.this.labelEFAInsert.removeStyleName("hyperlinkSelected");
					NaviReportPanel.this.labelEFAInsert.removeStyleName("hyperlinkUnderline");
				}
			}
		});
		this.labelWorkflowInsert = new SpiritLinkLabel("WorkflowInsert");
		this.labelWorkflowInsert.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				if (PortalMainPanel.getInstance()
						.showWorkflowInsert(null)) {
					naviMainPanelReference.removeSelection();
					NaviReportPanel.this.labelWorkflowInsert.addStyleName("hyperlinkSelected");
					NaviReportPanel.this.documentInsertMenu.displaySubMenu(true);
				} else {
					NaviReportPanel.this.labelWorkflowInsert.removeStyleName("hyperlinkSelected");
					NaviReportPanel.this.labelWorkflowInsert.removeStyleName("hyperlinkUnderline");
				}
			}
		});
		this.labelFormFiller = new SpiritLinkLabel("Reportcreate");
		this.labelFormFiller.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				try {
					// The last argument is null here, whereas the custom creator links built in
					// setAuthorizationUser pass their ConfigEntry. Cancelling does nothing for
					// this link.
					if (PortalMainPanel.getInstance().showFormFiller(null, null, new FormSubmissionListener() {
						public void storeUniqueID(String previousDocumentUniqueID,
								String documentUniqueID) {
						}
						public void onFormSubmissionCancel() {
						}

						// After a successful submission it shows a success message and hands the
						// currently selected patient back to setSelectedPatient.
						public void onFormSubmission() {
							(new SpiritMessagePopup(true)).showInfo(
									"report.create.document.success", null,
									NaviReportPanel.this.language,
									NaviReportPanel.this.direction);
							PortalMainPanel.getInstance().setSelectedPatient(
									PortalMainPanel.getInstance().getSelectedPatient(),
									-1, -1, true, null);
						}
						public String getGlobalVisitNumber() {
							return null;
						}
					}, null)) {
						naviMainPanelReference.removeSelection();
						NaviReportPanel.this.labelFormFiller.addStyleName("hyperlinkSelected");
						NaviReportPanel.this.documentInsertMenu.displaySubMenu(true);
					} else {
						NaviReportPanel.this.labelFormFiller.removeStyleName("hyperlinkSelected");
						NaviReportPanel.this.labelFormFiller.removeStyleName("hyperlinkUnderline");
					}
				} catch (ConfigurationException e) {
					(new SpiritMessagePopup(true)).showError(
							"Custom Content Creator Error",
							SpiritMessagePopup.convertStackTraceToString(e),
							NaviReportPanel.this.language,
							NaviReportPanel.this.direction);
				}
			}
		});
		this.labelXdmImport = new SpiritLinkLabel("Personal health record");
		this.labelXdmImport.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Unlike the search and insert links, XDM import and mail do not check a return
				// value. They always highlight themselves and expand no menu.
				PortalMainPanel.getInstance().showXdmImport();
				naviMainPanelReference.removeSelection();
				NaviReportPanel.this.labelXdmImport.addStyleName("hyperlinkSelected");
			}
		});
		this.labelMailDirect = new SpiritLinkLabel("Direct Mail");
		this.labelMailDirect.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				PortalMainPanel.getInstance().showMail();
				naviMainPanelReference.removeSelection();
				NaviReportPanel.this.labelMailDirect.addStyleName("hyperlinkSelected");
			}
		});

	}

	/**
	 * Rebuilds the whole column, so it can be called again for another user. The grid is emptied
	 * and both menus are replaced by new objects, and the old pollingTimer is dropped so its
	 * listener stops fetching.
	 */
	public void setAuthorizationUser(Authorization authorization,
			SpiritUserClientDto user) throws Exception {
		this.user = user;
		this.pollingTimer = null;
		
		this.gridReportNavi.resize(0, 0);
		
		// Menu "Document search"
		this.menuTitleReportSearch = new SpiritLinkLabel("Document search");
		this.documentSearchMenu = new NaviMenu(this.menuTitleReportSearch);
		this.documentSearchMenu.setWidth("150px");
		// Every search entry needs the "DocumentQuery" right plus its configuration switch. EFA
		// also needs "Profile.EFA", workflow needs "Profile.XDW", and unattested needs the display
		// option.
		if (authorization.get("DocumentQuery") && this.hasStandardQuery) {
			this.documentSearchMenu.addSpiritLinkLabel(this.labelReportSearch);
		}
		if (authorization.get("DocumentQuery") && this.hasEFAQuery
				&& authorization.get("Profile.EFA")) {
			this.documentSearchMenu.addSpiritLinkLabel(this.labelEFASearch);
		}
		if (authorization.get("DocumentQuery") && this.hasHistoryQuery) {
			this.documentSearchMenu.addSpiritLinkLabel(this.labelMedicalHistory);
		}
		if (authorization.get("DocumentQuery") && this.hasWorkflowQuery
				&& authorization.get("Profile.XDW")) {
			this.documentSearchMenu
					.addSpiritLinkLabel(this.labelWorkflowSearch);
		}
		if (authorization.get("DocumentQuery") && this.hasUnattestedQuery
				&& this.isUnattestedInfoIcon) {
			this.documentSearchMenu
					.addSpiritLinkLabel(this.labelUnattestedSearch);
		}
		// With two or more entries the whole menu becomes one row. With exactly one, the same
		// conditions are checked again so that the single label gets its own row instead. For
		// example, if only standard search is allowed, labelReportSearch is added alone. These
		// conditions must stay in step with the ones above.
		if (this.documentSearchMenu.hasItems()) {
			if (this.documentSearchMenu.getItemSize() > 1) {
				addNavigation(this.documentSearchMenu);
			} else {
				if (authorization.get("DocumentQuery") && this.hasStandardQuery) {
					addNavigation(this.labelReportSearch);
				}
				if (authorization.get("DocumentQuery") && this.hasEFAQuery
						&& authorization.get("Profile.EFA")) {
					addNavigation(this.labelEFASearch);
				}
				if (authorization.get("DocumentQuery") && this.hasHistoryQuery) {
					addNavigation(this.labelMedicalHistory);
				}
				if (authorization.get("DocumentQuery") && this.hasWorkflowQuery
						&& authorization.get("Profile.XDW")) {
					addNavigation(this.labelWorkflowSearch);
				}
				if (authorization.get("DocumentQuery") && this.hasUnattestedQuery
						&& this.isUnattestedInfoIcon) {
					addNavigation(this.labelUnattestedSearch);
				}
			}
		}
		
		
		
		// Menu "Document insert"
		this.menuTitleReportInsert = new SpiritLinkLabel("Document insert");
		this.documentInsertMenu = new NaviMenu(this.menuTitleReportInsert);
		this.documentInsertMenu.setWidth("150px");
		// Insert entries need "DocumentInsert" plus their switch, and EFA and workflow also need
		// their profiles, mirroring the search rules.
		if (authorization.get("DocumentInsert") && this.hasStandardInsert) {
			this.documentInsertMenu.addSpiritLinkLabel(this.labelReportInsert);
		}
		if (authorization.get("DocumentInsert") && this.hasEFAInsert
				&& authorization.get("Profile.EFA")) {
			this.documentInsertMenu.addSpiritLinkLabel(this.labelEFAInsert);
		}
		if (authorization.get("DocumentInsert") && this.hasWorkflowInsert
				&& authorization.get("Profile.XDW")) {
			this.documentInsertMenu.addSpiritLinkLabel(this.labelWorkflowInsert);
		}
		// Stays null unless custom creators exist. In that case it becomes a submenu headed by the
		// form filler label, with one link per active creator.
		NaviMenu labelReportCreateMenu = null;
		if (authorization.get("DocumentInsert") && this.hasCdaCreator
				&& authorization.get("Profile.RFD")) {
			// Without active custom creators the form filler is an ordinary entry of the insert
			// menu.
			if (this.customContentCreators == null
					|| this.customContentCreators.length == 0) {
				this.documentInsertMenu.addSpiritLinkLabel(this.labelFormFiller);
			} else {
				labelReportCreateMenu = new NaviMenu(this.labelFormFiller);
				// Inactive entries are skipped. Since the field is kept only when at least one
				// entry is active, the submenu ends up with at least one link.
				for (final ConfigEntry customContentCreator : this.customContentCreators) {
					if (customContentCreator
							.getBooleanValue("Content Creator active")) {
						SpiritLinkLabel labelReportCreateCustom = new SpiritLinkLabel(
								"- "
										+ customContentCreator
												.getStringValue("Name"));
						labelReportCreateCustom
								.addClickHandler(new ClickHandler() {
									public void onClick(ClickEvent event) {
										try {
											// Opens the form for this creator's ConfigEntry. The
											// return value is not checked and no highlighting is
											// changed. Cancelling returns to the advanced search.
											PortalMainPanel.getInstance().showFormFiller(null, null, new FormSubmissionListener() {
												public void storeUniqueID(String previousDocumentUniqueID,
														String documentUniqueID) {
												}
												public void onFormSubmissionCancel() {
													PortalMainPanel.getInstance().showAdvancedSearch();
												}

												public void onFormSubmission() {
													(new SpiritMessagePopup(true)).showInfo("report.create.document.success", null,
															NaviReportPanel.this.language, NaviReportPanel.this.direction);
													PortalMainPanel.getInstance().setSelectedPatient(PortalMainPanel.getInstance().getSelectedPatient(),-1, -1, true, null);
												}
												public String getGlobalVisitNumber() {
													return null;
												}
											},
													customContentCreator);
										} catch (ConfigurationException e) {
											(new SpiritMessagePopup(true))
													.showError(
															"Custom Content Creator Error",
															SpiritMessagePopup
																	.convertStackTraceToString(e),
															NaviReportPanel.this.language,
															NaviReportPanel.this.direction);
										}
									}
								});
						labelReportCreateMenu
								.addSpiritLinkLabel(labelReportCreateCustom);
					}
				}
				// The whole creator submenu counts as a single item of the insert menu.
				this.documentInsertMenu.addItem(labelReportCreateMenu);
			}
		}
		// Same collapse rule as for search. When the only item is the creator submenu, that
		// submenu itself becomes the row; otherwise the form filler label does.
		if (this.documentInsertMenu.hasItems()) {
			if (this.documentInsertMenu.getItemSize() > 1) {
				addNavigation(this.documentInsertMenu);
			} else {
				if (authorization.get("DocumentInsert") && this.hasStandardInsert) {
					addNavigation(this.labelReportInsert);
				}
				if (authorization.get("DocumentInsert") && this.hasEFAInsert
						&& authorization.get("Profile.EFA")) {
					addNavigation(this.labelEFAInsert);
				}
				if (authorization.get("DocumentInsert") && this.hasWorkflowInsert
						&& authorization.get("Profile.XDW")) {
					addNavigation(this.labelWorkflowInsert);
				}
				if (authorization.get("DocumentInsert") && this.hasCdaCreator
						&& authorization.get("Profile.RFD")) {
					if (labelReportCreateMenu != null) {
						addNavigation(labelReportCreateMenu);
					}
					else {
						addNavigation(this.labelFormFiller);
					}
				}
			}
		}

		// Label "Personal health record import"
		if (authorization.get("DocumentImport")
				&& authorization.get("Profile.XDM")) {
			addNavigation(this.labelXdmImport);
		}
		
		// Show Direct Mail
		if (user.getMail() != null && !(user.getMail().length == 0)) {
			addNavigation(this.labelMailDirect);
			MailMessageCountRequest request = new MailMessageCountRequest(user.getMail()[0]);
			EhrRS_MailClient.Util.getInstance().getMailMessageCount(request, new EhrRpcWrapper(request,
					new LoggingCallback(new MailMessageInitialCount())));
		}

		setWidget(this.gridReportNavi);
		
		// addNavigation gives every row the "seperator" style; removing it from the last row
		// leaves no separator after the final entry.
		if(this.gridReportNavi.getRowCount() != 0) {
			this.gridReportNavi.getCellFormatter().removeStyleName(
					this.gridReportNavi.getRowCount() - 1, 0, "seperator");
		}
		// The panel is hidden entirely when no row was added.
		this.setVisible(this.gridReportNavi.getRowCount() != 0);

	}
	
	/**
	 * Appends one row. The grid grows by one and the new index is the old row count; for example,
	 * with 2 rows it resizes to 3 and fills row 2. Each row is 20 high, vertically centred and
	 * styled as a separator.
	 */
	private void addNavigation(Widget w) {
		int row = this.gridReportNavi.getRowCount();
		this.gridReportNavi.resize(row + 1, 1);
		this.gridReportNavi.setWidget(row, 0, w);
		this.gridReportNavi.getCellFormatter().setHeight(row, 0, "20");
		this.gridReportNavi.getCellFormatter().setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_MIDDLE);
		this.gridReportNavi.getCellFormatter().setStyleName(row, 0, "seperator");
	}
	
	/**
	 * Updates the label like MailMessageCount, then starts polling with the interval, in minutes,
	 * taken from the response. A null response starts no timer.
	 */
	class MailMessageInitialCount extends MailMessageCount {
		public MailMessageInitialCount() {
			super();
		}
		
		public void onSuccess(MailMessageCountResponse result) {
			super.onSuccess(result);
			if (result != null) {
				initPollingTimer(result.getInterval());
			}
		}
	}
	
	/**
	 * The listener compares its own captured timer with the field, so ticks from a timer replaced
	 * by a later call, or cleared by setAuthorizationUser, are ignored. The interval is converted
	 * to milliseconds, for example 5 becomes 300000; minutes must stay at or below 35791 for the
	 * int product to fit.
	 */
	private void initPollingTimer(int minutes) {
		final PollingTimer timer = new PollingTimer();
		this.pollingTimer = timer;
		timer.addPollingTimerListener(new PollingTimerListener() {
			public void onTimePassed() {
				if (timer == NaviReportPanel.this.pollingTimer) {
					getMailMessageCount();
				}
			}
		});
		timer.setPollingTime(minutes * 60 * 1000);
	}
	
	/**
	 * Requests counts for the user's first mail address, so the user must be set and must have at
	 * least one address. It is called by the polling timer and the mail listener methods.
	 */
	public void getMailMessageCount() {
		MailMessageCountRequest request = new MailMessageCountRequest(user.getMail()[0]);
		EhrRS_MailClient.Util.getInstance().getMailMessageCount(request, new EhrRpcWrapper(request,
				new LoggingCallback(new MailMessageCount())));
		
	}
	
	/**
	 * onFailure does nothing here, so the label keeps its previous text. On success the counts are
	 * shown as total/unread/new; for example, 12, 3 and 1 give "Direct Mail (12/3/1)".
	 */
	class MailMessageCount implements AsyncCallback<MailMessageCountResponse> {
		public MailMessageCount() {
		}

		public void onFailure(Throwable caught) {
		}

		public void onSuccess(MailMessageCountResponse result) {
			if(result == null)
				return;
			NaviReportPanel.this.labelMailDirect.setText("Direct Mail " + "(" + result.getTotalMessages() + "/" + 
					result.getUnreadMessages() + "/" + result.getNewMessages() + ")");
		}
	}
	
	/**
	 * Clears the highlight from the menu titles and fixed labels and collapses both menus. It
	 * dereferences the menus, so setAuthorizationUser must have run first.
	 */
	public void removeSelection(){
		this.menuTitleReportSearch.removeStyleName("hyperlinkSelected");
		this.labelReportSearch.removeStyleName("hyperlinkSelected");
		this.labelEFASearch.removeStyleName("hyperlinkSelected");
		this.labelMedicalHistory.removeStyleName("hyperlinkSelected");
		this.labelWorkflowSearch.removeStyleName("hyperlinkSelected");
		this.labelUnattestedSearch.removeStyleName("hyperlinkSelected");
		this.documentSearchMenu.displaySubMenu(false);
		this.menuTitleReportInsert.removeStyleName("hyperlinkSelected");
		this.labelReportInsert.removeStyleName("hyperlinkSelected");
		this.labelEFAInsert.removeStyleName("hyperlinkSelected");
		this.labelWorkflowInsert.removeStyleName("hyperlinkSelected");
		this.labelFormFiller.removeStyleName("hyperlinkSelected");
		this.documentInsertMenu.displaySubMenu(false);
		this.labelXdmImport.removeStyleName("hyperlinkSelected");
		this.labelMailDirect.removeStyleName("hyperlinkSelected");
	}
	
	/**
	 * These setters let other code mark an entry as selected and expand its menu without opening a
	 * view, unlike the click handlers.
	 */
	public void setReportInsertSelected() {
		this.labelReportInsert.addStyleName("hyperlinkSelected");
		this.documentInsertMenu.displaySubMenu(true);
	}
	
	public void setEFAInsertSelected() {
		this.labelEFAInsert.addStyleName("hyperlinkSelected");
		this.documentInsertMenu.displaySubMenu(true);
	}
	
	public void setWorkflowInsertSelected() {
		this.labelWorkflowInsert.addStyleName("hyperlinkSelected");
		this.documentInsertMenu.displaySubMenu(true);
	}
	
	public void setFormFillerSelected() {
		this.labelFormFiller.addStyleName("hyperlinkSelected");
		this.documentInsertMenu.displaySubMenu(true);
	}
	
	public void setReportSearchSelected() {
		this.labelReportSearch.addStyleName("hyperlinkSelected");
		this.documentSearchMenu.displaySubMenu(true);
	}
	
	public void setEFASearchSelected() {
		this.labelEFASearch.addStyleName("hyperlinkSelected");
		this.documentSearchMenu.displaySubMenu(true);
	}
	
	public void setWorkflowSearchSelected() {
		this.labelWorkflowSearch.addStyleName("hyperlinkSelected");
		this.documentSearchMenu.displaySubMenu(true);
	}
	
	/**
	 * Stores direction and language for later popups, then retitles the labels and mirrors the
	 * grid if needed. It behaves the same as onLanguageInitialRecieve.
	 */
	public void onLanguageChange(String selectedLanguageCode,
			HasDirection.Direction direction, LanguageProperties language) {
		this.direction = direction;
		this.language = language;
		changeLanguage(language);
		mirror(direction);
	}

	public void onLanguageInitialRecieve(String selectedLanguageCode,
			HasDirection.Direction direction, LanguageProperties language) {
		this.direction = direction;
		this.language = language;
		changeLanguage(language);
		mirror(direction);
	}
	
	/**
	 * Text depends on the same item count that decided the collapse in setAuthorizationUser.
	 * Inside a menu, entries get a "- " prefix and short names and the title gets the section
	 * name; standing alone, an entry gets the full name. For example, with only standard search
	 * allowed, labelReportSearch shows the "navi.report.search" text. The mail label is not
	 * touched; its text comes from count responses.
	 */
	private void changeLanguage(LanguageProperties language) {
		
		if (this.documentSearchMenu.getItemSize() > 1) {
			this.menuTitleReportSearch.setText(language
					.getString("navi.report.search"));
			this.labelReportSearch.setText("- "
					+ language.getString("navi.report.general"));
			this.labelEFASearch.setText("- "
					+ language.getString("navi.report.efa"));
			this.labelMedicalHistory.setText("- "
					+ language.getString("navi.report.medical.history"));
			this.labelWorkflowSearch.setText("- "
					+ language.getString("navi.report.workflow"));
			this.labelUnattestedSearch.setText("- "
					+ language.getString("navi.report.unattested"));
		} else {
			this.labelReportSearch.setText(language
					.getString("navi.report.search"));
			this.labelEFASearch.setText(language.getString("navi.efa.search"));
			this.labelMedicalHistory.setText(language.getString("navi.report.medical.history"));
			this.labelWorkflowSearch.setText(language
					.getString("navi.workflow.search"));
			this.labelUnattestedSearch.setText(language
					.getString("navi.unattested.search"));
		}
		if (this.documentInsertMenu.getItemSize() > 1) {
			this.menuTitleReportInsert.setText(language
					.getString("navi.report.insert"));
			this.labelReportInsert.setText("- "
					+ language.getString("navi.report.general"));
			this.labelEFAInsert.setText("- "
					+ language.getString("navi.report.efa"));
			this.labelWorkflowInsert.setText("- "
					+ language.getString("navi.report.workflow"));
			this.labelFormFiller.setText("- " + language.getString("navi.report.cda"));
		} else {
			this.labelReportInsert.setText(language
					.getString("navi.report.insert"));
			this.labelEFAInsert.setText(language.getString("navi.efa.insert"));
			this.labelWorkflowInsert.setText(language
					.getString("navi.workflow.insert"));
			this.labelFormFiller.setText(language
					.getString("navi.report.create"));
		}
		this.labelXdmImport.setText(language
				.getString("navi.report.xdm.report"));

	}

	/**
	 * Comparing first keeps a repeated callback with the same direction from mirroring the grid a
	 * second time.
	 */
	public void mirror(HasDirection.Direction direction) {
		if (!this.mirror.getDirection().equals(direction)) {
			this.mirror.setDirection(direction);
			this.mirror.mirror(this.gridReportNavi);
		}
	}
	
	/**
	 * Each mail change refetches the counts, so the label updates without waiting for the next
	 * poll.
	 */
	public void onMailSeen() {
		this.getMailMessageCount();
	}

	public void onMailUnSeen() {
		this.getMailMessageCount();
	}

	public void onMailDelete() {
		this.getMailMessageCount();
	}
}
