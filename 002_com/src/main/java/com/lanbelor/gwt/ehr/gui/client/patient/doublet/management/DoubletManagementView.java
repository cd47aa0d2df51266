package com.lanbelor.gwt.ehr.gui.client.patient.doublet.management;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.dblmng.data.DblMng1PatAdministrationRq;
import com.lanbelor.ehr.base.plugin.duplicatemanagement.data.DblMngAdministrationRsp;
import com.lanbelor.ehr.base.plugin.dblmng.data.DblMngDetailRsp;
import com.lanbelor.ehr.shared.transfer.dblmng.DblMngQueryMode;
import com.lanbelor.ehr.base.plugin.dblmng.data.DblMngRq;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_DblMng;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.patient.search.PatientAdministrationListener;
import com.lanbelor.gwt.ehr.gui.client.patient.search.PatientList;
import com.lanbelor.gwt.ehr.gui.client.patient.search.PatientListActionListener;
import com.lanbelor.gwt.ehr.gui.client.patient.search.PatientListActionListenerAdapter;
import com.lanbelor.gwt.ehr.gui.client.patient.search.PatientListEntry;
import com.lanbelor.gwt.ehr.gui.client.patient.search.PatientListEntryLayout;
import com.lanbelor.gwt.ehr.gui.client.patient.search.PatientSearchListener;
import com.lanbelor.gwt.ehr.gui.client.progress.ProgressGrid;
import com.lanbelor.gwt.ehr.gui.client.rpc.BasicConfiguration;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.ehr.gui.client.utilities.PatientDataLabelCreator;
import com.lanbelor.gwt.gui.client.composite.SpiritBorderPanel;
import com.lanbelor.gwt.gui.client.widget.mirror.SpiritLayoutMirror;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritPopupListener;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritQuestionPopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Doubletten-Verwaltung
 */
public class DoubletManagementView extends SpiritBorderPanel implements PatientSearchListener, PatientListActionListener, PatientAdministrationListener, DoubletTypeListener, LanguageChangeListener, AuthorizationListener {

	/**
	 * Holds the direction the layout was last mirrored to. It starts as LTR, matching the bg_ltr
	 * style set in the constructor.
	 */
	private SpiritLayoutMirror mirror = null;
	private PatientListEntryLayout layout = null;
	/** Haupttabelle, in welcher die einzelnen Grids (Pat-Suche, Suchergebnisliste) untereinander angeordnet werden */
	private Grid mainGrid = null;
	/** Dummytabelle mit Hoehe 1 als Trenner */
	private Grid gridSpace = null;
	/** Grid fuer die Patientensuche */
	private DoubletSearch gridPatientSearch = null;
	/** Grid fuer die Liste aus Patienten der Patientensuche */
	private PatientList gridPatientList = null;
	/** Menu SqlQueryType (Duplicates, Same, ...) */
	private DblMngQueryMode doublettenType = null;
	/** Klickbare Suchergebniszeile */
	private PatientListEntry listEntry = null;
	/**
	 * Set by onMerge and cleared by onRemove. While it is false, checkbox selections are accepted
	 * but the patient is not added to the administration list.
	 */
	private boolean isMergeMode = false;

	private Authorization authorization = null;
	
	/**
	 * Builds three stacked rows: the search form, a hidden spacer and a hidden result list. The
	 * spacer and list stay hidden until the first query starts.
	 */
	public DoubletManagementView(BasicConfiguration basicConfiguration, Configuration portalConfiguration, PatientDataLabelCreator patientDataLabelCreator) throws Exception {

		super("8", true);

		setStyleName("bg_patientsearch bg_ltr");

		mirror = new SpiritLayoutMirror(HasDirection.Direction.LTR);
		layout = new PatientListEntryLayout(portalConfiguration);
		mainGrid = new Grid(3, 1);
		mainGrid.setCellSpacing(0);
		mainGrid.setCellPadding(0);
		mainGrid.setSize("1024px", "400px");

		gridPatientSearch = new DoubletSearch(basicConfiguration, portalConfiguration);
		gridPatientList = new PatientList(portalConfiguration, patientDataLabelCreator);
		gridPatientList.setCellSpacing(0);
		gridPatientList.setCellPadding(0);
		gridPatientList.setVisible(false);
		gridPatientList.setPatientListActionListener(this);
		gridPatientList.setPatientAdministrationListener(this);
		gridPatientList.setPatientMergeControlVisible(true);
		gridPatientList.setPatientLinkControlVisible(false);
		gridPatientList.setPatientRemoveControlVisible(true);
		
		gridPatientSearch.addPatientSearchListener(this);
		gridPatientSearch.setDoublettenTypeListener(this);
		// The list listens to the search directly and receives the results itself, which is why
		// this view's onPdqResult is empty.
		gridPatientSearch.addPatientSearchListener(gridPatientList);

		mainGrid.setWidget(0, 0, gridPatientSearch);
		mainGrid.setWidget(1, 0, createSpaceGrid());
		mainGrid.setWidget(2, 0, gridPatientList);

		// Height "1" keeps the search and spacer rows at their natural height, so the list row
		// takes the rest of the 400px.
		mainGrid.getCellFormatter().setHeight(0, 0, "1");
		mainGrid.getCellFormatter().setHeight(1, 0, "1");
		mainGrid.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
		mainGrid.getCellFormatter().setVerticalAlignment(1, 0, HasVerticalAlignment.ALIGN_TOP);
		mainGrid.getCellFormatter().setVerticalAlignment(2, 0, HasVerticalAlignment.ALIGN_TOP);

		setWidget(mainGrid);
	}

	private Grid createSpaceGrid() {
		gridSpace = EhrConstants.createSpaceGrid();
		gridSpace.setVisible(false);
		return gridSpace;
	}

	public void redoSearch() {
		gridPatientSearch.redoSearch();
	}

	/**
	 * Vertauscht den Eintrag der Suchergebnisliste mit dem entsprechenden Listeneintrag mit dem uebergebenen Index
	 * @param patient_dto
	 */
	public void updatePatientSearchList(EhrPatientClientDto patient_dto, int list_index, int row_index) {
		gridPatientList.updatePatientSearchList(patient_dto, list_index, row_index);
	}

	/**
	 * Spezifischen Patient als Zeileneintrag aus Suchergebnisliste loeschen.
	 * @param listEntry
	 */
	public void removePatientListEntry(PatientListEntry listEntry) {
		gridPatientList.removePatientListEntry(listEntry);
	}

	//--------------------------------------
	// PatientSearchListener-Implementierung
	//--------------------------------------

	/**
	 * Falls Anfrage an Server gestartet wird, Trenner und Suchergebnistabelle anzeigen
	 */
	@Override
	public void onPdqQuery() {
		// The spacer is shown only with the PatientQuery right, and stays hidden until
		// onAuthorizationLoad has run. The list is shown in every case.
		if(authorization!=null && authorization.get("PatientQuery"))
			gridSpace.setVisible(true);
		gridPatientList.setVisible(true);
	}
	
	/**
	 *
	 * @param patients
	 */
	@Override
	public void onPdqResult(List<EhrPatientClientDto> patients) {}
	
	/**
	 *
     * @param caught
     */
	@Override
	public void onPdqFailure(Throwable caught) {}

	//-----------------------------------------------------
	// PatientListActionListener (PatientListActionAdapter)
	//-----------------------------------------------------

	/**
	 * Wird getriggert, wenn Detail_ControlButton ge-clickt wurde.
	 * Patientenkarteikarte anzeigen
	 * @param listEntry
	 */
    @Override
    public void onPatientListDetailSelection(PatientListEntry listEntry, int listIndex, int rowIndex) {
        PortalMainPanel.getInstance().showPatientDetail(listEntry.getDto(), listIndex, rowIndex);
    }

    /**
	 * Wird getriggert, nachdem eine Patientenlisteneintrag geclickt wurde.
	 * Bewirkt entweder das Ausklappen des Listeneintrags, falls dieser zuvor zugeklappt war,
	 * oder das Zuklappen des Eintrags, falls dieser zuvor ausgeklappt war
	 */
	@Override
	public void onPatientListEntrySelection(PatientListEntry listEntry, int listIndex, int rowIndex) {

		if(listEntry == null) {
			return;
		}

		// Eintrag ist ausgeklappt --> Eintrag wieder zuklappen
		if(listEntry.getRowCount() > 1) {
			// More than one row means the details are expanded. Shrinking to one row drops every
			// title and detail row below the entry itself.
			listEntry.resize(1, 1);
		}
		// Eintrag ist zugeklappt --> Eintrag ausklappen & Doublettendetails beim Server lesen
		else {
			// Stored so the callback and the add* helpers write into this entry. The callback keeps
			// its own entry, so a later expand does not redirect this response.
			this.listEntry = listEntry;

			DblMngRq detailRequest = new DblMngRq();
			detailRequest.setPatFilter(listEntry.getDto());
			// Uses the mode last reported by onDoublettenTypeChange. It is null until the search
			// form reports one.
			detailRequest.setQueryMode(doublettenType);

			// The callback's constructor draws the progress row at once, so it has to be built
			// after this.listEntry is set.
			EhrRS_DblMng.Util.getInstance().queryDetail(detailRequest, new EhrRpcWrapper(detailRequest, new EhrPortalCallback(new DoublettenDetailQuery())));
		}
	}

	/**
	 * Empfaengt Doubletten-Anfrage-Status, der ggf. Fehlermeldungen o. Anfrage-Ergebnis beinhaltet,
	 * und noch ggf. Details fuer eine Doublette.
	 */
	public class DoublettenDetailQuery implements AsyncCallback<DblMngDetailRsp> {

		private final PatientListEntry entry = listEntry;

		/**
		 * Waehrend der Anfrageaktion wird im Listeneintrag der Fortschrittsbalken angezeigt
		 */
		public DoublettenDetailQuery() {
			// Row 1 holds the progress bar while the request runs. onSuccess and onFailure both
			// shrink the entry back to one row.
			listEntry.resize(2,1);
			listEntry.setWidget(1,0, new ProgressGrid("4"));
			listEntry.getCellFormatter().setHorizontalAlignment(1, 0, HasHorizontalAlignment.ALIGN_CENTER);
		}
		
		/**
		 * Fehlerbehandlung
		 * @param caught
		 */
		@Override
		public void onFailure(Throwable caught) {
			entry.resize(1,1);
		}

		/**
		 * Falls Anfrage erfolgreich war, werden die Doublettendetails  innerhalb des Listeneintrags untereinander angezeigt.
		 * @param result
		 */
		@Override
		public void onSuccess(DblMngDetailRsp result) {

			// Removes the progress row first, so the first section title lands at row 1.
			listEntry = entry;
			listEntry.resize(1,1);
                     
			List<EhrPatientClientDto> linked = result.getResponseData().getLinkedPatients();
                        List<EhrPatientClientDto> same = result.getResponseData().getDclSamePatients();
			List<EhrPatientClientDto> duplicates = result.getResponseData().getDuplicatePatients();
                        List<EhrPatientClientDto> different = result.getResponseData().getDclDifferentPatients();

                        // Sections are appended in this order. A null or empty list adds neither a
                        // title nor rows.
                        addLinked(linked, "Linked");
                        addSame(same, "Same");
			addDuplicate(duplicates, "Duplicates");
                        addDifferent(different, "Different");
		}
	}

        /**
         * Appends a title row and then one row per patient. A null or empty list leaves the entry
         * unchanged.
         */
        private void addLinked(List<EhrPatientClientDto> details, String title) {
 
                if (details == null) {
                    return;
                }
                if (details.size() == 0) {
                    return;
                }

                addDetailTitle(title);

                for(Iterator itor = details.listIterator(); itor.hasNext();) {

                    EhrPatientClientDto detail = (EhrPatientClientDto) itor.next();

                    LinkPatientListEntry detailEntry = new LinkPatientListEntry(layout, detail, -1, -1, null);//without dataLabelCreator
                    addPatientDetail(detailEntry);
                }
        }
        
        /**
         * Same layout as addLinked, using SamePatientListEntry rows.
         */
        private void addSame(List<EhrPatientClientDto> details, String title) {
 
                if (details == null) {
                    return;
                }
                if (details.size() == 0) {
                    return;
                }

                addDetailTitle(title);

                for(Iterator itor = details.listIterator(); itor.hasNext();) {

                    EhrPatientClientDto detail = (EhrPatientClientDto) itor.next();

                    SamePatientListEntry detailEntry = new SamePatientListEntry(layout, detail, -1, -1, null);//without dataLabelCreator
                    addPatientDetail(detailEntry);
                }
        }

	/**
	 *  Fuegt die uebergebene Liste als Doublettenliste dem Klick-Eintrag hinzu.
	 * @param details
	 */
	private void addDuplicate(List<EhrPatientClientDto> details, String title) {

		// Only rows of this type are counted and selected for removal by onRemove.
		if (details == null) {
			return;
		}
		if (details.size() == 0) {
			return;
		}

		addDetailTitle(title);

		for(Iterator itor = details.listIterator(); itor.hasNext();) {

			EhrPatientClientDto detail = (EhrPatientClientDto) itor.next();

			DuplicatePatientListEntry detailEntry = new DuplicatePatientListEntry(layout, detail, -1, -1, null);//without dataLabelCreator
			addPatientDetail(detailEntry);
		}
	}

        /**
	 * Fuegt die uebergebene Liste als Doublettenliste dem Klick-Eintrag hinzu.
	 * @param details
	 */
	private void addDifferent(List<EhrPatientClientDto> details, String title) {

		if (details == null) {
			return;
		}
		if (details.size() == 0) {
			return;
		}

		addDetailTitle(title);

		for(Iterator itor = details.listIterator(); itor.hasNext();) {

			EhrPatientClientDto detail = (EhrPatientClientDto) itor.next();

			DifferentPatientListEntry detailEntry = new DifferentPatientListEntry(layout, detail, -1, -1, null);//without dataLabelCreator
			addPatientDetail(detailEntry);
		}
	}


	/**
	 * Fuegt den uebergebenen Titel als Trenner dem Klick-Eintrag hinzu.
	 * tiltle z.B. 'Doubletten'.
	 * @param title
	 */
	private void addDetailTitle(String title) {

		Label labelDuplicates = new Label(title);
		labelDuplicates.setStyleName("label_title");

			Grid duplicatesGrid = EhrConstants.createTitleGrid();
			duplicatesGrid.setWidget(0,0, labelDuplicates);

		// Appends at the current row count, so titles and details stack in call order. For
		// example, a one-row entry gets the title at row 1 and its details from row 2.
		int rows = listEntry.getRowCount();
		listEntry.resize(rows+1, 1);
		listEntry.setWidget(rows, 0, duplicatesGrid);
		listEntry.getCellFormatter().setHeight(rows, 0, "30");
		listEntry.getCellFormatter().setVerticalAlignment(rows, 0, HasVerticalAlignment.ALIGN_MIDDLE);
	}

        /**
	 * Fuegt Patientendetails einer Liste als Unterlistenelemente hinzu.
	 * @param detailEntry
	 */
	private void addPatientDetail(PatientListEntry detailEntry) {

		// Detail rows forward only the detail-button click to this view, and other actions keep
		// the adapter's defaults. Row 0 of a detail entry is then cast to Grid and its first
		// column narrowed to 20px.
		detailEntry.setPatientListActionListener(new PatientListActionListenerAdapter() {

			/**
			 * Wird getriggert, wenn Detail_ControlButton ge-clickt wurde.
			 * Patientenkarteikarte anzeigen
			 * @param patientListEntry
			 */
			@Override
			public void onPatientListDetailSelection(PatientListEntry patientListEntry, int listIndex, int rowIndex) {
				DoubletManagementView.this.onPatientListDetailSelection(patientListEntry, listIndex, rowIndex);
			}
		});

		((Grid) detailEntry.getWidget(0,0)).getCellFormatter().setWidth(0, 0, "20");

		// Appended after the title row added just before by the calling add* method.
		int rows = listEntry.getRowCount();
		listEntry.resize(rows + 1, 1);
		listEntry.setWidget(rows, 0, detailEntry);
	}

    /**
	 * De-Selektiert den uebergebenen Patienten aus der PatientAdministrationList
	 * @param listEntry
	 */
    @Override
	public void onPatientListCheckboxDeSelection(PatientListEntry listEntry) {
    	PortalMainPanel.getInstance().removePatientFromAdministration(listEntry);
	}

    /**
     * Selektiert den uebergebenen Patienten fuer die weitere Bearbeitung in die PatientAdministrationList
     * @param listEntry
     * @return boolean true=selektieren war erfolgreich; false=selektieren war nicht erfolgreich
     */
    @Override
    public boolean onPatientListCheckboxSelection(PatientListEntry listEntry) {
    	// Outside merge mode the checkbox may be ticked, but nothing is handed to the
    	// administration list.
    	if(isMergeMode)
    		return PortalMainPanel.getInstance().setPatientToAdministration(listEntry);
    	return true;
    }

    //---------------------------------------------
    // PatientAdministrationListener Implementierung
    //---------------------------------------------

    /**
     * Fuer die kommunizierte Auswahl (Verknuepfen) wird die PatientAdministration aktiviert
     */
    @Override
    public void onLink() {
    	//Hat in dieser Maksen-Konfiguration keine Auswirkung
    }

    /**
     * Fuer die kommunizierte Auswahl (Zusammenfuehren) wird die PatientAdministration aktiviert
     */
    @Override
    public void onMerge() {
    	isMergeMode = true;
    }

    /**
     * Three outcomes. With no expanded duplicate rows it returns true and does nothing. With
     * duplicates but none selected it toggles checkbox visibility and returns whether one was
     * visible. Otherwise it asks for confirmation and returns true. Merge mode is left in every
     * case.
     */
    @Override
    public boolean onRemove() {

    	isMergeMode = false;

    	List<PatientListEntry> listEntries = gridPatientList.getPatientListEntries();
        final List<PatientListEntry> selectedEntries = new ArrayList<PatientListEntry>();
        boolean hasDuplicatePatient = false;

    	for(PatientListEntry listEntry : listEntries) {
    		int rows = listEntry.getRowCount();

    		// Wenn die Liste der Duplikate geschlossen ist, nicht beruecksichtigen
    		if(rows == 1) {
    			// A single row means the entry is collapsed, so it has no detail rows in the
    			// table.
    			continue;
    		}
    		// Row 0 is the entry itself, and detail rows start at row 1.
    		for(int i=1; i<rows; i++) {
    			// Zeilen, die kein Duplikat enthalten, nicht beruecksichtigen
    			Widget w = listEntry.getWidget(i, 0);
    			if(w == null || !(w instanceof DuplicatePatientListEntry)) {
    				continue;
    			}
    			// Es existiert ein Duplikat
    			hasDuplicatePatient = true;
    			// wenn ein Duplikat als ausgewaehlt markiert ist, Duplikat(e) sammeln und spaeter loeschen
    			if(listEntry.isListEntrySelected()) {
    				// The outer entry is added once for each duplicate row it holds, so it can
    				// appear more than once.
    				selectedEntries.add(listEntry);
    			}
    		}
    	}
    	// falls es keine Duplikate gibt, dann muss auch nichts geloescht werden
    	if(!hasDuplicatePatient) {
    		return true;
    	}
    	// falls Duplikate existieren, aber keins ausgewaehlt ist, wird die Sichtbarkeit der Checkboxes der Duplikat-Eintraege umgeschaltet
    	if(selectedEntries.size() == 0) {
    		// This becomes true if any checked entry had its checkbox visible before the toggle.
    		boolean enable = false;
        	for(PatientListEntry listEntry : listEntries) {
        		int rows = listEntry.getRowCount();
        		if(rows == 1) continue;
        		for(int i=1; i<rows; i++) {
        			Widget w = listEntry.getWidget(i, 0);
        			if(w == null || !(w instanceof DuplicatePatientListEntry))
        				continue;
        			enable = enable || listEntry.isListEntrySelectionVisible();
        			listEntry.setListEntrySelectionVisible(!listEntry.isListEntrySelectionVisible());
        			break;
        		}
        	}
        	return enable;

    	}
    	// falls Duplikat(e) ausgewaehlt sind, Nutzer fragen, ob diese geloescht werden sollen
    	final SpiritQuestionPopup sqp = new SpiritQuestionPopup(true);
        // Action 1 deletes. Any other action clears the selection and hides the checkboxes
        // instead.
        sqp.addPopupListener(new SpiritPopupListener() {

			@Override
			public boolean onAction(int action) {
				// 1 = Ja
				if(action == 1)
					deleteDuplicates(selectedEntries);
				else {
					deselectDuplicate(selectedEntries);
				}
				return true;
			}
        });
        // Returns before the user answers. Deletion or deselection happens later in onAction.
        sqp.show("patient.duplicate.remove.question", null, null);
        return true;
    }

	private void deselectDuplicate(List<PatientListEntry> listEntries) {

		for(PatientListEntry listEntry : listEntries) {
    		int rows = listEntry.getRowCount();

    		if(rows == 1)
    			continue;

			// Nur Zeilen mit einem Index groesser 0 enthalten Detaileintraege
    	   	for(int i=1; i<rows; i++) {
    			Widget w = listEntry.getWidget(i, 0);
    			if(w == null || !(w instanceof DuplicatePatientListEntry))
    				continue;
    			// Clears the outer entry's selection and hides its checkbox, once for each
    			// duplicate row it holds.
    			listEntry.setListEntrySelected(false);
    			listEntry.setListEntrySelectionVisible(false);
    		}
    	}
	}

	private void deleteDuplicates(List<PatientListEntry> selectedEntries) {

		/* Nur der Patient, der in der Liste 'ganz oben' stand,
		 * wird entfernt.
		 */
		DblMng1PatAdministrationRq undeclareDuplicateRequest = new DblMng1PatAdministrationRq();
		// get(0) needs a non-empty list. The popup is only built when selectedEntries has at least
		// one entry.
		undeclareDuplicateRequest.setSelectedPatient(selectedEntries.get(0).getDto());
		EhrRS_DblMng.Util.getInstance().undeclareDuplicate(undeclareDuplicateRequest, new EhrRpcWrapper(undeclareDuplicateRequest, new EhrPortalCallback(new UndeclareDuplicate())));
	}

	/**
	 * Patient von Index-Ebene entfernen.
	 */
	public class UndeclareDuplicate implements AsyncCallback<DblMngAdministrationRsp> {

		@Override
		public void onFailure(Throwable caught) {
		}

		@Override
		public void onSuccess(DblMngAdministrationRsp result) {

			// Repeats the last search so the list shows the server's change. On failure nothing is
			// refreshed.
			gridPatientSearch.redoSearch();
		}
	}

    //--------------------------------------
    // DoubletTypeListener-Implementierung
    //--------------------------------------

	/**
	 * Doubletten-Typ setzen, der fuer den Query nach der Hauptdublette verwendet werden soll
	 */
	@Override
    public void onDoublettenTypeChange(DblMngQueryMode doublettenType) {
    	// Read at the next expand in onPatientListEntrySelection. Details that are already shown
    	// are not reloaded.
    	this.doublettenType = doublettenType;
    }

	/**
	 * Aktualisiert die Klasse auf die uebergebene Sprache
	 * @param selectedLanguageCode
	 * @param direction
	 * @param mainLanguageProperties
	 */
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {

		mirror(direction);

		gridPatientSearch.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
		gridPatientList.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
    }

	/**
	 * Initialisiert die Klasse auf die uebergebene Sprache
	 * @param selectedLanguageCode
	 * @param direction
	 * @param mainLanguageProperties
	 */
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {

		mirror(direction);

		gridPatientSearch.onLanguageInitialRecieve(selectedLanguageCode, direction, mainLanguageProperties);
		gridPatientList.onLanguageInitialRecieve(selectedLanguageCode, direction, mainLanguageProperties);
	}

	/**
	 * Anpassen der Positionen von Layout-Komponenten auf die uebergebene Richtung (LTR oder RTL)
	 */
	private void mirror(HasDirection.Direction direction) {

		// Mirrors only when the direction actually changes, so repeated language events leave the
		// layout as it is.
		if (!mirror.getDirection().equals(direction)) {
			mirror.setDirection(direction);
			mirror.mirror(this);
		}
	}

	@Override
	public void onAuthorizationLoad(Authorization authorization) {
		this.authorization = authorization;
		// Without the DoubletManagement right the whole view is hidden. Authorization is
		// dereferenced here, so it must be non-null.
		setVisible(authorization.get("DoubletManagement"));
	}
}
