/*
 * Shows KBSData records in a read-only material data table, one text column per key from
 * PatientKbsDataTableColumnFactory, in the factory's order. setKBSData replaces all rows at once,
 * and clearData empties the table. A language event is stored when it arrives. It is applied
 * straight away if the table is attached; otherwise pendingLanguageChange is set and onLoad
 * applies it later. Applying it resets the title text and passes the event on to every column.
 */
package com.lanbelor.gwt.patient.data.kbs;

import com.google.gwt.core.client.GWT;
import com.lanbelor.ehr.base.plugin.noekbsclient.data.KBSData;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.material.table.SpiritMaterialDataTable;
import com.lanbelor.gwt.patient.data.pid.SpiritMaterialTextColumn;
import com.lanbelor.gwt.patient.data.resources.PatientDataResource;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;

import gwt.material.design.client.base.MaterialWidget;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.data.SelectionType;

import java.util.ArrayList;
import java.util.List;

public class PatientKbsDataTable extends SpiritMaterialDataTable<KBSData> implements LanguageListener 
{
	protected static PatientDataResource resources = GWT.create(PatientDataResource.class);
	protected LanguageEvent language;
	protected List<SpiritMaterialTextColumn<KBSData>> listColumns;
	protected boolean pendingLanguageChange = false;
	protected ClientFactory clientFactory = GWT.create(ClientFactory.class);
	protected ArrayList<EhrPIDClientDto> listCurrentPatientIdentifier = new ArrayList<>();
	protected PatientKbsDataTableColumnFactory columnFactory;
	protected boolean initialOnLoad = true;
	
	public PatientKbsDataTable()
	{
		super();

		// don't queue row additions on load
		enableFeature(MaterialWidget.Feature.ONLOAD_ADD_QUEUE, false);
		
		// columnFactory
		this.columnFactory = new PatientKbsDataTableColumnFactory();
		// The title is fixed text here, and changeLanguage sets the same text again.
		this.getTableTitle().setText("Patientenkontakte");
		this.setHeight("100%");
		this.setSelectionType(SelectionType.NONE);
		
		// The columns are kept in listColumns so that changeLanguage can pass each language event
		// on to them.
		this.listColumns = columnFactory.createAllColumns();
		
		int i = 0;
		for(SpiritMaterialTextColumn<KBSData> currentColumn:listColumns)
		{
			// Each column is registered under a generated key in factory order, so the third
			// column gets "column2".
			this.addColumn(currentColumn, "column"+(i++));
		}
	}
	
	@Override
	protected void build()
	{
		super.build();
		// Sets the header icon after the base build has run.
		this.getTableIcon().setIconType(IconType.GROUP);
	}

	public void setKBSData(List<KBSData> kbsDataList)
	{
		// Rows are cleared first, so a null or empty list leaves the table empty instead of
		// keeping the previous rows.
		this.clearRows(true);
		if(kbsDataList != null && !kbsDataList.isEmpty())
		{
			// The visible range covers the whole list so that every row is shown; for example, 25
			// items give the range 0 to 25.
			this.setVisibleRange(0, kbsDataList.size());
			this.setRowData(0, kbsDataList);
		}
	}
	
	//
	// Override to apply pending language
	//
	@Override
	protected void onLoad()
	{
		// The base onLoad runs first, so the table is attached before a deferred language change
		// is applied.
		super.onLoad();
		if(language != null && pendingLanguageChange)
			onLanguageChange(language);
	}
	
	/**
	 * Changes the language properties of the table
	 * 
	 * @param languageEvent
	 */
	public void onLanguageChange(LanguageEvent languageEvent) 
	{
		// we need the language properties of a languageEvent
		if(languageEvent == null || languageEvent.getLanguageProperties() == null)
			return;
	 		 	
		//
		// Save the language; if the table is not attached yet it is
		// applied later in onLoad
		//
		this.language = languageEvent;
		// Only an attached table is updated at once; onLoad handles the other case.
		if(this.isAttached())
		{
			changeLanguage(languageEvent);
			// The flag is cleared so that a later onLoad does not apply the same event again.
			pendingLanguageChange = false;
		}
		else
		{
			pendingLanguageChange = true;
		}			
	}
		
	/**
	 * Changes  the text of all widgets
	 * 
	 * @param languageEvent
	 */
	protected void changeLanguage(LanguageEvent languageEvent)
	{
	        this.getTableTitle().setText("Patientenkontakte");
	        
	        // Each column updates its own text from the event.
	        for(SpiritMaterialTextColumn<KBSData> currentColumn:listColumns)
	        {
	        	currentColumn.onLanguageChange(languageEvent);
	        }
	}

	public void clearData()
	{
		// Uses the same clearing step as setKBSData, but adds no rows afterwards.
		this.clearRows(true);		
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
	}
}
