/*
 * Renders one report as a selectable row for the doublet report list: a checkbox, a cell styled by
 * report format, and a clickable block holding the type label, the creation time with the set id,
 * and the MIME type. Clicking that block opens the report's loader URI in a new browser window.
 * The list reads the checkbox state to decide which reports to delete, and getDto exposes creation
 * date, id and set id in the fixed order that the list's sorting and deleting rely on.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.doublet.report;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportFormat;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportMetadata;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrDateTimeFormater;
import com.lanbelor.gwt.gui.client.widget.label.SpiritLinkLabel;
import com.lanbelor.gwt.gui.client.widget.navigation.SpiritListEntryData;
import com.lanbelor.gwt.gui.client.widget.navigation.SpiritSelectableListEntry;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldto.base.DtoSortableObject;

public class DoubletReportAsyncListEntry extends Grid implements  DtoSortableObject, SpiritSelectableListEntry {

    /**
     * The metadata this row was built from; getDto and the click handler read it later.
     */
    private ReportMetadata report = null;
    
    private Grid listEntry = null;
    private CheckBox listEntryCheckbox = null;

    
    private SpiritListEntryData reportListEntryData = null;

    public DoubletReportAsyncListEntry(final ReportMetadata report, LanguageProperties language){
        super(1, 1);

        setCellSpacing(0);
        setCellPadding(0);
        setWidth("100%");

        this.report = report;
        
        listEntry = new Grid(1, 3);
        listEntry.setWidth("100%");
        listEntryCheckbox = new CheckBox();
        listEntryCheckbox.setVisible(true);

        reportListEntryData = new SpiritListEntryData(1, 1);
        reportListEntryData.setCellPadding(0);
        reportListEntryData.setCellSpacing(0);
        reportListEntryData.setWidth("100%");
      
        //Test als Link
        reportListEntryData.setWidget(0, 0, createDataGrid(report, language));
        
        // Only PDF and XLS get their own style; XLSX, XML and any other format all get
        // report-unknown. getFormat must be non-null, because equals and getMimeType are called on
        // it.
        if(report.getFormat().equals(ReportFormat.PDF)){
        	listEntry.getCellFormatter().setStyleName(0, 1, "report-pdf");
        }else if(report.getFormat().equals(ReportFormat.XLS)){
        	listEntry.getCellFormatter().setStyleName(0, 1, "report-excel");
        }else if(report.getFormat().equals(ReportFormat.XLSX)){
        	listEntry.getCellFormatter().setStyleName(0, 1, "report-unknown");
        }else if(report.getFormat().equals(ReportFormat.XML)){
        	listEntry.getCellFormatter().setStyleName(0, 1, "report-unknown");
        }else{
        	listEntry.getCellFormatter().setStyleName(0, 1, "report-unknown");
        }
        
        listEntry.setWidget(0, 0, listEntryCheckbox);
        listEntry.setWidget(0, 2, reportListEntryData);
        
        //SPALTEN BREITE FESTLEGEN
        listEntry.getCellFormatter().setWidth(0, 0, "20");
        listEntry.getCellFormatter().setWidth(0, 1, "70");
        
        //AUSRICHTIGUNGEN
        listEntry.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_CENTER);
        listEntry.getCellFormatter().setVerticalAlignment(0, 1, HasVerticalAlignment.ALIGN_MIDDLE);
        listEntry.getCellFormatter().setVerticalAlignment(0, 2, HasVerticalAlignment.ALIGN_BOTTOM);
        

        setWidget(0, 0, listEntry); 
    }
    
    
    private Grid createDataGrid(final ReportMetadata report, LanguageProperties language){
    	Grid dataGrid = new Grid(3, 1);
    	dataGrid.setWidget(0,0,new SpiritLinkLabel(getLinkLabelText(report.getType(), language)));
    	dataGrid.setWidget(1,0,createLabel(EhrDateTimeFormater.parseDateTime(report.getCreationTime()) + " " + report.getSetId()));
    	dataGrid.setWidget(2,0,createLabel(report.getFormat().getMimeType()));
    	// The handler sits on the whole data grid, so a click on any of its three lines opens the
    	// report.
    	dataGrid.addClickHandler(new ClickHandler() {
			
			public void onClick(ClickEvent event) {
		    	Window.open(report.getLoaderUri(), "_blank", "");				
			}
		});
    	return dataGrid;
    }
    
    /**
     * The type is split on underscores. The first part, matched ignoring case, picks the label
     * key, and any further parts follow after " - ", each with a trailing space. Example:
     * "DblMngDetailReport_A_B" gives the detail label plus " - A B ". A null type gives an empty
     * string without using language, and any other first part gets the predefined label.
     */
    private String getLinkLabelText(String type, LanguageProperties language){
    	String typeFormat = "";
    	if(type == null){
    		return typeFormat;
    	}
    	String s[] = type.split("_");
    	if(s[0].equalsIgnoreCase("DblMngPairReport")){
    		typeFormat = language.getString("doubletten.filter.pair");
    	}else if(s[0].equalsIgnoreCase("DblMngDetailReport")){
    		typeFormat = language.getString("doubletten.filter.detail");
    	}else{
    		typeFormat = language.getString("doubletten.filter.predefined");
    	}
    	   	
    	for(int i = 1; i < s.length; i++){
        	if(i == 1){
        		typeFormat += " - ";
        	}
    		typeFormat += s[i] + " ";
    	}
    	return typeFormat;
    }

    private Label createLabel(final String text){
        final Label label = new Label();
        label.setStyleName("label_normal");
        label.setText(text);
        return label;
    }
    
    public void setListEntrySelected(final boolean is_selected) {
        listEntryCheckbox.setValue(is_selected);
    }

    public boolean isListEntrySelected() {
        return listEntryCheckbox.getValue();
    }

    @Override
    public void setListEntrySelectionVisible(final boolean selection_visible) {
        // Auswahl ist immer sichtbar
    }

    public boolean isListEntrySelectionVisible() {
        return true;
    }
    
    /**
     * Builds a new dto on every call, with values in a fixed order: 0 is the parsed creation date,
     * 1 the id and 2 the set id. The list sorts on indexes 0 and 2 and reads index 1 to delete.
     */
    @Override
    public ClientDtoBase getDto(){
        final ClientDtoBase dto = new ClientDtoBase();
        dto.setValues(new Object[]{               
        EhrDateTimeFormater.parseDateString(report.getCreationTime()), 
							        report.getId(),
                                    report.getSetId()
        });
        return dto;
    }
}
