/*
 * Builds one row of a report list that shows a single folder: a checkbox, a folder icon that
 * toggles open and closed and can serve as a drop target, and a data block with title,
 * description, codes, access info and a details link. The constructor builds these widgets,
 * indents the row by list level and then turns the folder's resolved documents into
 * ReportListDocumentEntry children through initFolderDocuments. Opening the folder from the icon
 * or the data block sorts those children and lays them out as rows below the folder row; closing
 * shrinks the grid back to the folder row. Language callbacks refresh texts and mirror the layout
 * when the direction changes, and updateFolder copies server changes onto the folder or onto a
 * matching previous version of it.
 */
package com.lanbelor.gwt.ehr.gui.client.report.search;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.report.DocumentRelationResolver;
import com.lanbelor.gwt.ehr.gui.client.report.ReportFolderContextGrid;
import com.lanbelor.gwt.ehr.gui.client.report.insert.ReportSubmissionListener;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrDateTimeFormater;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.FormSubmissionListener;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDragDropController;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDragDropObject;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDragObject;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDropObject;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDropObjectListener;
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
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Grid whose row 0 holds the folder, with one child document entry per extra row while the folder
 * is open.
 */
public class ReportListFolderEntry extends Grid implements LanguageChangeListener, DtoSortableObject, SpiritSelectableListEntry {

	/**
	 * Holds the direction the widgets are currently laid out in; mirror() flips the layout only
	 * when a different direction arrives.
	 */
	private SpiritLayoutMirror							mirror							= null;
	
	private ReportListEntryLayout						layout 							= null;
	
	private Authorization 								authorization 					= null;
	
	private FolderClientDto								folderDto 						= null;
	
	
	/**
	 * Set by initFolderDocuments, and sorted in place each time the open folder is displayed, so
	 * the order callers see follows the last sort.
	 */
	private List<ReportListDocumentEntry>				folderDocumentEntries 			= null;
	
	private boolean										isDescendingSorting 			= true;
	
	private SpiritDragDropController					ddControler 					= null;
	
	
	/**
	 * Three-cell grid holding the checkbox, the folder icon or its drop target, and the data
	 * block; it also carries the open or closed state the toggling code reads.
	 */
	private FolderItem									folderItem 						= null;
	private ReportFolderContextGrid								folderContextImage 				= null;
	private CheckBox									listEntryCheckbox				= null;
	private Label										labelFolderTitle 				= null;
	private Label 										labelFolderDescription 			= null;
	private Label 										labelFolderCode					= null;
	private ReportAccesability									reportAccesability 					= null;
	private Label 										labelDetail 					= null;
	
	/**
	 * Passed to every document entry that addDocumentToListEntries creates.
	 */
	private boolean										ignoreVisibilityFlag 			= false;
	
	private SpiritTooltipGrid							iconDeprecated 					= null;

	private ReportListActionListener							actionListener					= null;
	private ReportSubmissionListener						reportSubmissionListener		= null;
	private FormSubmissionListener						formSubmissionListener			= null;
	private HasDirection.Direction						direction						= null;
	private LanguageProperties							language						= null;
	
	public ReportListFolderEntry(ReportListEntryLayout layout, FolderClientDto folderDto, int list_level, SpiritDragDropController ddControler, Authorization authorization,
			ReportListActionListener actionListener, ReportSubmissionListener reportSubmissionListener, FormSubmissionListener formSubmissionListener,
			LanguageProperties language, HasDirection.Direction direction) {
		
		// One row, with list_level indentation columns before the folder column; for example
		// list_level 2 gives 3 columns: a placeholder, the tree line and folderItem.
		super(1, list_level+1);
		
		setWidth("100%");
		setCellSpacing(0);
		setCellPadding(0);
		
		// Starts as LTR because the widgets below are built left to right; changeLanguage mirrors
		// them later if another direction arrives.
		mirror = new SpiritLayoutMirror(HasDirection.Direction.LTR);
		
		this.layout = layout;
		this.folderDto = folderDto;
		this.ddControler = ddControler;
		this.authorization = authorization;
		this.actionListener = actionListener;
		this.reportSubmissionListener = reportSubmissionListener;
		this.formSubmissionListener = formSubmissionListener;
		this.language = language;
		this.direction = direction;
		
		folderItem = new FolderItem(1, 3);
		
		listEntryCheckbox  = new CheckBox();
		listEntryCheckbox.addClickHandler(new ClickHandler() {
			@Override
            public void onClick(ClickEvent event) {
				// Checking asks the listener, whose return value decides whether the box stays
				// checked; unchecking only notifies it. Without a listener the box simply toggles.
				if ( ((CheckBox)event.getSource()).getValue() && actionListener != null) {
					boolean keepCheckBoxSelected = actionListener.onReportListFolderCheckboxSelection(folderDto);
					((CheckBox)event.getSource()).setValue(keepCheckBoxSelected);
				} else if ( actionListener != null )
						actionListener.onReportListFolderCheckboxDeSelection(folderDto);
				
            }
		});
		
		folderContextImage = new ReportFolderContextGrid(folderDto, folderItem, authorization, layout);
		folderContextImage.addClickHandler(new ClickHandler() {
			@Override
            public void onClick(ClickEvent event) {
				
            	folderOpenClose();
            }
		});
		
		
		
	    // The title becomes "<date>  -  <name>" when the formatter returns a date for the last
	    // update time after it is converted to client time, and the bare name otherwise.
	    String lastUpdateTime = EhrDateTimeFormater.formatDate(EhrDateTimeFormater.convertUTCtoClientTime(folderDto.getLastUpdateTime()));
		String folderTitle = folderDto.getName();
		if ( lastUpdateTime != null )
			folderTitle = lastUpdateTime + "  -  " + folderDto.getName();
		
		
		String folderDescription = folderDto.getDescription();
		
		String folderCode = getFolderCode(folderDto.getCodeList());
		
		labelFolderTitle = new SpiritLinkLabel(folderTitle);
		labelFolderTitle.setWidth("100%");
		labelFolderDescription = new Label(folderDescription);
		labelFolderDescription.setStyleName("label_normal");
		labelFolderCode = new Label(folderCode);
		labelFolderCode.setStyleName("label_normal");

		Grid dataGrid = new Grid(3, 1);
		
		// Starts with no cells and gains one column per status icon; if any icon was added, the
		// title is appended as the last column and this grid takes the title cell, so for a
		// deprecated folder column 0 holds the icon and column 1 the title.
		Grid gridStatus = new Grid(0,0);
		gridStatus.setCellPadding(0);
		gridStatus.setCellSpacing(0);
		if ( folderDto.getFolderStatus() != null && folderDto.getFolderStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated")) {
			gridStatus.resize(1, gridStatus.getColumnCount()+1);
			iconDeprecated = new SpiritTooltipGrid(1,1,"deprecated");
			iconDeprecated.setStyleName("report-deprecated");
			iconDeprecated.setCellPadding(0);
			iconDeprecated.setCellSpacing(0);
			gridStatus.setWidget(0, gridStatus.getColumnCount()-1, iconDeprecated);
		}
		
		if ( gridStatus.getColumnCount() == 0 )
			dataGrid.setWidget(0, 0, labelFolderTitle);
		else {
			gridStatus.resize(1, gridStatus.getColumnCount()+1);
			gridStatus.setWidget(0, gridStatus.getColumnCount()-1, labelFolderTitle);
			dataGrid.setWidget(0, 0, gridStatus);
		}
		
		dataGrid.setWidget(1, 0, labelFolderDescription);
		dataGrid.setWidget(2, 0, labelFolderCode);
		
		dataGrid.setWidth("800px");
				
		// Clicking the data block toggles the folder in the same way as clicking the icon.
		dataGrid.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				folderOpenClose();
			}
		});
		
		reportAccesability = new ReportAccesability(folderDto);
		
		labelDetail = new Label("details");
		labelDetail.setStyleName("hyperlink_detail");
		labelDetail.addClickHandler(new ClickHandler() {
			@Override
            public void onClick(ClickEvent event) {
	            if ( actionListener != null )
	            	actionListener.onReportListDetailSelection(ReportListFolderEntry.this);
            }
		});
		
		SpiritListEntryData folderData = new SpiritListEntryData(1, 3);
		folderData.setCellPadding(0);
		folderData.setCellSpacing(0);
		folderData.setWidth("100%");
		
		folderData.setWidget(0, 0, dataGrid);
		folderData.setWidget(0, 1, reportAccesability);
		folderData.setWidget(0, 2, labelDetail);
		// A 1px width makes the details column shrink to its content, leaving the rest of the
		// width to the data and access columns.
		folderData.getCellFormatter().setWidth(0, 2, "1px");
		
		folderData.getCellFormatter().setHorizontalAlignment(0, 1, HasHorizontalAlignment.ALIGN_RIGHT);
		folderData.getCellFormatter().setHorizontalAlignment(0, 2, HasHorizontalAlignment.ALIGN_RIGHT);
		folderData.getCellFormatter().setVerticalAlignment(0, 1, HasVerticalAlignment.ALIGN_BOTTOM);
		folderData.getCellFormatter().setVerticalAlignment(0, 2, HasVerticalAlignment.ALIGN_BOTTOM);
		
		folderItem.setWidget(0, 0, listEntryCheckbox);
		
		// Only local folders get a drop target, and only when a drag controller exists; otherwise
		// the plain icon goes into the same cell.
		if ( !folderDto.isFlagRemoteFolderSet() && ddControler != null) {
			SpiritDropObject dropTarget = new SpiritDropObject(folderContextImage);
			dropTarget.addDropObjectListener(new SpiritDropObjectListener() {
				
				@Override
				public void onLeave(SpiritDragObject source,
						SpiritDropObject target) {
					ReportFolderContextGrid folder = (ReportFolderContextGrid)target.getWidget();
					// Restores the closed look when a drag leaves, unless the folder is already
					// open and should keep its open icon.
					if ( !folderItem.isOpenNode())
						folder.displayClosed();
				}
				
				@Override
				public void onEnter(SpiritDragObject source, SpiritDropObject target) {
					ReportFolderContextGrid folder = (ReportFolderContextGrid)target.getWidget();
					// Resolves the documents again on entry to preview the folder as open or
					// open-empty while a drag hovers over it.
					List<DocumentClientDto> folderDocuments = DocumentRelationResolver.resolveFolderDocuments(folderDto, ReportListFolderEntry.this.layout);
					if ( folderDocuments.size() == 0)
						folder.displayOpenEmpty();
					else
						folder.displayOpen();
				}
				
				@Override
				public void onLeave(SpiritDragObject source, SpiritDragDropObject target) {}
				
				@Override
				public void onEnter(SpiritDragObject source, SpiritDragDropObject target) {}
			});
			ddControler.addDropObject(dropTarget);
			folderItem.setWidget(0, 1, dropTarget);
		}
		
		else {
			folderItem.setWidget(0, 1, folderContextImage);
		}
		
		folderItem.setWidget(0, 2, folderData);
		folderItem.getCellFormatter().setWidth(0, 1, "60");
		folderItem.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_CENTER);
		
		// Fills the indentation columns: the last one gets a tree line styled by direction, and
		// earlier ones get 10-wide placeholders. With list_level 1, column 0 holds the tree line
		// and column 1 the folder; with 0, the folder sits in column 0.
		for ( int i = 0; i < list_level; i++ ) {
			Grid placeholder = new Grid();
			placeholder.setWidth("10");
			if ( i+1 == list_level ) {
				Grid tree_line = new Grid(1, 1);
				if ( mirror.getDirection().equals(HasDirection.Direction.LTR))
					tree_line.setStyleName("report-tree-line");
				else
					tree_line.setStyleName("report-tree-line-mirror");
				setWidget(0, i, tree_line);
			}
			else
				setWidget(0, i, placeholder);
		}
		
		setWidget(0, list_level, folderItem);
		
		// Building the child entries here makes isEmpty and getReportListDocumentEntries
		// meaningful as soon as the constructor returns.
		initFolderDocuments();
		
	}
	
	public SpiritDragDropController getDragDropController() {
		
		return ddControler;
	}
	
	/**
	 * The stored order is applied right away only if the folder is open; a closed folder uses it
	 * at its next opening.
	 */
	public void onSort(boolean isDescendingSorting) {
		
		this.isDescendingSorting = isDescendingSorting;
		
		if ( folderItem.isOpenNode() )
			displayFolderDocumentEntries();
	}
	
	/**
	 * Closing removes every row and column except the folder row, leaving a single-column grid;
	 * opening shows the empty icon without adding rows when there are no entries, and does nothing
	 * while the entry list is null.
	 */
	private void folderOpenClose() {
		
		if ( folderItem.isOpenNode() ) {
			clear();
			resize(1, 1);
			setWidget(0, 0, folderItem);	
			folderItem.setIsOpenNode(false);
			folderContextImage.displayClosed();
		}
		
		else {
			
			if ( folderDocumentEntries != null && folderDocumentEntries.size() == 0 ) {
				folderItem.setIsOpenNode(true);
				folderContextImage.displayOpenEmpty();
			}
				
			else if ( folderDocumentEntries != null ) {
					
				folderItem.setIsOpenNode(true);
				folderContextImage.displayOpen();
				if ( folderDocumentEntries.size() == 0 )
					folderContextImage.displayOpenEmpty();
				else
					displayFolderDocumentEntries();
				
			}
		}
	}
	
	/**
	 * Decides which resolved documents become entries: a document is added itself, or skipped so
	 * that only its children are added through resolveDocumentChilds.
	 */
	private void initFolderDocuments() {
		List<DocumentClientDto> folderDocuments = DocumentRelationResolver.resolveFolderDocuments(folderDto, layout);
		
		String lastCreationDate = null;
		
		// With mark-latest in tree view, every document reachable from the folder is collected and
		// sorted, and the creation time of the first one after sorting is handed to each entry as
		// lastCreationDate.
		if ( layout.isMarkLatest() && layout.isTreeView() ) {
			List<DocumentClientDto> tempDocumentList = new ArrayList<DocumentClientDto>();
			for ( DocumentClientDto folderDocument : folderDocuments )
				DocumentRelationResolver.resolveAllDocuments(folderDocument, tempDocumentList, layout);
			
			DtoSorter sorter = new DtoSorter(19, true);
			Collections.sort(tempDocumentList, sorter);
			
			if ( tempDocumentList.size() != 0 )
				lastCreationDate = tempDocumentList.get(0).getCreationTime();
		}
		
		folderDocumentEntries = new ArrayList<ReportListDocumentEntry>();
		
		for ( DocumentClientDto folderDocument : folderDocuments ) {
			
			// In LIFO mode, the document from createLastInFirstOut replaces the resolved one
			// before any filtering.
			if ( layout.isLIFO() )
				folderDocument = DocumentRelationResolver.createLastInFirstOut(folderDocument);
			
			// The checks run in order: ignore-filter adds directly; a remote document under the
			// remote filter, a document with neither repository nor home community id, an
			// invisible one, or one whose class or format code is filtered (both codes non-null)
			// is replaced by its children. Example: a visible document with a repository id,
			// unfiltered codes, no legal authenticator and a class code outside the attestation
			// filter is added itself when the unattested info icon is on.
			if ( layout.isIgnoreFilterAndVisibility() )
				addDocumentToListEntries(lastCreationDate, folderDocument);
			else if ( layout.isRemoteObjectFilter() && folderDocument.isFlagRemoteDocSet())
				resolveDocumentChilds(lastCreationDate, folderDocument);
			
			else if ( !((folderDocument.getRepositoryUniqueId() != null && folderDocument.getRepositoryUniqueId().length() != 0) ||
					(folderDocument.getHomeCommunityId() != null && folderDocument.getHomeCommunityId().length() != 0)) )
				resolveDocumentChilds(lastCreationDate, folderDocument);
			else {
				if ( folderDocument.isFlagVisibleSet() ) {
					IHEClassificationClientDto documentClassCode = folderDocument.getClassCode();
				    IHEClassificationClientDto documentFormatCode = folderDocument.getFormatCode();
				    if ( (documentClassCode != null && documentFormatCode != null) && 
							(layout.getClassCodeFilter().contains(documentClassCode.getNodeRepresentation()) || 
									layout.getFormatCodeFilter().contains(documentFormatCode.getNodeRepresentation())) )
						resolveDocumentChilds(lastCreationDate, folderDocument);
				    else {
						if ( layout.isUnattestedInfoIcon() ) {
							// A non-blank legal authenticator marks the document as attested, so
							// it is shown only if attested documents are visible; otherwise it
							// gives way to its children.
							if ( folderDocument.getLegalAuthenticator() != null && folderDocument.getLegalAuthenticator().trim().length() != 0 ) 
								if ( layout.isAttestedVisible() )
									addDocumentToListEntries(lastCreationDate, folderDocument);
								else
									resolveDocumentChilds(lastCreationDate, folderDocument);
							else if ( documentClassCode != null && layout.getAttestionFilter().contains(documentClassCode.getNodeRepresentation()) )
								resolveDocumentChilds(lastCreationDate, folderDocument);
							else
								addDocumentToListEntries(lastCreationDate, folderDocument);
						}
						else
							addDocumentToListEntries(lastCreationDate, folderDocument);
					}
				}
				else
					resolveDocumentChilds(lastCreationDate, folderDocument);
			}
		}	
	}
	
	/**
	 * Handles one level only: each child gets the skipped document as its parent and is added
	 * without going through the filters again.
	 */
	private void resolveDocumentChilds(String lastCreationDate, DocumentClientDto document) {
		
		List<DocumentClientDto> childs = DocumentRelationResolver.resolveDocumentChilds(document, layout);
		for ( DocumentClientDto child : childs ) {
			child.setParentDocument(document);
			addDocumentToListEntries(lastCreationDate, child);
		}
	}

	private void addDocumentToListEntries(String lastCreationDate, DocumentClientDto folderDocument) {
        // Every entry is created at level 1, under this folder, and shares its drag controller,
        // authorization and listeners.
        ReportListDocumentEntry documentListEntry = new ReportListDocumentEntry(layout, folderDto, folderDocument, 1, lastCreationDate, ddControler, authorization, 
        		reportSubmissionListener, formSubmissionListener);
        documentListEntry.setIgnoreVisibility(ignoreVisibilityFlag);
        // Applies the stored direction and language so the new entry matches this folder's current
        // texts and layout.
        documentListEntry.onLanguageChange(null, direction, language);
        documentListEntry.setReportListActionListener(actionListener);
        // Child entries never show their own selection checkbox; selection is made at folder
        // level.
        documentListEntry.setListEntrySelectionVisible(false);
        if ( layout.isOpenSubnodes() )
        	documentListEntry.openDocumentNode(true);
        folderDocumentEntries.add(documentListEntry);
    }

	/**
	 * True also when the entry list has not been built yet.
	 */
	public boolean isEmpty() {
		if ( folderDocumentEntries == null || folderDocumentEntries.size() == 0 )
			return true;
		else
			return false;
	}
	
	public List<ReportListDocumentEntry> getReportListDocumentEntries() {
		return folderDocumentEntries;
	}
	
	/**
	 * Sorts the entries in place, then rebuilds the grid as one column with the folder in row 0
	 * and one entry per following row; for example 3 entries give 4 rows.
	 */
	private void displayFolderDocumentEntries() {
		
		DtoSorter sorter = new DtoSorter(19, isDescendingSorting);
		Collections.sort(folderDocumentEntries, sorter);
		
		
		clear();
		
		resize(folderDocumentEntries.size()+1, 1);
		
		setWidget(0, 0, folderItem);
		
		for ( int i = 0; i < folderDocumentEntries.size(); i++ )
			setWidget(i+1, 0, folderDocumentEntries.get(i));
	}
	
	public void setListEntrySelected(boolean is_selected) {
		listEntryCheckbox.setValue(is_selected);
    }

	public boolean isListEntrySelected() {
		return listEntryCheckbox.getValue();
	}
	
	public boolean isListEntrySelectionVisible() {
		return listEntryCheckbox.isVisible();
	}

	@Override
	public void setListEntrySelectionVisible(boolean is_list_entry_checkbox_visible) {
		// Showing the checkbox styles its cell and gives it a width of 20; hiding it removes the
		// style and narrows the cell to 1. In a non-LTR direction the formatting goes to column 2
		// of folderItem instead of column 0.
		if (is_list_entry_checkbox_visible){
			listEntryCheckbox.setVisible(true);
			if ( mirror.getDirection().equals(HasDirection.Direction.LTR)) {
				folderItem.getCellFormatter().setStyleName(0, 0, "title_bg_1 bg_title");
				folderItem.getCellFormatter().setWidth(0, 0, "20");
			}
			else {
				folderItem.getCellFormatter().setStyleName(0, 2, "title_bg_1 bg_title");
				folderItem.getCellFormatter().setWidth(0, 2, "20");
			}
		}else{
    		listEntryCheckbox.setVisible(false);
    		if ( mirror.getDirection().equals(HasDirection.Direction.LTR)) {
    			folderItem.getCellFormatter().removeStyleName(0, 0, "title_bg_1 bg_title");
    			folderItem.getCellFormatter().setWidth(0, 0, "1");
    		}else {
				folderItem.getCellFormatter().removeStyleName(0, 2, "title_bg_1 bg_title");
				folderItem.getCellFormatter().setWidth(0, 2, "1");
			}
    	}
    }
	
	/**
	 * Updates this entry's own texts and direction first, then forwards the change to the folder
	 * icon.
	 */
	@Override
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {
	    
		changeLanguage(direction, mainLanguageProperties);
		
		folderContextImage.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
	}

	/**
	 * The initial language delivery is handled like a change, but is forwarded to the icon through
	 * its initial-receive callback.
	 */
	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {

		changeLanguage(direction, mainLanguageProperties);
		
		folderContextImage.onLanguageInitialRecieve(selectedLanguageCode, direction, mainLanguageProperties);
	}
	
	/**
	 * Stores the direction and language for document entries created later; language must be
	 * non-null here because its strings are read directly.
	 */
	private void changeLanguage(HasDirection.Direction direction, LanguageProperties language) {
		
	    this.direction = direction;
	    
	    this.language = language;
	    
		if (iconDeprecated != null) 
	        iconDeprecated.setTooltipText(language.getString("report.icon.deprecated"));
	    
	    if (reportAccesability != null)
	    	reportAccesability.changeLanguage(language);
	    labelDetail.setText(language.getString("list.entry.detail"));
		mirror(direction);
	}
	
	
	/**
	 * Mirrors only when the direction changes, so repeated calls with the same direction do not
	 * flip the layout back.
	 */
	private void mirror(HasDirection.Direction direction) {
		
		if ( !mirror.getDirection().equals(direction)) {
			mirror.setDirection(direction);
			mirror.mirror(this);
		}
	}

	@Override
    public FolderClientDto getDto() {
	    return folderDto;
    }
	
	/**
	 * Updates the shown folder if its UUID matches; otherwise walks the previous-version chain and
	 * updates the first match, which ends the loop. Example: when a version-3 folder receives an
	 * update for version 1, the walk passes version 2, updates version 1 and leaves the labels
	 * alone. Without a match nothing changes.
	 */
	public void updateFolder(FolderClientDto folder) {
		if ( folderDto.getUUID().equals(folder.getUUID())) {
			update(folderDto, folder);
		}
		else {
			FolderClientDto previousFolder = folderDto.getPreviousVersionFolder();
			while ( previousFolder != null ) {
				if ( previousFolder.getUUID().equals(folder.getUUID()) ) {
					update(previousFolder, folder);
					previousFolder = null;
				}
				else 
					previousFolder = previousFolder.getPreviousVersionFolder();
			}
		}
	}

	/**
	 * The folderDto parameter shadows the field: a matched previous version is updated, while the
	 * labels of this entry change only when the shown folder itself is updated.
	 */
	private void update(FolderClientDto folderDto, FolderClientDto folder) {
	    SubmissionSetClientDto folderSS = folderDto.getSubmissionSet();
		SubmissionSetClientDto updateSS = folder.getSubmissionSet();
		// Submission-set fields are copied only when both the stored folder and the update carry a
		// submission set.
		if ( folderSS != null && updateSS != null ) {
			folderSS.setName(updateSS.getName());
			folderSS.setDescription(updateSS.getDescription());
			folderSS.setAuthor(updateSS.getAuthor());
			folderSS.setIntendedRecipient(updateSS.getIntendedRecipient());
			folderSS.setContentTypeCode(updateSS.getContentTypeCode());
		}
		folderDto.setName(folder.getName());
		folderDto.setDescription(folder.getDescription());
		folderDto.setCodeList(folder.getCodeList());
		if ( folderDto == this.folderDto ) {
			// The refreshed title shows only the new name, without the update-time prefix that the
			// constructor adds.
			labelFolderTitle.setText(folder.getName());
			labelFolderDescription.setText(folder.getDescription());
			labelFolderCode.setText(getFolderCode(folder.getCodeList()));
		}
    }

	/**
	 * Joins the values of all codes, as the entry shows them.
	 */
	private static String getFolderCode(List<IHEClassificationClientDto> folderCodes) {
		String folderCode = "";
		if ( folderCodes != null ) {
			for ( IHEClassificationClientDto code : folderCodes ) {
				folderCode += code.getValue();
				folderCode += ", ";
			}
			// Removes the trailing ", " left by the loop; for example codes A and B give "A, B, "
			// and then "A, B". A null or empty list yields "".
			if ( folderCode.length() != 0) {
				folderCode = folderCode.substring(0, folderCode.length()-2);
			}
		}
		return folderCode;
	}
	
	
}
