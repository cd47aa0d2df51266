/*
 * Shows one patient found in several destinations as a single table row, with one map entry per
 * destination context. The constructor seeds the map with the first destination. addPatient merges
 * a patient from another destination when its ID in that destination's link domain equals the
 * representative's ID in the representative's link domain. A match from a main-context destination
 * takes over as the displayed patient, destination and menu settings. After each change the
 * context flags are rebuilt from the map, with the main context first.
 */
package com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.gui.widget;

import com.google.gwt.event.shared.EventBus;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchDestination;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchModuleConfig;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientGroupItem;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PatientGroupedTableRow extends PatientTableRow {

	/**
	 * Keyed by destination context. A second item for the same context replaces the earlier one.
	 */
	private HashMap<String, PatientGroupItem> groupMap = new HashMap<String, PatientGroupItem>();

	public PatientGroupedTableRow(EhrPatientClientDto patient, EventBus eventBus, PatientSearchModuleConfig moduleClientConfig, PatientContextMenuSettings contextMenuSettings, PatientSearchDestination destination) throws CodeSystemException {
		super(patient, eventBus, moduleClientConfig, contextMenuSettings, destination);
		// A destination without a context is still shown in the row but gets no map entry, so it
		// never adds a context flag.
		if(destination.getContext() != null) {
			groupMap.put(destination.getContext(), new PatientGroupItem(patient, destination));
		}
		
		createContextFlags();
	}

	public boolean addPatient(EhrPatientClientDto patient, PatientContextMenuSettings contextMenuSettings, PatientSearchDestination destination) {
		
		EhrPatientClientDto representativePatient = getPatient();
		PatientSearchDestination representativeDestination = getPatientSearchDestination();
		
		// Get the representative ID downloaded from the representative destination.
		String representativeID = null;
		ArrayList<EhrPIDClientDto> pids = representativePatient.getPid();
		if(pids != null) {
			// If several PIDs fall in the link domain, the last one wins. If none does,
			// representativeID stays null, no patient below can match, and the method returns
			// false.
			for(EhrPIDClientDto pid : pids) {
				if(pid.getDomain().getAuthUniversalID().equals(representativeDestination.getLinkDomain())) {
					representativeID = pid.getPatientID();
				}
			}
		}
		
		// Find patient ID of patient from new destination with same link domain.
		pids = patient.getPid();
		if(pids != null) {
			for(EhrPIDClientDto pid : pids) {
				if(pid.getDomain().getAuthUniversalID().equals(destination.getLinkDomain())) {
					// Example: the representative holds ID 42 in its destination's link domain,
					// and the new patient holds ID 42 in the new destination's link domain. The
					// two are merged under the new destination's context.
					if(pid.getPatientID().equals(representativeID)) {	// Found match.
						groupMap.put(destination.getContext(), new PatientGroupItem(patient, destination));
						if(destination.isMainContext()) {	// Found patient is more important.
							// Update this patient table row and make new destination the representative destination.
							// The context flag must also be changed.
							setPatient(patient);
							setPatientSearchDestination(destination);
							setPatientContextMenuSettings(contextMenuSettings);
							// initTableRow rebuilds the row from the newly adopted patient. A
							// failure is only printed, and the merge is still reported as true.
							try {
								initTableRow();
								createContextFlags();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {	// Only patient of new destination must be added.
							createContextFlags();
						}
						return true;
					}
				}
			}
		}
		// False means no PID matched, and both the row and the map are left unchanged.
		return false;
	}
	
	public HashMap<String, PatientGroupItem> getGroupMap() {
		return groupMap;
	}

	private void createContextFlags() {
		// Without a flag row there is nothing to draw into. The map is still updated, but no flags
		// are rendered.
		if(contextFlagRow == null) {
			return;
		}
		contextFlagRow.clear();

		PatientSearchDestination mainDestination = null;
		Iterator<Map.Entry<String, PatientGroupItem>> it = groupMap.entrySet().iterator();
		// HashMap order is unspecified. If several flagged main-context destinations are present,
		// the last one iterated becomes mainDestination.
		while(it.hasNext()) {	// Create main context flag first.
			PatientGroupItem group = it.next().getValue();
			PatientSearchDestination destination = group.getPatientSearchDestination();
			if(destination.getContextFlag() != null && destination.isMainContext()) {
				mainDestination = group.getPatientSearchDestination();
			}
		}
		if(mainDestination != null) {
			createContextFlag(mainDestination);
		}

		it = groupMap.entrySet().iterator();
		while(it.hasNext()) {	// Create context flags of other destinations.
			PatientGroupItem group = it.next().getValue();
			PatientSearchDestination destination = group.getPatientSearchDestination();
			// Example: a map holding flagged main context A and flagged B draws A, then B. With no
			// flagged main context, every entry that has a context and a flag is drawn, in map
			// order.
			if(destination.getContext() != null && destination.getContextFlag() != null && (mainDestination == null || !destination.isMainContext())) {
				createContextFlag(destination);
			}
		}	
	}


}
