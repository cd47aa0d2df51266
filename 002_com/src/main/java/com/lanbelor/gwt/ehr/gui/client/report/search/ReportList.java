package com.lanbelor.gwt.ehr.gui.client.report.search;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.common.xds.XdsQPartialError;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmExportContentReq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmExportContentRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocHistory;
import com.lanbelor.ehr.base.plugin.xdm.gwt.remoting.client.EhrRS_XdmExport;
import com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client.EhrRS_XdsConsumer;
import com.lanbelor.ehr.shared.transfer.base.PoTType;
import com.lanbelor.ehr.shared.transfer.base.PurposeOfTransaction;
import com.lanbelor.gwt.configuration.client.access.ConfigurationException;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.progress.ProgressGrid;
import com.lanbelor.gwt.ehr.gui.client.report.DocumentRelationResolver;
import com.lanbelor.gwt.ehr.gui.client.report.PartialErrorEntry;
import com.lanbelor.gwt.ehr.gui.client.report.ReportDocumentContextGrid;
import com.lanbelor.gwt.ehr.gui.client.report.ReportFolderContextGrid;
import com.lanbelor.gwt.ehr.gui.client.report.insert.ReportSubmissionListener;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.security.den.DigitalEncryptionListener;
import com.lanbelor.gwt.ehr.gui.client.security.den.DigitalEncryptionPopup;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.ehr.gui.client.utilities.ImageMimeTypes;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.FormSubmissionListener;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDragDropController;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDragDropObjectWrapper;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDragObject;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDropControlListener;
import com.lanbelor.gwt.gui.client.widget.navigation.SpiritNavigationListener;
import com.lanbelor.gwt.gui.client.widget.navigation.SpiritNavigaton;
import com.lanbelor.gwt.gui.client.widget.navigation.SpiritSortListener;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritPopupListener;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritQuestionPopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldto.base.DtoSorter;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class represents a list of reports grouped by folders.
 *
 */
public class ReportList extends Grid implements ReportSearchListener, ReportListActionListener, SpiritNavigationListener,
		SpiritSortListener, LanguageChangeListener, AuthorizationListener {
	/**
	 * The list layout.
	 */
	private ReportListEntryLayout layout = null;

	/**
	 * The list layout used for the search list filter.
	 */
	private ReportListEntryLayout layoutFilterList = null;
	/**
	 * The Authorization.
	 */
	private Authorization authorization = null;
	/**
	 * This Grid is the header for the displayed objects. It is the background for
	 * the label x_report_list.
	 */
	private Grid headerGrid = null;
	/**
	 * This navigation will display the navigation pad.
	 */
	private SpiritNavigaton listNavigator = null;
	/**
	 * This label shows the text "Search-/Filterfunction" for the filter textbox.
	 */
	private Label labelSearchFilter = null;
	/**
	 * This textbox field allows users to filter the list of reports.
	 */
	private TextBox textboxSearchFilter = null;
	/**
	 * Timer used to delay the search filter search action. It waits a given amount
	 * of time after a key has been pressed till is does the search action.
	 */
	private Timer searchFilterDelayTimer = null;

	/**
	 * This button shows all dicom documents in one window.
	 */
	private Button visualCompare = null;

	/**
	 * This button will activate the export action where each report list entry will
	 * get a checkbox for selection.
	 */
	private Button exportData = null;

	/**
	 * Label for the encryption checkbox.
	 */
	private Label labelEncrypted = null;
	/**
	 * Checkbox to activate encryption of export files.
	 */
	private CheckBox checkBoxDataEncrypted = null;

	/**
	 * This grid will hold the received partial errors from the server.
	 */
	private Grid partialErrorGrid = null;

	/**
	 * The grid holds the list entries.
	 */
	private Grid reportListGrid = null;

	/**
	 * This progressbar will be display within the list, while it waits for the
	 * server answer.
	 */
	private Grid progressbar = new ProgressGrid("4");

	/**
	 * This field represents the XDS query result.
	 */
	private ReportListObjects result = null;

	/**
	 * This Label displays the String x_report_list (Title for the list).
	 */
	private Label labelReportList = null;

	/**
	 * This Label says that there are no documents.
	 */
	private Label noDocumentLabel = null;

	/**
	 * The patient data.
	 */
	private EhrPatientClientDto patient_dto = null;

	/**
	 * Internal flag. Holds true, if it is the first page view. Will be set to false
	 * after the first page view has been set. There after it will only be true, if
	 * a sort or navigation has been selected.
	 */
	private boolean firstPageView = true;
	/**
	 * This boolean flag indicates that the selection checkbox shall be displayed or
	 * not.
	 */
	private boolean isListEntryCheckboxVisible = false;

	/**
	 * This Controller will handle all drags and drop. The Dragobjects, which can by
	 * dragged are the document entries. The Dropobject is the header for each
	 * folder.
	 */
	private SpiritDragDropController ddControler = null;

	/*
	 * Result filter identifier.
	 */

	/**
	 * The sort identifier for the sort by date ascending.
	 */
	private static final String DATE_ASCENDING = "report.list.date.sort.ascending";
	/**
	 * The sort identifier for the sort by date descending.
	 */
	private static final String DATE_DESCENDING = "report.list.date.sort.descending";

	/**
	 * The language direction. It can be LTR (left to right) or RTL (right to left).
	 */
	private HasDirection.Direction direction = null;

	/**
	 * The language properties container holds all text for the language change.
	 */
	private LanguageProperties language = null;

	/**
	 * This listener will fire back any user actions done within the report list
	 * entries.
	 */
	private ReportListActionListener reportListActionListener = null;

	/**
	 * The report search result listener.
	 */
	private ReportSearchResultListener reportSearchResultListener = null;

	/**
	 * The report folder submission listener.
	 */
	private ReportSubmissionListener reportSubmissionListener = null;

	/**
	 * The form submission listener.
	 */
	private FormSubmissionListener formSubmissionListener = null;

	/**
	 * Constructor of the class. It will create the GUI
	 *
	 * @param layout The layout for the list.
	 * @throws Exception Exception thrown if an error occurs while creating the list.
	 */
	public ReportList(ReportListEntryLayout layout) throws Exception {
		// The outer grid has four rows: title, navigator with the list actions, partial errors,
		// and list entries. The row indices used below depend on this order.
		super(4, 1);

		setCellSpacing(0);
		setCellPadding(0);
		setWidth("100%");

		this.layout = layout;

		// The filter layout copies the filters and context menu switches of the main layout but
		// turns off the tree view, so filter entries render flat.
		layoutFilterList = new ReportListEntryLayout(layout.getBasicConfiguration(), layout.getConfiguration());
		layoutFilterList.setIsTreeView(false);
		layoutFilterList.setClassCodeFilter(layout.getClassCodeFilter());
		layoutFilterList.setFormatCodeFilter(layout.getFormatCodeFilter());
		layoutFilterList.setAttestionFilter(layout.getAttestionFilter());
		layoutFilterList.setWorkflowFormatCode(layout.getWorkflowFormatCode());
		layoutFilterList.setIsContextMenuAttestEnabled(layout.isContextMenuAttestEnabled());
		layoutFilterList.setIsContextMenuEditEnabled(layout.isContextMenuEditEnabled());
		layoutFilterList.setIsContextMenuLifecycleEnabled(layout.isContextMenuLifecycleEnabled());
		layoutFilterList.setIsContextMenuStatusChangeEnabled(layout.isContextMenuStatusChangeEnabled());
		layoutFilterList.setIsContextMenuDeleteEnabled(layout.isContextMenuDeleteEnabled());
		layoutFilterList.setIsContextMenuXdrEnabled(layout.isContextMenuXdrEnabled());
		layoutFilterList.setIsContextMenuSignatureEnabled(layout.isContextMenuSignatureEnabled());

		noDocumentLabel = new Label("No Documents found");
		noDocumentLabel.setStyleName("label_normal");

		labelReportList = new Label("Dokumentenliste");
		labelReportList.setStyleName("label_title");

		headerGrid = EhrConstants.createTitleGrid();
		headerGrid.setWidget(0, 0, labelReportList);

		/*
		 * Init SpiritNavigaton instance with necessary parameter. They are hard coded
		 * this area. Its a must not set parameter to show report list correctly.
		 */
		listNavigator = new SpiritNavigaton("reportListEntries", 5, DATE_DESCENDING,
				new String[][] { { "2", "2" }, { "5", "5" }, { "10", "10" }, { "25", "25" }, { "50", "50" } },
				new String[][] { { "Datum aufsteigend", "report.list.date.sort.ascending" },
						{ "Datum absteigend", "report.list.date.sort.descending" } });

		listNavigator.setCellPadding(1);
		// onSort reacts only to DATE_ASCENDING and DATE_DESCENDING, so the sort keys given to the
		// navigator must match those constants. The navigator starts with 5 entries per site and
		// the descending sort.
		listNavigator.addSortListener(this);
		listNavigator.addNavigationListener(this);
		listNavigator.setStyleName("title_bg_1 bg_title");

		labelSearchFilter = new Label();
		labelSearchFilter.setStyleName("label_normal");
		labelSearchFilter.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);

		textboxSearchFilter = new TextBox();
		textboxSearchFilter.setWidth("150px");

        textboxSearchFilter.addClickHandler(new ClickHandler() {

            // Clicking into the filter box clears it and at once restores the unfiltered list.
            @Override
            public void onClick(ClickEvent event) {
                // Clear the filter text box.
                textboxSearchFilter.setText("");
                // Do the search.
                ReportList.this.filterSearchResult(textboxSearchFilter.getText());
            }

        });

		textboxSearchFilter.addKeyUpHandler(new KeyUpHandler() {

            @Override
            public void onKeyUp(KeyUpEvent event) {
                // Do the search.
                ReportList.this.filterDelayed(textboxSearchFilter.getText());
            }

        });

		// The compare button stays hidden when the configuration value cannot be read.
		boolean isVisualActive = false;
		try {
			/*
			 * Dicom 3D active. It activates the 3D Dicom Viewer.
			 */
			isVisualActive = layout.getConfiguration().getBooleanValue(
					new String[] { "Document Display", "Dicom" },
					"Dicom 3D active");
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}

		visualCompare = new Button("visualCompare");
		visualCompare.setVisible(isVisualActive);

        visualCompare.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {

                // A second click while selection is on, with at least one document selected, opens
                // the 3D viewer and leaves selection mode on. In every other case the click
                // toggles selection mode.
                if (ReportList.this.isListEntryCheckboxVisible) {
                    List<DocumentClientDto> documents = getSelectedDocumentEntriesDto();
                    if (documents.size() != 0) {
                        PortalMainPanel.getInstance().show3DImageViewer(documents);
                        return;
                    }
                }

                // Switch the entry selection on / off.
                ReportList.this.isListEntryCheckboxVisible = !ReportList.this.isListEntryCheckboxVisible;

                // The image mime type list limits the selection boxes to entries whose mime type
                // is in that list.
                ReportList.this.showDocumentSelection(ReportList.this.isListEntryCheckboxVisible, new ImageMimeTypes());

            }

        });

		exportData = new Button("export");
		exportData.setVisible(false);

        exportData.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {

                // While selection is on and at least one folder or document is selected, the click
                // asks for confirmation instead of toggling. The selected Dtos are collected into
                // new lists now, before the question is shown.
                if (ReportList.this.isListEntryCheckboxVisible) {
                    // Fetch all selected documents and folders to export.
                    final List<FolderClientDto> folders = getSelectedFolderEntriesDto();
                    final List<DocumentClientDto> documents = getSelectedDocumentEntriesDto();
                    if (folders.size() != 0 || documents.size() != 0) {
                        SpiritQuestionPopup sqp = new SpiritQuestionPopup(true);
                        sqp.addPopupListener(new SpiritPopupListener() {

                            @Override
                            public boolean onAction(int popup_actionPerformed) {

                                // Answer 1 starts the export. Any other answer ends selection mode
                                // and clears all selections.
                                if (popup_actionPerformed == 1) {
                                    exportDocuments(folders, documents);
                                } else {
                                    deselectExport();
                                }

                                return true;
                            }

                        });
                        sqp.show("xdm.export.really", language, direction);
                        return;
                    }
                }

                // Switch the entry selection on / off.
                ReportList.this.isListEntryCheckboxVisible = !ReportList.this.isListEntryCheckboxVisible;

                // The encryption checkbox and its label are shown only while selection mode is on.
                ReportList.this.showListEntrySelection(ReportList.this.isListEntryCheckboxVisible);
                ReportList.this.checkBoxDataEncrypted.setVisible(ReportList.this.isListEntryCheckboxVisible);
                ReportList.this.labelEncrypted.setVisible(ReportList.this.isListEntryCheckboxVisible);

            }

        });

		// Init encryption checkbox.
		labelEncrypted = new Label("Encrypted");
		labelEncrypted.setStyleName("label_normal");
		labelEncrypted.setVisible(false);

		checkBoxDataEncrypted = new CheckBox();
		checkBoxDataEncrypted.setVisible(false);

		/*
		 * Add a column to the navigator for the list actions.
		 */
		int columns = listNavigator.getColumnCount();
		// The added column, at index columns, receives the action grid further down.
		listNavigator.resize(1, columns + 1);

		/*
		 * Create the action grid with the search filter, compare, export and
		 * encryption widgets.
		 */
		Grid listAction = new Grid(1, 6);
		listAction.setCellPadding(1);
		listAction.setCellSpacing(0);

		/*
		 * Set widgets into list.
		 */
		listAction.setWidget(0, 0, labelSearchFilter);
		listAction.setWidget(0, 1, textboxSearchFilter);
		listAction.setWidget(0, 2, visualCompare);
		listAction.setWidget(0, 3, exportData);
		listAction.setWidget(0, 4, labelEncrypted);
		listAction.setWidget(0, 5, checkBoxDataEncrypted);

		// Set the width for the filter field cell.
		listAction.getCellFormatter().setWidth(0, 0, "1000");
		/*
		 * Set horizontal Alignment.
		 */
		listAction.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		listAction.getCellFormatter().setHorizontalAlignment(0, 1, HasHorizontalAlignment.ALIGN_RIGHT);
		listAction.getCellFormatter().setHorizontalAlignment(0, 2, HasHorizontalAlignment.ALIGN_RIGHT);
		listAction.getCellFormatter().setHorizontalAlignment(0, 3, HasHorizontalAlignment.ALIGN_RIGHT);
		listAction.getCellFormatter().setHorizontalAlignment(0, 4, HasHorizontalAlignment.ALIGN_RIGHT);
		listAction.getCellFormatter().setHorizontalAlignment(0, 5, HasHorizontalAlignment.ALIGN_RIGHT);

		listNavigator.setWidget(0, columns, listAction);

		partialErrorGrid = new Grid();
		partialErrorGrid.setWidth("100%");
		partialErrorGrid.setCellSpacing(0);
		partialErrorGrid.setCellPadding(0);

		/*
		 * ReportList grid.
		 */
		reportListGrid = new Grid();
		reportListGrid.setWidth("100%");
		reportListGrid.setCellSpacing(0);
		reportListGrid.setCellPadding(0);

		/*
		 * Set GUI into panel.
		 */
		this.setWidget(0, 0, headerGrid);
		this.setWidget(1, 0, listNavigator);
		this.setWidget(2, 0, partialErrorGrid);
		this.setWidget(3, 0, reportListGrid);

		/*
		 * Set the height of the header.
		 */
		getCellFormatter().setHeight(0, 0, "30px");
		getCellFormatter().setHeight(1, 0, "30px");
		getCellFormatter().setHeight(2, 0, "1px");

		/*
		 * Set horizontal and vertical alignment.
		 */
		getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
		getCellFormatter().setVerticalAlignment(1, 0, HasVerticalAlignment.ALIGN_TOP);
		getCellFormatter().setVerticalAlignment(2, 0, HasVerticalAlignment.ALIGN_TOP);
		getCellFormatter().setVerticalAlignment(3, 0, HasVerticalAlignment.ALIGN_TOP);

		/*
		 * Register the ReportListFolderEntry header objects as DropControler. The Drag
		 * Objects are the ReportListDocumentEntry objects.
		 */
		if (layout.isDragAndDropEnabled()) {
			// ddControler stays null when drag and drop is disabled. It is handed, possibly null,
			// to every entry created later.
			ddControler = new SpiritDragDropController();
			ddControler.addDropControlListener(new SpiritDropControlListener() {

                @Override
                public void onDrop(final SpiritDragObject source, final SpiritDragDropObjectWrapper target) {

                    /*
                     * Check if source is a document and target is a folder or document.
                     */
                    Widget sourceWidget = source.getWidget();
                    Widget targetWidget = target.getWidget();
                    if (sourceWidget instanceof ReportDocumentContextGrid
                            && targetWidget instanceof ReportFolderContextGrid) {

                        // A folder document dropped onto its own folder (same UUID) snaps back
                        // without a question.
                        if (((ReportDocumentContextGrid) sourceWidget).isFolderDocument()) {
                            FolderClientDto sourceFolder = ((ReportDocumentContextGrid) sourceWidget).getFolder();
                            FolderClientDto targetFolder = ((ReportFolderContextGrid) target.getWidget())
                                    .getFolderClientDto();
                            if (sourceFolder.getUUID().equals(targetFolder.getUUID())) {
                                source.resetToStartPosition();
                                return;
                            }
                        }

                        SpiritQuestionPopup qp = new SpiritQuestionPopup(true);
                        qp.addPopupListener(new SpiritPopupListener() {

                            @Override
                            public boolean onAction(int popup_actionPerformed) {

                                // Answer 0 cancels. The entry returns to its start position, and a
                                // folder that is not open is redrawn closed.
                                if (popup_actionPerformed == 0) {
                                    source.resetToStartPosition();
                                    ReportFolderContextGrid folder = (ReportFolderContextGrid) target.getWidget();
                                    if (!folder.getFolderItem().isOpenNode()) {
                                        folder.displayClosed();
                                    }

                                } else {
                                    onDragDocumentToFolder(source,
                                            ((ReportDocumentContextGrid) source.getWidget()).getDocumentClientDto(),
                                            ((ReportFolderContextGrid) target.getWidget()).getFolderClientDto());
                                }

                                return true;
                            }

                        });

                        // The question key depends on whether the dragged document already belongs
                        // to a folder.
                        if (((ReportDocumentContextGrid) sourceWidget).isFolderDocument()) {
                            qp.show("report.folder.link.document", language, direction);
                        } else {
                            qp.show("report.folder.add.document", language, direction);
                        }

                    } else if (sourceWidget instanceof ReportDocumentContextGrid
                            && targetWidget instanceof ReportDocumentContextGrid) {
                        // Only documents outside folders can be dropped onto another document. A
                        // folder document snaps back.
                        if (((ReportDocumentContextGrid) sourceWidget).isFolderDocument()) {
                            source.resetToStartPosition();
                            return;
                        }

                        final ReportUpdateQuestionPopup qp = new ReportUpdateQuestionPopup(true, authorization);

                        // Without update access the drop is undone before any question is shown.
                        // solid("") is called on the target on every path that undoes this kind of
                        // drop.
                        if (!qp.hasUpdateAccess()) {
                            source.resetToStartPosition();
                            ((ReportDocumentContextGrid) target.getWidget()).solid("");
                            return;
                        }

                        qp.addPopupListener(new SpiritPopupListener() {

                            @Override
                            public boolean onAction(int popup_actionPerformed) {

                                if (popup_actionPerformed == 0) {
                                    source.resetToStartPosition();
                                    ((ReportDocumentContextGrid) target.getWidget()).solid("");
                                } else {
                                    // The association chosen in the popup is passed on together
                                    // with both documents.
                                    onDragDocumentToDocument(source,
                                            ((ReportDocumentContextGrid) source.getWidget()).getDocumentClientDto(),
                                            ((ReportDocumentContextGrid) target.getWidget()).getDocumentClientDto(),
                                            qp.getAssociation());
                                }

                                return true;
                            }

                        });

                        qp.show("report.document.add.document", language, direction);

                    } else {
                        // Any other source and target pair is undone.
                        source.resetToStartPosition();
                    }
                }

            });
		}
	}

	/**
	 * Method is called, if a new entry into search filter is made, which is the
	 * reason to fire a new search, after a delay of 500ms. If there is an event
	 * before the timer runs out, the timer is canceled and started again.
	 *
	 * @param filterValue The string used to filter the list entries
	 */
	private void filterDelayed(final String filterValue) {
		// Each key press cancels the pending timer, so only the text present 500 ms after the last
		// key press is applied.
		if (searchFilterDelayTimer != null) {
			searchFilterDelayTimer.cancel();
		}

		searchFilterDelayTimer = new Timer() {

			@Override
			public void run() {
				ReportList.this.filterSearchResult(filterValue);
			}

		};

		searchFilterDelayTimer.schedule(500);
	}

	/**
	 * Method extracts all filter documents matching the given search text.
	 *
	 * @param searchText The filter search text.
	 * @return The list of documents that match the reporting list entries.
	 */
	private List<ReportListDocumentEntry> filterSearchResult(final String searchText) {
		List<ReportListDocumentEntry> filteredDocuments = new ArrayList<ReportListDocumentEntry>();

		ReportListObjects searchResult = getResult();
		// Without a result there is nothing to filter, and an empty list is returned.
		if (searchResult == null) {
			return filteredDocuments;
		}

		// An empty or null filter restores the full view by rebuilding the list from the stored
		// patient content. Partial errors are passed as null, so the partial error grid is hidden
		// afterwards.
		if (searchText == null || searchText.length() == 0) {
			/*
			 * Reset result list.
			 */
			searchResult.reset();
			onXdsResult(searchResult.getPatientContent(), null);
		} else if (searchText.length() > 1) {
			// The filter text is split on "||", and a document is kept if its Dto text contains
			// any part, ignoring case. "ct||mri" keeps documents whose text contains "ct" or
			// "mri".
			String[] searchValues = searchText.split("\\|\\|");

			// Filtering searches the filter-prepared entries, which are built with the non-tree
			// layout and include related documents. It does not search the displayed entries.
			List<ReportListDocumentEntry> documents = searchResult.getFilterDocuments();
			for (ReportListDocumentEntry document : documents) {
				if (document != null) {
					for (String searchValue : searchValues) {
						if (document.getDto().toString().toLowerCase().contains(searchValue.toLowerCase())) {
							filteredDocuments.add(document);
							break;
						}
					}
				}
			}

			// The matches replace the displayed documents and all folders are dropped, so a
			// filtered view is a flat document list starting on site 1.
			searchResult.setDocuments(filteredDocuments);
			searchResult.setFolders(new ArrayList<ReportListFolderEntry>());

			showFirstPage(searchResult);
		}
		return filteredDocuments;
	}

	/**
	 * 
	 * @return Returns the XDS query result consisting of the ReportListFolderEntry
	 *         and ReportListDocumentEntry elements.
	 */
	public ReportListObjects getResult() {
		return result;
	}

	/**
	 * Setter. It sets the XDSQueryResult into the GUI.
	 *
	 * @param result The result object.
	 */
	public void setResult(ReportListObjects result) {
		this.result = result;
	}

	/**
	 * Internal method. If the user selects the button Export, selections are
	 * visible or not.
	 *
	 * @param isListEntryCheckboxVisible
	 *            Boolean. True = show, false = hide.
	 */
	private void showListEntrySelection(final boolean isListEntryCheckboxVisible) {
		showFolderSelection(isListEntryCheckboxVisible);
		showDocumentSelection(isListEntryCheckboxVisible, null);
	}

	/**
	 * Show or hide selection of folders.
	 *
	 * @param isListEntryCheckboxVisible
	 */
	private void showFolderSelection(final boolean isListEntryCheckboxVisible) {
		// Only folders with a submission set get a selection box.
		if (result == null) {
			return;
		}
		List<ReportListFolderEntry> folderEntries = result.getFolders();
		if (folderEntries != null) {
			for (ReportListFolderEntry folderEntry : folderEntries) {
				if (folderEntry != null && folderEntry.getDto().getSubmissionSet() != null) {
					folderEntry.setListEntrySelectionVisible(isListEntryCheckboxVisible);
				}
			}
		}
	}

	/**
	 * Show or hide selection of documents.
	 *
	 * @param isListEntryCheckboxVisible
	 * @param mimeTypes
	 */
	private void showDocumentSelection(final boolean isListEntryCheckboxVisible, final List<String> mimeTypes) {
		if (result == null) {
			return;
		}
		List<ReportListDocumentEntry> documentEntries = result.getDocuments();
		if (documentEntries != null) {
			for (ReportListDocumentEntry documentEntry : documentEntries) {
				if (documentEntry == null) {
					continue;
				}

				// Only viewable documents get a box. With a mime type list the document's mime
				// type must be in it, and without a list the document needs a submission set.
				if (!documentEntry.getDto().isFlagViewableSet()) {
					continue;
				}

				if (mimeTypes != null) {
					String mimeType = documentEntry.getDto().getMimeType();
					if (mimeType == null) {
						continue;
					}
					if (mimeTypes.contains(mimeType)) {
						documentEntry.setListEntrySelectionVisible(isListEntryCheckboxVisible);
					}
				} else {
					if (documentEntry.getDto().getSubmissionSet() == null) {
						continue;
					}
					documentEntry.setListEntrySelectionVisible(isListEntryCheckboxVisible);
				}
			}
		}
	}

	/**
	 * Deselects all list entries.
	 */
	public void deselectListEntries() {
		if (result == null) {
			return;
		}
		List<ReportListFolderEntry> folder_entries = result.getFolders();
		List<ReportListDocumentEntry> document_entries = result.getDocuments();
		ReportListFolderEntry list_entry;
		ReportListDocumentEntry list_document_entry;
		int i;

		if (folder_entries != null) {
			for (i = 0; i < folder_entries.size(); i++) {
				list_entry = (ReportListFolderEntry) folder_entries.get(i);
				if (list_entry != null) {
					list_entry.setListEntrySelected(false);
				}
			}
		}
		if (document_entries != null) {
			for (i = 0; i < document_entries.size(); i++) {
				list_document_entry = (ReportListDocumentEntry) document_entries.get(i);
				if (list_document_entry != null) {
					list_document_entry.setListEntrySelected(false);
				}
			}
		}
	}

	/**
	 * Set the document header visible or not.
	 *
	 * @param isHeaderVisible True to display the document header, otherwise false.
	 */
	public void setDocumentHeaderVisible(final boolean isHeaderVisible) {
		headerGrid.setVisible(isHeaderVisible);
		// The header row is set to 5px whichever flag is passed.
		getCellFormatter().setHeight(0, 0, "5px");
	}

	/**
	 * Set the document search filter visible or not.
	 *
	 * @param isFilterVisible True to display the document search filter, otherwise
	 *                        false.
	 */
	public void setDocumentFilterVisible(final boolean isFilterVisible) {
		labelSearchFilter.setVisible(isFilterVisible);
		textboxSearchFilter.setVisible(isFilterVisible);
	}

	/**
	 * Set the document search filter text. This method allows to apply a filter to
	 * the document search result.
	 * 
	 * @param filterValue The filter value.
	 * @return The filter documents.
	 */
	public List<ReportListDocumentEntry> filterDocuments(String filterValue) {
		// The same rules as typing apply: an empty value restores the list and a single character
		// changes nothing. The matching entries are returned.
		textboxSearchFilter.setText(filterValue);
		return filterSearchResult(textboxSearchFilter.getText());
	}

	/**
	 * Set the document visual compare button.
	 *
	 * @param isCompareVisible True to display the visual compare button, otherwise
	 *                        false.
	 */
	public void setDocumentCompareVisible(final boolean isCompareVisible) {
		visualCompare.setVisible(isCompareVisible);
	}

	/**
	 * Set the document export button.
	 *
	 * @param isExportVisible True to display the export button, otherwise false.
	 */
	public void setDocumentExportVisible(final boolean isExportVisible) {
		exportData.setVisible(isExportVisible);
	}

	/**
	 * Set the check box selection visible or not.
	 *
	 * @param isListEntryCheckboxVisible True, if the internal list entry selection
	 *                                   boxes are visible, all folders and
	 *                                   documents have their checkbox visible or
	 *                                   not.
	 */
	public void setListEntryCheckboxVisible(final boolean isListEntryCheckboxVisible) {
		this.isListEntryCheckboxVisible = isListEntryCheckboxVisible;
	}

	/**
	 * Retrieve the check box selection visibility.
	 *
	 * @return True, if the internal list entry selection boxes are visible, all
	 *         folders and documents have their checkbox visible, otherwise false.
	 */
	public boolean isListEntryCheckboxVisible() {
		return isListEntryCheckboxVisible;
	}

	/**
	 * Adds the listener to the report list component.
	 *
	 * @param listener The listener to be set for the report list.
	 */
	public void setReportListActionListener(ReportListActionListener listener) {
		reportListActionListener = listener;
	}

	/**
	 * @param reportSubmissionListener the reportSubmissionListener to set
	 */
	public void setReportSubmissionListener(final ReportSubmissionListener reportSubmissionListener) {
		this.reportSubmissionListener = reportSubmissionListener;
	}

	/**
	 * @param formSubmissionListener the formSubmissionListener to set
	 */
	public void setFormSubmissionListener(final FormSubmissionListener formSubmissionListener) {
		this.formSubmissionListener = formSubmissionListener;
	}

	/**
	 * Adds the search result report list listener.
	 *
	 * @param listener The report list listener to add.
	 */
	public void setReportSearchResultListener(ReportSearchResultListener listener) {
		this.reportSearchResultListener = listener;
	}

	/**
	 * Set the patient data.
	 *
	 * @param patient_dto Patient data.
	 */
	public void setPatientData(EhrPatientClientDto patient_dto) {
		this.patient_dto = patient_dto;
	}

	/**
	 * Get the patient data.
	 *
	 * @return Patient data.
	 */
	public EhrPatientClientDto getPatientData() {
		return patient_dto;
	}

	/**
	 * Set the first page view.
	 *
	 * @param firstPageView Set the first page view designator.
	 */
	public void setFirstPageView(boolean firstPageView) {
		this.firstPageView = firstPageView;
	}

	/**
	 * This method receives all selected folders and documents and forwards the
	 * request to the server.
	 *
	 * @param folders   The selected folders.
	 * @param documents The selected documents.
	 */
	public void exportDocuments(final List<FolderClientDto> folders, final List<DocumentClientDto> documents) {
		XdmExportContentReq request = new XdmExportContentReq(patient_dto, folders, documents);
        EhrRS_XdmExport.Util.getInstance().exportPatientContent(request,
                new EhrRpcWrapper<>(request, new EhrPortalCallback<>(new XdmDownload())));
	}

	/**
	 * Class for the server export answer. It will receive the Url to the export
	 * file. The URL will be opened and the file will be downloaded.
	 */
    private class XdmDownload implements AsyncCallback<XdmExportContentRsp> {

        @Override
        public void onFailure(Throwable caught) {
        }

        @Override
        public void onSuccess(XdmExportContentRsp result) {
            // If encryption is checked, the user must supply a certificate before the download.
            // Otherwise the export opens from the module base URL in the current window and
            // selection mode ends.
            if (checkBoxDataEncrypted.getValue()) {
                uploadCertificate(result);

            } else {
                String url = GWT.getModuleBaseURL() + result.getDownloadUrl();
                Window.open(url, "_self", "");
                deselectExport();
            }
        }

    }

    /**
     * This method is called in case the encryption of the exported data is selected. It
     * displays a panel forcing the user to select a valid xDM encryption certificate.
     *
     * @param result The export response holding the exported file.
     */
    private void uploadCertificate(XdmExportContentRsp result) {
        DigitalEncryptionPopup cup = new DigitalEncryptionPopup(true, GWT.getModuleBaseURL() + "LoaderServlet",
                "xdmEncryptCertificateUpload", result.getDir(), result.getFile());
        cup.addCertificateUploadListener(new DigitalEncryptionListener() {

            @Override
            public void onSubmitComplete(FormPanel.SubmitCompleteEvent event) {
                String result = event.getResults();
                // Extract the download URL from the submit response.
                result = result.replaceAll("amp;", "");
                result = result.substring(result.indexOf("url=") + 4, result.length());
                String content = result.substring(0, result.indexOf(";"));
                String url = GWT.getModuleBaseURL() + content;
                Window.open(url, "_self", "");
                deselectExport();
            }

            @Override
            public void onSubmitCancel() {
                // Cancelling the certificate step downloads the unencrypted export.
                String url = GWT.getModuleBaseURL() + result.getDownloadUrl();
                Window.open(url, "_self", "");
                deselectExport();
            }

        });
        cup.show("encryption", "den.encrypt.public.certificate", language, direction);
    }

	/**
	 * Deselect the displayed selection boxes on each folder and document within the
	 * list.
	 */
	private void deselectExport() {
		// The steps run in this order: leave selection mode, hide all boxes, clear the selections,
		// then reset and hide the encryption choice.
		isListEntryCheckboxVisible = false;
		showListEntrySelection(false);
		deselectListEntries();
		checkBoxDataEncrypted.setValue(false);
		checkBoxDataEncrypted.setVisible(false);
		labelEncrypted.setVisible(false);
	}

	/**
	 * This method is used to generate a list of all selected folder entries.
	 *
	 * @return The list of selected folders.
	 */
	public List<ReportListFolderEntry> getSelectedFolderEntries() {
		// result and its folder list must be set, because neither is checked here.
		List<ReportListFolderEntry> folderEntries = result.getFolders();
		List<ReportListFolderEntry> selectedFolders = new ArrayList<ReportListFolderEntry>();
		ReportListFolderEntry listEntry;

		for (int i = 0; i < folderEntries.size(); i++) {
			listEntry = (ReportListFolderEntry) folderEntries.get(i);
			if (listEntry.isListEntrySelected()) {
				selectedFolders.add(listEntry);
			}
		}

		return selectedFolders;
	}

	/**
	 * This method is used to generate a list of all selected folder entries.
	 *
	 * @return The list of selected folders.
	 */
	public List<FolderClientDto> getSelectedFolderEntriesDto() {
		List<FolderClientDto> selectedFolders = new ArrayList<FolderClientDto>();
		if (result == null) {
			return selectedFolders;
		}

		List<ReportListFolderEntry> folderEntries = result.getFolders();
		ReportListFolderEntry listEntry;

		for (int i = 0; i < folderEntries.size(); i++) {
			listEntry = (ReportListFolderEntry) folderEntries.get(i);
			// Folders without a Dto or a submission set are never returned.
			if (listEntry.getDto() == null || listEntry.getDto().getSubmissionSet() == null) {
				continue;
			}

			if (listEntry.isListEntrySelected()) {
				selectedFolders.add(listEntry.getDto());
			}
		}

		return selectedFolders;
	}

	/**
	 * Getter. This method is used to generate a list of all selected document
	 * entries.
	 *
	 * @param isSubmissionSetMandatory Set is submission set mandatory.
	 * @return The list of selected documents.
	 */
	public List<ReportListDocumentEntry> getSelectedDocumentEntries(boolean isSubmissionSetMandatory) {
		List<ReportListDocumentEntry> selectedDocuments = new ArrayList<ReportListDocumentEntry>();
		if (result == null) {
			return selectedDocuments;
		}

		List<ReportListDocumentEntry> documentEntries = result.getDocuments();
		ReportListDocumentEntry listEntry;

		for (int i = 0; i < documentEntries.size(); i++) {
			listEntry = (ReportListDocumentEntry) documentEntries.get(i);
			// && binds tighter than ||. A missing Dto always skips the entry, but a missing
			// submission set skips it only when isSubmissionSetMandatory is true.
			if (listEntry.getDto() == null || listEntry.getDto().getSubmissionSet() == null
					&& isSubmissionSetMandatory) {
				continue;
			}

			if (listEntry.isListEntrySelected()) {
				selectedDocuments.add(listEntry);
			}
		}

		return selectedDocuments;
	}

	/**
	 * This method is used to generate a list of all selected document entries.
	 *
	 * @return The list of selected documents.
	 */
	public List<DocumentClientDto> getSelectedDocumentEntriesDto() {
		List<DocumentClientDto> selectedDocuments = new ArrayList<DocumentClientDto>();
		if (result == null) {
			return selectedDocuments;
		}

		List<ReportListDocumentEntry> documentEntries = result.getDocuments();
		ReportListDocumentEntry listEntry;

		for (int i = 0; i < documentEntries.size(); i++) {
			listEntry = (ReportListDocumentEntry) documentEntries.get(i);
			// Unlike the folder variant, documents are not checked for a Dto or a submission set
			// here.
			if (listEntry.isListEntrySelected()) {
				selectedDocuments.add(listEntry.getDto());
			}
		}

		return selectedDocuments;
	}

	/**
	 * This method will fill the list with the right objects for the given site. If
	 * one site contains 10 entries and the folder 14, then on site 2 will be 6
	 * documents.
	 *
	 * @param actual_site       Site number.
	 * @param entries_pro_site  Count of entries per list site.
	 */
	private void showListSite(int actual_site, int entries_pro_site) {
		// The progress bar is removed first, so the grid is cleared even when there is no result
		// to draw.
		removeProgressBar();
		if (result == null) {
			return;
		}
		List<ReportListFolderEntry> folder_entries = result.getFolders();
		List<ReportListDocumentEntry> document_entries = result.getDocuments();

		int object_counter = 0;
		int from, to;
		int i;
		int folder_counter, line_counter;

		object_counter += folder_entries.size();
		object_counter += document_entries.size();

		reportListGrid.clear();
		/*
		 * If object counter is less than the userchoise of "entries
		 * per site" resize the grid to max object counter.
		 */
		if (object_counter < entries_pro_site) {
			// The grid never gets more rows than there are entries in total, so a short result
			// leaves no blank rows on site 1.
			reportListGrid.resize(object_counter, 1);
		} else {
			reportListGrid.resize(entries_pro_site, 1);
		}

		// Site 0 is treated as site 1, which keeps from from going negative.
		if (actual_site == 0) {
			actual_site = 1;
		}

		// Calculate the entries to iterate from the list.
		from = (actual_site - 1) * entries_pro_site;
		to = actual_site * entries_pro_site;

		/*
		 * First calculate the folders entries and add them firstly into the list. Then
		 * add documents, which are not folder documents. Iterate from "from" to "to"
		 */
		line_counter = 0;
		folder_counter = 0;
		// Any index past the last folder sets folder_counter to the folder count. The document
		// loop subtracts it to turn a window index into a document index.
		for (i = from; i < to; i++) {
			if (folder_entries.size() < i + 1) {
				folder_counter = folder_entries.size();
			} else {
				reportListGrid.setWidget(line_counter, 0, folder_entries.get(i));
				line_counter++;
				folder_counter++;
			}
		}

		// Display documents, which were not the folder documents.
		from += line_counter;
		for (i = from; i < to; i++) {
			// The loop stops once the window runs past the last document. Grid rows resized above
			// but never reached stay empty, as on a last, partly filled site.
			if (document_entries.size() < i + 1 - folder_counter) {
				break;
			}
			reportListGrid.setWidget(line_counter, 0, document_entries.get(i - folder_counter));
			line_counter++;
		}
	}

	/*
	 * Methods from interface "ReportSearchListener".
	 */

	/**
	 * This method is called, if a new server query has been released. The report
	 * list will show the progress bar and the list actions will be disabled.
	 */
	public void onXdsQuery() {
		addProgressBar();

		// The list actions stay disabled until a result with content arrives, and the encryption
		// choice is cleared for the next export.
		textboxSearchFilter.setEnabled(false);
		visualCompare.setEnabled(false);
		exportData.setEnabled(false);
		checkBoxDataEncrypted.setValue(false);
		checkBoxDataEncrypted.setVisible(false);
		labelEncrypted.setVisible(false);
	}

	/**
	 * This method is called by the ehr_report_search class, if a query has been
	 * returned. It will get the XDSQueryResult class and separat the two data
	 * arrays into list of folder and document object. With these objects the object
	 * count to be displayed will be calculated. The display object creates of the
	 * two widgets (ehr_report_list_folder_entry and
	 * ehr_report_list_document_entry) will be done here too.
	 */
	public void onXdsResult(final PatientContentClientDto patientContent, final ArrayList<XdsQPartialError> partialErrors) {
		// Drop objects are cleared before new entries are built, so entries from the previous
		// result no longer act as drop targets.
		if (ddControler != null) {
			ddControler.clearDropObjects();
		}

		/*
		 * Add possible partial errors to the header.
		 */
		if (partialErrors != null && partialErrors.size() != 0) {
			// There is one row per partial error, and each entry gets the current language
			// straight away.
			partialErrorGrid.resize(partialErrors.size(), 1);
			partialErrorGrid.setVisible(true);

			for (int i = 0; i < partialErrors.size(); i++) {
				PartialErrorEntry errorEntry = new PartialErrorEntry((XdsQPartialError) partialErrors.get(i));
				errorEntry.onLanguageChange(null, direction, language);
				partialErrorGrid.setWidget(i, 0, errorEntry);
			}
		} else {
			partialErrorGrid.resize(0, 0);
			partialErrorGrid.setVisible(false);
		}

		// Null content, or content with neither folders nor documents, shows the message only. The
		// filter, compare and export controls then stay disabled from onXdsQuery.
		if (patientContent == null) {
			showNoDocuments();
		} else if (patientContent.getFolders() == null && patientContent.getDocuments() == null) {
			showNoDocuments();
		} else {
			textboxSearchFilter.setEnabled(true);
			visualCompare.setEnabled(true);
			exportData.setEnabled(true);
			checkBoxDataEncrypted.setEnabled(true);

			List<ReportListFolderEntry> folderListEntries = new ArrayList<ReportListFolderEntry>();
            List<ReportListDocumentEntry> documentListEntries = new ArrayList<ReportListDocumentEntry>();
			/*
			 * Now get the result folders and document arrays.
			 */
			List<FolderClientDto> resultFolders = patientContent.getFolders();
			List<DocumentClientDto> resultDocuments = patientContent.getDocuments();

			if (resultFolders != null) {
				for (FolderClientDto folderDto : patientContent.getFolders()) {
					// With isIgnoreFilterAndVisibility every folder is shown, including remote and
					// empty ones, and no type code filter applies.
					if (layout.isIgnoreFilterAndVisibility()) {
						// Add all folders.
						ReportListFolderEntry folderItem = new ReportListFolderEntry(layout, folderDto, 0, ddControler,
								authorization, this, reportSubmissionListener, formSubmissionListener, language, direction);
						folderItem.onLanguageChange(null, direction, language);
						folderItem.setListEntrySelectionVisible(isListEntryCheckboxVisible);

						folderListEntries.add(folderItem);
					} else {
						// Remote folders are skipped when the remote object filter is on.
						if (layout.isRemoteObjectFilter() && folderDto.isFlagRemoteFolderSet()) {
							continue;
						}

						List<IHEClassificationClientDto> typeCodes = folderDto.getCodeList();
						boolean filterFolder = false;
						if (typeCodes != null) {
							for (IHEClassificationClientDto typeCode : typeCodes) {
								// A folder carrying any type code listed in the folder type code
								// filter is hidden.
								if (layout.getFolderTypeCodeFilter().contains(typeCode.getNodeRepresentation())) {
									filterFolder = true;
								}
							}
						}
						if (!filterFolder) {
							ReportListFolderEntry folderItem = new ReportListFolderEntry(layout, folderDto, 0,
									ddControler, authorization, this, reportSubmissionListener, formSubmissionListener, language, direction);
							folderItem.onLanguageChange(null, direction, language);
							folderItem.setListEntrySelectionVisible(isListEntryCheckboxVisible);

							// Add folders based on their empty property.
							if (layout.isEmptyFolderDisplay()) {
								folderListEntries.add(folderItem);
							} else if (!folderItem.isEmpty()) {
								folderListEntries.add(folderItem);
							}
						}
					}
				}
			}

			if (resultDocuments != null) {
                for (int i = 0; i < resultDocuments.size(); i++) {
					DocumentClientDto document = resultDocuments.get(i);
					// LIFO reordering is applied before any filter decision, so every check below
					// sees the transformed document.
					if (layout.isLIFO()) {
						document = DocumentRelationResolver.createLastInFirstOut(document);
					}

					// For each document, adding shows the document itself, while resolving shows
					// only the children found by DocumentRelationResolver. Remote documents under
					// the remote filter, documents with neither repository nor home community id,
					// documents without the visible flag, and documents whose class or format code
					// is in the filter are resolved. The rest are added, subject to the
					// attestation checks below.
					if (layout.isIgnoreFilterAndVisibility()) {
						/*
						 * Add all documents and all related child documents.
						 */
						addDocumentToListEntries(document, documentListEntries);
					} else if (layout.isRemoteObjectFilter() && document.isFlagRemoteDocSet()) {
						/*
						 * Resolve the document childs.
						 */
						resolveDocumentChilds(document, documentListEntries);
					} else if ((document.getRepositoryUniqueId() != null && document.getRepositoryUniqueId().length() != 0)
							|| (document.getHomeCommunityId() != null && document.getHomeCommunityId().length() != 0)) {
						if (document.isFlagVisibleSet()) {
							IHEClassificationClientDto documentClassCode = document.getClassCode();
							IHEClassificationClientDto documentFormatCode = document.getFormatCode();

							// A code filter match needs both class and format code to be present.
							// A match in either filter list is then enough.
							if (documentClassCode != null
									&& documentFormatCode != null
									&& (layout.getClassCodeFilter().contains(documentClassCode.getNodeRepresentation())|| layout.getFormatCodeFilter().contains(documentFormatCode.getNodeRepresentation()))) {
								resolveDocumentChilds(document, documentListEntries);
							} else if (layout.isUnattestedInfoIcon()) {
								// With unattested info icons on, an attested document (non-blank
								// legal authenticator) is added only if isAttestedVisible and is
								// resolved otherwise. An unattested document whose class code is
								// in the attestation filter is resolved.
								if (document.getLegalAuthenticator() != null&& document.getLegalAuthenticator().trim().length() != 0) {
									if (!layout.isAttestedVisible()) {
										resolveDocumentChilds(document, documentListEntries);
									} else {
										addDocumentToListEntries(document, documentListEntries);
									}
								} else if (documentClassCode != null
										&& layout.getAttestionFilter().contains(documentClassCode.getNodeRepresentation())) {
									resolveDocumentChilds(document, documentListEntries);
								} else {
									addDocumentToListEntries(document, documentListEntries);
								}
							} else {
								addDocumentToListEntries(document, documentListEntries);
							}
						} else {
							resolveDocumentChilds(document, documentListEntries);
						}
					} else {
						resolveDocumentChilds(document, documentListEntries);
					}
				}
			}

			/*
			 * Prepare documents for filtered entry.
			 */
            List<ReportListFolderEntry> filterPreparedFolders = new ArrayList<ReportListFolderEntry>();
            List<ReportListDocumentEntry> filterPreparedDocuments = new ArrayList<ReportListDocumentEntry>();

			// Filter entries are built first from the documents of the displayed folders, then
			// from all patient documents, each expanded with its related documents.
			// filterPreparedFolders stays empty.
			fetchFolderDocument(folderListEntries, filterPreparedDocuments, layout);
			// This passes the full patient document list, so documents hidden by the rules above
			// still become filter entries and can be found by the search filter.
			fetchDocumentChilds(patientContent.getDocuments(), filterPreparedDocuments, layout);

			/*
			 * Create the search result.
			 */
			result = new ReportListObjects(folderListEntries, documentListEntries, filterPreparedFolders,
					filterPreparedDocuments);
			result.setPatientContent(patientContent);

			// The result listener receives the filter entries, not the displayed ones.
			if (reportSearchResultListener != null) {
				reportSearchResultListener.onResult(result.getFilterDocuments());
			}

			// Only a result that follows setFirstPageView(false) keeps the current site and sort,
			// and a current site of 0 still falls back to site 1. The flag is then true again for
			// the next result.
			if (firstPageView) {
				showFirstPage();
			} else {
				if (listNavigator.getActualSide() == 0) {
					showFirstPage();
				} else {
					onSort(listNavigator.getActualSide(), listNavigator.getEntriesProSide(), listNavigator.getSort());
				}
				firstPageView = true;
			}
		}
	}

	/**
	 * This method creates a document list entry from the given data and adds it to
	 * the document entry list.
	 *
	 * @param document             The document to add.
	 * @param documentListEntries The entry list.
	 */
	private void addDocumentToListEntries(final DocumentClientDto document,
			final List<ReportListDocumentEntry> documentListEntries) {
		// New entries get this list as action listener, the current language and the current
		// selection mode, so they match entries already shown.
		ReportListDocumentEntry documentItem = new ReportListDocumentEntry(layout, null, document, 0, null, ddControler,
				authorization, reportSubmissionListener, formSubmissionListener);
		documentItem.onLanguageChange(null, direction, language);
		documentItem.setReportListActionListener(ReportList.this);
		documentItem.setListEntrySelectionVisible(isListEntryCheckboxVisible);
		documentListEntries.add(documentItem);
	}

	/**
	 * This method removes the given folders from the recorded patient result.
	 * 
	 * @param foldersToRemove The folders to remove.
	 */
	public void removeFolders(final List<FolderClientDto> foldersToRemove) {
		if (result == null || foldersToRemove == null) {
			return;
		}

		List<ReportListFolderEntry> folderListEntries = result.getFolders();
		List<ReportListFolderEntry> removeEntries = new ArrayList<ReportListFolderEntry>();

		// Entries match by UUID, or by uniqueId when the UUIDs differ or the entry has none.
		// Matches are collected first and removed afterwards, because removing inside the for-each
		// loop would throw ConcurrentModificationException.
		for (ReportListFolderEntry folderListEntry : folderListEntries) {
			for (FolderClientDto folderToRemove : foldersToRemove) {
				if (folderListEntry.getDto().getUUID() != null
						&& folderListEntry.getDto().getUUID().equals(folderToRemove.getUUID())) {
					removeEntries.add(folderListEntry);
				} else if (folderListEntry.getDto().getUniqueId() != null
						&& folderListEntry.getDto().getUniqueId().equals(folderToRemove.getUniqueId())) {
					removeEntries.add(folderListEntry);
				}
			}
		}

		for (ReportListFolderEntry removeEntry : removeEntries) {
			folderListEntries.remove(removeEntry);
		}

		// Remove filter folders.
		removeEntries.clear();

		// The same removal is applied to the filter entries, so removed folders no longer appear
		// in a filtered view.
		folderListEntries = result.getFilterFolders();
		for (ReportListFolderEntry folderListEntry : folderListEntries) {
			for (FolderClientDto folderToRemove : foldersToRemove) {
				if (folderListEntry.getDto().getUUID() != null
						&& folderListEntry.getDto().getUUID().equals(folderToRemove.getUUID())) {
					removeEntries.add(folderListEntry);
				} else if (folderListEntry.getDto().getUniqueId() != null
						&& folderListEntry.getDto().getUniqueId().equals(folderToRemove.getUniqueId())) {
					removeEntries.add(folderListEntry);
				}
			}
		}

		for (ReportListFolderEntry removeEntry : removeEntries) {
			folderListEntries.remove(removeEntry);
		}

		// Remove folders from search result within patient.
		List<FolderClientDto> patientFolderDtos = result.getPatientContent().getFolders();
		List<FolderClientDto> removeDtos = new ArrayList<FolderClientDto>();
		if (patientFolderDtos != null) {
			for (FolderClientDto patientFolderDto : patientFolderDtos) {
				for (FolderClientDto folderToRemove : foldersToRemove) {
					if (patientFolderDto.getUUID() != null && patientFolderDto.getUUID().equals(folderToRemove.getUUID())) {
						removeDtos.add(patientFolderDto);
					} else if (patientFolderDto.getUniqueId() != null
							&& patientFolderDto.getUniqueId().equals(folderToRemove.getUniqueId())) {
						removeDtos.add(patientFolderDto);
					}
				}
			}
			for (FolderClientDto removeDto : removeDtos) {
				result.getPatientContent().getFolders().remove(removeDto);
			}
		}

		// The current site is redrawn with the current sort once all three lists are updated.
		onSort(listNavigator.getActualSide(), listNavigator.getEntriesProSide(), listNavigator.getSort());
	}

	/**
	 * This method removes the given documents from the recorded patient result.
	 * 
	 * @param documentsToRemove The documents to remove.
	 */
	public void removeDocuments(final List<DocumentClientDto> documentsToRemove) {
		if (result == null || documentsToRemove == null) {
			return;
		}

		List<ReportListDocumentEntry> documentListEntries = result.getDocuments();
		List<ReportListDocumentEntry> removeEntries = new ArrayList<ReportListDocumentEntry>();

		// Matching uses UUID, then uniqueId, as in removeFolders, over the displayed, filter and
		// patient lists, with removal deferred until after each loop.
		for (ReportListDocumentEntry documentListEntry : documentListEntries) {
			for (DocumentClientDto documentToRemove : documentsToRemove) {
				if (documentListEntry.getDto().getUUID() != null
						&& documentListEntry.getDto().getUUID().equals(documentToRemove.getUUID())) {
					removeEntries.add(documentListEntry);
				} else if (documentListEntry.getDto().getUniqueId() != null
						&& documentListEntry.getDto().getUniqueId().equals(documentToRemove.getUniqueId())) {
					removeEntries.add(documentListEntry);
				}
			}
		}

		for (ReportListDocumentEntry removeEntry : removeEntries) {
			documentListEntries.remove(removeEntry);
		}

		// Remove filter documents.
		removeEntries.clear();

		documentListEntries = result.getFilterDocuments();
		for (ReportListDocumentEntry documentListEntry : documentListEntries) {
			for (DocumentClientDto documentToRemove : documentsToRemove) {
				if (documentListEntry.getDto().getUUID() != null
						&& documentListEntry.getDto().getUUID().equals(documentToRemove.getUUID())) {
					removeEntries.add(documentListEntry);
				} else if (documentListEntry.getDto().getUniqueId() != null
						&& documentListEntry.getDto().getUniqueId().equals(documentToRemove.getUniqueId())) {
					removeEntries.add(documentListEntry);
				}
			}
		}

		for (ReportListDocumentEntry removeEntry : removeEntries) {
			documentListEntries.remove(removeEntry);
		}

		// Remove documents from search result within patient.
		List<DocumentClientDto> patientDocumentDtos = result.getPatientContent().getDocuments();
		List<DocumentClientDto> removeDtos = new ArrayList<DocumentClientDto>();
		if (patientDocumentDtos != null) {
			for (DocumentClientDto patientDocumentDto : patientDocumentDtos) {
				for (DocumentClientDto documentToRemove : documentsToRemove) {
					if (patientDocumentDto.getUUID() != null && patientDocumentDto.getUUID().equals(documentToRemove.getUUID())) {
						removeDtos.add(patientDocumentDto);
					} else if (patientDocumentDto.getUniqueId() != null
							&& patientDocumentDto.getUniqueId().equals(documentToRemove.getUniqueId())) {
						removeDtos.add(patientDocumentDto);
					}
				}
			}
			for (DocumentClientDto removeDto : removeDtos) {
				result.getPatientContent().getDocuments().remove(removeDto);
			}
		}

		onSort(listNavigator.getActualSide(), listNavigator.getEntriesProSide(), listNavigator.getSort());
	}

	/**
	 * This method adds a list of new documents to the report list.
	 * 
	 * @param documentsToAdd The new documents to add.
	 */
	public void addDocuments(final List<DocumentClientDto> documentsToAdd) {
		for (DocumentClientDto documentToAdd : documentsToAdd) {
			addDocument(documentToAdd);
		}
	}

	/**
	 * This method adds a new document to the report list.
	 * 
	 * @param documentToAdd The new document to add.
	 */
	public void addDocument(final DocumentClientDto documentToAdd) {
		// Without a result an empty one is created before the document is added.
		if (result == null) {
			result = new ReportListObjects();
		}

		// Check document to add.
		for (ReportListDocumentEntry reportListItem : result.getDocuments()) {
			// A document whose UUID is already listed is ignored. Every listed entry must have a
			// non-null UUID here.
			if (reportListItem.getDto().getUUID().equals(documentToAdd.getUUID())) {
				return;
			}
		}

		ReportListDocumentEntry documentItem = new ReportListDocumentEntry(layout, null, documentToAdd, 0, null,
				ddControler, authorization, reportSubmissionListener, formSubmissionListener);
		documentItem.onLanguageChange(null, direction, language);
		documentItem.setReportListActionListener(this);
		documentItem.setListEntrySelectionVisible(isListEntryCheckboxVisible);
		// The same entry object goes into both the displayed and the filter lists. The Dto also
		// goes into the patient content, which an empty filter rebuilds the list from.
		result.getDocuments().add(documentItem);

		// Same list for the filtered documents.
		result.getFilterDocuments().add(documentItem);

		result.getPatientContent().getDocuments().add(documentToAdd);

		// The current site is redrawn with the current sort.
		onSort(listNavigator.getActualSide(), listNavigator.getEntriesProSide(), listNavigator.getSort());
	}

	/**
	 * This method resolves the document related childs and adds them to the given
	 * list. It makes use of the ehr report search filter.
	 *
	 * @param document             The document to start with.
	 * @param documentListEntries The result document entry list.
	 */
	private void resolveDocumentChilds(final DocumentClientDto document, final List<ReportListDocumentEntry> documentListEntries) {
		List<DocumentClientDto> childs = DocumentRelationResolver.resolveDocumentChilds(document, layout);
		for (DocumentClientDto child : childs) {
			// Each child records its parent before its list entry is created.
			child.setParentDocument(document);
			addDocumentToListEntries(child, documentListEntries);
		}
	}

	/**
	 * This method iterates all folders and extracts the contained documents.
	 * 
	 * @param folders                   The folders to iterate.
	 * @param filterPreparedDocuments   The resulting document list.
	 * @param layout                    The report list layout.
	 */
	private void fetchFolderDocument(final List<ReportListFolderEntry> folders,
			final List<ReportListDocumentEntry> filterPreparedDocuments, final ReportListEntryLayout layout) {
		if (folders != null) {
			for (ReportListFolderEntry folder : folders) {
				List<DocumentClientDto> folderDocuments = folder.getDto().getDocuments();
				fetchDocumentChilds(folderDocuments, filterPreparedDocuments, layout);
			}
		}
	}

	/**
	 * This method resolves all related children and adds them to the result list.
	 * 
	 * @param documents               The documents to iterate for related childs.
	 * @param filterPreparedDocuments The resulting filter documents.
	 * @param layout                  The report list layout.
	 */
	private void fetchDocumentChilds(final List<DocumentClientDto> documents,
			final List<ReportListDocumentEntry> filterPreparedDocuments, final ReportListEntryLayout layout) {
		List<DocumentClientDto> allDocuments = new ArrayList<DocumentClientDto>();
		DocumentRelationResolver.resolveAllDocuments(documents, allDocuments, layout);

		for (DocumentClientDto document : allDocuments) {
			addFilterPreparedDocument(document, filterPreparedDocuments);
		}
	}

	/**
	 * This method creates a document search filter entry.
	 * 
	 * @param document                The base document reference.
	 * @param filterPreparedDocuments The resulting document list.
	 */
	private void addFilterPreparedDocument(final DocumentClientDto document, final List<ReportListDocumentEntry> filterPreparedDocuments) {
		// Filter entries use layoutFilterList, so they render without the tree view.
		ReportListDocumentEntry entry = new ReportListDocumentEntry(layoutFilterList, null, document, 0, null, ddControler,
				authorization, reportSubmissionListener, formSubmissionListener);
		entry.onLanguageChange(null, direction, language);
		entry.setReportListActionListener(this);
		entry.setListEntrySelectionVisible(isListEntryCheckboxVisible);
		filterPreparedDocuments.add(entry);
	}

	/**
	 * Method displays the first page.
	 *
	 * @param result The result list to display the search data on the first page.
	 */
	public void showFirstPage(ReportListObjects result) {
		this.result = result;
		showFirstPage();
	}

	/**
	 * This method is used for the first display with a new result of the ehr report
	 * search. This will reset the actual site number.
	 */
	private void showFirstPage() {
		int object_counter = 0;

		// result must be set here. The navigator is given the total entry count, and site 1 is
		// drawn with the current sort.
		object_counter += result.getFolders().size();
		object_counter += result.getDocuments().size();
		listNavigator.initListSize(object_counter);

		onSort(1, listNavigator.getEntriesProSide(), listNavigator.getSort());

		// Is there no result, display only the "no documents found" message.
		if (object_counter == 0) {
			showNoDocuments();
		}
	}

	/**
	 * This method is called, if the query failed. It removes the progress bar and
	 * calls the method initListSize of the navigator with zero size.
	 */
	public void onXdsFailure(Throwable caught) {
		removeProgressBar();
		// After a failure the navigator shows no sites and the grid has no rows.
		listNavigator.initListSize(0);
		reportListGrid.resize(0, 0);

		// Clears the drag and drop object list -> prevent non valid objects within
		// list.
		if (ddControler != null) {
			ddControler.clearDropObjects();
		}
	}

	/**
	 * This method is called, if the search is reset. It removes the progress
	 * bar and clears the search result
	 */
	public void onXdsReset() {
		removeProgressBar();
		if (result != null) {
			result.clear();
		}
	}

	/**
	 * This method clears the reportList grid and places the progressbar into it.
	 * The reportList grid is resized to one cell with the size 1024x70 and a
	 * centered horizontal alignment, where the progressbar grid will be added.
	 */
	private void addProgressBar() {
		// Partial errors are hidden while loading, and onXdsResult shows them again if any arrive.
		partialErrorGrid.setVisible(false);

		/*
		 * Resize grid. Set new Row and set alignment to centered.
		 */
		reportListGrid.clear();

		reportListGrid.resize(1, 1);
		reportListGrid.setWidth("1024px");
		reportListGrid.setHeight("70px");
		reportListGrid.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_CENTER);

		reportListGrid.setWidget(0, 0, progressbar);
	}

	/**
	 * This method removes the progress bar from the list grid.
	 */
	private void removeProgressBar() {
		reportListGrid.clear();

		reportListGrid.resize(1, 1);
		reportListGrid.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_LEFT);
	}

	/**
	 * This method shows the "No documents found!" message, if the xds query returned
	 * with a result size of 0.
	 */
	private void showNoDocuments() {
		// Resetting firstPageView makes the next result start on site 1.
		firstPageView = true;

		removeProgressBar();
		listNavigator.initListSize(0);

		/*
		 * Create new Grid. Set alignments and styles.
		 */
		Grid noDocumentGrid = new Grid(1, 2);
		noDocumentGrid.setCellSpacing(0);
		noDocumentGrid.setCellPadding(0);
		noDocumentGrid.getCellFormatter().setStyleName(0, 0, "report-no-document");
		noDocumentGrid.getCellFormatter().setVerticalAlignment(0, 1, HasVerticalAlignment.ALIGN_MIDDLE);

		/*
		 * Create Label for the dummy "Icon".
		 */
		Label spaceLabel = new Label("");
		spaceLabel.setSize("100", "60");

		noDocumentGrid.setWidget(0, 0, spaceLabel);
		noDocumentGrid.setWidget(0, 1, noDocumentLabel);

		reportListGrid.resize(1, 1);
		reportListGrid.setWidget(0, 0, noDocumentGrid);
	}

	/**
	* This method will fire to the report list listener, whenever a report view is selected.
	* 
	* @param documentDto The report to viewer
	*/
	@Override
	public void onReportView(DocumentClientDto documentDto) {
		// The result listener is refreshed with the filter entries before the view is forwarded.
		// reportListActionListener must be set, because it is called without a check.
		if (reportSearchResultListener != null && result != null) {
			reportSearchResultListener.onResult(result.getFilterDocuments());
		}
		reportListActionListener.onReportView(documentDto);
	}

	/**
	 * This method will fire to the report list listener, whenever a report view is selected.
	 * 
	 * @param listEntry The report to viewer
	 */
	public void onReportView(ReportListDocumentEntry listEntry) {
		onReportView(listEntry.getDto());
	}

	/**
	 * This method will fire to the report list listener, whenever a report history list is wanted.
	 * 
	 * @param document The report from which to get the history
	 */
	@Override
	public void onReportListHistorySelection(final DocumentClientDto document) {
		// Patient data must be set, because the history query uses its PIPIDs.
		if (document == null) {
			return;
		}
		XdsQArgsDocHistory history = new XdsQArgsDocHistory();
		history.setUUID(document.getUUID());
		history.setHomeCommunityID(document.getHomeCommunityId());
		EhrXdsQArgsReq request = new EhrXdsQArgsReq(this.getPatientData().getPIPIDs(), history);
		request.setPurposeOfTransaction(new PurposeOfTransaction(PoTType.FindDocuments));
        EhrRS_XdsConsumer.Util.getInstance().queryPatientContent(request,
                new EhrRpcWrapper<>(request, new EhrPortalCallback<>(new XdsHistoryQuery(document))));
	}

	/**
	 * XDSHistoryQuery implementation
	 */
	public class XdsHistoryQuery implements AsyncCallback<EhrXdsQRsp> {

		/**
		 * The document to view the history for.
		 */
		private DocumentClientDto document = null;

		/**
		 * Constructor.
		 * 
		 * @param document The document to get the history for.
		 */
		public XdsHistoryQuery(DocumentClientDto document) {
			this.document = document;
			// The entry's progress state is reset when the callback is built, which happens before
			// the query is sent.
			resetListEntryProgress(document.getUniqueId());
		}

		/**
		 * This method is called by the callback object, if the XDS query request
		 * returned successful.
		 */
		public void onSuccess(EhrXdsQRsp result) {
			// A null response, a missing document list, or any count other than exactly one
			// document restores the entry with the original document.
			if (result == null) {
				resetListEntry(document.getUniqueId(), document);
				return;
			}

			PatientContentClientDto patientContent = result.getResponseData();
			if (patientContent == null || patientContent.getDocuments() == null
					|| patientContent.getDocuments().size() != 1) {
				resetListEntry(document.getUniqueId(), document);
				return;
			}

			DocumentClientDto rootDocument = patientContent.getDocuments().get(0);

			// The displayed entry with the old uniqueId is replaced by the returned root document.
			resetListEntry(document.getUniqueId(), rootDocument);

			// Remove entry from filter documents.
			List<ReportListDocumentEntry> removeEntries = new ArrayList<ReportListDocumentEntry>();

			// The old document is removed from the filter entries, matched by UUID or uniqueId,
			// and its related documents are added in its place.
			List<ReportListDocumentEntry> documentListEntries = ReportList.this.result.getFilterDocuments();
			for (ReportListDocumentEntry documentListEntry : documentListEntries) {
				if (documentListEntry.getDto().getUUID() != null
						&& documentListEntry.getDto().getUUID().equals(document.getUUID())) {
					removeEntries.add(documentListEntry);
				} else if (documentListEntry.getDto().getUniqueId() != null
						&& documentListEntry.getDto().getUniqueId().equals(document.getUniqueId())) {
					removeEntries.add(documentListEntry);
				}
			}

			for (ReportListDocumentEntry removeEntry : removeEntries) {
				documentListEntries.remove(removeEntry);
			}

			List<DocumentClientDto> historyDocuments = new ArrayList<DocumentClientDto>();

			/*
			 * Resolve the related documents and add them to the filter documents.
			 */
			DocumentRelationResolver.resolveDocument(rootDocument, historyDocuments, layout);
			for (DocumentClientDto historyDocument : historyDocuments) {
				addFilterPreparedDocument(historyDocument, documentListEntries);
			}
			ReportList.this.result.setFilterDocuments(documentListEntries);
		}

		/**
		 * This method is called by the callback object, if the XDS query request
		 * returned failure.
		 */
		public void onFailure(Throwable caught) {
			resetListEntry(document.getUniqueId(), document);
		}

	}

	/**
	 * This method will fire to the report list listener, whenever a report detail is
	 * expected.
	 *
	 * @param listEntry The report list entry.
	 */
	public void onReportListDetailSelection(ReportListDocumentEntry listEntry) {
		reportListActionListener.onReportListDetailSelection(listEntry);
	}

	/**
	 * This method will fire to the report list listener, whenever a workflow folder
	 * edit is expected.
	 *
	 * @param listEntry The report list entry.
	 */
	public void onReportListEditWorkflowSelection(ReportListDocumentEntry listEntry) {
		reportListActionListener.onReportListEditWorkflowSelection(listEntry);
	}

	/**
	 * This method will fire to the report list listener, whenever a cda folder edit
	 * is expected.
	 *
	 * @param listEntry The report list entry.
	 */
	public void onReportListEditCDASelection(ReportListDocumentEntry listEntry) {
		reportListActionListener.onReportListEditCDASelection(listEntry);
	}

	/**
	 * This method will fire to the report list listener, whenever a report detail is
	 * expected.
	 *
	 * @param listEntry The report list entry.
	 */
	public void onReportListDetailSelection(ReportListFolderEntry listEntry) {
		reportListActionListener.onReportListDetailSelection(listEntry);
	}

	/**
	 * This method will fire to the report list listener, whenever a report selection
	 * event has been fired. If the listener returns false, the folder will not have
	 * it's checkbox set. Otherwise it will be set to true.
	 *
	 * @param folderDto The folder entry.
	 * @return boolean True to set the checkbox to true, otherwise it retrieve false.
	 */
	public boolean onReportListFolderCheckboxSelection(FolderClientDto folderDto) {
		return reportListActionListener.onReportListFolderCheckboxSelection(folderDto);
	}

	/**
	 * This method will fire to the report list listener, whenever a report
	 * DeSelection event has been fired.
	 *
	 * @param folderDto The folder entry.
	 */
	public void onReportListFolderCheckboxDeSelection(FolderClientDto folderDto) {
		reportListActionListener.onReportListFolderCheckboxDeSelection(folderDto);
	}

	/**
	 * This method will fire to the report list listener, whenever a report selection
	 * event has been fired. If the listener returns false, the document will not have
	 * it's checkbox set. Otherwise it will be set to true.
	 *
	 * @param documentDto The document entry.
	 * @return boolean True to set the checkbox to true, otherwise it retrieve false.
	 */
	public boolean onReportListDocumentCheckboxSelection(DocumentClientDto documentDto) {
		return reportListActionListener.onReportListDocumentCheckboxSelection(documentDto);
	}

	/**
	 * This method will fire to the report list listener, whenever a report
	 * deselection event has been fired.
	 *
	 * @param documentDto The document entry.
	 */
	public void onReportListDocumentCheckboxDeSelection(DocumentClientDto documentDto) {
		reportListActionListener.onReportListDocumentCheckboxDeSelection(documentDto);
	}

	/**
	 * This method is fired, whenever the user drags a document entry onto a folder.
	 * The event will contains the drag source as well as the drop target. This
	 * method will fire the event back to the object view.
	 *
	 * @param drag_source The drag source. The source ressembles the document,
	 *                    which had been dropped.
	 * @param document    The document within SpiritDrag source.
	 * @param folder      The target folder. The target folder represent the folder,
	 *                    where the document had been dropped.
	 */
	public void onDragDocumentToFolder(final SpiritDragObject drag_source, final DocumentClientDto document,
			final FolderClientDto folder) {
		reportListActionListener.onDragDocumentToFolder(drag_source, document, folder);
	}

	/**
	 * This method will fire to the report list listener, whenever the user drags a
	 * document entry onto another document.
	 *
	 * @param drag_source The drag source. The source ressembles the document,
	 *                    which had been dropped.
	 * @param source      The source document to call transformation on.
	 * @param target      The document to associate the source document with.
	 * @param association A string representing the association to make.
	 */
	public void onDragDocumentToDocument(final SpiritDragObject drag_source, final DocumentClientDto source,
			final DocumentClientDto target, final String association) {
		reportListActionListener.onDragDocumentToDocument(drag_source, source, target, association);
	}

	/*
	 * Methods from interface "SpiritNavigationListener".
	 */

	/**
	 * This method is called, whenever a (forward|backword) navigation action is
	 * taken.
	 *
	 * @param actual_site      The request site.
	 * @param entries_pro_site The entry count of the site.
	 */
	public void onNavigation(int actual_site, int entries_pro_site) {
		// Navigation redraws the requested site without sorting again.
		showListSite(actual_site, entries_pro_site);
	}

	/*
	 * Methods from interface "SpiritSortListener".
	 */

	/**
	 * This method is called, whenever a sort action is taken.
	 *
	 * @param actual_site      The actual site number.
	 * @param entries_pro_site The entry count of the site.
	 * @param sortValue        The actual sort value.
	 */
	public void onSort(int actual_site, int entries_pro_site, String sortValue) {
		// sortValue must not be null. Folders are sorted with DtoSorter field 10 and documents
		// with field 19. An unknown sort value leaves the order unchanged but still redraws the
		// site.
		if (sortValue.equals(DATE_ASCENDING)) {
			createFolderSortedList(10, false);
			createDocumentSortedList(19, false);
		} else if (sortValue.equals(DATE_DESCENDING)) {
			createFolderSortedList(10, true);
			createDocumentSortedList(19, true);
		}
		showListSite(actual_site, entries_pro_site);
	}

	/**
	 * Sorts the folder list.
	 *
	 * @param field      The Dto field to sort the list on.
	 * @param descending True, if the list shall be order in descending order,
	 *                   otherwise false.
	 */
	private void createFolderSortedList(int field, boolean descending) {
		if (result == null || result.getFolders() == null) {
			return;
		}

		DtoSorter sorter = new DtoSorter(field, descending);

		Collections.sort(result.getFolders(), sorter);

		for (ReportListFolderEntry folderEntry : result.getFolders()) {
			// After the folders are sorted, each folder orders its own content in the same
			// direction.
			folderEntry.onSort(descending);
		}
	}

	/**
	 * Sorts the document list.
	 *
	 * @param field      The Dto field to sort the list on.
	 * @param descending True, if the list shall be order in descending order,
	 *                   otherwise false.
	 */
	private void createDocumentSortedList(int field, boolean descending) {
		if (result == null || result.getDocuments() == null) {
			return;
		}

		DtoSorter sorter = new DtoSorter(field, descending);

		Collections.sort(result.getDocuments(), sorter);
	}

	/**
	 * This method goes through the list and resets the stored document of the
	 * progressState when it equals the parameter previousDocumentUniqueID.
	 *
	 * @param previousDocumentUniqueID The unique ID to check.
	 */
	public void resetListEntryProgress(final String previousDocumentUniqueID) {
		// Only rows currently in the grid are scanned, so entries on other sites are left alone.
		// Entries match by uniqueId, including document entries inside folder entries.
		int rows = reportListGrid.getRowCount();
		ReportListFolderEntry folder = null;
		ReportListDocumentEntry documentEntry = null;
		Widget w = null;

		for (int i = 0; i < rows; i++) {
			w = reportListGrid.getWidget(i, 0);
			if (w != null && w instanceof ReportListFolderEntry) {
				folder = (ReportListFolderEntry) w;

				/*
				 * Reset child document, which is on folder related.
				 */
				if (folder != null && folder.getReportListDocumentEntries() != null) {
					for (ReportListDocumentEntry folderDocument : folder.getReportListDocumentEntries()) {
						if (folderDocument.getDto() != null && folderDocument.getDto().getUniqueId() != null) {
							if (folderDocument.getDto().getUniqueId().equals(previousDocumentUniqueID)) {
								folderDocument.resetProgress();
							}
						}
					}
				}
			}

			if (w != null && w instanceof ReportListDocumentEntry) {
				documentEntry = (ReportListDocumentEntry) w;
				if (documentEntry.getDto() != null && documentEntry.getDto().getUniqueId() != null) {
					if (documentEntry.getDto().getUniqueId().equals(previousDocumentUniqueID)) {
						documentEntry.resetProgress();
					}
				}
			}
		}
	}

	/**
	 * This method goes through the list and resets the stored document of the
	 * progressState when it equals the parameter previousDocumentUniqueID. After
	 * that, the document will be set.
	 *
	 * @param previousDocumentUniqueID
	 *          The unique ID to check.
	 * @param document
	 *          The new document to set into list.
	 * @return boolean True, if the change was successfully set in the report list.
	 */
	public boolean resetListEntry(final String previousDocumentUniqueID, final DocumentClientDto document) {
		int rows = reportListGrid.getRowCount();
		ReportListFolderEntry folder = null;
		ReportListDocumentEntry documentEntry = null;
		Widget w = null;

		for (int i = 0; i < rows; i++) {
			w = reportListGrid.getWidget(i, 0);
			if (w != null && w instanceof ReportListFolderEntry) {
				folder = (ReportListFolderEntry) w;

				/*
				 * Reset child document, which is on folder related.
				 */
				if (folder != null && folder.getReportListDocumentEntries() != null) {
					for (ReportListDocumentEntry folderDocument : folder.getReportListDocumentEntries()) {
						if (folderDocument.getDto() != null && folderDocument.getDto().getUniqueId() != null) {
							if (folderDocument.getDto().getUniqueId().equals(previousDocumentUniqueID)) {
								folderDocument.reset(document);
							}
						}
					}
				}
			}

			if (w != null && w instanceof ReportListDocumentEntry) {
				documentEntry = (ReportListDocumentEntry) w;
				if (documentEntry.getDto() != null && documentEntry.getDto().getUniqueId() != null) {
					if (documentEntry.getDto().getUniqueId().equals(previousDocumentUniqueID)) {
						documentEntry.reset(document);
						// The method returns after the first top-level document match. Matches
						// inside folders are updated but neither end the scan nor return true.
						return true;
					}
				}
			}
		}
		return false;
	}

	/*
	 * Methods from implemented interface LanguageChangeListener.
	 */

	/**
	 * This method will be called, if the language has been changed or the language
	 * properties has been arrived from the server.
	 *
	 * @param selectedLanguageCode      Set the language code, which has been selected
	 *                                   from the user.
	 * @param direction                 The language Direction. See enum class
	 *                                   Direction for further infos.
	 *
	 * @param mainLanguageProperties     The set language properties for the new
	 *                                   language.
	 * @see HasDirection.Direction
	 */
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction,
			LanguageProperties mainLanguageProperties) {
		changeLanguage(direction, mainLanguageProperties);
		listNavigator.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
	}

	/**
	 * This method will be called, if the language has been changed or the language
	 * properties has been arrived from the server.
	 *
	 * @param selectedLanguageCode      Set the language code, which has been selected
	 *                                   from the user.
	 * @param direction                 The language Direction. See enum class
	 *                                   Direction for further infos.
	 * @param mainLanguageProperties      The set language properties for the new
	 *                                   language.
	 * @see HasDirection.Direction
	 */
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction,
			LanguageProperties mainLanguageProperties) {
		changeLanguage(direction, mainLanguageProperties);
		listNavigator.onLanguageInitialRecieve(selectedLanguageCode, direction, mainLanguageProperties);
	}

	/**
	 * This method will change the LanguageProperties container.
	 *
	 * @param direction The language Direction.
	 * @param language  The languageProperties used to display the text.
	 */
	private void changeLanguage(HasDirection.Direction direction, LanguageProperties language) {
		this.direction = direction;
		this.language = language;

		// language must not be null. Only the displayed folder and document entries are relabeled
		// here.
		labelReportList.setText(language.getString("report.list"));
		noDocumentLabel.setText(language.getString("report.list.no.document"));

		labelSearchFilter.setText(language.getString("report.list.search.filter"));
		visualCompare.setText(language.getString("visual.image.compare"));
		exportData.setText(language.getString("xdm.export"));
		labelEncrypted.setText(language.getString("den.encrypt"));

		if (partialErrorGrid != null && partialErrorGrid.getRowCount() != 0) {
			for (int i = 0; i < partialErrorGrid.getRowCount(); i++) {
				Widget w = partialErrorGrid.getWidget(i, 0);
				if (w instanceof PartialErrorEntry) {
					((PartialErrorEntry) w).onLanguageChange(null, direction, language);
				}
			}
		}

		if (result == null) {
			return;
		}

		List<ReportListFolderEntry> folder_entries = result.getFolders();
		List<ReportListDocumentEntry> document_entries = result.getDocuments();
		ReportListFolderEntry list_entry;
		ReportListDocumentEntry list_document_entry;
		int i;

		if (folder_entries != null) {
			for (i = 0; i < folder_entries.size(); i++) {
				list_entry = (ReportListFolderEntry) folder_entries.get(i);
				if (list_entry != null) {
					list_entry.onLanguageChange(null, direction, language);
				}
			}
		}

		if (document_entries != null) {
			for (i = 0; i < document_entries.size(); i++) {
				list_document_entry = (ReportListDocumentEntry) document_entries.get(i);
				if (list_document_entry != null) {
					list_document_entry.onLanguageChange(null, direction, language);
				}
			}
		}
	}

	/*
	 * Methods from implemented interface AuthorizationListener.
	 */

	/**
	 * This method is fired by the authorization class, if the authorization
	 * container are loaded.
	 *
	 * @param authorization The authorization container.
	 */
	public void onAuthorizationLoad(final Authorization authorization) {
		this.authorization = authorization;
		// The XDM profile controls the export controls, and when it is present the button's
		// visibility follows the DocumentExport right. The DEN profile separately controls the
		// encryption checkbox and its label.
		if (!authorization.get("Profile.XDM")) {
			exportData.removeFromParent();
			labelEncrypted.removeFromParent();
			checkBoxDataEncrypted.removeFromParent();
		} else {
			exportData.setVisible(authorization.get("DocumentExport"));
		}

		if (!authorization.get("Profile.DEN")) {
			labelEncrypted.removeFromParent();
			checkBoxDataEncrypted.removeFromParent();
		}
	}

	/**
	 * Set the title.
	 *
	 * @param title The new list title.
	 */
	public void setTitle(String title) {
		labelReportList.setText(title);
	}

}
