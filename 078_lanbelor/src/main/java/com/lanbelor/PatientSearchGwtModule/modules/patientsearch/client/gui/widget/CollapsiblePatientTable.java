/*
 * Builds one collapsible section for a single search destination and opens it at once. The header
 * shows the destination label. The body holds either a sorted, paged patient table or a "no
 * patient" label. The index passed in is only stored and handed back by its getter. Language
 * changes go to the table when one exists and always reset the label text.
 */
package com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.gui.widget;

import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.material.collapsible.SpiritMaterialCollapsibleHeader;
import com.lanbelor.gwt.material.collapsible.SpiritMaterialCollapsibleItem;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchDestination;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchResultTable;

import gwt.material.design.client.ui.MaterialCollapsible;
import gwt.material.design.client.ui.MaterialCollapsibleBody;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialLink;

import java.util.List;

public class CollapsiblePatientTable extends MaterialCollapsible implements LanguageListener {

	/**
	 * Holds the position given by the creator; it is -1 only until the constructor assigns it.
	 */
	private int destinationIndex = -1;
	private PatientTable patientTable = null;
	/**
	 * Created empty. Only onLanguageChange sets its text, so it shows nothing until a language
	 * event arrives.
	 */
	private MaterialLabel noResultsLabel = new MaterialLabel();
	
	public CollapsiblePatientTable(PatientSearchResultTable tableConfig, String sortKey, List<PatientTableRow> patients, PatientSearchDestination destination, int destinationIndex) {
		this.destinationIndex = destinationIndex;
		
		SpiritMaterialCollapsibleItem collapsibleItem = new SpiritMaterialCollapsibleItem();
		SpiritMaterialCollapsibleHeader destinationHeader = new SpiritMaterialCollapsibleHeader();
		MaterialLink destinationLink = new MaterialLink(destination.getLabel());
		destinationHeader.add(destinationLink);
		
		MaterialCollapsibleBody destinationBody = new MaterialCollapsibleBody();
		// A null or empty list leaves patientTable null, which is why onLanguageChange checks it
		// before forwarding.
		if(patients == null || patients.size() == 0) {			
			destinationBody.add(noResultsLabel);
		} else {
			// Padding is applied only around a table, never around the no-results label.
			destinationBody.setPadding(5);
			patientTable = new PatientTable(tableConfig, sortKey);
			patientTable.initPatientTable(patients);
			destinationBody.add(patientTable);
		} 		

		collapsibleItem.add(destinationHeader);
		collapsibleItem.add(destinationBody);
		collapsibleItem.expand();
		
		add(collapsibleItem);
	}	



	public int getDestinationIndex() {
		return destinationIndex;
	}

	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		if(patientTable != null) {
			patientTable.onLanguageChange(languageEvent);
		}
		noResultsLabel.setText(languageEvent.getLanguageProperties().getString("general.no.patient.found"));
	}
}
