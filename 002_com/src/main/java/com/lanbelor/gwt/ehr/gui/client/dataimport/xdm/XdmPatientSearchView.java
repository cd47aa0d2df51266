/*
 * Combines a patient search form above a patient result list in a three-row grid, with a spacer
 * row between them that stays hidden until the first query. The view registers itself with both
 * child widgets and relays their events. The start of a query reveals the spacer and the list.
 * Results go first to the outside search listener and then to the list, and entry selections go to
 * the outside list listener. Language callbacks flip the whole layout once per change of text
 * direction and then pass the language on to both children.
 */
package com.lanbelor.gwt.ehr.gui.client.dataimport.xdm;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.i18n.client.HasDirection.Direction;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.patient.search.PatientList;
import com.lanbelor.gwt.ehr.gui.client.patient.search.PatientListActionListener;
import com.lanbelor.gwt.ehr.gui.client.patient.search.PatientListEntry;
import com.lanbelor.gwt.ehr.gui.client.patient.search.PatientSearch;
import com.lanbelor.gwt.ehr.gui.client.patient.search.PatientSearchListener;
import com.lanbelor.gwt.ehr.gui.client.patient.search.Search;
import com.lanbelor.gwt.ehr.gui.client.rpc.BasicConfiguration;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.ehr.gui.client.utilities.PatientDataLabelCreator;
import com.lanbelor.gwt.gui.client.widget.mirror.SpiritLayoutMirror;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.List;

public class XdmPatientSearchView extends Grid implements PatientSearchListener,PatientListActionListener,LanguageChangeListener {

	/**
	 * Tracks the direction the layout currently has; it starts as left-to-right, matching the
	 * bg_ltr style set in the constructor.
	 */
	private SpiritLayoutMirror mirror = null; 
	
	private Grid gridSpace = null;
	
	private Search gridPatientSearch = null;
	private PatientList gridPatientList = null;
	
	/**
	 * Outside listeners set by the owner; the view itself listens to its child widgets and
	 * forwards only some of their events here.
	 */
	private PatientSearchListener searchListener = null;
	private PatientListActionListener listListener = null;
	
	public XdmPatientSearchView(BasicConfiguration basicConfiguration, Configuration portalConfiguration, PatientDataLabelCreator patientDataLabelCreator) throws Exception {
		super(3,1);

		setCellSpacing(0);
		setCellPadding(0);
		setSize("1024px", "400");
		setStyleName("bg_patientsearch bg_ltr");
		
		mirror = new SpiritLayoutMirror(HasDirection.Direction.LTR);
		
		// The search form reports queries back to this view; the list starts hidden and without
		// administration controls, and reports selections back to this view.
		gridPatientSearch = new PatientSearch(basicConfiguration,portalConfiguration, false);
		gridPatientSearch.addPatientSearchListener(this);
		gridPatientList = new PatientList(portalConfiguration,patientDataLabelCreator);
		gridPatientList.setCellSpacing(0);
		gridPatientList.setCellPadding(0);
		gridPatientList.setVisible(false);
		gridPatientList.setPatientAdministrationControlVisible(false);
		gridPatientList.setPatientListActionListener(this);

		// Row 0 holds the form, row 1 the hidden spacer and row 2 the hidden list; all three cells
		// align to the top.
		setWidget(0,0, gridPatientSearch);
		setWidget(1,0, createSpaceGrid());
		setWidget(2,0, gridPatientList);

		getCellFormatter().setVerticalAlignment(0,0, HasVerticalAlignment.ALIGN_TOP);
		getCellFormatter().setVerticalAlignment(1,0, HasVerticalAlignment.ALIGN_TOP);
		getCellFormatter().setVerticalAlignment(2,0, HasVerticalAlignment.ALIGN_TOP);
	}

	/**
	 * This method will create a space grid for displaying the space between the {@link PatientSearch} grid and the {@link PatientList} grid.
	 * 
	 * @return a reference to the created grid.
	 */
	private Grid createSpaceGrid() {
		
		// The spacer is kept in a field so onPdqQuery can reveal it together with the list.
		gridSpace = EhrConstants.createSpaceGrid();
		gridSpace.setVisible(false);
		
		return gridSpace;
	}
	
	public void setPatientSearchListener(PatientSearchListener searchListener) {
		this.searchListener = searchListener;
	}
	
	public void removePatientSearchListener() {
		searchListener = null;
	}
	
	public void setPatientListActionListener(PatientListActionListener listListener) {
		this.listListener = listListener;
	}
	
	public void removePatientListActionListener() {
		listListener = null;
	}
	
	/**
	 * Runs a search through the form with a prepared request; its results arrive through the
	 * listener methods below.
	 */
	public void search(EhrPatientRq request) {
		gridPatientSearch.search(request);
	}
	
	public void onPdqQuery() {
		// The spacer and list are shown on the first query, and this view never hides them again.
		gridSpace.setVisible(true);
		gridPatientList.setVisible(true);
		gridPatientList.onPdqQuery();		
	}

	public void onPdqResult(List<EhrPatientClientDto> patients) {
		// Results reach the listener set through setPatientSearchListener before the list displays
		// them; failures go to the list only.
		searchListener.onPdqResult(patients);
		gridPatientList.onPdqResult(patients);
	}
	
	public void onPdqFailure(Throwable caught) {
		gridPatientList.onPdqFailure(caught);		
	}

	/**
	 * Detail selections and checkbox deselections have no effect here, and
	 * onPatientListCheckboxSelection returns true for every entry.
	 */
	public void onPatientListDetailSelection(PatientListEntry listEntry,int listIndex, int rowIndex) {
		
	}	
	
	public void onPatientListEntrySelection(PatientListEntry listEntry,int listIndex, int rowIndex) {
		// Forwards an entry selection, with its list and row indexes unchanged, to the listener
		// set through setPatientListActionListener.
		listListener.onPatientListEntrySelection(listEntry,listIndex,rowIndex);
	}

	public void onPatientListCheckboxDeSelection(PatientListEntry listEntry) {
		
	}

	public boolean onPatientListCheckboxSelection(PatientListEntry listEntry) {
		return true;
	}
	
	// Language change.
	public void onLanguageChange(String selectedLanguageCode, Direction direction, LanguageProperties mainLanguageProperties) {
		        
		mirror(direction);
		
		if (gridPatientSearch != null) {
			gridPatientSearch.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
		}
		
		gridPatientList.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
	}

	public void onLanguageInitialRecieve(String selectedLanguageCode, Direction direction, LanguageProperties mainLanguageProperties) {
		
		mirror(direction);
		
		if (gridPatientSearch != null) {
			gridPatientSearch.onLanguageInitialRecieve(selectedLanguageCode, direction, mainLanguageProperties);
		}
		
		gridPatientList.onLanguageInitialRecieve(selectedLanguageCode, direction, mainLanguageProperties);
	}
	
	private void mirror(Direction direction) {		
		// Mirrors only when the new direction differs from the stored one, so repeated callbacks
		// with the same direction leave the layout as it is; for example, a change to RTL after
		// LTR flips it once, and a second RTL change does nothing.
		if (! mirror.getDirection().equals(direction)) {
			mirror.setDirection(direction);
			mirror.mirror(this);
		}		
	}
	
}
