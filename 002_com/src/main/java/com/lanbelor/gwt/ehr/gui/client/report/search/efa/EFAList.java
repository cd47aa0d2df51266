package com.lanbelor.gwt.ehr.gui.client.report.search.efa;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.i18n.client.HasDirection;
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
import com.lanbelor.ehr.base.plugin.xdm.gwt.remoting.client.EhrRS_XdmExport;
import com.lanbelor.gwt.configuration.client.access.ConfigurationException;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.progress.ProgressGrid;
import com.lanbelor.gwt.ehr.gui.client.report.PartialErrorEntry;
import com.lanbelor.gwt.ehr.gui.client.report.ReportDocumentContextGrid;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListDocumentEntry;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListEntryLayout;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportSearchListener;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportSearchResultListener;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportUpdateQuestionPopup;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.security.den.DigitalEncryptionListener;
import com.lanbelor.gwt.ehr.gui.client.security.den.DigitalEncryptionPopup;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.ehr.gui.client.utilities.ImageMimeTypes;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDragDropController;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDragDropObjectWrapper;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDragObject;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDropControlListener;
import com.lanbelor.gwt.gui.client.widget.mirror.CustomLayoutMirror;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The language and direction fields start as null and are handed as they are to every entry and
 * popup built here, so onLanguageInitialRecieve or onLanguageChange should arrive before a result
 * is shown.
 */
public class EFAList extends Grid implements ReportSearchListener, SpiritNavigationListener, SpiritSortListener, LanguageChangeListener, AuthorizationListener {
	
	/**
	 * Caller's layout: supplies the configuration, the drag-and-drop switch and the EFA type and
	 * BPPC codes used when grouping folders.
	 */
	private ReportListEntryLayout layout = null;
	/**
	 * Second layout built from the same configurations with tree view off and the caller's class
	 * and format code filters; document entries built from query results use it, while
	 * addDocuments uses the caller's layout.
	 */
	private ReportListEntryLayout layoutFilterList = null;
	/**
	 * Stays null until onAuthorizationLoad; passed to every entry and to the update popup used on
	 * document-to-document drops.
	 */
	private Authorization authorization = null;
	
	private SpiritNavigaton listNavigator = null;
	private Label labelSearchFilter = null;
	private TextBox textboxSearchFilter = null;
	private Button visualCompare = null;
	private Button exportData = null;
	private Label labelEncrypted = null;
	private CheckBox checkBoxDataEncrypted = null;
	
	private Grid partialErrorGrid = null;
	/**
	 * Holds one row per entry of the current page, and is also reused for the "no documents" view.
	 */
	private Grid reporListGrid = null;
	private Grid progressGrid = null;
	
	/**
	 * Current folders and documents; null until the first onXdsResult with content.
	 * getSelected..., removeDocuments and addDocuments read it directly, so they need a result to
	 * exist first.
	 */
	private EFAListObjects result = null;
	
	private Label labelReportList = null;
	private Label noDocumentLabel = null;
	
	private EhrPatientClientDto patient_dto = null;
	
	/**
	 * When true, the next onXdsResult starts at page 1; when false, it keeps the navigator's page
	 * and sort once and then sets this back to true.
	 */
	private boolean firstPageView = true;
	
	/**
	 * Handed to each new folder entry as setIgnoreVisibility.
	 */
	private boolean xdmImportMode = false;
	
	/**
	 * Selection mode shared by the compare and export buttons: the first click turns checkboxes
	 * on, and the next click acts on what is selected.
	 */
	private boolean isListEntryCheckboxVisible = false;
	
	/**
	 * Created only if the layout enables drag and drop; otherwise it stays null and entries
	 * receive null.
	 */
	private SpiritDragDropController ddControler = null;
	
	/**
	 * These values are the sort values given to the navigator and compared in onSort.
	 */
	private static final String DATE_ASCENDING = "report.list.date.sort.ascending";
	private static final String DATE_DESCENDING = "report.list.date.sort.descending";
	
	private HasDirection.Direction direction = null;
	private LanguageProperties language = null;
	
	private EFAListActionListener listener = null;
	private ReportSearchResultListener reportSearchResultListener = null; 
	
    private Logger logger = Logger.getLogger(this.getClass().toString());
    
	public EFAList(ReportListEntryLayout layout) throws Exception {
		// Six rows and one column; row 2 is formatted below but never receives a widget.
		super(6, 1);
		
		setCellSpacing(0);
		setCellPadding(0);
		setWidth("100%");
		
		this.layout = layout;
		
		// Filter Layout
		layoutFilterList = new ReportListEntryLayout(layout.getBasicConfiguration(), layout.getConfiguration());
		// Tree view is turned off for entries built with this layout.
		layoutFilterList.setIsTreeView(false);
		layoutFilterList.setClassCodeFilter(layout.getClassCodeFilter());
		layoutFilterList.setFormatCodeFilter(layout.getFormatCodeFilter());
		
		noDocumentLabel = new Label("No Documents found");
		noDocumentLabel.setStyleName("label_normal");
		
		labelReportList = new Label("Dokumentenliste");
		labelReportList.setStyleName("label_title");
		Grid headerGrid = EhrConstants.createTitleGrid();
		headerGrid.setWidget(0, 0, labelReportList);
		
		// Each option pair is a label followed by a value; the sort values are the constants
		// above, with DATE_DESCENDING as the starting sort.
		listNavigator = new SpiritNavigaton("reportListEntries", 5, DATE_DESCENDING, new String[][] {{"2", "2"}, {"5", "5"}, {"10", "10"}, {"25", "25"}, {"50", "50"}}, new String[][] {{"Datum aufsteigend", DATE_ASCENDING}, {"Datum absteigend", DATE_DESCENDING}});
		listNavigator.setCellPadding(1);
		listNavigator.addSortListener(this);
		listNavigator.addNavigationListener(this);
		listNavigator.setStyleName("title_bg_1 bg_title");
		
		labelSearchFilter = new Label();
		labelSearchFilter.setStyleName("label_normal");
		labelSearchFilter.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
	
		textboxSearchFilter = new TextBox();
		textboxSearchFilter.setWidth("150px");
		
		// Clicking the box clears it and filters with empty text, which takes the restore branch
		// of filterSearchResult and rebuilds the full list.
		textboxSearchFilter.addClickHandler(new ClickHandler() {				
			@Override
			public void onClick(ClickEvent event) {
				textboxSearchFilter.setText("");
				filterSearchResult(textboxSearchFilter.getText());			
			}
		});	
		
		// Runs on every key release; text of fewer than two characters restores the full list
		// instead of narrowing it.
		textboxSearchFilter.addKeyUpHandler(new KeyUpHandler() {
			
			@Override
			public void onKeyUp(KeyUpEvent event) {
				filterSearchResult(textboxSearchFilter.getText());
			}
		});
		
		boolean isVisualActive = false;
		
		try {
			// If the configuration read fails, isVisualActive stays false and the compare button
			// stays hidden.
			isVisualActive = layout.getConfiguration().getBooleanValue(new String[]{"Document Display", "Dicom"}, "Dicom 3D active");
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}
		
		visualCompare = new Button("visualCompare");
		visualCompare.setVisible(false);
		visualCompare.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				// Clicks before any result exists are ignored.
				if (result == null) {
					return;
				}
				
				// With selection mode on and at least one document selected, the viewer opens and
				// selection mode stays on; with nothing selected, the click falls through and
				// switches selection mode off.
				if (isListEntryCheckboxVisible) {
					List<DocumentClientDto> documents = getSelectedDocumentEntriesDto();
					
					if (documents.size() != 0) {
						PortalMainPanel.getInstance().show3DImageViewer(documents);
						return;
					}
				}
				
				isListEntryCheckboxVisible = !isListEntryCheckboxVisible;
				// Passing the image MIME type list limits the checkboxes to viewable documents
				// whose MIME type is in that list; folders get no checkbox here.
				showDocumentSelection(isListEntryCheckboxVisible, new ImageMimeTypes());
			}
		});
		visualCompare.setVisible(isVisualActive);
		
		exportData = new Button("export");
		exportData.setVisible(false);
		exportData.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				if (result == null) {
					return;
				}
				
				// With selection mode on and something selected, a confirmation is shown: action 1
				// exports, and any other action leaves selection mode and clears the checkboxes.
				if (isListEntryCheckboxVisible) {
					final List<FolderClientDto> folders = getSelectedFolderEntriesDto();
					final List<DocumentClientDto> documents = getSelectedDocumentEntriesDto();
					
					if (folders.size() != 0 || documents.size() != 0) {
						SpiritQuestionPopup sqp = new SpiritQuestionPopup(true);
						sqp.addPopupListener(new SpiritPopupListener() {
							@Override
							public boolean onAction(int action) {
								if (action == 1) {
									// The two lists are captured when the button is clicked, so
									// changes made while the popup is open do not reach the
									// request.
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
					
				// With nothing selected, the click toggles selection mode for folders and for
				// documents that have a submission set, and shows or hides the encryption option
				// to match.
				isListEntryCheckboxVisible = !isListEntryCheckboxVisible;
				showListEntrySelection(isListEntryCheckboxVisible);
				
				// Encryption
				checkBoxDataEncrypted.setVisible(isListEntryCheckboxVisible);
				labelEncrypted.setVisible(isListEntryCheckboxVisible);	
			}
		});
		
		// Encryption
		labelEncrypted = new Label("Encrypted");
		labelEncrypted.setStyleName("label_normal");
		labelEncrypted.setVisible(false);
		
		checkBoxDataEncrypted = new CheckBox();
		checkBoxDataEncrypted.setVisible(false);
		
		// The navigator gets one more column at its right end to hold the action bar.
		int columns = listNavigator.getColumnCount();
		listNavigator.resize(1, columns + 1);
		Grid listAction = new Grid(1, 6);
		listAction.setCellPadding(1);
		listAction.setCellSpacing(0);
		listAction.setWidget(0, 0, labelSearchFilter);
		listAction.setWidget(0, 1, textboxSearchFilter);
		listAction.setWidget(0, 2, visualCompare);
		listAction.setWidget(0, 3, exportData);
		listAction.setWidget(0, 4, labelEncrypted);
		listAction.setWidget(0, 5, checkBoxDataEncrypted);
		// The wide first cell takes up the spare space, so the filter box and buttons sit at the
		// right.
		listAction.getCellFormatter().setWidth(0, 0, "1000");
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
				
		// ListGrid has an empty mirror method, so a direction change leaves the list's layout as
		// it is.
		reporListGrid = new ListGrid();
		reporListGrid.setWidth("100%");
		reporListGrid.setCellSpacing(0);
		reporListGrid.setCellPadding(0);
		
		progressGrid = new Grid(1, 1);
		progressGrid.setWidth("100%");
		progressGrid.setHeight("70");
		progressGrid.setCellSpacing(0);
		progressGrid.setCellPadding(0);
		progressGrid.setVisible(false);
		progressGrid.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_CENTER);
		
		progressGrid.setWidget(0, 0, new ProgressGrid("1"));
		
		// ReportList
		setWidget(0, 0, headerGrid);
		// Rows 0, 1, 3, 4 and 5 get widgets here; row 2 stays empty.
		setWidget(1, 0, listNavigator);
		setWidget(3, 0, partialErrorGrid);
		setWidget(4, 0, reporListGrid);
		setWidget(5, 0, progressGrid);
		
		// Alignments
		getCellFormatter().setHeight(0, 0, "30");
		getCellFormatter().setHeight(1, 0, "30");
		getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);

		getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP); // header (title)
		getCellFormatter().setVerticalAlignment(1, 0, HasVerticalAlignment.ALIGN_TOP); // Navigator
		getCellFormatter().setVerticalAlignment(2, 0, HasVerticalAlignment.ALIGN_TOP);
		getCellFormatter().setVerticalAlignment(3, 0, HasVerticalAlignment.ALIGN_TOP); // partialErrorGrid
		getCellFormatter().setVerticalAlignment(4, 0, HasVerticalAlignment.ALIGN_TOP); // reporListGrid
		getCellFormatter().setVerticalAlignment(5, 0, HasVerticalAlignment.ALIGN_TOP); // progressGrid
		
		// Drop handling is set up only when drag and drop is on; every branch below either opens a
		// popup or calls resetToStartPosition, so a drop never leaves the dragged widget where it
		// landed without asking first.
		if (layout.isDragAndDropEnabled()) {
			ddControler = new SpiritDragDropController();
			ddControler.addDropControlListener(new SpiritDropControlListener() {
				@Override
				public void onDrop(final SpiritDragObject source, final SpiritDragDropObjectWrapper target) {
					final Widget sourceWidget = source.getWidget();
					final Widget targetWidget = target.getWidget();
					
					// Case 1: a document grid is dropped on an EFA partition grid.
					if (sourceWidget instanceof ReportDocumentContextGrid && targetWidget instanceof EFAPartitionContextGrid){	
						if (((ReportDocumentContextGrid)sourceWidget).isFolderDocument()) {
							final FolderClientDto sourceFolder = ((ReportDocumentContextGrid)sourceWidget).getFolder();
							final FolderClientDto targetFolder = ((EFAPartitionContextGrid)target.getWidget()).getFolderClientDto();
							
							// A folder document dropped on the folder it already belongs to (same
							// UUID) snaps back without a prompt.
							if (sourceFolder.getUUID().equals( targetFolder.getUUID() )) {
								source.resetToStartPosition();
								return;
							}
						}
						
						SpiritQuestionPopup qp = new SpiritQuestionPopup(true);
						qp.addPopupListener(new SpiritPopupListener() {
							@Override
							public boolean onAction(final int action) {
								// Action 0 cancels: the document snaps back, and the target folder
								// is drawn closed again if its node is not open. Any other action
								// reports the drop to the action listener, which must be set.
								if (action == 0) {
									source.resetToStartPosition();
									
									EFAPartitionContextGrid folder = (EFAPartitionContextGrid)target.getWidget();
									if (!folder.getFolderItem().isOpenNode()) {
										folder.displayClosed();
									}
								} else {
									listener.onDragDocumentToFolder(source, ((ReportDocumentContextGrid)source.getWidget()).getDocumentClientDto(), ((EFAPartitionContextGrid)target.getWidget()).getFolderClientDto());
								}

								return true;
							}
						});
						
						// The message key depends on whether the document already sits in a folder
						// (link) or not (add).
						if (((ReportDocumentContextGrid)sourceWidget).isFolderDocument()) {
							qp.show("report.folder.link.document", language, direction);
						} else {
							qp.show("report.folder.add.document", language, direction);
						}
					} else if (sourceWidget instanceof ReportDocumentContextGrid && targetWidget instanceof ReportDocumentContextGrid) {
						if (((ReportDocumentContextGrid)sourceWidget).isFolderDocument()) {
							source.resetToStartPosition();
							return;
						}
						
						final ReportUpdateQuestionPopup qp = new ReportUpdateQuestionPopup(true, authorization);
						
						// Without update access the drop is undone and solid("") is called on the
						// target before any popup is shown.
						if (!qp.hasUpdateAccess()) {
							source.resetToStartPosition();
							((ReportDocumentContextGrid)target.getWidget()).solid("");
							
							return;
						}
						
						qp.addPopupListener(new SpiritPopupListener() {
							@Override
							public boolean onAction(final int action) {
								if (action == 0) {
									source.resetToStartPosition();
									((ReportDocumentContextGrid)target.getWidget()).solid("");
								} else {
									// The association chosen in the popup goes to the listener
									// along with both documents.
									listener.onDragDocumentToDocument(source, ((ReportDocumentContextGrid)source.getWidget()).getDocumentClientDto(), ((ReportDocumentContextGrid)target.getWidget()).getDocumentClientDto(), qp.getAssociation());
								}

								return true;
							}
						});
						qp.show("report.document.add.document", language, direction);
					} else {
						// Any other pairing of source and target is undone.
						source.resetToStartPosition();
					}
				}
			});
		}
	}
	
	class ListGrid extends Grid implements CustomLayoutMirror {
		public ListGrid() {
			super();
		}

		@Override
		public void mirror(HasDirection.Direction direction) {
			
		}
	}
	
	/**
	 * Text of two or more characters is matched case-insensitively against each document DTO's
	 * toString(); only documents are filtered, folders stay. Shorter or null text leaves selection
	 * mode, resets the result and rebuilds everything from the stored patient content. Example:
	 * "ab" keeps the documents whose text contains "ab", and deleting back to "a" restores all
	 * entries.
	 */
	private void filterSearchResult(String searchText) {
		EFAListObjects searchResult = getResult();
		
		if (searchResult == null) {
			return;
		}
		
		if ((searchText != null) && (searchText.length() > 1)) {
			List<ReportListDocumentEntry> filteredDocuments = new ArrayList<ReportListDocumentEntry>();
			// Matches are taken from the filter document list, not from the currently shown
			// documents, so each keystroke filters from that list again instead of narrowing the
			// last matches.
			List<ReportListDocumentEntry> documents = searchResult.getFilterDocuments();
			
			for (ReportListDocumentEntry document : documents) {
				if (document != null) {
					if (document.getDto().toString().toLowerCase().contains(searchText.toLowerCase())) {
						filteredDocuments.add(document);
					}
				}
			}
			
			searchResult.setDocuments(filteredDocuments);
			
			showFirstPage(searchResult);
		} else {
			if (isListEntryCheckboxVisible) {
				deselectExport();
			}
			searchResult.reset();
			
			// Passing null partial errors hides the error grid; this call creates new entry
			// widgets and a new result object.
			onXdsResult(searchResult.getPatientContent(), null);
		}
	}
	
	public EFAListObjects getResult() {
		return result;
	}
	
	/**
	 * Passing null MIME types makes document checkboxes depend on having a submission set instead
	 * of on the MIME type.
	 */
	private void showListEntrySelection(final boolean isListEntryCheckboxVisible) {
		showFolderSelection(isListEntryCheckboxVisible);
		showDocumentSelection(isListEntryCheckboxVisible, null);
	}
	
	private void showFolderSelection(final boolean isListEntryCheckboxVisible) {
		List<EFAListFolderEntry> folderEntries = result.getFolders();
		
		if (folderEntries != null) {
			for (EFAListFolderEntry folderEntry : folderEntries) {
				if (folderEntry == null) {
					continue;
				}
				
				folderEntry.setListEntrySelectionVisible(isListEntryCheckboxVisible);
			}
		}
	}
	
	/**
	 * Only documents flagged viewable are changed. With a MIME list, only those with a matching
	 * non-null MIME type are changed; without one, only those with a submission set. Documents
	 * that do not qualify keep their earlier checkbox visibility.
	 */
	private void showDocumentSelection(final boolean isListEntryCheckboxVisible, List<String> mimeTypes) {
		List<ReportListDocumentEntry> documentEntries = result.getDocuments();
		
		if (documentEntries != null) {
			for (ReportListDocumentEntry documentEntry : documentEntries) {
				if (documentEntry == null) {
					continue;
				}
				
				if (documentEntry.getDto().isFlagViewableSet()) {
					if (mimeTypes != null) {
						String mimeType = documentEntry.getDto().getMimeType();
						
						if (mimeType != null) {
							if (mimeTypes.contains(mimeType)) {
								documentEntry.setListEntrySelectionVisible(isListEntryCheckboxVisible);
							}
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
	}
	
	/**
	 * Clears only the selected flags; whether checkboxes are shown is unchanged.
	 */
	public void deselectListEntries() {
		if (result == null) {
			return;
		}
		
		List<EFAListFolderEntry> folderEntries = result.getFolders();
		List<ReportListDocumentEntry> documentEntries = result.getDocuments();
		
		if (folderEntries != null) {
			for (EFAListFolderEntry folderEntry : folderEntries) {
				if (folderEntry != null) {
					folderEntry.setListEntrySelected(false);
				}
			}
		}
		
		if (documentEntries != null) {
			for (ReportListDocumentEntry entry : documentEntries) {
				if (entry != null) {
					entry.setListEntrySelected(false);
				}
			}
		}
	}
	
	public void setXdmImportMode(final boolean xdmImportMode) {
		this.xdmImportMode = xdmImportMode;
	}
	
	public void setDocumentFilterVisible(final boolean isFilterVisible) {
		labelSearchFilter.setVisible(isFilterVisible);
		textboxSearchFilter.setVisible(isFilterVisible);
	}
	
	public void setDocumentCompareVisible(final boolean isCompareVisible) {
		visualCompare.setVisible(isCompareVisible);
	}
	
	public void setDocumentExportVisible(final boolean isExportVisible) {
		exportData.setVisible(isExportVisible);
	}
	
	/**
	 * Only sets the flag; existing entries change only on the next rebuild or toggle, while
	 * entries built later use the new value.
	 */
	public void setListEntryCheckboxVisible(boolean isListEntryCheckboxVisible) {
		this.isListEntryCheckboxVisible = isListEntryCheckboxVisible;
	}
	
	public boolean isListEntryCheckboxVisible() {
		return isListEntryCheckboxVisible;
	}

	public void setReportListActionListener(EFAListActionListener listener) {
		this.listener = listener;
	}
	
	public void setReportSearchResultListener(ReportSearchResultListener listener) {
		this.reportSearchResultListener = listener;
	}
	
	public void removeReportListActionListener() {
		this.listener = null;
	}
	
	public void setPatientData(EhrPatientClientDto patient_dto) {
		this.patient_dto = patient_dto;
	}
	
	public EhrPatientClientDto getPatientData() {
		return patient_dto;
	}
	
	/**
	 * Set to false before a query to keep the navigator's page and sort for that one result.
	 */
	public void setFirstPageView(boolean firstPageView) {
		this.firstPageView = firstPageView;
	}
	
	/**
	 * patient_dto is whatever setPatientData last stored. XdmDownload's onFailure has no body, so
	 * this class does nothing on failure, and selection mode stays on.
	 */
	public void exportDocuments(List<FolderClientDto> folders, List<DocumentClientDto> documents) {
		XdmExportContentReq request = new XdmExportContentReq(patient_dto, folders, documents);
		EhrRS_XdmExport.Util.getInstance().exportPatientContent(request, new EhrRpcWrapper(request, new EhrPortalCallback(new XdmDownload())));
	}
	
	private class XdmDownload implements AsyncCallback<XdmExportContentRsp> {
		@Override
		public void onFailure(Throwable caught) {	
		}

		@Override
		public void onSuccess(XdmExportContentRsp result) {			
			// The encryption checkbox is read when the response arrives, not when export was
			// clicked.
			if (checkBoxDataEncrypted.getValue()) {
				uploadCertificate(result);
			} else {
				// The download URL in the response is relative to the module base URL; opening it
				// in "_self" starts the download in the current window, and afterwards selection
				// mode is left.
				String url = GWT.getModuleBaseURL() + result.getDownloadUrl();
				com.google.gwt.user.client.Window.open(url, "_self", "");
				deselectExport();
			}
		}
	}
	
	private void uploadCertificate(final XdmExportContentRsp result) {
		// The popup posts the certificate to the LoaderServlet together with the export's dir and
		// file. Completing the upload downloads the URL found in the form response, while
		// cancelling downloads the export unencrypted.
		DigitalEncryptionPopup cup = new DigitalEncryptionPopup(true, GWT.getModuleBaseURL() + "LoaderServlet", "xdmEncryptCertificateUpload", result.getDir(), result.getFile());
		cup.addCertificateUploadListener(new DigitalEncryptionListener() {			
			@Override
			public void onSubmitComplete(FormPanel.SubmitCompleteEvent event) {				
			    // This local String shadows the response parameter; onSubmitCancel below still
			    // uses the parameter's download URL.
			    String result = event.getResults();
			    // Removes the "amp;" left over from an HTML-escaped "&amp;" so the query
			    // separators are plain "&" again.
			    result = result.replaceAll("amp;", "");

			    // The submit response must contain "url=" and then a ";". The download path is the
			    // text between them. For "x url=xdm/a.zip?d=1&amp;f=2;y", after removing "amp;"
			    // this gives "xdm/a.zip?d=1&f=2". If ";" is missing, indexOf returns -1 and
			    // substring throws.
			    result = result.substring(result.indexOf("url=") + 4, result.length());
			    String content = result.substring(0, result.indexOf(";"));
			    
			    // content is relative, like the unencrypted download URL.
			    String url = GWT.getModuleBaseURL() + content;
			    com.google.gwt.user.client.Window.open(url, "_self", "");
			    deselectExport();
			}

			@Override
			public void onSubmitCancel() {
				String url = GWT.getModuleBaseURL() + result.getDownloadUrl();
				com.google.gwt.user.client.Window.open(url, "_self", "");
				deselectExport();				
			}
		});
		cup.show("encryption", "den.encrypt.public.certificate", language, direction);		
	}
	
	/**
	 * Returns the widget to its normal state: checkboxes hidden and cleared, and the encryption
	 * option reset and hidden. It is called after every export path and when the filter text is
	 * cleared.
	 */
	private void deselectExport() {
		isListEntryCheckboxVisible = false;
		showListEntrySelection(isListEntryCheckboxVisible);
		deselectListEntries();
		checkBoxDataEncrypted.setValue(false);
		checkBoxDataEncrypted.setVisible(false);
		labelEncrypted.setVisible(false);
	}
	
	/**
	 * Returns the partitions of the first selected folder only, in list order; null when no folder
	 * is selected or there are no folders.
	 */
	public List<EFAListPartitionEntry> getSelectedFolderEntries() {
		final List<EFAListFolderEntry> folderEntries = result.getFolders();
		if (folderEntries != null) {
			for (final EFAListFolderEntry folderEntry : folderEntries) {
				if (folderEntry != null && folderEntry.isListEntrySelected())
				{
					final List<EFAListPartitionEntry> partitions = folderEntry.getPartitions();
					return partitions;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Collects the partition DTOs of every selected folder, keeping only those with a submission
	 * set; partitions must be non-null. Returns an empty list when nothing qualifies.
	 */
	public List<FolderClientDto> getSelectedFolderEntriesDto() {
		final List<EFAListFolderEntry> folderEntries = result.getFolders();
		final List<FolderClientDto> selectedFolders = new ArrayList<FolderClientDto>();
		if (folderEntries != null) {
			for (final EFAListFolderEntry folderEntry : folderEntries) {
				if (folderEntry != null && folderEntry.isListEntrySelected()) {
					final List<EFAListPartitionEntry> partitions = folderEntry.getPartitions();
					
					if (partitions != null) {
						for (final EFAListPartitionEntry partition : partitions) {
							if (partition.getDto() != null) { 
								if (partition.getDto().getSubmissionSet() != null) {
									selectedFolders.add(partition.getDto());
								}
							}
						}
					}
				}
			}
		}
		
		return selectedFolders;
	}
	
	/**
	 * With isSubmissionSetMandatory true, only selected documents that have a submission set are
	 * returned; with false, every selected entry that has a DTO.
	 */
	public List<ReportListDocumentEntry> getSelectedDocumentEntries(boolean isSubmissionSetMandatory) {
		final List<ReportListDocumentEntry> documentEntries = result.getDocuments();
		final List<ReportListDocumentEntry> selectedDocuments = new ArrayList<ReportListDocumentEntry>();
		
		if (documentEntries != null) {
			for (final ReportListDocumentEntry listEntry : documentEntries) {
				if (listEntry.getDto() != null) {
					if (listEntry.getDto().getSubmissionSet() != null || isSubmissionSetMandatory == false) {
						if (listEntry.isListEntrySelected()) {
							selectedDocuments.add(listEntry);
						}
					}
				}
			}
		}
		
		return selectedDocuments;
	}
	
	/**
	 * Unlike getSelectedDocumentEntries, there is no null-DTO or submission-set filter: every
	 * selected entry's DTO is added, and a null entry in the list would throw.
	 */
	public List<DocumentClientDto> getSelectedDocumentEntriesDto() {
		final List<ReportListDocumentEntry> documentEntries = result.getDocuments();
		final List<DocumentClientDto> selectedDocuments = new ArrayList<DocumentClientDto>();
		
		if (documentEntries != null) {
			for (final ReportListDocumentEntry listEntry : documentEntries) {
				if (listEntry.isListEntrySelected()) {
					selectedDocuments.add(listEntry.getDto());
				}
			}
		}
		
		return selectedDocuments;
	}
	
	/**
	 * Shows an List Site <br>
	 * based on actual site (actual site><=total_list_size) and entries pro site <br>
	 * * fetches the patient content from the result class and then fill the list with the fetched information <br>
	 * 
	 * * first, fetches the folders for the defined site - if folder sites left and there are remaining entries <br>
	 *  * second fetches the documents for the folders if available and if remaining rows are left - otherwise no documents on this site <br>
	 *  --> depend that the source file contains first the folders and after the folders the not folder documents !! <br>
	 */
	private void showListSite(final int actual_site, final int entries_pro_site) {
		// Worked example with 3 folders, 10 documents, 5 per page and page 2: from=5 and to=10;
		// the folder loop stops at once with folder_counter=3; document indexes i-3 = 2..6 fill
		// rows 0..4. On page 1, folders 0..2 fill rows 0..2, from becomes 3, and documents 0..1
		// fill rows 3..4.
		removeProgressBar();
		final List<EFAListFolderEntry> folder_entries = result.getFolders();
		final List<ReportListDocumentEntry> document_entries = result.getDocuments();
		
		int object_counter = 0;
		object_counter += folder_entries.size();
		object_counter += document_entries.size();
		
		reporListGrid.clear();
		
		// The grid gets min(total, page size) rows, so a short last page leaves its remaining rows
		// empty.
		if (object_counter < entries_pro_site) {
			reporListGrid.resize(object_counter, 1);
		} else {
			reporListGrid.resize(entries_pro_site, 1);
		}
		
		int from = (actual_site - 1) * entries_pro_site;
		int to = actual_site * entries_pro_site;
		int line_counter = 0;
		
		int folder_counter = 0;
		for(int i = from; i < to; i++) {
			// Once i passes the folders, folder_counter is set to the total folder count, which
			// the document loop subtracts to turn a list position into a document index.
			if (folder_entries.size() < i + 1) {
				folder_counter = folder_entries.size();
				break;
			}
			reporListGrid.setWidget(line_counter, 0, folder_entries.get(i));
			line_counter++;
			folder_counter++;
		}
		
		from += line_counter;
		
		for(int i = from; i < to; i++) {
			if (document_entries.size() < i + 1 - folder_counter) {
				break;
			}
			reporListGrid.setWidget(line_counter, 0, document_entries.get(i - folder_counter));
			line_counter++;
		}
		
	}

	@Override
	public void onXdsQuery() {
		addProgressBar();
		textboxSearchFilter.setEnabled(false);
		visualCompare.setEnabled(false);
		exportData.setEnabled(false);
		checkBoxDataEncrypted.setValue(false);
		checkBoxDataEncrypted.setVisible(false);
		labelEncrypted.setVisible(false);
	}

	@Override
	public void onXdsResult(PatientContentClientDto patientContent, ArrayList<XdsQPartialError> partialErrors) {
		// Drop targets are cleared because the entries that registered them are about to be
		// replaced.
		if (ddControler != null) {
			ddControler.clearDropObjects();
		}
		
		// One PartialErrorEntry per error, each translated with the current language; with no
		// errors the grid is emptied and hidden.
		if ((partialErrors != null) && (partialErrors.size() != 0)) {
			partialErrorGrid.resize(partialErrors.size(), 1);
			partialErrorGrid.setVisible(true);
			
			for (int i = 0; i < partialErrors.size(); i++) {
				PartialErrorEntry errorEntry = new PartialErrorEntry(partialErrors.get(i));
				errorEntry.onLanguageChange(null, direction, language);

				partialErrorGrid.setWidget(i, 0, errorEntry);
			}
		} else {
			partialErrorGrid.resize(0, 0);
			partialErrorGrid.setVisible(false);
		}
		
		// A folders list or a documents list counts as content even if it is empty. Otherwise the
		// "no documents" view is shown and result keeps its earlier value.
		if (patientContent != null && (patientContent.getFolders() != null || patientContent.getDocuments() != null)) {
			textboxSearchFilter.setEnabled(true);
			visualCompare.setEnabled(true);
			exportData.setEnabled(true);
			checkBoxDataEncrypted.setEnabled(true);
			
			// 1) create entries for the folders
			List<EFAListFolderEntry> folderListEntries = new ArrayList<EFAListFolderEntry>();
			
			final List<FolderClientDto> resultFolders = patientContent.getFolders();
			
			if (resultFolders != null) {
				// Init EFA Partition Map
				final HashMap<IHEClassificationClientDto, List<FolderClientDto>> efaPartitionMap = new HashMap<IHEClassificationClientDto, List<FolderClientDto>>();
				
				// Partitions Resolving
				for (final FolderClientDto folder : patientContent.getFolders()) {
					// Every folder must have a non-null code list.
					final List<IHEClassificationClientDto> efaPurposeCodes = folder.getCodeList();
					
					for (IHEClassificationClientDto efaPurposeCode : efaPurposeCodes) {
						// The EFA type code is skipped; every other code becomes a group key, so a
						// folder carrying two other codes ends up in two groups.
						if (efaPurposeCode.getNodeRepresentation().equals(layout.getEFATypeCode())) {
							continue;
						}
						
						logger.log(Level.INFO, "EFAFolder CODE: " + efaPurposeCode.getNodeRepresentation());
						// The lookup compares the first schema element and the node representation
						// instead of using HashMap.get, so equal codes held in different DTO
						// objects share one group.
						List<FolderClientDto> partitionList = getPartitionList(efaPurposeCode, efaPartitionMap);
						
						logger.log(Level.INFO, "EFAFolder partitionList: " + partitionList);
						if (partitionList == null) {
							partitionList = new ArrayList<FolderClientDto>();
							partitionList.add(folder);
							efaPartitionMap.put(efaPurposeCode, partitionList);
						} else {
							partitionList.add(folder);
						}
					}
				}
				
				// one EFA folder entry per purpose code
				Iterator<HashMap.Entry<IHEClassificationClientDto, List<FolderClientDto>>> efaFolderIterator = efaPartitionMap.entrySet().iterator();
				while(efaFolderIterator.hasNext()) {
					Map.Entry<IHEClassificationClientDto, List<FolderClientDto>> efaEntry = efaFolderIterator.next();
					
					EFAFolder efaFolderData = null;
					// A group whose EFAFolder or list entry cannot be built is logged and left
					// out; the other groups are still shown.
					try {
						efaFolderData = new EFAFolder(efaEntry.getKey(), layout.getEFABPPCCode(), efaEntry.getValue());
					} catch (Exception e) {
						logger.log(Level.SEVERE, "EFAFolder not initiated!", e);
						continue;
					}
					
					try {
						EFAListFolderEntry efaFolder = new EFAListFolderEntry(layout, efaFolderData, ddControler, authorization);
						efaFolder.setIgnoreVisibility(xdmImportMode);
						efaFolder.onLanguageChange(null, direction, language);
						efaFolder.setReportListActionListener(listener);
						efaFolder.setListEntrySelectionVisible(isListEntryCheckboxVisible);
						folderListEntries.add(efaFolder);
					} catch (Exception e) {
						logger.log(Level.SEVERE, "EFAListFolderEntry not initiated!", e);
						continue;
					}
				}
			}

			// 2) create entries for the documents
			List<EFAListFolderEntry> filterPreparedFolders = new ArrayList<EFAListFolderEntry>();
			List<ReportListDocumentEntry> filterPreparedDocuments = new ArrayList<ReportListDocumentEntry>();
			// Documents reached through folder partitions are collected first, then the top-level
			// documents.
			fetchFolderDocument(folderListEntries, filterPreparedDocuments);
			fetchDocumentChilds(patientContent.getDocuments(), filterPreparedDocuments);
			
			// The same list object is passed as both the document list and the filter document
			// list.
			result = new EFAListObjects(folderListEntries, filterPreparedDocuments, filterPreparedFolders, filterPreparedDocuments);
			logger.log(Level.INFO, "EFAListObjects folders: " + result.getFolders());
			
			result.setPatientContent(patientContent);
			
			if (reportSearchResultListener != null) {
				reportSearchResultListener.onResult(result.getFilterDocuments());
			}
		} else {
			showNoDocuments();
			return;
		}
		
		// Example: after setFirstPageView(false) with the navigator on page 3, onSort(3, ...)
		// re-sorts and shows page 3; if the navigator reports page 0, page 1 is shown instead.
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
	
	/**
	 * Returns the group whose key matches on the first schema element and the node representation,
	 * or null. Both schema arrays need at least one element, and null keys are skipped.
	 */
	private List<FolderClientDto> getPartitionList(IHEClassificationClientDto efaPurposeCode, HashMap<IHEClassificationClientDto, List<FolderClientDto>> efaPartitionMap) { 
		final Iterator<HashMap.Entry<IHEClassificationClientDto, List<FolderClientDto>>> it = efaPartitionMap.entrySet().iterator();
		while (it.hasNext())
		{
			final Map.Entry<IHEClassificationClientDto, List<FolderClientDto>> entry = it.next();
			final IHEClassificationClientDto purpose = entry.getKey();
			if (purpose != null && purpose.getSchema()[0].equals(efaPurposeCode.getSchema()[0]) && purpose.getNodeRepresentation().equals(efaPurposeCode.getNodeRepresentation())) {
				return entry.getValue();
			}
		}
		
		return null;
	}
	
	/**
	 * Entries are matched by UUID in both the shown list and the filter list. The navigator's
	 * entry count is not set again here; the current page is re-sorted and shown again.
	 */
	public void removeDocuments(List<DocumentClientDto> documentsToRemove) {
		List<ReportListDocumentEntry> documentListEntries = result.getDocuments();
		List<ReportListDocumentEntry> removeEntries = new ArrayList<ReportListDocumentEntry>();
		
		if (documentListEntries != null) {
			for (final ReportListDocumentEntry documentListEntry : documentListEntries) {
				for (final DocumentClientDto documentToRemove : documentsToRemove) {
					if (documentListEntry.getDto().getUUID().equals(documentToRemove.getUUID())) {
						removeEntries.add(documentListEntry);
					}
				}
			}
		}
		
		// Removal happens in a separate pass after the scan; removing while the for-each loop
		// iterates the list would throw ConcurrentModificationException.
		for (final ReportListDocumentEntry removeEntry : removeEntries) {
			documentListEntries.remove(removeEntry);
		}
		
		removeEntries.clear();
		documentListEntries = result.getFilterDocuments();
		
		for (final ReportListDocumentEntry documentListEntry : documentListEntries) {
			for (final DocumentClientDto documentToRemove : documentsToRemove) {
				if (documentListEntry.getDto().getUUID().equals(documentToRemove.getUUID())) {
					removeEntries.add(documentListEntry);
				}
			}
		}

		for (final ReportListDocumentEntry removeEntry : removeEntries) {
			documentListEntries.remove(removeEntry);
		}

		onSort(listNavigator.getActualSide(), listNavigator.getEntriesProSide(), listNavigator.getSort());
	}
	
	/**
	 * New entries use the caller's layout and the current selection mode, and are added to both
	 * the shown list and the filter list before the current page is re-sorted and shown again.
	 */
	public void addDocuments(List<DocumentClientDto> documentsToAdd) {
		for (final DocumentClientDto documentToAdd : documentsToAdd) {
			ReportListDocumentEntry documentItem = new ReportListDocumentEntry(layout, null, documentToAdd, 0, null, ddControler, authorization, null, null);
			documentItem.onLanguageChange(null, direction, language);
			documentItem.setReportListActionListener(listener);
			documentItem.setListEntrySelectionVisible(isListEntryCheckboxVisible);
			result.getDocuments().add(documentItem);
			result.getFilterDocuments().add(documentItem);
		}
		
		onSort(listNavigator.getActualSide(), listNavigator.getEntriesProSide(), listNavigator.getSort());
	}
	
	/**
	 * Every partition's DTO must be non-null; partitions with no documents are skipped.
	 */
	private void fetchFolderDocument(List<EFAListFolderEntry> folders, List<ReportListDocumentEntry> filterPreparedDocuments) {
		if (folders != null) {
			for (EFAListFolderEntry folder : folders) {
				List<EFAListPartitionEntry> partitions = folder.getPartitions();
				
				if (partitions != null) {
					for (EFAListPartitionEntry partition : partitions) {
						if (partition != null) {
							List<DocumentClientDto> folderDocuments = partition.getDto().getDocuments();
							
							if ((folderDocuments != null) && (folderDocuments.size() != 0)) {
								fetchDocumentChilds(folderDocuments, filterPreparedDocuments);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Depth first: each document's children are added before the document itself. A document is
	 * added only if it is visible, has a class code, its class code is not filtered out, and it
	 * has no filtered-out format code; its children are still checked when the parent is skipped.
	 */
	private void fetchDocumentChilds(List<DocumentClientDto> documents, List<ReportListDocumentEntry> filterPreparedDocuments) {
		if (documents != null) {
			for (final DocumentClientDto document : documents) {
				fetchDocumentChilds(document, filterPreparedDocuments);
				
				if (document.isFlagVisibleSet() && (document.getClassCode() != null)) {
					// skip documents whose class code or format code is filtered out
					if ((layoutFilterList.getClassCodeFilter().contains(document.getClassCode().getNodeRepresentation())) || ((document.getFormatCode() != null) && layoutFilterList.getFormatCodeFilter().contains(document.getFormatCode().getNodeRepresentation()))) {
						continue;
					}
					
					final ReportListDocumentEntry entry = new ReportListDocumentEntry(layoutFilterList, null, document, 0, null, ddControler, authorization, null, null);
					entry.onLanguageChange(null, direction, language);
					entry.setReportListActionListener(listener);
					entry.setListEntrySelectionVisible(false);
					filterPreparedDocuments.add(entry);
				}
			}
		}
	}
	
	/**
	 * Each child is tested against the codes of the document passed in, not its own, and both of
	 * that document's codes must be non-null. Grandchildren go in before their parent child
	 * because the recursion runs first.
	 */
	private void fetchDocumentChilds(DocumentClientDto document, List<ReportListDocumentEntry> filterPreparedDocuments) {
		ArrayList<DocumentClientDto> childs = document.getChildDocuments();
		
		if (childs != null) {
			for (final DocumentClientDto child : childs) {
				fetchDocumentChilds(child, filterPreparedDocuments);
				
				if (child.isFlagVisibleSet() && (document.getClassCode() != null) && (document.getFormatCode() != null)) {
					// skip children of documents whose class code or format code is filtered out
					if ((layoutFilterList.getClassCodeFilter().contains(document.getClassCode().getNodeRepresentation())) || (layoutFilterList.getFormatCodeFilter().contains(document.getFormatCode().getNodeRepresentation()))) {
						continue;
					}
				
					final ReportListDocumentEntry entry = new ReportListDocumentEntry(layoutFilterList, null, child, 0, null, ddControler, authorization, null, null);
					entry.onLanguageChange(null, direction, language);
					entry.setReportListActionListener(listener);
					entry.setListEntrySelectionVisible(false);
					filterPreparedDocuments.add(entry);
				}
			}
		}
	}
	
	/**
	 * Replaces result before paging.
	 */
	public void showFirstPage(EFAListObjects result) {
		this.result = result;
		showFirstPage();
	}
	
	/**
	 * initializes the navigator with the size of the result and shows the first site of the result <br>
	 * --> shows the "no documents" view if the result is empty
	 */
	private void showFirstPage() {
		// The navigator is sized to folders plus documents before sorting, and page 1 is always
		// shown. With zero entries the list is first laid out empty and then replaced by the "no
		// documents" view.
		int object_counter = 0;
		object_counter += result.getFolders().size();
		object_counter += result.getDocuments().size();
		
		listNavigator.initListSize(object_counter);
		
		onSort(1, listNavigator.getEntriesProSide(), listNavigator.getSort());
		
		if (object_counter == 0) {
			showNoDocuments();
		}
	}

	@Override
	public void onXdsFailure(Throwable caught) {
		// The list is emptied, but result keeps its contents and the filter and buttons stay
		// disabled from onXdsQuery.
		removeProgressBar();
		
		listNavigator.initListSize(0);
		reporListGrid.resize(0, 0);
		
		if (ddControler != null) {
			ddControler.clearDropObjects();
		}
	}

	@Override
	public void onXdsReset() {
		// Clears the held result object; the widgets on screen are left as they are.
		if (result != null) {
			result.clear();
		}
	}
	
	private void addProgressBar() {
		// Partial errors are hidden while loading; removeProgressBar does not show them again, and
		// onXdsResult sets their visibility.
		partialErrorGrid.setVisible(false);
		reporListGrid.setVisible(false);
		progressGrid.setVisible(true);
	}
	
	private void removeProgressBar() {
		reporListGrid.setVisible(true);
		progressGrid.setVisible(false);
	}
	
	private void showNoDocuments() {
		// Also makes the next result start on page 1.
		firstPageView = true;
		removeProgressBar();
		listNavigator.initListSize(0);
		
		Grid noDocumentGrid = new Grid(1, 2);
		noDocumentGrid.setCellSpacing(0);
		noDocumentGrid.setCellPadding(0);
		noDocumentGrid.getCellFormatter().setStyleName(0, 0, "report-no-document");
		noDocumentGrid.getCellFormatter().setVerticalAlignment(0, 1, HasVerticalAlignment.ALIGN_MIDDLE);
		Label spaceLabel = new Label("");
		spaceLabel.setSize("100", "60");
		noDocumentGrid.setWidget(0, 0, spaceLabel);
		noDocumentGrid.setWidget(0, 1, noDocumentLabel);
		
		reporListGrid.resize(1, 1);
		reporListGrid.setWidget(0, 0, noDocumentGrid);
	}
	
	/**
	 * is raised from the list navigator by clicking on one of the NavigationButtons <br> --> shows the requested
	 * site <br> * actual_site: is the site number to show <br> * entries_pro_site: is the number of the entries per
	 * site e.g. 25 entries
	 */
	@Override
	public void onNavigation(int actual_site, int entries_pro_site) {
		// Shows the page in its current order without sorting again.
		showListSite(actual_site, entries_pro_site);
	}
	
	/**
	 * is raised from the list navigator if a sort option is selected <br> --> creates a sorted list and shows the
	 * requested site of the new sorted list <br> * actual_site: is the site number to show <br> * entries_pro_site:
	 * is the number of the entries per site e.g. 25 entries <br> * sortValue: the selected sort type defined in the
	 * Navigator
	 */
	@Override
	public void onSort(int actual_site, int entries_pro_site, String sortValue) {
		// first create the sorted list
		if (sortValue.equals(DATE_ASCENDING)) {
			// The numbers are passed to DtoSorter as the field argument, with different ones for
			// folders and documents; an unknown sort value skips sorting but still shows the page.
			createFolderSortedList(10, false);
			createDocumentSortedList(19, false);
		} else if (sortValue.equals(DATE_DESCENDING)) {
			createFolderSortedList(10, true);
			createDocumentSortedList(19, true);
		}

		// now show the requested page
		showListSite(actual_site, entries_pro_site);
	}
	
	/*
	 * sorts the folder entries of the result and lets each folder entry sort its content
	 */
	private void createFolderSortedList(int field, boolean descending) {
		// Null-safe so sorting may be requested before any result exists.
		if ((result == null) || (result.getFolders() == null)) {
			return;
		}
		
		DtoSorter sorter = new DtoSorter(field, descending);
		// The folder list is sorted in place, and each folder entry then sorts its own content in
		// the same direction.
		Collections.sort(result.getFolders(), sorter);
		
		for (EFAListFolderEntry folderEntry : result.getFolders()) {
			folderEntry.onSort(descending);
		}
	}
	
	private void createDocumentSortedList(int field, boolean descending) {
		if ((result == null) || (result.getDocuments() == null)) {
			return;
		}
		
		DtoSorter sorter = new DtoSorter(field, descending);
		// Sorts the shown document list in place; the filter list keeps its order.
		Collections.sort(result.getDocuments(), sorter);
	}
	
	@Override
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {
		// Labels are set here, then the navigator translates its own controls.
		changeLanguage(direction, mainLanguageProperties);
		listNavigator.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
	}

	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {
		changeLanguage(direction, mainLanguageProperties);
		listNavigator.onLanguageInitialRecieve(selectedLanguageCode, direction, mainLanguageProperties);
	}
	
	/**
	 * language must be non-null. The fixed labels are always updated; entries are updated only
	 * when a result exists, and partial error entries keep the language they were created with.
	 */
	private void changeLanguage(HasDirection.Direction direction, LanguageProperties language) {
		this.direction = direction;
		this.language = language;
		
		labelReportList.setText(language.getString("report.list"));
		noDocumentLabel.setText(language.getString("report.list.no.document"));
		
		labelSearchFilter.setText(language.getString("report.list.search.filter"));
		visualCompare.setText(language.getString("visual.image.compare"));
		exportData.setText(language.getString("xdm.export"));
		labelEncrypted.setText(language.getString("den.encrypt"));
		
		if (result == null) return;
		
		List<EFAListFolderEntry> folderEntries = result.getFolders();
		List<ReportListDocumentEntry> documentEntries = result.getDocuments();
		
		if (folderEntries != null) {
			for (EFAListFolderEntry folderEntry : folderEntries) {
				if (folderEntry != null) {
					folderEntry.onLanguageChange(null, direction, language);
				}
			}
		}
		
		if (documentEntries != null) {
			for (ReportListDocumentEntry documentEntry : documentEntries) {
				if (documentEntry != null) {
					documentEntry.onLanguageChange(null, direction, language);
				}
			}
		}
	}

	@Override
	public void onAuthorizationLoad(Authorization authorization) {
		this.authorization = authorization;
		
		// Export visibility follows the DocumentExport right and overrides any earlier
		// setDocumentExportVisible call.
		exportData.setVisible(authorization.get("DocumentExport"));
	}
}
