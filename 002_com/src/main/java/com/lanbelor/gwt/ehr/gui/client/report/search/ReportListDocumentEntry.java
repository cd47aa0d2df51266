/*
 * Builds one row of a document list: a checkbox or tree connector, the document's context icon,
 * and a block of metadata labels with status icons, an accessibility widget and a details link.
 * The constructor assembles these into nested grids, and clicks on them are forwarded to a
 * ReportListActionListener that is set afterwards and is optional, since every handler checks it
 * for null. In tree view, openDocumentNode toggles the entry open by adding one new entry per
 * qualifying child document below its own row, one level deeper, and copies layout, listeners and
 * language to each. Language changes relabel the widgets and mirror the layout when the text
 * direction changes. updateDocument, reset and resetProgress replace the metadata block when the
 * document data changes.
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
import com.lanbelor.gwt.ehr.gui.client.progress.ProgressGrid;
import com.lanbelor.gwt.ehr.gui.client.report.DocumentRelationResolver;
import com.lanbelor.gwt.ehr.gui.client.report.ReportDocumentContextGrid;
import com.lanbelor.gwt.ehr.gui.client.report.ReportTreeLineContextGrid;
import com.lanbelor.gwt.ehr.gui.client.report.insert.ReportSubmissionListener;
import com.lanbelor.gwt.ehr.gui.client.report.search.workflow.MultiPatientReportContextMenuListener;
import com.lanbelor.gwt.ehr.gui.client.utilities.DocumentDataLabelCreator;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.FormSubmissionListener;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextSelectionListener;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDragDropController;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDragDropObject;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDragObject;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDragObjectListener;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDropObject;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDropObjectListener;
import com.lanbelor.gwt.gui.client.widget.mirror.SpiritLayoutMirror;
import com.lanbelor.gwt.gui.client.widget.navigation.SpiritListEntryData;
import com.lanbelor.gwt.gui.client.widget.navigation.SpiritSelectableListEntry;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipGrid;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldto.base.DtoSortableObject;
import com.melvitro.cldto.base.DtoSorter;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * UI widget for documents in the report template, i.e. a single document entry in the displayed document list.
 */
public class ReportListDocumentEntry extends Grid implements LanguageChangeListener, DtoSortableObject, SpiritSelectableListEntry {
	
	// Layout
	private SpiritLayoutMirror mirror = null;
	private Authorization authorization = null;
	/**
	 * Decides what each metadata cell shows and whether tree view, latest marking and the info
	 * icons are active; it is handed unchanged to every child entry.
	 */
	private ReportListEntryLayout layout = null;
	
	// Data
	private FolderClientDto folderDto = null;
	private DocumentClientDto documentDto = null;
	/**
	 * Nesting depth: 0 for top-level entries, which get the checkbox; each child entry created by
	 * openDocumentNode is one level deeper and is indented by 30 per level.
	 */
	private int list_level = 0;
	private SpiritDragDropController ddControler = null;
	/**
	 * Creation time of the latest document in this tree, passed on to child entries so each can
	 * compare its own creation time against it.
	 */
	private String lastCreationDate = null;
	
	// GUI
	private ReportDocumentContextGrid documentContextImage = null;
	private ReportTreeLineContextGrid reportContextTreeLine = null;
	/**
	 * Outer row holding, left to right before mirroring, the checkbox or tree line, the context
	 * icon and documentData; it also records whether the node is open.
	 */
	private DocumentItem documentItem = null;
	private CheckBox listEntryCheckbox = null;
	/**
	 * Holds the metadata grid in its first cell, which update, reset and resetProgress replace.
	 */
	private SpiritListEntryData documentData = null;
	private ReportAccesability reportAccesability = null;
	private Label labelDetail = null;
	
	/**
	 * Within this class it is only stored and copied into child entries.
	 */
	private boolean ignore_visibility = false;
	
	// GUI status icons
	private SpiritTooltipGrid iconDeprecated = null;
	/**
	 * createDataGrid sets each status icon only when its condition holds, and otherwise the icon
	 * stays null, so changeLanguage sets tooltips only for icons that exist.
	 */
	private SpiritTooltipGrid iconUnattasted = null;
	private SpiritTooltipGrid iconWorkflowComplete = null;
	private SpiritTooltipGrid iconSigned = null;
	private SpiritTooltipGrid iconPast = null;
	private SpiritTooltipGrid iconFuture = null;
	
	// Language
	private HasDirection.Direction direction = null;
	private LanguageProperties language = null;
	
	// Listener
	private ReportListActionListener actionListener = null;
	private ReportSubmissionListener reportSubmissionListener = null;
	private FormSubmissionListener formSubmissionListener = null;
	
	/**
	 * Creates a document entry for the report template displaying metadata.
	 * 
	 * @param layout
	 * @param folderDto
	 * @param documentDto
	 * @param listLevel
	 * @param lastCreationDate
	 * @param ddControler
	 * @param authorization
	 */
	public ReportListDocumentEntry(ReportListEntryLayout layout, FolderClientDto folderDto, DocumentClientDto documentDto, int listLevel,String lastCreationDate,SpiritDragDropController ddControler,Authorization authorization,ReportSubmissionListener reportSubmissionListener,FormSubmissionListener formSubmissionListener)
	{
		// A single cell holds documentItem; openDocumentNode later grows this grid by one row per
		// child entry.
		super(1,1);
		
		this.setWidth("100%");
		this.setCellSpacing(0);
		this.setCellPadding(0);
		
		// Starts as left-to-right, so the first language change mirrors the entry only if it
		// brings a right-to-left direction.
		this.mirror = new SpiritLayoutMirror(HasDirection.Direction.LTR);
		
		this.layout = layout;
		this.folderDto = folderDto;
		this.documentDto = documentDto;
		this.list_level = listLevel;
		this.ddControler = ddControler;
		this.authorization = authorization;
		this.reportSubmissionListener = reportSubmissionListener;
		this.formSubmissionListener = formSubmissionListener;
		
		this.documentItem = new DocumentItem(folderDto,1,3);
		this.listEntryCheckbox = new CheckBox();
		
		// Checking asks the listener whether the selection may stand and sets the box to its
		// answer, so a refusal unchecks it at once; unchecking only reports the deselection.
		// Without a listener the box toggles freely.
		this.listEntryCheckbox.addClickHandler(new ClickHandler(){
			public void onClick(ClickEvent event) {
				if(ReportListDocumentEntry.this.actionListener!=null)
				{
					if(((CheckBox)event.getSource()).getValue())
					{
						boolean keepCheckBoxSelected = ReportListDocumentEntry.this.actionListener.onReportListDocumentCheckboxSelection(ReportListDocumentEntry.this.documentDto);
						((CheckBox)event.getSource()).setValue(keepCheckBoxSelected);
					}
					else
					{
						ReportListDocumentEntry.this.actionListener.onReportListDocumentCheckboxDeSelection(ReportListDocumentEntry.this.documentDto);
					}
				}
			}
		});
		// With no folder, the context grid is given null as its folder.
		if(folderDto!=null){
			this.documentContextImage = new ReportDocumentContextGrid(documentDto,folderDto,authorization,layout,reportSubmissionListener,formSubmissionListener);
		}
		else {
			this.documentContextImage = new ReportDocumentContextGrid(documentDto,null,authorization,layout,reportSubmissionListener,formSubmissionListener);
		}
		
		
		//Create data
			Grid data = null;
			// If building the metadata grid throws, the trace is printed and null is what ends up
			// in the first cell of documentData.
			try {
				data = createDataGrid(layout,documentDto);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		
		// Built once from the initial document; reset and update do not replace it, but
		// changeLanguage relabels it.
		this.reportAccesability = new ReportAccesability(documentDto);
		
		//Link label for expand report entry
		this.labelDetail = new Label("details");
		this.labelDetail.setStyleName("hyperlink_detail");
		this.labelDetail.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				if(ReportListDocumentEntry.this.actionListener!=null)
				{
					ReportListDocumentEntry.this.actionListener.onReportListDetailSelection(ReportListDocumentEntry.this);
				}
			}
		});
		
		// Three cells: the metadata grid, the accessibility widget and the details link; the link
		// cell is pinned to 1px, and both right-hand cells sit at the bottom right.
		this.documentData = new SpiritListEntryData(1,3);
		this.documentData.setCellPadding(0);
		this.documentData.setCellSpacing(0);
		this.documentData.setWidth("100%");
		
		this.documentData.setWidget(0,0,data);
		this.documentData.setWidget(0,1,this.reportAccesability);
		this.documentData.setWidget(0,2,this.labelDetail);
		
		this.documentData.getCellFormatter().setWidth(0, 2, "1px");
		this.documentData.getCellFormatter().setHorizontalAlignment(0, 1, HasHorizontalAlignment.ALIGN_RIGHT);
		this.documentData.getCellFormatter().setHorizontalAlignment(0, 2, HasHorizontalAlignment.ALIGN_RIGHT);
		this.documentData.getCellFormatter().setVerticalAlignment(0, 1, HasVerticalAlignment.ALIGN_BOTTOM);
		this.documentData.getCellFormatter().setVerticalAlignment(0, 2, HasVerticalAlignment.ALIGN_BOTTOM);
		
		
		
		//Set last created document
		if(layout.isMarkLatest() && layout.isTreeView())
		{
			// An entry given no date computes it from its own resolved children, while a given
			// date is stored as is.
			if(lastCreationDate == null)
			{
				List<DocumentClientDto> childEntries = new ArrayList<DocumentClientDto>();
				DocumentRelationResolver.resolveDocumentChilds(documentDto,childEntries,layout);
				// Sort the children so that the first one supplies the latest creation date
				DtoSorter sorter = new DtoSorter(19,true);
				Collections.sort(childEntries, sorter);
				// With no children the date stays null.
				if(childEntries.size()!=0)
					this.lastCreationDate = childEntries.get(0).getCreationTime();
			}
			else
			{
				this.lastCreationDate = lastCreationDate;
			}
			// This check reads the parameter, not the field, so the highlight is applied only when
			// a date was passed in, as with the child entries that openDocumentNode creates with
			// the parent's stored date.
			if(lastCreationDate!=null && documentDto.getCreationTime().equals(lastCreationDate))
				this.documentData.setSelected(true);
		}
		
		
		// Only top-level entries put the checkbox in the first column; deeper entries use that
		// column for the tree line.
		if(listLevel == 0)
		{
			this.documentItem.setWidget(0,0,this.listEntryCheckbox);
			this.documentItem.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_CENTER);
		}
		/* Drag and drop only for local, approved documents that belong to a submission set
		   and have no parent document relation */
		if(!documentDto.isFlagRemoteDocSet() && "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved".equals(documentDto.getDocStatus()) && documentDto.getSubmissionSet()!=null && documentDto.getParentDocumentId()==null && documentDto.getParentDocumentRelationShip()==null && ddControler!=null)
		{
			// The same object is registered as both drag source and drop target, so any eligible
			// entry can be dragged onto another; while dragging, the context grid turns opaque,
			// and a drop makes it solid again.
			SpiritDragDropObject ddObject = new SpiritDragDropObject(this.documentContextImage);
			ddObject.addDragObjectListener(new SpiritDragObjectListener(){
				public void onMove(SpiritDragObject source) {
					
				}
				public void onDrop(SpiritDragObject source) {
					((ReportDocumentContextGrid)source.getWidget()).solid("");
				}
				public void onDrag(SpiritDragObject source) {
					((ReportDocumentContextGrid)source.getWidget()).opaque();
				}
				// A click without a drag restores both the dragged widget and this entry's context
				// grid, then views the document carried by the dragged widget.
				public void onClick(SpiritDragObject source) {
					((ReportDocumentContextGrid)source.getWidget()).solid("");
					ReportListDocumentEntry.this.documentContextImage.solid("");
					if(ReportListDocumentEntry.this.actionListener!=null)
					{
						DocumentClientDto document = ((ReportDocumentContextGrid)source.getWidget()).getDocumentClientDto();
						ReportListDocumentEntry.this.actionListener.onReportView(document);
					}
				}
				
				});
			ddObject.addDropObjectListener(new SpiritDropObjectListener(){
				public void onLeave(SpiritDragObject source,
						SpiritDropObject target) {
				}

				public void onEnter(SpiritDragObject source,
						SpiritDropObject target) {
				}

				// Dragging a folder document puts no highlight on the target; any other source
				// marks the target grid with the drag style.
				@Override
				public void onEnter(SpiritDragObject source,
						SpiritDragDropObject target) {
					if(((ReportDocumentContextGrid)source.getWidget()).isFolderDocument())
						return;
					((ReportDocumentContextGrid)target.getWidget()).setStyleName("report-drag-drop");
				}

				@Override
				public void onLeave(SpiritDragObject source,
						SpiritDragDropObject target) {
					// The highlight is cleared on leave only while no drop has completed, so after
					// a completed drop the target keeps its style here.
					if(!target.dragDone())
						((ReportDocumentContextGrid)target.getWidget()).solid("");
				}
			});
			
			ddControler.addDragObject(ddObject);
			ddControler.addDropObject(ddObject);
			this.documentItem.setWidget(0, 1, ddObject);
		}
		else
		{
			// Entries that cannot be dragged view the document through a plain click on the
			// context grid.
			this.documentContextImage.addClickHandler(new ClickHandler(){
				public void onClick(ClickEvent event) {
					if(ReportListDocumentEntry.this.actionListener!=null)
					{
						ReportListDocumentEntry.this.actionListener.onReportView(ReportListDocumentEntry.this.documentContextImage.getDocumentClientDto());
					}
				}
			});
			
			this.documentItem.setWidget(0, 1, this.documentContextImage);
		}
		
		this.documentItem.setWidget(0,2,this.documentData);
		
		
		// Fixed width for the context icon column.
		this.documentItem.getCellFormatter().setWidth(0,1,"60");
		this.documentItem.getCellFormatter().setVerticalAlignment(0, 2, HasVerticalAlignment.ALIGN_BOTTOM);
		
		// Child entries fill the first column with the tree line and indent it by 30 per level,
		// for example level 2 gives a width of 60.
		if(listLevel > 0)
		{
			this.reportContextTreeLine = new ReportTreeLineContextGrid(folderDto,documentDto,authorization);
			this.documentItem.setWidget(0, 0, this.reportContextTreeLine);
			this.documentItem.getCellFormatter().setWidth(0, 0, (listLevel * 30)+"");
			this.documentItem.getCellFormatter().setHorizontalAlignment(0, 0,HasHorizontalAlignment.ALIGN_RIGHT);
		}
		this.setWidget(0,0,this.documentItem);
	}
	
	public ReportSubmissionListener getReportSubmissionListener() {
		return this.reportSubmissionListener;	
	}
	
	/**
	 * Creates the data layout
	 * @param layout
	 * @param documentDto
	 * @return
	 * @throws Exception
	 */
	private Grid createDataGrid(ReportListEntryLayout layout, DocumentClientDto documentDto) throws Exception {
		
		// Each layout array selects what one of the nine cells shows; the arrays go unchanged to
		// DocumentDataLabelCreator, which reads them against the document held in the field, not
		// the parameter.
		String[] c1r1 = layout.getColumn1Row1();
		String[] c1r2 = layout.getColumn1Row2();
		String[] c1r3 = layout.getColumn1Row3();
		
		String[] c2r1 = layout.getColumn2Row1();
		String[] c2r2 = layout.getColumn2Row2();
		String[] c2r3 = layout.getColumn2Row3();
		
		String[] c3r1 = layout.getColumn3Row1();
		String[] c3r2 = layout.getColumn3Row2();
		String[] c3r3 = layout.getColumn3Row3();
		
		// Three rows by three columns; the first cell also carries the status icons.
		Grid dataGrid = new Grid(3,3);
		
		/* ====================================================
		 * Create the status icon bar
		 * ====================================================
		 */
		
		Grid gridStatus = new Grid(0, 0);
		// The status bar starts empty, and each icon below widens it by one column and then fills
		// the new last column; for example, a deprecated, signed document ends with two icon
		// columns, and the first label is then appended as a third.
		gridStatus.setCellPadding(0);
		gridStatus.setCellSpacing(0);
		
		if(documentDto.getDocStatus() != null && documentDto.getDocStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated"))
		{	
			this.iconDeprecated = new SpiritTooltipGrid(1, 1, "deprecated");
			this.iconDeprecated.setStyleName("report-deprecated");
			gridStatus.resize(1, gridStatus.getColumnCount()+1);
			gridStatus.setWidget(0, gridStatus.getColumnCount()-1, iconDeprecated); 
		}
		
		// The unattested icon needs a missing or blank legal authenticator and a class code that
		// is absent or not listed in the layout's filter.
		if(layout.isUnattestedInfoIcon() && 
				(documentDto.getLegalAuthenticator() == null || documentDto.getLegalAuthenticator().trim().length() == 0 ))
		{
			IHEClassificationClientDto documentClassCode = documentDto.getClassCode();
			if(documentClassCode == null || !layout.getAttestionIconFilter().contains(documentClassCode.getNodeRepresentation()))
			{
				this.iconUnattasted = new SpiritTooltipGrid(1, 1, "unattasted");
				this.iconUnattasted.setStyleName("report-unattasted");
				gridStatus.resize(1, gridStatus.getColumnCount()+1);
				gridStatus.setWidget(0, gridStatus.getColumnCount()-1, iconUnattasted); 
			}
		}
		
		if(documentDto.getEventCode() != null)
		{
			// An icon is added for every event code that matches, so repeated matching codes add
			// repeated icons, and the field keeps the last one.
			for(IHEClassificationClientDto eventCode : documentDto.getEventCode()){
				if(eventCode.getNodeRepresentation().equals("urn:ihe:iti:xdw:2011:eventCode:closed"))
				{
					this.iconWorkflowComplete = new SpiritTooltipGrid(1, 1, "Workflow completed");
					this.iconWorkflowComplete.setStyleName("report-workflow-complete");
					gridStatus.resize(1, gridStatus.getColumnCount()+1);
					gridStatus.setWidget(0, gridStatus.getColumnCount()-1, iconWorkflowComplete); 
				}
			}
		}
		
		if(DocumentRelationResolver.hasSignature(documentDto))
		{
			this.iconSigned = new SpiritTooltipGrid(1, 1, "signed");
			this.iconSigned.setStyleName("report-signed");
			
			gridStatus.resize(1, gridStatus.getColumnCount()+1);
			gridStatus.setWidget(0, gridStatus.getColumnCount()-1, iconSigned); 
		}
		
		// Past and future icons mark related documents that have neither a repository id nor a
		// home community id, the opposite of the test openDocumentNode uses to pick children for
		// the tree.
		if(layout.isOutsideCriteriaInfoIcon())
		{
			//Past?
			DocumentClientDto parent = documentDto.getParentDocument();
			if(parent != null && ((parent.getRepositoryUniqueId() == null || parent.getRepositoryUniqueId().length() == 0) && 
					(parent.getHomeCommunityId() == null || parent.getHomeCommunityId().length() == 0) ))
			{
				this.iconPast = new SpiritTooltipGrid(1, 1, "Documents in the past");
				this.iconPast.setStyleName("report-past");
				this.iconPast.addClickHandler(new ClickHandler(){
					@Override
					public void onClick(ClickEvent event) {
						// Stopping propagation keeps the click from also reaching the data grid's
						// own handler, which would open the node or view the document.
						event.stopPropagation();
						if(actionListener != null)
							actionListener.onReportListHistorySelection(getDto());
					}
				});
				gridStatus.resize(1, gridStatus.getColumnCount()+1);
				gridStatus.setWidget(0, gridStatus.getColumnCount()-1, iconPast); 
			}
				
			//Future?
			List<DocumentClientDto> childs = documentDto.getChildDocuments();
			// One child without any location is enough to show the icon; the loop still visits
			// every child.
			if(childs != null && childs.size() > 0)
			{
				boolean hasFuture = false;
				for(DocumentClientDto child : childs)
				{
					if((child.getRepositoryUniqueId() == null || child.getRepositoryUniqueId().length() == 0) && 
							(child.getHomeCommunityId() == null || child.getHomeCommunityId().length() == 0 ))
						hasFuture = true;
				}
				if(hasFuture)
				{
					this.iconFuture = new SpiritTooltipGrid(1, 1, "Documents in the future");
					this.iconFuture.setStyleName("report-future");
					this.iconFuture.addClickHandler(new ClickHandler(){
						@Override
						public void onClick(ClickEvent event) {
							event.stopPropagation();
							if(actionListener != null)
								actionListener.onReportListHistorySelection(getDto());
						}
					});
					gridStatus.resize(1, gridStatus.getColumnCount()+1);
					gridStatus.setWidget(0, gridStatus.getColumnCount()-1, iconFuture);
				}
			}
		}
			
		// Without icons the first label fills the cell alone; otherwise it is appended after the
		// icons as the bar's last column, and the whole bar fills the cell.
		if(gridStatus.getColumnCount() == 0)
			dataGrid.setWidget(0, 0, createLabel(c1r1,true));
		else{
			gridStatus.resize(1, gridStatus.getColumnCount()+1);
			gridStatus.setWidget(0, gridStatus.getColumnCount()-1, createLabel(c1r1,true));
			dataGrid.setWidget(0, 0, gridStatus);
		}
		
		/* ====================================================
		 * Create the rest of the data
		 * ====================================================
		 */

		dataGrid.setWidget(1, 0, createLabel(c1r2));
		dataGrid.setWidget(2, 0, createLabel(c1r3));

		dataGrid.setWidget(0, 1, createLabel(c2r1));
		dataGrid.setWidget(1, 1, createLabel(c2r2));
		dataGrid.setWidget(2, 1, createLabel(c2r3));

		dataGrid.setWidget(0, 2, createLabel(c3r1));
		dataGrid.setWidget(1, 2, createLabel(c3r2));
		dataGrid.setWidget(2, 2, createLabel(c3r3));
		// Fix column widths
		dataGrid.getCellFormatter().setWidth(0, 0, "300px");
		dataGrid.getCellFormatter().setWidth(0, 1, "250px");
		dataGrid.getCellFormatter().setWidth(0, 2, "250px");
		dataGrid.getCellFormatter().setWidth(1, 0, "300px");
		dataGrid.getCellFormatter().setWidth(1, 1, "250px");
		dataGrid.getCellFormatter().setWidth(1, 2, "250px");
		dataGrid.getCellFormatter().setWidth(2, 0, "300px");
		dataGrid.getCellFormatter().setWidth(2, 1, "250px");
		dataGrid.getCellFormatter().setWidth(2, 2, "250px");

		// A click anywhere in the metadata either toggles the tree node or views the document, as
		// openDocumentNode decides.
		dataGrid.addClickHandler(new ClickHandler(){
			public void onClick(ClickEvent event) {
				openDocumentNode(false);
			}
		});
		
		return dataGrid;
	}
	
	/**
	 * Creates a label with the default style
	 * 
	 * @param dtoIndex
	 * @return the label widget
	 * @throws Exception
	 */
	private Label createLabel(String[] dtoIndex) throws Exception {
		// Plain cells get non-link labels.
		return createLabel(dtoIndex, false);
	}
	
	/**
	 * @param dtoIndex
	 * @param isLinkLabel whether the label is an activatable link
	 * @return the link label
	 * @throws Exception
	 */
	private Label createLabel(String[] dtoIndex, boolean isLinkLabel) throws Exception {
		// Reads the document held in the field, so documentDto must already be set when labels are
		// built.
		return DocumentDataLabelCreator.createLabel(documentDto, dtoIndex, isLinkLabel);
	}
	
	public FolderClientDto getFolderDto()
	{
		return this.folderDto;
	}
	
	/**
	 * May be set after construction; each handler reads it only when its event happens.
	 */
	public void setReportListActionListener(ReportListActionListener actionListener) {
		this.actionListener = actionListener;
	}
	
	/**
	 * Appends a context selection listener to the document contexts
	 * 
	 * @param contextSelectionListener
	 */
	public void setContextSelectionListener(SpiritContextSelectionListener contextSelectionListener) {
		// A null listener is ignored. Listeners attach only to the current context grid, and the
		// new grid that reset builds does not carry them.
		if(contextSelectionListener != null) {
			// The multi-patient listener is wrapped so that each item selection hands it this
			// entry's patient, read at selection time; its display callbacks are not forwarded.
			if(contextSelectionListener instanceof MultiPatientReportContextMenuListener) {
				// Pass the patient of this list entry to the listener
				documentContextImage.addSpiritContextSelectionListener(new SpiritContextSelectionListener() {
					@Override
					public void beforeContextMenuDisplay() {
						// Not needed
					}
					@Override
					public void beforeContextItemSelect() {
						((MultiPatientReportContextMenuListener)contextSelectionListener).beforeContextItemSelect(getPatient());
					}
					@Override
					public void afterContextMenuDisplay() {
						// Not needed
					}
				});
			}
			else
				documentContextImage.addSpiritContextSelectionListener(contextSelectionListener);
		}
	}
	
	/**
	 * Opens or closes the child document nodes of this entry
	 * 
	 * @param isOpenSubnodes
	 */
	public void openDocumentNode(boolean isOpenSubnodes)
	{
		// Outside tree view, a click views the document whenever a listener exists; with no
		// listener it falls through to the tree handling.
		if(this.layout.isTreeView()==false && this.actionListener!=null)
		{
			this.actionListener.onReportView(this.documentDto);
			return;
		}
		
		// A child counts only if it has a repository id or a home community id; the same test
		// picks the children again below, so the row count matches the entries built.
		List<DocumentClientDto> childs = DocumentRelationResolver.resolveDocumentChilds(this.documentDto,this.layout);
		int child_counter = 0;
		for(DocumentClientDto child : childs)
		{
			if((child.getRepositoryUniqueId() != null && child.getRepositoryUniqueId().length() != 0) ||
				(child.getHomeCommunityId() != null && child.getHomeCommunityId().length() != 0))
			{
				child_counter++;
			}
		}
		
		// With nothing to show, a recursive open (true) stops silently, while a user click (false)
		// views the document instead.
		if(child_counter==0)
		{
			if(isOpenSubnodes)
				return;
			else
			{
				if(this.actionListener!=null)
					this.actionListener.onReportView(this.documentDto);
				return;
			}
		}
		
		// Closing removes every widget, child entries included, and puts documentItem back into
		// the first cell.
		if(this.documentItem.isOpenNode())
		{
			this.clear();
			this.setWidget(0, 0, this.documentItem);
			this.documentItem.setIsOpenNode(false);
		}
		else
		{
			// Opening sizes the grid to this row plus one per counted child; for example, three
			// children of which two have a repository id give three rows, and fresh child entries
			// are built into rows 1 and 2.
			this.resize(child_counter+1,1);
			child_counter = 0;
			for(DocumentClientDto child : childs)
			{
				if((child.getRepositoryUniqueId() != null && child.getRepositoryUniqueId().length() != 0) ||
						(child.getHomeCommunityId() != null && child.getHomeCommunityId().length() != 0))
				{
					// Children inherit everything except their level, which goes up by one.
					// onLanguageChange receives this entry's stored language, so this entry must
					// have received a language first, because changeLanguage reads strings from
					// it.
					ReportListDocumentEntry childItem = new ReportListDocumentEntry(this.layout,this.folderDto,child,this.list_level+1,this.lastCreationDate,this.ddControler,this.authorization,this.reportSubmissionListener,this.formSubmissionListener);
					childItem.setIgnoreVisibility(ignore_visibility);
					childItem.onLanguageChange(null,direction,language);
					childItem.setReportListActionListener(actionListener);
					// Child entries never show a checkbox; setListEntrySelectionVisible acts on
					// level 0 only anyway.
					childItem.setListEntrySelectionVisible(false);
					
					
					this.setWidget(child_counter+1,0,childItem);
					child_counter++;
					
					// With open subnodes set, each child opens its own children in turn; passing
					// true makes children that have none stay quiet instead of viewing their
					// document.
					if(this.layout.isOpenSubnodes())
					{	
						childItem.openDocumentNode(true);
					}
				}
			}
			this.documentItem.setIsOpenNode(true);
		}
	}
	
	
	
	public void setIgnoreVisibility(boolean ignore_visibility) {
		this.ignore_visibility = ignore_visibility;
	}
	
	/* ====================================================
	 * Interface SpiritSelectableListEntry
	 * ====================================================
	 */
	
	public void setListEntrySelected(boolean is_selected) {
		this.listEntryCheckbox.setValue(is_selected);
	}
	
	public boolean isListEntrySelected() {
		return this.listEntryCheckbox.getValue();
	}

	public boolean isListEntrySelectionVisible() {
		return this.listEntryCheckbox.isVisible();
	}

	public void setListEntrySelectionVisible(boolean is_list_entry_checkbox_visible) {
		// Only top-level entries react. The checkbox cell is the first column in left-to-right
		// layout and the last after mirroring, so style and width go to whichever end holds it: 20
		// wide when shown, 1 when hidden.
		if(is_list_entry_checkbox_visible && this.list_level == 0){
			this.listEntryCheckbox.setVisible(true);
			if(this.mirror.getDirection().equals(HasDirection.Direction.LTR)){
				this.documentItem.getCellFormatter().setStyleName(0, 0, "title_bg_1 bg_title");
				this.documentItem.getCellFormatter().setWidth(0, 0, "20");
			}
			else{
				int columns = this.documentItem.getColumnCount();
				this.documentItem.getCellFormatter().setStyleName(0, columns - 1, "title_bg_1 bg_title");
				this.documentItem.getCellFormatter().setWidth(0, columns - 1, "20");
			}
		}
		else if(this.list_level == 0){
			this.listEntryCheckbox.setVisible(false);
			if(this.mirror.getDirection().equals(HasDirection.Direction.LTR)){
				this.documentItem.getCellFormatter().removeStyleName(0, 0, "title_bg_1 bg_title");
				this.documentItem.getCellFormatter().setWidth(0, 0, "1");
			}
			else{
				int columns = this.documentItem.getColumnCount();
				this.documentItem.getCellFormatter().removeStyleName(0, columns - 1, "title_bg_1 bg_title");
				this.documentItem.getCellFormatter().setWidth(0, columns - 1, "1");
			}
		}
	}
	
	/* ====================================================
	 * Interface LanguageChangeListener
	 * ====================================================
	 */
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {
		// Same steps as onLanguageChange, but forwarded to the context grid and the tree line as
		// the initial receipt.
		changeLanguage(direction,mainLanguageProperties);
		this.documentContextImage.onLanguageInitialRecieve(selectedLanguageCode, direction, mainLanguageProperties);
		
		if(reportContextTreeLine != null)
			this.reportContextTreeLine.onLanguageInitialRecieve(selectedLanguageCode, direction, mainLanguageProperties);
	}

	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {
		changeLanguage(direction,mainLanguageProperties);
		this.documentContextImage.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
		
		if(reportContextTreeLine != null)
			this.reportContextTreeLine.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
	}
	
	/**
	 * Stores direction and language for later rebuilds and child entries, then relabels the
	 * details link and the tooltip of each icon that exists. The language must not be null, since
	 * its strings are read directly.
	 */
	private void changeLanguage(HasDirection.Direction direction, LanguageProperties language) {
		this.direction = direction;
		this.language = language;
		this.labelDetail.setText(language.getString("list.entry.detail"));
		
		if(this.iconDeprecated != null)
			this.iconDeprecated.setTooltipText(language.getString("report.icon.deprecated"));
		
		if(this.iconUnattasted != null)
			this.iconUnattasted.setTooltipText(language.getString("report.icon.unattested"));
			
		if(this.iconWorkflowComplete != null)
			this.iconWorkflowComplete.setTooltipText(language.getString("report.icon.workflow.complete"));
		
		if(this.iconSigned != null)
			this.iconSigned.setTooltipText(language.getString("report.icon.signed"));
		
		if(this.iconPast != null)
			this.iconPast.setTooltipText(language.getString("report.icon.past"));
		
		if(this.iconFuture != null)
			this.iconFuture.setTooltipText(language.getString("report.icon.future"));
		
		if(this.reportAccesability != null)
			this.reportAccesability.changeLanguage(language);
		
		this.mirror(direction);
	}
	
	private void mirror(HasDirection.Direction direction) {
		// Mirrors only on an actual direction change, so repeated calls with the same direction
		// leave the layout alone, and each change flips the whole entry once.
		if(!this.mirror.getDirection().equals(direction))
		{		
			this.mirror.setDirection(direction);
			this.mirror.mirror(this);
			}
	}
	
	
	/* ====================================================
	 * Interface DtoSortableObject
	 * ====================================================
	 */
	public DocumentClientDto getDto() {
		return this.documentDto;
	}
	
	public void updateDocument(DocumentClientDto document)
	{
		// The update applies to the shown document when the UUIDs match, otherwise to the first
		// matching document in its chain of previous versions; with no match, nothing changes.
		if(this.documentDto.getUUID().equals(document.getUUID()))
		{
			update(this.documentDto,document);
		}
		else
		{
			DocumentClientDto previousDocument = this.documentDto.getPreviousVersionDocument();
			while(previousDocument != null)
			{
				if(previousDocument.getUUID().equals(document.getUUID()))
				{
					update(previousDocument,document);
					// Setting the cursor to null ends the walk after the first match.
					previousDocument = null;//Break
				}
				else
				{
					previousDocument = previousDocument.getPreviousVersionDocument();
				}
			}
		}
	}
	
	
	public void update(DocumentClientDto documentDto,DocumentClientDto document)
	{
		// Submission set fields are copied only when both sides have a submission set; the
		// document fields below are copied in any case.
		SubmissionSetClientDto documentSS = documentDto.getSubmissionSet();
		SubmissionSetClientDto updateSS = document.getSubmissionSet();
		
		if(documentSS!=null && updateSS!=null)
		{
			documentSS.setName(updateSS.getName());
			documentSS.setDescription(updateSS.getDescription());
			
			documentSS.setAuthor(updateSS.getAuthor());
			documentSS.setIntendedRecipient(updateSS.getIntendedRecipient());
			
			documentSS.setContentTypeCode(updateSS.getContentTypeCode());
			
		}
		
		documentDto.setName(document.getName());
		documentDto.setDescription(document.getDescription());
		
		documentDto.setLanguageCode(document.getLanguageCode());
		documentDto.setAuthor(document.getAuthor());
		documentDto.setFormatCode(document.getFormatCode());
		documentDto.setMimeType(document.getMimeType());
		
		documentDto.setClassCode(document.getClassCode());
		documentDto.setConfidentialityCode(document.getConfidentialityCode());
		documentDto.setHealthcareFacilityCode(document.getHealthcareFacilityCode());
		documentDto.setPracticeSettingCode(document.getPracticeSettingCode());
		documentDto.setTypeCode(document.getTypeCode());
		
		// The data grid is rebuilt from the shown document, so that its labels show the copied
		// values and an update of a previous version leaves them on the shown version. If building
		// fails, the old grid stays.
		Grid data = null;
		try {
			data = createDataGrid(this.layout,this.documentDto);
			this.documentData.setWidget(0,0,data);
			// createDataGrid has just created new icons with their default text, and reapplying
			// the stored language gives them localized tooltips.
			if(this.language != null)
				changeLanguage(this.direction,this.language);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void resetProgress(){
		// Shows a progress grid in place of the metadata until update or reset puts a new data
		// grid there.
		this.documentData.setWidget(0,0,new ProgressGrid("1"));
	}
	
	public void reset(DocumentClientDto documentDto)
	{
		// Replaces the shown document and rebuilds the context grid and metadata in place; the new
		// context grid gets only a plain click handler, with no drag and drop and no earlier
		// context menu listeners.
		this.documentDto = documentDto;
		try 
		{			
			if(this.folderDto!=null){
				this.documentContextImage = new ReportDocumentContextGrid(documentDto,folderDto,authorization,layout,this.reportSubmissionListener,this.formSubmissionListener);
			}
			else {
				this.documentContextImage = new ReportDocumentContextGrid(documentDto,null,authorization,layout,this.reportSubmissionListener,this.formSubmissionListener);
			}
			
			this.documentContextImage.addClickHandler(new ClickHandler()
			{
				public void onClick(ClickEvent event)
				{
					if(ReportListDocumentEntry.this.actionListener!=null)
					{
						ReportListDocumentEntry.this.actionListener.onReportView(ReportListDocumentEntry.this.documentContextImage.getDocumentClientDto());
					}
				}
			});
			
			this.documentItem.setWidget(0, 1, this.documentContextImage);
			this.documentContextImage.onLanguageChange(null,this.direction,this.language);
			
			//Create data
			Grid data = createDataGrid(layout,documentDto);
			// createDataGrid has just replaced the icon fields, so this labels the new icons
			// before the grid is shown. If no language has been received yet, this throws, the
			// trace is printed, and the old metadata or progress grid stays.
			changeLanguage(this.direction,this.language);
			
			this.documentData.setWidget(0,0,data);
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Patient of this entry, set by the owner and read by the multi-patient context menu wrapper
	 * when an item is selected.
	 */
	private EhrPatientClientDto patient = null;
	public void setPatient(EhrPatientClientDto patient) {
		this.patient = patient;
	}
	
	public EhrPatientClientDto getPatient() {
		return this.patient;
	}
}
