/*
 * Shows patient rows in a single-column Material data table, with a pager that offers four name
 * sort orders and a choice of page sizes. initPatientTable stores the list and calls onSort.
 * onSort sorts the list in place, then either builds the pager on first use or swaps its data
 * source and returns to page 1. An attach handler strips the default header and panels and moves
 * the pager above the rows. Update and delete events from the client factory's event bus are
 * matched to rows by local patient ID and applied to those rows.
 */
package com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.gui.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.Composite;
import com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.module.mvp.view.resources.ResourcesPatientSearchView;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.clientfactory.ClientFactoryImpl;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.material.table.SpiritMaterialDataPager;
import com.lanbelor.gwt.material.table.SpiritMaterialDataPagerSortListener;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchResultTable;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientDeletedEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientDeletedEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientUpdateEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientUpdateEventHandler;
import com.melvitro.cldto.base.DtoSorter;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.client.data.ListDataSource;
import gwt.material.design.client.data.component.RowComponent;
import gwt.material.design.client.ui.table.MaterialDataTable;
import gwt.material.design.client.ui.table.cell.WidgetColumn;
import gwt.material.design.jquery.client.api.JQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PatientTable extends MaterialDataTable<PatientTableRow> implements SpiritMaterialDataPagerSortListener, LanguageListener {

	/**
	 * This is the caller's own list. Sorting reorders it in place, and it is wrapped as the
	 * pager's data source.
	 */
	private List<PatientTableRow> patients = null;
	/**
	 * These are the sort choices passed to the pager. onSort recognises exactly these four keys.
	 */
	private List<String> sortKeys = null;
	private String selectedSortKey = null;

	private SpiritMaterialDataPager<PatientTableRow> pager = null;
	
	private PatientSearchResultTable tableConfig = null;

	public PatientTable() {
		this(null, null);
	}
	
	public PatientTable(PatientSearchResultTable tableConfig) {
		this(tableConfig, null);
	}

	public PatientTable(String selectedSortKey) {
		this(null, selectedSortKey);
	}
	
	public PatientTable(PatientSearchResultTable tableConfig, String selectedSortKey) {
		// The creation time in milliseconds becomes the element id. The attach handler uses that
		// id to limit its jQuery selectors to this table.
		final long id = System.currentTimeMillis();
		setId(id + "");
		addStyleName(ResourcesPatientSearchView.INSTANCE.gss().patientTable());

		this.tableConfig = tableConfig;
		
		sortKeys = new ArrayList<String>();
		sortKeys.add("patient.sort.givenname.ascending");
		sortKeys.add("patient.sort.givenname.descending");
		sortKeys.add("patient.sort.surname.ascending");
		sortKeys.add("patient.sort.surname.descending");

		if(selectedSortKey == null) {
			this.selectedSortKey = "patient.sort.surname.ascending";
		} else {
			this.selectedSortKey = selectedSortKey;
		}

		// This runs on detach as well as attach. The selectors act only inside this table. The
		// pager is moved to index 0 so it sits above the rows.
		addAttachHandler(new AttachEvent.Handler() {
			@Override
			public void onAttachOrDetach(AttachEvent event) {
				JQuery.$("#" + id).find(".top-panel").remove();
				JQuery.$("#" + id).find(".tableFloatingHeaderOriginal").remove();

				JQuery.$("#" + id).children("div").children("table")
						.children("thead").remove();
				JQuery.$("#" + id).children("div").asElement().setAttribute("style", "height: 100%; overflow-y: inherit; overflow-x: inherit");

				if (pager != null) {
					pager.removeFromParent();
					// Add border to the pager
					pager.getElement().setAttribute("style", "border-top: 2px solid #e6e6e6; border-bottom: 2px solid #e6e6e6; padding: 0px");
					PatientTable.this.insert(pager, 0);
				}
			}
		});

		// The only column returns the row object itself as the cell widget, so each
		// PatientTableRow renders its own content.
		addColumn(new WidgetColumn<PatientTableRow, Composite>() {
			@Override
			public Composite getValue(PatientTableRow object) {
				return object;
			}
		});

		setHeight("100%");
		
		EventBus eventBus = ((ClientFactory) GWT.create(ClientFactoryImpl.class)).getEventBus();
		eventBus.addHandler(PatientUpdateEvent.TYPE, new PatientUpdateEventHandler() {
			@Override
			public void onPatientUpdate(PatientUpdateEvent event) {
				try {
					// Exceptions from updating a row are only printed, so one bad event does not
					// stop later ones.
					updatePatient(event.getPatient());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		eventBus.addHandler(PatientDeletedEvent.TYPE, new PatientDeletedEventHandler() {
			@Override
			public void onPatientDeleted(PatientDeletedEvent event) {
				if(event != null && event.getPatient() != null) {
					deletePatient(event.getPatient());
				}
			}
		});
	}

	/**
	 * Both the first fill and every later refill go through onSort with the current sort key.
	 */
	public void initPatientTable(List<PatientTableRow> patients) {
		this.patients = patients;
		onSort(selectedSortKey);
	}

	@Override
	public void onSort(String selectedSortKey) {
		// The key is stored even when null. A null key returns without redrawing. An unknown key
		// leaves the order unchanged but still refreshes the table.
		this.selectedSortKey = selectedSortKey;
		
		if(selectedSortKey == null) {
			return;
		}

		if (selectedSortKey.equals("patient.sort.givenname.ascending")) {
			// The given-name keys sort by DtoSorter field 2 and the surname keys by field 1. The
			// boolean selects descending order.
			createPatientSortedList(patients, 2, false);
		} else if (selectedSortKey.equals("patient.sort.givenname.descending")) {
			createPatientSortedList(patients, 2, true);
		} else if (selectedSortKey.equals("patient.sort.surname.ascending")) {
			createPatientSortedList(patients, 1, false);
		} else if (selectedSortKey.equals("patient.sort.surname.descending")) {
			createPatientSortedList(patients, 1, true);
		}

		initPatientTable(patients, selectedSortKey);
	}

	private void createPatientSortedList(List<PatientTableRow> patients,
			int field, boolean descending) {
		if (patients == null) {
			return;
		}

		DtoSorter sorter = new DtoSorter(field, descending);
		Collections.sort(patients, sorter);
	}

	private void initPatientTable(List<PatientTableRow> patients, String selectedSortKey) {
		// A null or empty list builds nothing, and pager stays null.
		if (patients == null || patients.size() == 0) {
			return;
		}

		final ListDataSource<PatientTableRow> dataSource = new ListDataSource<PatientTableRow>(patients);
		// The first non-empty call builds and configures the pager. Later calls only replace its
		// data, so the limit and options chosen here are kept.
		if (pager == null) {
			pager = new SpiritMaterialDataPager<PatientTableRow>(this, dataSource, sortKeys, selectedSortKey, this);

			int defaultPageSize = 5;
			int[] pageSizes = { 5, 10, 20 };

			try {
				// A configured default size of zero or less is ignored, and 5 is kept.
				if(tableConfig != null && tableConfig.getDefaultPageSize() > 0) {
					defaultPageSize = tableConfig.getDefaultPageSize();
				}
				// Sizes are separated by ';', e.g. "5;10;20" gives {5, 10, 20}. A non-numeric
				// entry ends parsing, the exception is logged and the previous page sizes are kept.
				if(tableConfig != null && tableConfig.getPageSizes() != null && !tableConfig.getPageSizes().isEmpty()) {
					String[] sizes = tableConfig.getPageSizes().split(";");
					int[] parsedSizes = new int[sizes.length];
					for(int i = 0; i < sizes.length; ++i) {
						parsedSizes[i] = new Integer(sizes[i].trim());
					}
					pageSizes = parsedSizes;
				}
			} catch (Exception e) {
				GWT.log("", e);
			}

			
			// Example: 3 patients with a default of 5 give a limit of 3 and the single option {3}.
			// 12 patients give a limit of 5 and the configured sizes, or {5, 10, 20} by default.
			if (patients.size() < defaultPageSize) {
				pager.setLimit(patients.size());
				pager.setLimitOptions(new int[] { patients.size() });
			} else {
				pager.setLimit(defaultPageSize);
				pager.setLimitOptions(pageSizes);
			}

			// the pager makes its page selection when it is attached
			add(pager);
			// The page-number panel is dropped. The grid classes stack the sort, limit and action
			// panels on small screens and place them side by side on large ones.
			pager.removeNumPagePanel();

			pager.setSortingPanelGrid(null, "s12 m6 l4");
			pager.setLimitOptionsPanelGrid(null, "s12 m6 l4");
			pager.setActionPanelGrid(null, "s12 m12 l4");
		} else {
			pager.setDataSource(dataSource);
			// After a re-sort, the view starts again at page 1.
			pager.gotoPage(1);
		}
	}

	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		// Only the pager has language-dependent text here, and it exists only after the first
		// non-empty fill.
		if(pager != null) {
			pager.onLanguageChange(languageEvent);
		}
	}

	public void updatePatient(EhrPatientClientDto updatedPatient) throws Exception {
		if(updatedPatient == null) {
			return;
		}

		// Only the first row whose local patient ID matches is updated, through the row's own
		// updatePatient.
		RowComponent<PatientTableRow> foundRow = findPatientRow(updatedPatient);
		if(foundRow != null && foundRow.getData() != null) {
			((PatientTableRow) foundRow.getData()).updatePatient(updatedPatient);
		}
	}

	public void deletePatient(EhrPatientClientDto deletedPatient) {
		if(deletedPatient == null) {
			return;
		}

		RowComponent<PatientTableRow> foundPatientRow = findPatientRow(deletedPatient);
		if(foundPatientRow != null) {
			ListDataSource<PatientTableRow> listDataSource = (ListDataSource<PatientTableRow>)pager.getDataSource();
			// The matched row's data object is removed from the pager's list source, and the
			// refresh redraws the remaining rows.
			listDataSource.remove(Arrays.asList(foundPatientRow.getData()));
			pager.refresh();
		}
	}
	
	protected RowComponent<PatientTableRow> findPatientRow(EhrPatientClientDto patientToFind) {
		RowComponent<PatientTableRow> foundRow = null;
		// Local patient IDs are compared as strings. If a row or the searched patient lacks one,
		// the exception is logged and the scan moves on to the next row. The method returns null
		// when nothing matches.
		for (RowComponent<PatientTableRow> currenRowComponent : this.getRows()) {
			PatientTableRow patientTableRow = currenRowComponent.getData();
			if(patientTableRow == null) {
				continue;
			}

			EhrPatientClientDto patient = patientTableRow.getPatient();
			try {
				if(patient != null && patient.getLocalPIPID() != null && patient.getLocalPIPID().getPatientID().equals(patientToFind.getLocalPIPID().getPatientID())) {
					foundRow = currenRowComponent;
					break;
				}
			} catch (Exception e1) {
				GWT.log("Error", e1);
			}
		}
		return foundRow;
	}
}
