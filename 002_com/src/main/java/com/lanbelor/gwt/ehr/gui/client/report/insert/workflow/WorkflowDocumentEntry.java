/*
 * A one-row list entry widget for a workflow attachment: a hidden selection checkbox, a document
 * image that is either clickable or draggable, and a data block with status icons, layout-driven
 * labels, an accessibility widget and a Details link. User actions on these parts are forwarded to
 * the ReportListActionListener set after construction. The status icons are created while building
 * the data grid and only when their condition holds. The language callbacks later push translated
 * tooltips and texts into whichever children exist.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert.workflow;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.ehr.base.plugin.xdw.data.workflow.WorkflowAttachment;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.report.DocumentRelationResolver;
import com.lanbelor.gwt.ehr.gui.client.report.ReportDocumentContextGrid;
import com.lanbelor.gwt.ehr.gui.client.report.insert.ReportSubmissionListener;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportAccesability;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListActionListener;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListDocumentEntry;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListEntryLayout;
import com.lanbelor.gwt.ehr.gui.client.utilities.DocumentDataLabelCreator;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.FormSubmissionListener;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDragDropController;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDragObject;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDragObjectListener;
import com.lanbelor.gwt.gui.client.widget.navigation.SpiritListEntryData;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipGrid;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

public class WorkflowDocumentEntry extends Grid  implements LanguageChangeListener
{

	/**
	 * The displayed attachment; its getDocument() feeds the image, the accessibility widget, the
	 * data grid and the view and detail callbacks.
	 */
	private WorkflowAttachment referencedDocument 		= null;
		
	/**
	 * Sits in column 0; its clicks report selection or deselection to actionListener, always with
	 * a null argument.
	 */
	private CheckBox listEntryCheckbox					= null;
	
	private ReportDocumentContextGrid documentImage		= null;

	
	/**
	 * Each icon stays null unless createDataGrid found its condition true, which is why
	 * changeLanguage checks each one before use.
	 */
	private SpiritTooltipGrid iconDeprecated			= null;
	private SpiritTooltipGrid iconUnattasted			= null;
	private SpiritTooltipGrid iconSigned				= null;
		
	private ReportAccesability reportAccesability		= null;
	
	private Label labelDetail							= null;	
	
	/**
	 * Receiver of user actions; null until setReportListActionListener is called and again after
	 * removeReportListActionListener.
	 */
	private ReportListActionListener actionListener		= null;
	
	public WorkflowDocumentEntry(ReportListEntryLayout layout, WorkflowAttachment referencedDocument, SpiritDragDropController ddControler, Authorization authorization, ReportSubmissionListener reportSubmissionListener, FormSubmissionListener formSubmissionListener )
	{
		// Column 0 holds the checkbox, column 1 the document image and column 2 the data block.
		resize(1,3);
		setWidth("100%");
		
		this.referencedDocument = referencedDocument;
		
		listEntryCheckbox = new CheckBox();
		listEntryCheckbox.addClickHandler(new ClickHandler() {

			public void onClick(ClickEvent event) {
				if(((CheckBox)event.getSource()).getValue())
					actionListener.onReportListDocumentCheckboxSelection(null);
				else
					actionListener.onReportListDocumentCheckboxDeSelection(null);
			}
		});
		listEntryCheckbox.setStyleName("invisible");
				
		// Create a DragDropEnable document image
		documentImage = new ReportDocumentContextGrid(referencedDocument.getDocument(), null, authorization,layout, reportSubmissionListener,formSubmissionListener);
		
		// Without a drag-drop controller the image gets its own click handler and goes straight
		// into column 1; with one, it is wrapped in a SpiritDragObject that is registered with the
		// controller and placed in the cell instead.
		if(ddControler == null)
		{
			documentImage.addClickHandler(new ClickHandler() {
				
				public void onClick(ClickEvent event)
				{
					
					if(actionListener!=null)
					{
						actionListener.onReportView(referencedDocument.getDocument());
						// solid("") returns the image to its normal look after a view request; the
						// drag branch also uses it on drop, after opaque() during the drag.
						documentImage.solid("");
					}
					
				}
			});
			
			setWidget(0, 1, documentImage);
		}
		else
		{		
			SpiritDragObject ddObject = new SpiritDragObject(documentImage);
			ddObject.addDragObjectListener(new SpiritDragObjectListener() {
				
				public void onMove(SpiritDragObject source) {}
				
				public void onDrop(SpiritDragObject source) {
					((ReportDocumentContextGrid)source.getWidget()).solid("");				
				}
				
				public void onDrag(SpiritDragObject source) {
					((ReportDocumentContextGrid)source.getWidget()).opaque();
				}
				
				public void onClick(SpiritDragObject source) {
					
					if(actionListener!=null)
					{
						actionListener.onReportView(referencedDocument.getDocument());
						documentImage.solid("");
					}
					
				}
			});
		
			ddControler.addDragObject(ddObject);
			setWidget(0,1,ddObject);
		}
		
		// Create additional status information concerning the reference document
		
		reportAccesability = new ReportAccesability(referencedDocument.getDocument());
		
		labelDetail = new Label("Details");
		labelDetail.setStyleName("hyperlink_detail");
		
		labelDetail.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				
				// The detail callback gets a fresh ReportListDocumentEntry that wraps only the
				// layout and the document, with the remaining arguments null or 0.
				if(actionListener!=null)
					actionListener.onReportListDetailSelection(new ReportListDocumentEntry(layout, null, referencedDocument.getDocument(), 0, null, null, null, null,null));
			}
		});

		Grid dataGrid = null;
		
		// If building the data grid throws, the stack trace is printed and the entry is still
		// built, with dataGrid left null in cell 0 of the data block.
		try {
			dataGrid = createDataGrid(layout, referencedDocument.getDocument());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		SpiritListEntryData documentData = new SpiritListEntryData(1,3);
		documentData.setCellPadding(0);
		documentData.setCellSpacing(0);
		documentData.setWidth("100%");
		documentData.setWidget(0, 0, dataGrid);
		documentData.setWidget(0, 1, reportAccesability);
		documentData.setWidget(0, 2, labelDetail);
		
		// The accessibility column is fixed at 80 wide, right aligned and bottom aligned, while
		// the Details link in column 2 is bottom aligned too.
		documentData.getCellFormatter().setWidth(0, 1, "80");
		documentData.getCellFormatter().setHorizontalAlignment(0, 1, HasHorizontalAlignment.ALIGN_RIGHT);
		
		documentData.getCellFormatter().setVerticalAlignment(0, 1, HasVerticalAlignment.ALIGN_BOTTOM);
		documentData.getCellFormatter().setVerticalAlignment(0, 2, HasVerticalAlignment.ALIGN_BOTTOM);
		
		setWidget(0, 0, listEntryCheckbox);
		setWidget(0, 2, documentData);
		
		getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_CENTER);		
		// The checkbox cell starts with style "title_bg_1 bg_title", which differs from the string
		// isListEntrySelectionVisible tests, so a new entry reports its selection as not visible.
		getCellFormatter().setStyleName(0, 0,"title_bg_1 bg_title");
		getCellFormatter().setWidth(0, 0, "20");
		getCellFormatter().setWidth(0, 1, "70");
		getCellFormatter().setVerticalAlignment(0, 2, HasVerticalAlignment.ALIGN_BOTTOM);
	}


	private Grid createDataGrid(ReportListEntryLayout layout, final DocumentClientDto documentDto) throws Exception
	{
	
		// The layout supplies one field-index array per row of the data column; row 1 is rendered
		// as a link label preceded by the status icons.
		String [] c1r1	= layout.getColumn1Row1();
		String [] c1r2	= layout.getColumn1Row2();
		String [] c1r3	= layout.getColumn1Row3();
		
		Grid dataGrid = new Grid(3,1);		

		// gridStatus starts with zero columns and grows by one for each icon and finally for the
		// row 1 label, so each new widget goes into column getColumnCount()-1; a deprecated and
		// signed document gets icons in columns 0 and 1 and the label in column 2.
		Grid gridStatus = new Grid(0,0);
		gridStatus.setCellPadding(0);
		gridStatus.setCellSpacing(0);
		gridStatus.setWidth("100%");
		
		// The deprecated test is a case-insensitive substring match on the document status, and a
		// null status shows no icon.
		if(documentDto.getDocStatus() != null && documentDto.getDocStatus().toLowerCase().contains("deprecated"))
		{	
			gridStatus.resize(1, (gridStatus.getColumnCount()+1));
			
			iconDeprecated = new SpiritTooltipGrid(1, 1, "deprecated");
			iconDeprecated.setStyleName("report-deprecated");
			iconDeprecated.setCellPadding(0);
			iconDeprecated.setCellSpacing(0);
			
			gridStatus.setWidget(0,gridStatus.getColumnCount()-1, iconDeprecated);
			gridStatus.getCellFormatter().setWidth(0, gridStatus.getColumnCount()-1, "17");
		}
		
		// The unattested icon needs the layout option enabled, a null or blank legal
		// authenticator, and either no class code or a class code whose node representation is not
		// listed in the layout's attestation filter.
		if(layout.isUnattestedInfoIcon() && ((documentDto.getLegalAuthenticator() == null) || (documentDto.getLegalAuthenticator().trim().length() == 0)))
		{
			IHEClassificationClientDto documentClassCode = documentDto.getClassCode();
			
			if(documentClassCode == null || !layout.getAttestionIconFilter().contains(documentClassCode.getNodeRepresentation()))
			{
				
				iconUnattasted = new SpiritTooltipGrid(1, 1, "unattasted");
				iconUnattasted.setStyleName("report-unattasted");
				iconUnattasted.setCellPadding(0);
				iconUnattasted.setCellSpacing(0);
				
				gridStatus.resize(1, (gridStatus.getColumnCount()+1));
				
				gridStatus.setWidget(0,gridStatus.getColumnCount()-1, iconUnattasted);
			}
		}
		
		// Unlike the deprecated cell (width 17), the signed cell is given width 40, while the
		// unattested cell gets no width.
		if(DocumentRelationResolver.hasSignature(documentDto) == true)
		{
			gridStatus.resize(1, (gridStatus.getColumnCount()+1));
			
			iconSigned = new SpiritTooltipGrid(1, 1, "signed");
			iconSigned.setStyleName("report-signed");
			iconSigned.setCellPadding(0);
			iconSigned.setCellSpacing(0);
			
			gridStatus.setWidget(0,gridStatus.getColumnCount()-1, iconSigned);
			gridStatus.getCellFormatter().setWidth(0, gridStatus.getColumnCount()-1, "40");
		}
		
		// Format and add column 1			
		gridStatus.resize(1, (gridStatus.getColumnCount()+1));
		gridStatus.setWidget(0, gridStatus.getColumnCount()-1, createLabel(c1r1, documentDto, true));
		
		dataGrid.setWidget(0,0,gridStatus);
		dataGrid.setWidget(1,0,createLabel(c1r2, documentDto, false));
		dataGrid.setWidget(2,0,createLabel(c1r3, documentDto, false));
		
		dataGrid.getCellFormatter().setWidth(0, 0, "300");
		
		// A click anywhere in the data grid asks the listener to view the document, but unlike an
		// image click it does not reset the image's look.
		dataGrid.addClickHandler(new ClickHandler() {
			
			public void onClick(ClickEvent event) 
			{
				
				if(actionListener!=null)
					actionListener.onReportView(documentDto);				
			}
		});
		
		return dataGrid;
	
	}
	
	private Label createLabel(String[] dtoIndex, DocumentClientDto documentDto, boolean isLinkLabel) throws Exception
	{
		// Delegates to DocumentDataLabelCreator, which builds the label from the document fields
		// named by the index array.
		return DocumentDataLabelCreator.createLabel(documentDto, dtoIndex, isLinkLabel);
	}
	
	
	
	public boolean isListEntrySelected()
	{
		return listEntryCheckbox.getValue();
	}
		
	public boolean isListEntrySelectionVisible()
	{
		// An exact comparison of the whole cell style string, so this is true only after
		// setListEntrySelectionVisible(true) replaced it and no other class was added since.
		String styleName = getCellFormatter().getStyleName(0, 0);
		return styleName.equals("bg_title iconTrash");
	}
	
	public void setListEntrySelectionVisible(boolean isListEntryCheckboxVisible)
	{
		// Showing replaces the whole cell style with "bg_title iconTrash" and widens the cell to
		// 20; hiding removes that style name and shrinks the cell to width 1.
		if(isListEntryCheckboxVisible)
		{
			getCellFormatter().setStyleName(0, 0,"bg_title iconTrash");
			getCellFormatter().setWidth(0, 0, "20");
		}
		else
		{
			getCellFormatter().removeStyleName(0, 0,"bg_title iconTrash");
			getCellFormatter().setWidth(0, 0, "1");
		}	
	}
	
	public WorkflowAttachment getWorkflowAttachment()
	{
		return referencedDocument;
	}
	
	public void setReportListActionListener(ReportListActionListener listener)
	{	
		actionListener = listener;
	}
	
	public void removeReportListActionListener()
	{	
		actionListener = null;
	}

	/**
	 * A null language is ignored; otherwise the initial language is applied exactly like a later
	 * change.
	 */
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) 
	{
		if(language == null)
			return;
		
		changeLanguage(direction, language);
	}


	/**
	 * A null language is ignored, leaving the texts already shown unchanged.
	 */
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) 
	{
		if(language == null)
			return;
		
		changeLanguage(direction, language);		
	}

	/**
	 * Only children that were actually created are updated; the document image is passed a null
	 * language code along with the direction and properties.
	 */
	private void changeLanguage(HasDirection.Direction direction, LanguageProperties language)
	{
		
		if(documentImage != null)
			documentImage.onLanguageChange(null, direction, language);
		
		if(iconDeprecated != null)
			iconDeprecated.setTooltipText(language.getString("report.icon.deprecated"));
		
		if(iconUnattasted != null)
			iconUnattasted.setTooltipText(language.getString("report.icon.unattested"));
		
		if(iconSigned != null)
			iconSigned.setTooltipText(language.getString("report.icon.signed"));
		
		if(reportAccesability != null)
			reportAccesability.changeLanguage(language);
		
		if(labelDetail != null)
			labelDetail.setText(language.getString("list.entry.detail"));
	}

}
