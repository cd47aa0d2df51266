package com.lanbelor.gwt.ehr.gui.client.report.search.efa;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection.Direction;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.gwt.configuration.client.access.ConfigurationException;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.report.search.FolderItem;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportAccesability;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListDocumentEntry;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListEntryLayout;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrDateTimeFormater;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDragDropController;
import com.lanbelor.gwt.gui.client.widget.label.SpiritLinkLabel;
import com.lanbelor.gwt.gui.client.widget.mirror.SpiritLayoutMirror;
import com.lanbelor.gwt.gui.client.widget.navigation.SpiritListEntryData;
import com.lanbelor.gwt.gui.client.widget.navigation.SpiritSelectableListEntry;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipGrid;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldto.base.DtoSortableObject;
import com.melvitro.cldto.base.DtoSorter;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * EFAListFolderEntry displays an EFA folder in the EFA list. When opened, it shows the folder's
 * documents and partitions below it.
 * 
 */
public class EFAListFolderEntry extends Grid
	implements LanguageChangeListener, DtoSortableObject, SpiritSelectableListEntry {

	/**
	 * Mirror used to mirror controls according to text direction.
	 */
	private SpiritLayoutMirror mirror = null;

	/**
	 * Layout that this EFA entry belongs to.
	 */
	private ReportListEntryLayout layout = null;

	/**
	 * Object holding information of user authorization.
	 */
	private Authorization authorization = null;

	/**
	 * Data container, contains mother folder ("overview" folder) and all its children (folders or
	 * documents).
	 */
	private EFAFolder efaFolderData = null;
	
	/**
	 * List of child documents.
	 */
	private List<ReportListDocumentEntry> efaDocuments = null;

	/**
	 * List of child folders (partitions).
	 */
	private List<EFAListPartitionEntry> efaPartitionEntries = null;

	/**
	 * Defines sort order (descending/ascending).
	 */
	private boolean isDescendingSorting = true;

	/**
	 * Contains info relevant to drag and drop functionality.
	 */
	private SpiritDragDropController ddControler = null;

	/**
	 * Contains all components of the folder item (checkbox, icon and data).
	 */
	private FolderItem folderItem = null;

	/**
	 * Folder icon.
	 */
	private EFAFolderContextGrid folderContextImage = null;

	/**
	 * Checkbox in a folder list entry.
	 */
	private CheckBox listEntryCheckbox = null;

	/** Folder name. */
	private Label labelFolderCode = null;

	/** Folder date. */
	private Label labelFolderDate = null;

	/**
	 * Accessibility indicator of the folder.
	 */
	private ReportAccesability reportAccesability = null;

	/**
	 * Label of the "details" button.
	 */
	private Label labelDetail = null;

	/** Flag that indicates if this report should be visibile regardless of static filter. */
	private boolean ignoreVisibilityFlag = false;

	/** Icon that is displayed if this folder is deprecated (XDS). */
	private SpiritTooltipGrid iconDeprecated = null;

	/**
	 * Current text direction.
	 */
	private Direction direction = null;

	/**
	 * Object holding translated strings.
	 */
	private LanguageProperties language = null;

	/**
	 * Listener that should get info about button events of this entry.
	 */
	private EFAListActionListener listener = null;

	/**
	 * Logger.
	 */
	private Logger logger = java.util.logging.Logger.getLogger(this.getClass().toString());


	/**
	 * Constructs a new entry.
	 */
	public EFAListFolderEntry(ReportListEntryLayout _layout, EFAFolder _efa_folder_data,
		SpiritDragDropController _dd_controler, Authorization _authorization) {

		// The grid starts with a single row holding only the folder header; child rows are added
		// when the folder opens and removed again when it closes.
		super(1, 1);

		this.setWidth("100%");
		this.setCellSpacing(0);
		this.setCellPadding(0);
		
		// The layout is built left to right. mirror() flips it only when a language event brings a
		// different direction.
		mirror = new SpiritLayoutMirror(Direction.LTR);
		layout = _layout;
		
		efaFolderData = _efa_folder_data;
		ddControler = _dd_controler;
		authorization = _authorization;

		folderItem = new FolderItem(1, 3);
		listEntryCheckbox = new CheckBox();

		folderContextImage = new EFAFolderContextGrid(efaFolderData, folderItem, authorization, layout);
		folderContextImage.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent arg0) {
				folderOpenClose();
			}
		});

		// Submission time of the submission set wins over the last update time. If neither is set,
		// the date label stays empty.
		String creation_date = null;
		if(efaFolderData.getVirtualFolder().getSubmissionSet() != null) {
			creation_date = EhrDateTimeFormater.formatDate(
				EhrDateTimeFormater.convertUTCtoClientTime(
					efaFolderData.getVirtualFolder().getSubmissionSet().getSubmissionTime()));
		} else if(efaFolderData.getVirtualFolder().getLastUpdateTime() != null) {
			creation_date = EhrDateTimeFormater.formatDate(
				EhrDateTimeFormater.convertUTCtoClientTime(efaFolderData.getVirtualFolder().getLastUpdateTime()));
		}

		labelFolderCode = new SpiritLinkLabel(efaFolderData.getEFAPurposeCode().getValue());
		labelFolderCode.setWidth("100%");
		labelFolderDate = new Label();
		labelFolderDate.setStyleName("label_normal");
		if(creation_date != null) {
			labelFolderDate.setText(creation_date);
		}

		Grid dataGrid = new Grid(3, 1);
		Grid gridStatus = new Grid(0, 0);
		gridStatus.setCellPadding(0);
		gridStatus.setCellSpacing(0);
		dataGrid.setWidget(0, 0, labelFolderCode);
		dataGrid.setWidget(1, 0, labelFolderDate);
		dataGrid.setWidth("100%");
		dataGrid.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent arg0) {
				folderOpenClose();
			}
		});

		reportAccesability = new ReportAccesability(efaFolderData.getVirtualFolder());
		labelDetail = new Label("details");
		labelDetail.setStyleName("hyperlink_detail");
		labelDetail.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent arg0) {

				// Without a registered listener the details click does nothing.
				if(listener != null) {
					listener.onEFAFolderDetailSelection(EFAListFolderEntry.this,
						efaFolderData.getBPPCDocument());
				}
			}
		});

		SpiritListEntryData folderData = new SpiritListEntryData(1, 3);
		folderData.setCellPadding(0);
		folderData.setCellSpacing(0);
		folderData.setWidth("100%");
		folderData.setWidget(0, 0, dataGrid);
		folderData.setWidget(0, 1, reportAccesability);
		folderData.setWidget(0, 2, labelDetail);
		folderData.getCellFormatter().setWidth(0, 2, "1px");
		folderData.getCellFormatter().setHorizontalAlignment(0, 1, HasHorizontalAlignment.ALIGN_RIGHT);
		folderData.getCellFormatter().setHorizontalAlignment(0, 2, HasHorizontalAlignment.ALIGN_RIGHT);
		folderData.getCellFormatter().setVerticalAlignment(0, 1, HasVerticalAlignment.ALIGN_BOTTOM);
		folderData.getCellFormatter().setVerticalAlignment(0, 2, HasVerticalAlignment.ALIGN_BOTTOM);

		folderItem.setWidget(0, 0, listEntryCheckbox);
		folderItem.setWidget(0, 1, folderContextImage);
		folderItem.setWidget(0, 2, folderData);
		folderItem.getCellFormatter().setWidth(0, 1, "60");
		folderItem.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_CENTER);

		setWidget(0, 0, folderItem);
	}

	/**
	 * Sets a new report entry listener.
	 * 
	 * @param _listener
	 */
	public void setReportListActionListener(EFAListActionListener _listener) {
		listener = _listener;
	}

	/**
	 * Removes a report entry listener.
	 */
	public void removeReportListActionListener() {
		listener = null;
	}

	public void onSort(boolean descending_sorting) {

		isDescendingSorting = descending_sorting;
		// Only an open folder is redrawn here. A closed one picks up the new order on its next
		// opening, because displayFolderDocumentEntries sorts every time it runs.
		if(folderItem.isOpenNode()) {
			displayFolderDocumentEntries();
		}
	}

	/**
	 * Opens and closes folder.
	 */
	private void folderOpenClose() {

		// Closing drops the child rows but keeps efaDocuments and efaPartitionEntries, so a later
		// opening reuses them instead of rebuilding.
		if(folderItem.isOpenNode()) {
			clear();
			resize(1, 1);
			setWidget(0, 0, folderItem);

			folderItem.setIsOpenNode(false);
			folderContextImage.displayClosed();
		} else {
			// A non-null partition list means the children were built on an earlier opening. Only
			// the document and partition counts decide between the empty-open icon and drawing the child rows.
			if(efaPartitionEntries != null) {
				folderItem.setIsOpenNode(true);
				folderContextImage.displayOpen();

				if(efaPartitionEntries.size() == 0 && efaDocuments.size() == 0) {
					folderContextImage.displayOpenEmpty();
				} else {
					displayFolderDocumentEntries();
				}
			} else {

				// First opening: child entries are built once here and kept for later openings.
				efaDocuments = new ArrayList<ReportListDocumentEntry>();

				DocumentClientDto bppc_document = efaFolderData.getBPPCDocument();
				DocumentClientDto scanned_document = efaFolderData.getScannedDocument();

				if(bppc_document != null) {
					try {

						// The BPPC entry gets its own layout copy, so switching its options off
						// leaves the shared layout untouched. Of the context menu actions only EFA
						// editing stays enabled, and filters and visibility are ignored.
						ReportListEntryLayout efa_bppc_layout = new ReportListEntryLayout(layout.getBasicConfiguration(),
							layout.getConfiguration());

						efa_bppc_layout.setIsAttestedVisible(false);
						efa_bppc_layout.setIsContextMenuAttestEnabled(false);
						efa_bppc_layout.setIsContextMenuDeleteEnabled(false);
						efa_bppc_layout.setIsContextMenuEditEnabled(false);
						efa_bppc_layout.setIsContextMenuEditEFAEnabled(true);
						efa_bppc_layout.setIsContextMenuLifecycleEnabled(false);
						efa_bppc_layout.setIsContextMenuSignatureEnabled(false);
						efa_bppc_layout.setIsContextMenuStatusChangeEnabled(false);
						efa_bppc_layout.setIsContextMenuXdrEnabled(false);
						efa_bppc_layout.setIsDragAndDropEnabled(false);
						efa_bppc_layout.setIsIgnoreFilterAndVisibility(true);
						efa_bppc_layout.setIsRemoteObjectFilter(false);

						ReportListDocumentEntry document_list_entry = new ReportListDocumentEntry(efa_bppc_layout,
							efaFolderData.getVirtualFolder(), bppc_document, 1, null, ddControler, authorization,
							null, null);

						document_list_entry.setIgnoreVisibility(ignoreVisibilityFlag);
						// Children created now receive the direction and language stored by the
						// last language event. These are null if no event has arrived yet.
						document_list_entry.onLanguageChange(null, direction, language);
						document_list_entry.setReportListActionListener(listener);
						document_list_entry.setListEntrySelectionVisible(false);

						efaDocuments.add(document_list_entry);
					} catch(ConfigurationException e) {
						logger.log(Level.SEVERE, "Could not build BPPC document entry", e);
					}
				}

				// The scanned document uses the shared layout unchanged and gets no drag and drop
				// controller.
				if(scanned_document != null) {
					ReportListDocumentEntry document_list_entry = new ReportListDocumentEntry(layout,
						efaFolderData.getVirtualFolder(), scanned_document, 1, null, null, authorization,
						null, null);

					document_list_entry.setIgnoreVisibility(ignoreVisibilityFlag);
					document_list_entry.onLanguageChange(null, direction, language);
					document_list_entry.setReportListActionListener(listener);
					document_list_entry.setListEntrySelectionVisible(false);

					efaDocuments.add(document_list_entry);
				}

				efaPartitionEntries = new ArrayList<EFAListPartitionEntry>();

				for(FolderClientDto folder_partition : efaFolderData.getPartitions()) {
					try {

						// Each partition gets a fresh layout with class and format code filters
						// cleared and editing enabled.
						ReportListEntryLayout efa_partition_layout = new ReportListEntryLayout(
							layout.getBasicConfiguration(), layout.getConfiguration());

						efa_partition_layout.setClassCodeFilter(null);
						efa_partition_layout.setFormatCodeFilter(null);
						efa_partition_layout.setIsContextMenuEditEnabled(true);

						EFAListPartitionEntry efa_partition = new EFAListPartitionEntry(efa_partition_layout,
							efaFolderData, folder_partition, 1, ddControler, authorization);

						efa_partition.setIgnoreVisibility(ignoreVisibilityFlag);
						efa_partition.onLanguageChange(null, direction, language);
						efa_partition.setReportListActionListener(listener);
						efaPartitionEntries.add(efa_partition);

						// A folder with exactly one partition opens that partition straight away.
						if(efaFolderData.getPartitions().size() == 1) {
							efa_partition.folderOpenClose();
						}
					} catch(ConfigurationException e) {
						e.printStackTrace();
					}
				}

				folderItem.setIsOpenNode(true);
				folderContextImage.displayOpen();

				displayFolderDocumentEntries();
			}
		}
	}

	/**
	 * Displays child objects.
	 */
	private void displayFolderDocumentEntries() {

		// Sorting partition entries
		DtoSorter sorter = new DtoSorter(10, isDescendingSorting);
		// Only the partitions are sorted. Documents always stay above them in insertion order,
		// BPPC first, then scanned.
		Collections.sort(efaPartitionEntries, sorter);

		clear();
		// One header row plus one row per child. For example, BPPC and scanned documents with
		// three partitions give 1 + 2 + 3 = 6 rows.
		resize(efaDocuments.size() + efaPartitionEntries.size() + 1, 1);
		setWidget(0, 0, folderItem);

		int row = 1;
		for(ReportListDocumentEntry efa_document : efaDocuments) {
			setWidget(row++, 0, efa_document);
		}

		for(EFAListPartitionEntry efa_partition : efaPartitionEntries) {
			setWidget(row++, 0, efa_partition);
		}
	}

	/**
	 * Sets whether child entries should be visible regardless of static filters.
	 * 
	 * @param _ignore_visibility should we ignore static filters
	 */
	public void setIgnoreVisibility(boolean _ignore_visibility) {
		// Only entries created after this call read the flag. Children already built keep the
		// value they were given.
		ignoreVisibilityFlag = _ignore_visibility;
	}

	/**
	 * Sets if this folder is selected.
	 */
	public void setListEntrySelected(boolean _is_selected) {
		listEntryCheckbox.setValue(_is_selected);
	}

	/**
	 * Returns if this folder is selected.
	 * 
	 * @return selected?
	 */
	public boolean isListEntrySelected() {
		return listEntryCheckbox.getValue();
	}

	/**
	 * Returns whether list entry check boxes are visible.
	 * 
	 * @return is_list_entry_checkbox_visible
	 */
	public boolean isListEntrySelectionVisible() {
		return listEntryCheckbox.isVisible();
	}

	/**
	 * Sets list entry checkbox visibility. In case of false value, checkbox should be removed from
	 * cell to leave space for other icons.
	 * 
	 * @param _is_list_entry_checkbox_visible
	 */
	@Override
	public void setListEntrySelectionVisible(boolean _is_list_entry_checkbox_visible) {
		if(_is_list_entry_checkbox_visible) {
			listEntryCheckbox.setVisible(true);

			// In LTR the checkbox sits in column 0. After mirroring to RTL its cell is column 2,
			// so the style and width go there.
			if(mirror.getDirection().equals(Direction.LTR)) {
				folderItem.getCellFormatter().setStyleName(0, 0, "title_bg_1 bg_title");
				folderItem.getCellFormatter().setWidth(0, 0, "20");
			} else {
				folderItem.getCellFormatter().setStyleName(0, 2, "title_bg_1 bg_title");
				folderItem.getCellFormatter().setWidth(0, 2, "20");
			}
		} else {
			listEntryCheckbox.setVisible(false);

			if(mirror.getDirection().equals(Direction.LTR)) {
				folderItem.getCellFormatter().removeStyleName(0, 0, "title_bg_1 bg_title");
				// The cell is narrowed to 1 rather than removed, so the column indexes above stay
				// valid for the other widgets.
				folderItem.getCellFormatter().setWidth(0, 0, "1");
			} else {
				folderItem.getCellFormatter().removeStyleName(0, 2, "title_bg_1 bg_title");
				folderItem.getCellFormatter().setWidth(0, 2, "1");
			}
		}
	}

	/**
	 * Change language: Change text direction and translate strings.
	 * 
	 * @param selected_language_code new current language
	 * @param direction new current direction
	 * @param main_language_properties main language properties object
	 * 
	 */
	@Override
	public void onLanguageChange(String selected_language_code, Direction direction,
		LanguageProperties main_language_properties) {
		changeLanguage(direction, main_language_properties);

		// The folder icon is forwarded the same language event after this entry has updated
		// itself.
		folderContextImage.onLanguageChange(selected_language_code, direction, main_language_properties);
	}

	/**
	 * Change text direction and translate strings.
	 * 
	 * @param selected_language_code new current language
	 * @param direction new current direction
	 * @param main_language_properties main language properties object
	 * 
	 */
	@Override
	public void onLanguageInitialRecieve(String selected_language_code, Direction direction,
		LanguageProperties main_language_properties) {
		changeLanguage(direction, main_language_properties);

		folderContextImage.onLanguageInitialRecieve(selected_language_code, direction, main_language_properties);
	}

	/**
	 * Change text direction and translate strings.
	 * 
	 * @param direction new current direction
	 * @param main_language_properties main language properties object
	 * 
	 */
	private void changeLanguage(Direction direction, LanguageProperties main_language_properties) {

		// Kept so that child entries created on a later opening start with the current direction
		// and language.
		this.direction = direction;
		language = main_language_properties;

		if(iconDeprecated != null) {
			iconDeprecated.setTooltipText(main_language_properties.getString("report.icon.deprecated"));
		}

		if(reportAccesability != null) {
			reportAccesability.changeLanguage(main_language_properties);
		}

		labelDetail.setText(main_language_properties.getString("list.entry.detail"));

		// Mirror controls
		mirror(direction);
	}

	/**
	 * Mirror controls when text direction changes.
	 * 
	 * @param direction
	 */
	private void mirror(Direction direction) {
		// Mirroring only on a real change matters: calling mirror again with the same direction
		// would flip the layout back.
		if(!mirror.getDirection().equals(direction)) {
			mirror.setDirection(direction);
			mirror.mirror(this);
		}
	}

	/**
	 * Returns data object for this entry.
	 * 
	 * @return data object
	 */
	@Override
	public FolderClientDto getDto() {
		// The virtual folder is the object the sorter compares.
		return efaFolderData.getVirtualFolder();
	}
	
	
	/**
	 * Null until the folder has been opened once.
	 */
	public List<EFAListPartitionEntry> getPartitions() {
		return efaPartitionEntries;
	}
}
