/*
 * Manages an editable list of PatientId widgets stacked in a one-column inner grid. The
 * constructor reads three configuration switches. With multiple IDs enabled, a clickable label
 * above the list creates new entries; otherwise the list sits directly in row 1. setPatientData
 * records the patient's existing identifiers, which are passed to every PatientId built afterwards
 * as exclusions, so it must run before addPatientId or a click. Each entry deletes its own row
 * through onRemove, and language changes are cached and forwarded to every entry.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.data.registration;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection.Direction;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.configuration.client.access.ConfigurationException;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;
import java.util.List;

public class PatientIdRegistration extends Grid implements LanguageChangeListener {

	/**
	 * Kept so that entries created later use the same configuration.
	 */
	private Configuration portalConfiguration = null;
	private Grid idOverviewGrid = null;

	private Label linkCreateId = null;

	private boolean editableId = false;
	private boolean editableDomain = false;
	private boolean multiIds = false;
	/**
	 * Copy of the identifiers of the patient last passed to setPatientData; null until then.
	 */
	private List<EhrPIDClientDto> pidsExclude = null;
	/**
	 * Cached so that entries created later start with the current direction and language.
	 */
	private Direction direction = null;
	private LanguageProperties language = null;
	
	public PatientIdRegistration(Configuration portalConfiguration) {
		// Two rows and one column; resized to three rows when the create label is shown.
		super(2, 1);

		setCellSpacing(0);
		setCellPadding(0);
		
		this.portalConfiguration = portalConfiguration;
		
		// A failed read is logged and leaves the remaining flags at false. For example, if
		// "Editable Domain" fails, "Multi IDs" is never read and stays false.
		try {
			editableId = portalConfiguration.getBooleanValue(new String[]{"Patient Registration", "Patient ID"}, "Editable ID");
			editableDomain = portalConfiguration.getBooleanValue(new String[]{"Patient Registration", "Patient ID"}, "Editable Domain");
			multiIds = portalConfiguration.getBooleanValue(new String[]{"Patient Registration", "Patient ID"}, "Multi IDs");
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}

		// This text is replaced on language change, with any colon removed.
		linkCreateId = new Label("Create Patient ID:");
		linkCreateId.setStyleName("hyperlink_detail");
		linkCreateId.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				
				try {
					
					// Combines the identifiers currently entered in the list with those the
					// patient already has; the new entry receives them as identifiers to exclude.
					List<EhrPIDClientDto> pidsToExclude = new ArrayList<EhrPIDClientDto>();
					
					List<PatientId> ids = getPatientIds();
					for (PatientId id : ids) {
						
						// Entries that return no identifier are left out of the exclusions.
						EhrPIDClientDto pid = id.getPatientId(true);
						if (pid != null) {
							pidsToExclude.add(pid);
						}
					}
					
					if (pidsExclude != null) {
						for (EhrPIDClientDto exclude : pidsExclude) {
							pidsToExclude.add(exclude);
						}
					} 
					
					// The new entry starts without an identifier. Its onRemove deletes the row
					// holding it and hides the list once it is empty.
					PatientId patientid = new PatientId(portalConfiguration, null, editableId, editableDomain, multiIds, pidsToExclude){
						/* (non-Javadoc)
						 * @see com.lanbelor.gwt.ehr.gui.client.patient.data.registration.PatientId#onRemove(com.lanbelor.gwt.ehr.gui.client.patient.data.registration.PatientId)
						 */
						@Override
						public void onRemove(PatientId pi) {

							// remove this pid widget from the ID grid
							for (int i=0; i<idOverviewGrid.getRowCount(); i++) {
								Widget w = idOverviewGrid.getWidget(i, 0);
								if (w != null && w.equals(pi)) {
									idOverviewGrid.removeRow(i);
								}
							}
							
							if (idOverviewGrid.getRowCount() == 0) {
								idOverviewGrid.setVisible(false);
							}
						}};
					
					// no new ID is added when fewer than two domains are available
					if (patientid.getDomainCount() == 0 || patientid.getDomainCount() == 1) {
						return;
					}
					
					// Passes the cached direction and language, which stay null until a language
					// callback arrives.
					patientid.onLanguageInitialRecieve(null, direction, language);
					
					// Appends the entry as the new last row of the one-column list and makes the
					// list visible.
					int row = idOverviewGrid.getRowCount();
					idOverviewGrid.resize(row + 1, 1);
					idOverviewGrid.setWidget(row, 0, patientid);
					idOverviewGrid.setVisible(true);

				} catch (Exception e) {
					e.printStackTrace();
					SpiritMessagePopup messagePopup = new SpiritMessagePopup(true);
					// Passes a language key as the title, together with the cached language and
					// direction.
					messagePopup.showError("patient.id.create.exception", SpiritMessagePopup.convertStackTraceToString(e), language, direction);
				}
			}});
		
		// Starts empty and hidden; rows are added only by the create label or by addPatientId.
		idOverviewGrid = new Grid(0, 0);
		idOverviewGrid.setVisible(false);
		
		// With multiple IDs, the create label takes row 1 and the list row 2; otherwise the list
		// takes row 1 and no create label is placed.
		if (multiIds) {
			this.resize(3, 1);
			setWidget(1, 0, linkCreateId);
			setWidget(2, 0, idOverviewGrid);
		} else {
			setWidget(1, 0, idOverviewGrid);
		}
	}

	/**
	 * Records the patient's identifiers as exclusions and adds no widgets. A null patient leaves
	 * earlier exclusions unchanged.
	 */
	public void setPatientData(EhrPatientClientDto patientDto) {
		
		if (patientDto == null) {
			return;
		}
		
		List<EhrPIDClientDto> pids = patientDto.getPid();
		
		pidsExclude = new ArrayList<EhrPIDClientDto>();
		for (EhrPIDClientDto pid : pids) {
			pidsExclude.add(pid);
		}
	}
	
	/**
	 * Adds one entry per given identifier, with domain editing and multi-ID mode switched off. If
	 * one identifier fails, the error is shown and the loop goes on to the next.
	 */
	public void addPatientId(List<EhrPIDClientDto> pids) {
		
		if (pids == null) {
			return;
		}
		
		for (EhrPIDClientDto pid : pids) {
			try {
				PatientId patientid = new PatientId(portalConfiguration, pid, editableId, false, false, pidsExclude) {
					/* (non-Javadoc)
					 * @see com.lanbelor.gwt.ehr.gui.client.patient.data.registration.PatientId#onRemove(com.lanbelor.gwt.ehr.gui.client.patient.data.registration.PatientId)
					 */
					@Override
					public void onRemove(PatientId pi) {

						// remove this pid widget from the ID grid
						for (int i=0; i<idOverviewGrid.getRowCount(); i++) {
							Widget w = idOverviewGrid.getWidget(i, 0);
							if (w != null && w.equals(pi)) {
								idOverviewGrid.removeRow(i);
							}
						}
						
						if (idOverviewGrid.getRowCount() == 0) {
							idOverviewGrid.setVisible(false);
						}
					}};
				
				patientid.onLanguageInitialRecieve(null, direction, language);
				
				int row = idOverviewGrid.getRowCount();
				idOverviewGrid.resize(row + 1, 1);
				idOverviewGrid.setWidget(row, 0, patientid);
				idOverviewGrid.setVisible(true);

			} catch (Exception e) {
				e.printStackTrace();
				SpiritMessagePopup messagePopup = new SpiritMessagePopup(true);
				messagePopup.showError("patient.id.create.exception", SpiritMessagePopup.convertStackTraceToString(e), language, direction);
			}
		}
		
		
	}

	/**
	 * Removes every entry and hides the list; the exclusions and the cached language are kept.
	 */
	public void clearData() {
	
		idOverviewGrid.clear();
		idOverviewGrid.resize(0, 0);
		idOverviewGrid.setVisible(false);
	}
	
	/**
	 * In multi-ID mode this returns every entry in row order; otherwise it returns at most the
	 * first. With no rows the list is empty.
	 */
	public List<PatientId> getPatientIds() {
		
		List<PatientId> patientIDs = new ArrayList<PatientId>();
		
		if (multiIds) {
			int rows = idOverviewGrid.getRowCount();
			for (int i=0; i<rows; i++) {
				patientIDs.add((PatientId)idOverviewGrid.getWidget(i, 0));
			}
		} else {
			if (idOverviewGrid == null || idOverviewGrid.getRowCount() < 1) {
				return patientIDs;
			}
			patientIDs.add((PatientId)idOverviewGrid.getWidget(0, 0));
		}

		return patientIDs;
	}
		
	/**
	 * Updates this widget's own text first, then forwards the change to each row, casting every
	 * row's widget to PatientId.
	 */
	@Override
	public void onLanguageChange(String selectedLanguageCode, Direction direction, LanguageProperties languageProperties) {

		changeLanguage(direction, languageProperties);
		
		if (idOverviewGrid != null) {
			int rows = idOverviewGrid.getRowCount();
			for (int i = 0; i < rows; i++) {
				((PatientId) idOverviewGrid.getWidget(i, 0)).onLanguageChange(selectedLanguageCode, direction, languageProperties);
			}
		}
	}
	
	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode, Direction direction, LanguageProperties languageProperties) {

		changeLanguage(direction, languageProperties);
		
		if (idOverviewGrid != null) {
			int rows = idOverviewGrid.getRowCount();
			for (int i = 0; i < rows; i++) {
				((PatientId) idOverviewGrid.getWidget(i, 0)).onLanguageInitialRecieve(selectedLanguageCode, direction, languageProperties);
			}
		}
	}

	/**
	 * Strips colons from the translated text; for example, a translation ending in ":" is shown
	 * without it.
	 */
	private void changeLanguage(Direction direction, LanguageProperties language) {
		this.direction = direction;
		this.language = language;
		linkCreateId.setText(language.getString("patient.create.patient.id").replace(":", ""));
	}
}
