package com.lanbelor.gwt.ehr.gui.client.report.search.efa;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection.Direction;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.report.DocumentRelationResolver;
import com.lanbelor.gwt.ehr.gui.client.report.search.FolderItem;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListDocumentEntry;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListEntryLayout;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrDateTimeFormater;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDragDropController;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDragDropObject;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDragObject;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDropObject;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDropObjectListener;
import com.lanbelor.gwt.gui.client.widget.label.SpiritLinkLabel;
import com.lanbelor.gwt.gui.client.widget.mirror.SpiritLayoutMirror;
import com.lanbelor.gwt.gui.client.widget.navigation.SpiritListEntryData;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipGrid;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldto.base.DtoSortableObject;
import com.melvitro.cldto.base.DtoSorter;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * In this class is implemented layout for folder element in report entry list.
 * Report entries can be in hierarchy structure. So folder element can represent
 * folder at any level of depth. It depends of value listLevel which is
 * set in constructor.
 *     <p>
 * 
 * Folder entry list element can be opened and closed. Open folder entry contains directly 
 * all document entries which was in folder. This documents entries are added under
 * folder entry at same list level as folder is (from perspective of appearance). Document 
 * entry for folder in the end can contain additional lists. So folders and documents can have
 * list hierarchy structure.
 * 
 * @see com.lanbelor.gwt.ehr.gui.client.report.search.ReportListEntryLayout.
 */
public class EFAListPartitionEntry extends Grid 
implements LanguageChangeListener, DtoSortableObject
{
	/** Used for mirroring. */
	private SpiritLayoutMirror mirror = null;
	
	/** Layout for entry list. */
	private ReportListEntryLayout layout = null;
	
	/** Here are stored rights for current application. */
	private Authorization authorization = null;
	
	/** EFA folder which contains this partition. */
	private EFAFolder efaFolder = null;
	
	/**
	 * Partition folder shown by this entry. getDto returns it and updateFolder writes into it or
	 * into one of its previous versions.
	 */
	private FolderClientDto efaPartition = null;
	
	/** 
	 * This collection represents enlisted folder document entries for sublevel 
	 * of folder entry list element.
	 */
	private List<ReportListDocumentEntry> folderDocumentEntries = null;
	
	/** 
	 * It specifies ascending or descending order for documents sorting.
	 * Default value is <code>descending</code> order.  
	 */
	private boolean isDescendingSorting = true;
	
	/**
	 * This value specifies level of this folder in total hierarchical structure.
	 * First folder in hierarchical is root and level is 0. For sub-level nodes is
	 * that levels increased one by one.  
	 */
	private int listLevel = 0;
	
	/** Controller for fragment drag and drop operations. */
	private SpiritDragDropController ddControler = null; 
	
	/** Folder entry list element is kind of folder item. */
	private FolderItem folderItem = null;
	
	/** Gui element showing the open/closed state of the partition. */
	private EFAPartitionContextGrid folderContextImage = null;
	
	/** Label for folder title. */
	private Label labelFolderTitle = null;
	
	/** Label for folder lifecycle dates. */
	private Label labelFolderDescription = null;
	
	/** Label for folder codes. */
	private Label labelFolderCode = null;
	
	/** Label for folder detail selection. */
	private Label labelDetail = null;	
	
	/**
	 * Here it is specified if document entry list element ignore visibility.
	 * If it is true, visibily values is ignored and element is always visible.
	 */
	private boolean ignoreVisibilityFlag = false;
	
	/** It shows deprecated mark if foder is deprecated. */
	private SpiritTooltipGrid iconDeprecated = null;
	
	/** Current language id direction. */
	private Direction direction = null;
	
	/** Current application component language resources. */
	private LanguageProperties language = null;
	
	/** Event listener for user actions with document entry. */
	private EFAListActionListener listener = null;
		
	/**
	 * Initialize folder layout as element in report entry list.
	 * 
	 * @param layout layout for report entry list.
	 * @param efaFolder EFA folder containing the partition
	 * @param efaPartition partition folder dto
	 * @param listLevel list level
	 * @param ddControler drag and drop controller
	 * @param authorization rights for current application
	 */
	public EFAListPartitionEntry(ReportListEntryLayout layout, EFAFolder efaFolder,
	        FolderClientDto efaPartition, int listLevel,
			SpiritDragDropController ddControler, 
			Authorization authorization) {
		// Starts with one cell for the folder item. Rows for documents are added when the folder
		// is opened.
		super(1,1);
		
		setWidth("100%");
		setCellSpacing(0);
		setCellPadding(0);
		
		// Mirror support.
		mirror = new SpiritLayoutMirror(Direction.LTR);
		
		this.layout = layout;
		this.efaFolder = efaFolder;
		this.efaPartition = efaPartition;
		this.listLevel = listLevel;
		this.ddControler = ddControler;
		this.authorization = authorization;

		// Layout.
		folderItem = new FolderItem(1, 3);
		
		folderContextImage = new EFAPartitionContextGrid(efaPartition, folderItem, authorization, layout);
		folderContextImage.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				folderOpenClose();
			}
		});
		
		SpiritDropObject dropTarget = new SpiritDropObject(folderContextImage);
		dropTarget.addDropObjectListener(new SpiritDropObjectListener() {
			@Override
			public void onLeave(SpiritDragObject source, SpiritDropObject target) {
				EFAPartitionContextGrid folder = (EFAPartitionContextGrid) target.getWidget();
				// Dragging over the folder only previews the open look. On leave, the closed look
				// is restored unless the folder is really open.
				if (!folderItem.isOpenNode()) {
					folder.displayClosed();
				}
			}
			@Override
			public void onEnter(SpiritDragObject source, SpiritDropObject target) {
				EFAPartitionContextGrid folder = (EFAPartitionContextGrid) target.getWidget();
				// Documents are resolved again on every drag enter, so the preview follows the
				// current relations.
				List<DocumentClientDto> folderDocuments = 
						DocumentRelationResolver.resolveFolderDocuments(EFAListPartitionEntry.this.efaPartition, layout);
				if (folderDocuments.size() == 0) {
					folder.displayOpenEmpty();
				}
				else {
					folder.displayOpen();
				}
				
			}
			@Override
			public void onEnter(SpiritDragObject source,
					SpiritDragDropObject target) {
			}
			@Override
			public void onLeave(SpiritDragObject source,
					SpiritDragDropObject target) {
			}			
		});		

		// Folder data.
        String creationDate = null;
        // Creation date comes from the submission time of the partition's submission set. It stays
        // null when there is no submission set.
        if(efaPartition.getSubmissionSet() != null) {
            creationDate = EhrDateTimeFormater.formatDate(
                    EhrDateTimeFormater.convertUTCtoClientTime(efaPartition.getSubmissionSet().getSubmissionTime()));
        }
        
        String lastUpdateTime = EhrDateTimeFormater.formatDate(
                    EhrDateTimeFormater.convertUTCtoClientTime(efaPartition.getLastUpdateTime()));
             
        // If both dates are the same, the date is shown once. If they differ, they are joined as
        // "created  -  updated". If only the update date is known, it is shown alone.
        String lifecycle = null;
        if(creationDate != null) {
            if(creationDate.equals(lastUpdateTime)) {
                lifecycle = creationDate;
            }
            else if(lastUpdateTime != null) {
                lifecycle = creationDate + "  -  " + lastUpdateTime;
            }
        }
        else if(lastUpdateTime != null){
            lifecycle = lastUpdateTime;
        }
        
		String partitionCode = getPartitionCode(efaPartition.getCodeList());
		labelFolderTitle = new SpiritLinkLabel(efaPartition.getName());
		labelFolderTitle.setWidth("100%");
		labelFolderDescription = new Label(lifecycle);
		labelFolderDescription.setStyleName("label_normal");
		labelFolderCode = new Label(partitionCode);
		labelFolderCode.setStyleName("label_normal");
		
		Grid dataGrid = new Grid(3, 1);
		
		// Starts with no cells. Each status icon adds a column, and the title is appended after
		// the icons. The grid is used only when at least one icon was added.
		Grid gridStatus = new Grid(0, 0);
		gridStatus.setCellPadding(0);
		gridStatus.setCellSpacing(0);
		
		
		if (efaPartition.getFolderStatus() != null 
				&& efaPartition.getFolderStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated")) {
			gridStatus.resize(1, gridStatus.getColumnCount() + 1);
			iconDeprecated = new SpiritTooltipGrid(1, 1, "deprecated");
			iconDeprecated.setStyleName("report-deprecated");
			iconDeprecated.setCellPadding(0);
			iconDeprecated.setCellSpacing(0);
			
			gridStatus.setWidget(0, gridStatus.getColumnCount()-1, iconDeprecated);
			
		}
		
		if (gridStatus.getColumnCount() == 0) {
			dataGrid.setWidget(0, 0, labelFolderTitle);
		}
		else {
			gridStatus.resize(1, gridStatus.getColumnCount() + 1);
			gridStatus.setWidget(0, gridStatus.getColumnCount()-1, labelFolderTitle);
			
			dataGrid.setWidget(0, 0, gridStatus);
		}
		
		dataGrid.setWidget(1, 0, labelFolderDescription);
		dataGrid.setWidget(2, 0, labelFolderCode);
		dataGrid.setWidth("100%");
		
		dataGrid.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				folderOpenClose();
			}
		});		

		// Details selection.
		labelDetail = new Label("details");
		labelDetail.setStyleName("hyperlink_detail");
		labelDetail.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				if (listener != null) {
					// Passes the containing EFA folder's BPPC document, not this partition.
					listener.onEFAPartitionDetailSelection(EFAListPartitionEntry.this, EFAListPartitionEntry.this.efaFolder.getBPPCDocument());
				}
			}
		});
		
		SpiritListEntryData folderData = new SpiritListEntryData(1, 2);
		folderData.setCellPadding(0);
		folderData.setCellSpacing(0);
		folderData.setWidth("100%");
		folderData.setWidget(0, 0, dataGrid);
		folderData.setWidget(0, 1, labelDetail);
		folderData.getCellFormatter().setWidth(0, 1, "1px");
		folderData.getCellFormatter().setHorizontalAlignment(
				0, 1, HasHorizontalAlignment.ALIGN_RIGHT);
		folderData.getCellFormatter().setVerticalAlignment(
				0, 1, HasVerticalAlignment.ALIGN_BOTTOM);

		// List element drag and drop behavior.
		if(ddControler != null) {
			// The drop target is registered only when a controller is given. Without one, the
			// folder shows no drag preview.
			ddControler.addDropObject(dropTarget);
		}

		// Layout.
		folderItem.setWidget(0, 1, dropTarget);
		folderItem.setWidget(0, 2, folderData);
		folderItem.getCellFormatter().setWidth(0, 1, "60");
		folderItem.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_CENTER);
		
		// Tree view show hierarchy line at first column.
		if(listLevel > 0) {
			Grid treeLine = new Grid(1, 1);
			treeLine.setWidth("10");
			treeLine.setCellPadding(0);
			treeLine.setCellSpacing(0);
			treeLine.setStyleName("report-tree-line");
			folderItem.setWidget(0, 0, treeLine);
			// Indents by 30 pixels per level, e.g. level 2 gives a first column of "60". Root
			// entries (level 0) get no tree line.
			folderItem.getCellFormatter().setWidth(0, 0, "" + (listLevel * 30));
			folderItem.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		}
		
		setWidget(0, 0, folderItem);
	}
	
	/**
	 * Sets user action for document entry list element in report entry list.
	 * 
	 * @param listener listener for user action like document selection...
	 */
	public void setReportListActionListener(EFAListActionListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Removes registered user action listener for.
	 * 
	 * @see #setReportListActionListener(EFAListActionListener)
	 */
	public void removeReportListActionListener() {
		this.listener = null;
	}
		
	/**
	 * Returns drag and drop controller.
	 * 
	 * @return drag and drop controller
	 */
	public SpiritDragDropController getDragDropController() {
		return ddControler;
	}
	
	/**
	 * Stores the new order and re-lays out the entries only when the folder is open.
	 */
	public void onSort(boolean isDescendingSorting) {
		this.isDescendingSorting = isDescendingSorting;
		
		if(folderItem.isOpenNode()) {
			displayFolderDocumentEntries();
		}
	}

	/**
	 * Toggles between closed (only the folder row) and open (folder row plus its document
	 * entries). Entries are built once on the first open that resolves documents.
	 */
	public void folderOpenClose() {
		List<DocumentClientDto> folderDocuments = 
				DocumentRelationResolver.resolveFolderDocuments(efaPartition, layout);
		
		// Closing keeps only row 0. The built entries stay in folderDocumentEntries and are reused
		// on the next open, not rebuilt.
		if (folderItem.isOpenNode()) {
			clear();
			resize(1, 1);
			setWidget(0, 0, folderItem);
			folderItem.setIsOpenNode(false);
			folderContextImage.displayClosed();
		}
		else {
			// No resolved documents opens the folder as empty and builds nothing.
			// folderDocumentEntries stays null, so documents added later are built on a later
			// open.
			if(folderDocuments.size() == 0) {
				folderItem.setIsOpenNode(true);
				folderContextImage.displayOpenEmpty();
			}
			else {
				// Folder documents already exist.
				if(folderDocumentEntries != null) {
					folderItem.setIsOpenNode(true);
					folderContextImage.displayOpen();
					if(folderDocumentEntries.size() == 0) {
						folderContextImage.displayOpenEmpty();
					}
					else {
						displayFolderDocumentEntries();
					}
				}
				else {
					// Build folder documents.
					folderDocumentEntries = new ArrayList<ReportListDocumentEntry>();
					
					// When the latest document is marked in tree view, all documents below the
					// folder are collected and sorted in descending order. The first one's
					// creation time is handed to every entry as lastCreationDate.
					String lastCreationDate = null;
					if (layout.isMarkLatest()&& layout.isTreeView()) {
						List<DocumentClientDto> documentList = new ArrayList<DocumentClientDto>();
						for (DocumentClientDto folderDocument : folderDocuments) {
							DocumentRelationResolver.resolveAllDocuments(
									folderDocument, documentList, layout);
						}
						DtoSorter sorter = new DtoSorter(19, true);
						Collections.sort(documentList, sorter);
						if (documentList.size() != 0) {
							lastCreationDate = documentList.get(0).getCreationTime();
						}						
					}
					
					for(DocumentClientDto folderDocument : folderDocuments) {
						// BPPC and scanned root documents are not listed in the partition.
						if(efaFolder.getBPPCRoot() != null 
								&& efaFolder.getBPPCRoot().getUUID().equals(folderDocument.getUUID())
							|| 
								efaFolder.getScannedRoot() != null
								&& efaFolder.getScannedRoot().getUUID().equals(folderDocument.getUUID())) {
							continue;
						}
						
						if(layout.isLIFO()) {
						    folderDocument = DocumentRelationResolver.createLastInFirstOut(folderDocument);
						}
				
						ReportListDocumentEntry documentListEntry = 
								new ReportListDocumentEntry(
										layout, 
										efaPartition, 
										folderDocument, 
										listLevel + 1, 
										lastCreationDate,
										ddControler, 
										authorization, 
										null,
										null);
							
						// Visibility flag, language, direction and listener are copied into each
						// entry only when it is built. Later calls to setIgnoreVisibility or
						// setReportListActionListener do not reach entries already cached.
						// Direction and language are still null if no language event came before
						// the first open.
						documentListEntry.setIgnoreVisibility(ignoreVisibilityFlag);
						documentListEntry.onLanguageChange(null, direction, language);
						documentListEntry.setReportListActionListener(listener);
						documentListEntry.setListEntrySelectionVisible(false);
						
						if(layout.isOpenSubnodes()) {
							documentListEntry.openDocumentNode(true);
						}
						
						folderDocumentEntries.add(documentListEntry);
					}

					folderItem.setIsOpenNode(true);
					if(folderDocumentEntries.size() == 0) {
						folderContextImage.displayOpenEmpty();
					}
					else {
						folderContextImage.displayOpen();
					}
					displayFolderDocumentEntries();
				}
			}
		}
	}
	
	private void displayFolderDocumentEntries() {
		// Sorting is done on every display, so a sort order changed while closed takes effect on
		// the next open.
		DtoSorter sorter = new DtoSorter(19, isDescendingSorting);
		Collections.sort(folderDocumentEntries, sorter);
		
		clear();
		// Row 0 holds the folder item and each document entry takes one row below it. For example,
		// 3 entries give 4 rows.
		resize(folderDocumentEntries.size() + 1, 1);
		
		setWidget(0, 0, folderItem);
		for(int i = 0; i < folderDocumentEntries.size(); i++) {
			setWidget(i + 1, 0, folderDocumentEntries.get(i));
		}
	}
	
	/**
	 * Here it is specified if list element has to ignore visibility from layout.
	 * The flag is passed to the document entries of this folder.
	 * 
	 * @param ignore_visibility if <code>true</code> ignore visibility
	 */
	public void setIgnoreVisibility(boolean ignore_visibility) {
		this.ignoreVisibilityFlag = ignore_visibility;
	}

	@Override
	public void onLanguageChange(String selectedLanguageCode, Direction direction, LanguageProperties mainLanguageProperties) {
		changeLanguage(direction, mainLanguageProperties);
		folderContextImage.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
	}
	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode, Direction direction, LanguageProperties mainLanguageProperties) {
		changeLanguage(direction, mainLanguageProperties);
		folderContextImage.onLanguageInitialRecieve(selectedLanguageCode, direction, mainLanguageProperties);
	}

	/**
	 * The language properties must not be null here, because labels read their texts from them.
	 */
	private void changeLanguage(Direction direction, LanguageProperties language) {
		this.direction = direction;
		this.language = language;

		if (iconDeprecated != null) {
			iconDeprecated.setTooltipText(language.getString("report.icon.deprecated"));
		}
		
		labelDetail.setText(language.getString("list.entry.detail"));
		
		mirror(direction);
	}
	
	/**
	 * If layout direction or language direction change mirror layout.
	 * 
	 * @param direction layout direction.
	 */
	private void mirror(Direction direction) {
		// The mirror starts in LTR, so an LTR event does nothing. Mirroring runs only when the
		// direction actually changes.
		if(!mirror.getDirection().equals(direction)) {
			mirror.setDirection(direction);
			mirror.mirror(this);
		}
	}
	
	@Override
	public FolderClientDto getDto() {
	    return efaPartition;
	}
	
	public void updateFolder(FolderClientDto folder) {
        // If the UUID is not the current one, the chain of previous versions is walked until a
        // folder with the given UUID is found. Setting previousFolder to null stops the walk after
        // the first match.
        if (efaPartition.getUUID().equals(folder.getUUID())) {
            update(efaPartition, folder);
        }
        else {
            FolderClientDto previousFolder = efaPartition.getPreviousVersionFolder(); 
            while (previousFolder != null) {
                if (previousFolder.getUUID().equals(folder.getUUID())) {
                    update(previousFolder, folder);
                    previousFolder = null;
                }
                else {
                    previousFolder = previousFolder.getPreviousVersionFolder();
                }
            }
        }
	}
	
	/**
	 * Copies names, description and codes from folder into folderDto. The labels are updated only
	 * when folderDto is the shown partition, not one of its previous versions.
	 */
	private void update(FolderClientDto folderDto, FolderClientDto folder) {
		
		SubmissionSetClientDto folderSS = folderDto.getSubmissionSet();
		SubmissionSetClientDto updateSS = folder.getSubmissionSet();
		// Submission set fields are copied only when both folders have a submission set.
		if (folderSS != null && updateSS != null) {
			folderSS.setName(updateSS.getName());
			folderSS.setDescription(updateSS.getDescription());
			folderSS.setAuthor(updateSS.getAuthor());
			folderSS.setIntendedRecipient(updateSS.getIntendedRecipient());
			folderSS.setContentTypeCode(updateSS.getContentTypeCode());
		}

		folderDto.setName(folder.getName());
		folderDto.setDescription(folder.getDescription());
		folderDto.setCodeList(folder.getCodeList());
		
		if (folderDto == efaPartition) {
			labelFolderTitle.setText(folder.getName());
			labelFolderCode.setText(getPartitionCode(folder.getCodeList()));
		}
	}
	
	/**
	 * Joins the values of all codes outside the EFA type schema, as the entry shows them.
	 */
	private String getPartitionCode(List<IHEClassificationClientDto> folderCodes) {
        // set empty to avoid null pointer exception
		String partitionCode = "";
		
		String efaTypeCode = layout.getEFATypeCode();
		if (folderCodes != null) {
			String efaSchema = null;
			for(IHEClassificationClientDto folderCode : folderCodes) {
				// Picks the schema of the code whose node representation equals the layout's EFA
				// type code. If several codes match, the last one wins. If none match, efaSchema
				// stays null, so the next loop lists every code.
				if (folderCode.getNodeRepresentation().equals(efaTypeCode)) {
					efaSchema = folderCode.getSchema()[0];
				}
			}
			
			// Joins the values of all codes outside the EFA type schema. For values "A" and "B"
			// this builds "A, B, ", and the last two characters are cut to give "A, B".
			for(IHEClassificationClientDto folderCode : folderCodes) {
				if (!folderCode.getSchema()[0].equals(efaSchema) ) {
					partitionCode += folderCode.getValue();
					partitionCode += ", ";
				}
			}
			if (partitionCode.length() != 0) {
				partitionCode = partitionCode.substring(0, partitionCode.length()-2);
			}
		}
		return partitionCode;
	}
}
