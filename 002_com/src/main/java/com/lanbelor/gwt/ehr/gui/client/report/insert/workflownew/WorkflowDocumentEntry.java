/*
 * Shows one workflow attachment as a one-row list entry: a selection cell, the document image, and
 * a panel with the document data, an accessibility widget and a details link. The constructor
 * builds all three columns. The image is clickable on its own, or, when a drag-drop controller is
 * given, it is wrapped in a drag object registered with that controller. User actions go to a
 * ReportListActionListener that the owner sets and can later remove; the handlers that open a
 * report or its details check for it first. The language callbacks update the text of the image,
 * the status icons, the accessibility widget and the details link.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert.workflownew;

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

public class WorkflowDocumentEntry extends Grid implements LanguageChangeListener{
    
    /**
     * The attachment this entry shows; its document feeds the image, the data grid, the
     * accessibility widget and the details entry.
     */
    private WorkflowAttachment referencedDocument = null;
    private CheckBox listEntryCheckbox= null;
    private ReportDocumentContextGrid documentImage = null;
    /**
     * The status icons are created only in createDataGrid and only when their condition holds, so
     * they stay null otherwise and changeLanguage checks each one before use.
     */
    private SpiritTooltipGrid iconDeprecated = null;
    private SpiritTooltipGrid iconUnattasted = null;
    private SpiritTooltipGrid iconSigned = null;
    private ReportAccesability reportAccesability = null;
    
    private Label labelDetail = null;
    
    /**
     * Null until setReportListActionListener is called, and null again after
     * removeReportListActionListener.
     */
    private ReportListActionListener actionListener = null;
    
    public WorkflowDocumentEntry(final ReportListEntryLayout layout, final WorkflowAttachment referencedDocument, final SpiritDragDropController ddControler, Authorization authorization, ReportSubmissionListener reportSubmissionListener, FormSubmissionListener formSubmissionListener) {
        // Column 0 holds the selection checkbox, column 1 the document image and column 2 the
        // document data panel.
        resize(1, 3);
        setWidth("100%");
        
        this.referencedDocument = referencedDocument;
        
        listEntryCheckbox = new CheckBox();
        this.listEntryCheckbox.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // Reports a select or a deselect from the checkbox's new value; neither callback
                // is given an entry, only null.
                if(((CheckBox) event.getSource()).getValue()) {
                    actionListener.onReportListDocumentCheckboxSelection(null);
                }
                else {
                    actionListener.onReportListDocumentCheckboxDeSelection(null);
                }
            }
        });
        
        // The checkbox starts with the invisible style; setListEntrySelectionVisible changes only
        // the style of the cell around it, never this one.
        this.listEntryCheckbox.setStyleName("invisible");
        
        this.documentImage = new ReportDocumentContextGrid(referencedDocument.getDocument(), null, authorization, layout, reportSubmissionListener, formSubmissionListener);
        
        // Without a controller, the image itself takes clicks and goes into column 1; with one,
        // the drag object that wraps it goes there instead.
        if(ddControler == null) {
            this.documentImage.addClickHandler(new ClickHandler() {
                public void onClick(ClickEvent event) {
                    if(WorkflowDocumentEntry.this.actionListener != null) {
                        WorkflowDocumentEntry.this.actionListener.onReportView(referencedDocument.getDocument());
                        WorkflowDocumentEntry.this.documentImage.solid("");
                    }
                }
            });
            
            this.setWidget(0, 1, this.documentImage);
        }
        else {
            // The drag object wraps the image, so source.getWidget() in the callbacks below
            // returns that ReportDocumentContextGrid and the casts hold.
            SpiritDragObject ddObject = new SpiritDragObject(this.documentImage);
            ddObject.addDragObjectListener(new SpiritDragObjectListener() {
                public void onMove(SpiritDragObject source) {
                }
                
                public void onDrop(SpiritDragObject source) {
                    ((ReportDocumentContextGrid) source.getWidget()).solid("");
                }
                
                // The image turns opaque while it is dragged and back to solid when it is dropped.
                public void onDrag(SpiritDragObject source) {
                    ((ReportDocumentContextGrid) source.getWidget()).opaque();
                }
                
                // A click without a drag opens the report exactly as the plain click handler does.
                public void onClick(SpiritDragObject source) {
                    if(WorkflowDocumentEntry.this.actionListener != null) {
                        WorkflowDocumentEntry.this.actionListener.onReportView(referencedDocument.getDocument());
                        WorkflowDocumentEntry.this.documentImage.solid("");
                    }
                }
            });
            
            ddControler.addDragObject(ddObject);
            
            this.setWidget(0, 1, ddObject);
        }
        
        this.reportAccesability = new ReportAccesability(referencedDocument.getDocument());
        // Initial text only; changeLanguage replaces it with the list.entry.detail string.
        this.labelDetail = new Label("Details");
        this.labelDetail.setStyleName("hyperlink_detail");
        this.labelDetail.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                if(actionListener != null) {
                    // Builds a new ReportListDocumentEntry around the document on each click, with
                    // index 0 and the other arguments null, only to pass it to the details
                    // callback.
                    actionListener.onReportListDetailSelection(new ReportListDocumentEntry(layout, null, referencedDocument.getDocument(), 0, null, null, null, null, null));
                }
            }
        });
        
        Grid dataGrid = null;
        // An exception while reading the layout or building labels is printed and leaves dataGrid
        // null; the rest of the entry is still built.
        try {
            dataGrid = createDataGrid(layout, referencedDocument.getDocument());
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        
        SpiritListEntryData documentData = new SpiritListEntryData(1, 3);
        documentData.setCellPadding(0);
        documentData.setCellSpacing(0);
        documentData.setWidth("100%");
        
        documentData.setWidget(0, 0, dataGrid);
        documentData.setWidget(0, 1, this.reportAccesability);
        documentData.setWidget(0, 2, this.labelDetail);
        // The accessibility cell is fixed at 80, right-aligned, and sits at the bottom of the row
        // together with the details link.
        documentData.getCellFormatter().setWidth(0, 1 , "80");
        documentData.getCellFormatter().setHorizontalAlignment(0, 1, HasHorizontalAlignment.ALIGN_RIGHT);
        documentData.getCellFormatter().setVerticalAlignment(0, 1, HasVerticalAlignment.ALIGN_BOTTOM);
        documentData.getCellFormatter().setVerticalAlignment(0, 2, HasVerticalAlignment.ALIGN_BOTTOM);
        
        this.setWidget(0, 0, this.listEntryCheckbox);
        this.setWidget(0, 2, documentData);
        
        this.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_CENTER);
        // A new entry starts with this style, which isListEntrySelectionVisible does not count as
        // visible.
        this.getCellFormatter().setStyleName(0, 0, "title_bg_1 bg_title");
        this.getCellFormatter().setWidth(0, 0, "20");
        this.getCellFormatter().setWidth(0, 1, "70");
        this.getCellFormatter().setVerticalAlignment(0, 2, HasVerticalAlignment.ALIGN_BOTTOM);
    }
    
    /**
     * Builds a three-row grid from the layout's column-1 row specifications. Row 0 holds the
     * status icons followed by the title label, and rows 1 and 2 hold plain labels; a click
     * anywhere in the grid opens the report.
     */
    private Grid createDataGrid(ReportListEntryLayout layout, final DocumentClientDto documentDto) throws Exception {
        String[] c1r1 = layout.getColumn1Row1();
        String[] c1r2 = layout.getColumn1Row2();
        String[] c1r3 = layout.getColumn1Row3();
        
        Grid dataGrid = new Grid(3, 1);
        
        // status icons are appended column by column in front of the title label
        final Grid gridStatus = new Grid(0, 0);
        gridStatus.setCellPadding(0);
        gridStatus.setCellSpacing(0);
        gridStatus.setWidth("100%");
        
        // A case-insensitive substring test, so Deprecated and DEPRECATED both match; a null
        // status skips the icon.
        if (documentDto.getDocStatus() != null && documentDto.getDocStatus().toLowerCase().contains("deprecated")) {
            // Each icon adds one column to the grid and fills that last column; starting from 0x0,
            // the first resize gives 1x1.
            gridStatus.resize(1, gridStatus.getColumnCount() + 1);
            iconDeprecated = new SpiritTooltipGrid(1, 1, "deprecated");
            iconDeprecated.setStyleName("report-deprecated");
            iconDeprecated.setCellPadding(0);
            iconDeprecated.setCellSpacing(0);
            gridStatus.setWidget(0, gridStatus.getColumnCount() - 1, iconDeprecated);
            gridStatus.getCellFormatter().setWidth(0, gridStatus.getColumnCount() - 1 , "17");
        }
        
        // The unattested icon appears only when the layout enables it, the legal authenticator is
        // null or blank, and the class code is missing or its node representation is not in the
        // layout's attestation filter.
        if (layout.isUnattestedInfoIcon() && (documentDto.getLegalAuthenticator() == null || documentDto.getLegalAuthenticator().trim().length() == 0)) {
            IHEClassificationClientDto documentClassCode = documentDto.getClassCode();
            if (documentClassCode == null || !layout.getAttestionIconFilter().contains(documentClassCode.getNodeRepresentation())) {
                iconUnattasted = new SpiritTooltipGrid(1, 1, "unattasted");
                iconUnattasted.setStyleName("report-unattasted");
                iconUnattasted.setCellPadding(0);
                iconUnattasted.setCellSpacing(0);
                // No width is set for this cell, unlike the deprecated cell (17) and the signed
                // cell (40).
                gridStatus.resize(1, gridStatus.getColumnCount() + 1);
                gridStatus.setWidget(0, gridStatus.getColumnCount() - 1, iconUnattasted);
            }
        }
        
        if (DocumentRelationResolver.hasSignature(documentDto)) {
            gridStatus.resize(1, gridStatus.getColumnCount() + 1);
            iconSigned = new SpiritTooltipGrid(1, 1, "signed");
            iconSigned.setStyleName("report-signed");
            iconSigned.setCellPadding(0);
            iconSigned.setCellSpacing(0);
            gridStatus.setWidget(0, gridStatus.getColumnCount() - 1, iconSigned);
            gridStatus.getCellFormatter().setWidth(0, gridStatus.getColumnCount() - 1 , "40");
        }
        
        // The title label always takes the last column. For example, a deprecated, signed document
        // ends with three columns: deprecated icon, signed icon, label; with no icons the label
        // sits alone in column 0.
        gridStatus.resize(1, gridStatus.getColumnCount() + 1);
        gridStatus.setWidget(0, gridStatus.getColumnCount() - 1, createLabel(c1r1, documentDto, true));
        
        dataGrid.setWidget(0, 0, gridStatus);
        dataGrid.setWidget(1, 0, createLabel(c1r2, documentDto, false));
        dataGrid.setWidget(2, 0, createLabel(c1r3, documentDto, false));
        dataGrid.getCellFormatter().setWidth(0, 0, "300");
        
        // Opens the same document as the image click, but it does not reset the image's look.
        dataGrid.addClickHandler(new ClickHandler() {
            
            @Override
            public void onClick(ClickEvent event) {
                if(actionListener != null) {
                    actionListener.onReportView(documentDto);
                }
            }
        });
        
        return dataGrid;
    }
    
    private Label createLabel(String[] dtoIndex, DocumentClientDto documentDto, boolean isLinkLabel) throws Exception {
        // Delegates to DocumentDataLabelCreator; isLinkLabel is true only for the title label in
        // row 0.
        return DocumentDataLabelCreator.createLabel(documentDto, dtoIndex, isLinkLabel);
    }
    
    public boolean isListEntrySelected() {
        // Reads the checkbox value whether or not the selection cell is currently shown.
        return this.listEntryCheckbox.getValue();
    }
    
    public boolean isListEntrySelectionVisible() {
        // Returns true only when the cell's style is exactly bg_title iconTrash, the value that
        // setListEntrySelectionVisible(true) sets; the initial title_bg_1 bg_title style returns
        // false.
        String styleName = this.getCellFormatter().getStyleName(0, 0);
        return styleName.equals("bg_title iconTrash");
    }
    
    public void setListEntrySelectionVisible(boolean isListEntryCheckboxVisible) {
        // Showing replaces the cell's whole style with the trash style at width 20; hiding removes
        // that style and narrows the cell to width 1.
        if(isListEntryCheckboxVisible) {
            this.getCellFormatter().setStyleName(0, 0, "bg_title iconTrash");
            this.getCellFormatter().setWidth(0, 0, "20");
        }
        else {
            this.getCellFormatter().removeStyleName(0, 0, "bg_title iconTrash");
            this.getCellFormatter().setWidth(0, 0, "1");
        }
    }
    
    public WorkflowAttachment getWorkflowAttachment() {
        return this.referencedDocument;
    }

    public void setReportListActionListener(ReportListActionListener listener) {
        this.actionListener = listener;
    }
    
    /**
     * After this, the handlers that check for a listener do nothing when clicked.
     */
    public void removeReportListActionListener() {
        this.actionListener = null;
    }
    
    @Override
    public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) {
        // A null language is ignored, so changeLanguage can read strings without checking.
        if(language == null) {
            return;
        }
        
        changeLanguage(direction, language);
    }
    
    @Override
    public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) {
        if(language == null) {
            return;
        }
        
        changeLanguage(direction, language);
    }
    
    private void changeLanguage(HasDirection.Direction direction, LanguageProperties language) {
        if (documentImage != null) {
            // The image receives only the direction and the strings; the language code is passed
            // as null.
            documentImage.onLanguageChange(null, direction, language);
        }
        if (iconDeprecated != null) {
            // Only icons created for this document exist here; the others were skipped in
            // createDataGrid and stay null.
            iconDeprecated.setTooltipText(language.getString("report.icon.deprecated"));
        }
        if (iconUnattasted != null) {
            iconUnattasted.setTooltipText(language.getString("report.icon.unattested"));
        }
        if (iconSigned != null) {
            iconSigned.setTooltipText(language.getString("report.icon.signed"));
        }
        if (reportAccesability != null) {
            reportAccesability.changeLanguage(language);
        }
        if (labelDetail != null) {
            labelDetail.setText(language.getString("list.entry.detail"));
        }
    }
    
}
