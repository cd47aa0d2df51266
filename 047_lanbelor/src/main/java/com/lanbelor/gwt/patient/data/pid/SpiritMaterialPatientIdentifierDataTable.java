/*
 * Shows a patient's identifiers (PIDs) in a Material data table. New PIDs come in through a
 * collapsible add form, and removable rows carry a delete button. Stored PIDs sit in one list and
 * newly added ones in another, and getPids joins them in that order. Every add or remove rebuilds
 * all rows through setRowData and recomputes which domains the add form may offer. Language events
 * retitle the table, its columns and its status text, and while the widget is detached the header
 * update waits until onLoad.
 */
package com.lanbelor.gwt.patient.data.pid;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.material.button.SpiritMaterialIconButton;
import com.lanbelor.gwt.material.table.SpiritMaterialDataTable;
import com.lanbelor.gwt.module.clientconfiguration.module.patientdata.PatientIdData;
import com.lanbelor.gwt.module.clientconfiguration.module.patientregistration.CreatableDomainsMode;
import com.lanbelor.gwt.patient.data.UtilPatientData;
import com.lanbelor.gwt.patient.data.resources.PatientDataResource;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;

import gwt.material.design.client.base.MaterialWidget;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.data.SelectionType;
import gwt.material.design.client.data.component.RowComponent;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialCheckBox;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.html.Div;
import gwt.material.design.client.ui.table.cell.Column;
import gwt.material.design.client.ui.table.cell.TextColumn;
import gwt.material.design.client.ui.table.cell.WidgetColumn;
import gwt.material.design.jquery.client.api.JQuery;
import gwt.material.design.jquery.client.api.JQueryElement;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class SpiritMaterialPatientIdentifierDataTable extends SpiritMaterialDataTable<PatientIdentifierWrapper> implements LanguageListener {
	protected static PatientDataResource resources = GWT.create(PatientDataResource.class);
	protected LanguageEvent language; // Set in the language listener to determine which language properties have to be used for the column names and status text

	/**
	 * INFO clears the error style from the status panel and ERROR adds it; setStatusText decides
	 * which.
	 */
	public enum DataTableStatusTextType {
		INFO,
		ERROR
	}

	protected TextColumn<PatientIdentifierWrapper> columnPatientId;
	protected TextColumn<PatientIdentifierWrapper> columnPatientIdType;
	protected TextColumn<PatientIdentifierWrapper> columnDomain;
	protected TextColumn<PatientIdentifierWrapper> columnDomainNamespace;
	protected TextColumn<PatientIdentifierWrapper> columnDomainType;
	protected TextColumn<PatientIdentifierWrapper> columnEhrPidType;
	protected WidgetColumn<PatientIdentifierWrapper, MaterialWidget> columnRemove;
	/**
	 * Columns built by the column factory; changeLanguage forwards each language event to every
	 * one of them.
	 */
	protected List<SpiritMaterialTextColumn<PatientIdentifierWrapper>> listColumns;

	/**
	 * True when a language event arrived while detached, so onLoad must replay it once the DOM
	 * headers exist.
	 */
	protected boolean pendingLanguageChange = false;
	protected ClientFactory clientFactory = GWT.create(ClientFactory.class);
	protected PatientIdentifierAddCollapsible patientIdentifierAddCollapsible;
	protected PatientIdData patientIdDataConfig;
	/**
	 * PIDs added as removable; only these get a delete button, and removeFromNewPidList takes
	 * entries out of this list alone.
	 */
	protected ArrayList<EhrPIDClientDto> listNewPatientIdentifier = new ArrayList<>();
	/**
	 * PIDs added as not removable; nothing in this class removes single entries, only clearData
	 * empties it.
	 */
	protected ArrayList<EhrPIDClientDto> listCurrentPatientIdentifier = new ArrayList<>();

	/**
	 * Result of filterAvailableDomains; the same list instance is cleared, refilled and handed to
	 * the add form each time.
	 */
	protected ArrayList<Domain> listCreatableDomains;
	protected ArrayList<Domain> listCreatableDomainsFromConfig;
	protected ArrayList<Domain> listNotCreatableDomainsFromConfig;

	protected SpiritMaterialPatientIdentifierDataTableColumnFactory columnFactory;
	/**
	 * Lets onLoad sync the column menu on the first attach only, not on every re-attach.
	 */
	protected boolean initialOnLoad = true;

	protected MaterialPanel panelStatus;
	protected MaterialLabel labelStatus;
	/**
	 * Language key of the current status, kept so onLanguageChange can translate it again; empty
	 * means no status.
	 */
	protected String textStatus = "";
	protected String[] textStatusLanguageArgs;
	/**
	 * Stays true when no configuration is given, so validateData then demands at least one PID.
	 */
	protected boolean isMandatory = true;
	protected Domain localDomain;

	protected CreatableDomainsMode creatableDomainsMode = CreatableDomainsMode.DEFAULT;

	public SpiritMaterialPatientIdentifierDataTable(PatientIdData patientIdDataConfig) {
		super();
		enableFeature(Feature.ONLOAD_ADD_QUEUE, false);
		this.patientIdDataConfig = patientIdDataConfig;
		if (this.patientIdDataConfig != null) {
			this.isMandatory = patientIdDataConfig.isMandatory();
			// Both config domain lists are only created when a configuration exists; without one
			// they stay null, and the domain filtering checks for that.
			this.listCreatableDomainsFromConfig = new ArrayList<>();
			if (patientIdDataConfig.getPidsCreatable() != null &&  patientIdDataConfig.getPidsCreatable().getDomainsCreatable() != null) {
				// A failure while reading the configured list is logged and the constructor
				// carries on, so this list may stay empty.
				try {
					this.listCreatableDomainsFromConfig.addAll(patientIdDataConfig.getPidsCreatable().getDomainsCreatable().list());
				} catch (Exception e) {
					GWT.log(e.getMessage());
					e.printStackTrace();
				}
			}
			this.listNotCreatableDomainsFromConfig = new ArrayList<>();
			if (patientIdDataConfig.getPidsNotCreatable() != null && patientIdDataConfig.getPidsNotCreatable().getDomainsNotCreatable() != null) {
				try {
					this.listNotCreatableDomainsFromConfig.addAll(patientIdDataConfig.getPidsNotCreatable().getDomainsNotCreatable().list());
				} catch (Exception e) {
					GWT.log(e.getMessage());
					e.printStackTrace();
				}
			}
			
		}
		// The factory is created even with a null configuration and supplies the columns added
		// below.
		this.columnFactory = new SpiritMaterialPatientIdentifierDataTableColumnFactory(patientIdDataConfig);
		resources.gss().ensureInjected();
		addStyleName(resources.gss().patientIdentifierTableContainer());
		listCreatableDomains = new ArrayList<>();
		// Placeholder title; changeLanguage replaces it with the translated text.
		getTableTitle().setText("Patient IDs");
		setHeight("100%");
		// The add form is created before the columns so it exists for any later domain filtering
		// or language change.
		addPidAddCollapsible();
		setSelectionType(SelectionType.NONE);
		addColumnsFromConfig();

		panelStatus = new MaterialPanel();
		panelStatus.addStyleName(resources.gss().patientIdentifierTableStatusPanel());
		labelStatus = new MaterialLabel();
		labelStatus.addStyleName(resources.gss().patientIdentifierTableStatusLabel());
		panelStatus.add(labelStatus);
		add(panelStatus);
	}

	@Override
	protected void build() {
		super.build();
		getTableIcon().setIconType(IconType.PERSON);
	}

	protected void addPidAddCollapsible(){
		patientIdentifierAddCollapsible = new PatientIdentifierAddCollapsible();
		patientIdentifierAddCollapsible.setPatientIdentifierAddCollapsibleHandler(new PatientIdentifierAddCollapsible.PatientIdentifierAddCollapsibleHandler() {

			@Override public void onAdd(EhrPIDClientDto pidToAdd) {
				addPid(pidToAdd, true);
			}
		});

		// The add form goes above the rows inside the table body when that body is a
		// MaterialWidget; otherwise it is inserted into this panel at index 1.
		if (getScaffolding().getTableBody() instanceof MaterialWidget){
			((MaterialWidget)getScaffolding().getTableBody()).insert(patientIdentifierAddCollapsible, 0);
		}
		else {
			insert(patientIdentifierAddCollapsible, 1);
		}
	}

	/**
	 * Factory columns are named column0, column1 and so on, and the remove column goes last;
	 * onLoad matches menu entries to the factory's active-column list by that same index.
	 */
	protected void addColumnsFromConfig() {
		listColumns = columnFactory.createAllColumns();
		int i = 0;
		for (SpiritMaterialTextColumn<PatientIdentifierWrapper> currentColumn : listColumns) {
			addColumn(currentColumn, "column" + i++);
		}

		columnRemove = new WidgetColumn<PatientIdentifierWrapper, MaterialWidget>() {
			@Override public MaterialWidget getValue(final PatientIdentifierWrapper object) {
				// A non-removable row gets an empty Div, so the cell holds a widget either way.
				if (object.isRemovable()) {
					final MaterialButton buttonRemove = new SpiritMaterialIconButton(IconType.DELETE);
					buttonRemove.addClickHandler(new ClickHandler() {
						@Override
						public void onClick(ClickEvent event) {
							// The PID leaves the new list before refiltering, so its domain counts
							// as free again; then the rows are rebuilt without every row that
							// comparePids finds equal to the removed PID.
							removeFromNewPidList(object.getPid());
							filterAvailableDomains(getUsedDomains());
							ArrayList<PatientIdentifierWrapper> listPidWrapper = new ArrayList<>();
							for (RowComponent<PatientIdentifierWrapper> currentPidWrapper : getRows()) {
								if (!comparePids(currentPidWrapper.getData().getPid(), object.getPid())) {
									listPidWrapper.add(currentPidWrapper.getData());
								}
							}
							setRowData(listPidWrapper);
						}
					});
					return buttonRemove;
				} else {
					return new Div();
				}
			}
		};
		addColumn(columnRemove);
	}

	/**
	 * Builds six text columns with fixed English headers plus a remove column, instead of the
	 * factory's configured columns.
	 */
	protected void addColumns() {
		columnPatientId = new TextColumn<PatientIdentifierWrapper>() {
			@Override
			public String getValue(PatientIdentifierWrapper data) {
				return data.getPid().getPatientID();
			}
		};
		addColumn(columnPatientId, "PatientId");

		columnPatientIdType = new TextColumn<PatientIdentifierWrapper>() {
			@Override
			public String getValue(PatientIdentifierWrapper data) {
				return data.getPid().getPatientIDType();
			}
		};
		addColumn(columnPatientIdType, "PatientId Type");

		columnDomain = new TextColumn<PatientIdentifierWrapper>() {
			@Override
			public String getValue(PatientIdentifierWrapper data) {
				// Shows the configured display name and domain id, falls back to the raw universal
				// ID when the config lacks the domain, and shows N/A when the PID or its domain is
				// missing.
				String rowText = "N/A";
				if (data != null && data.getPid() != null && data.getPid().getDomain() != null) {
					Domain domain = UtilPatientData.getDomainById(patientIdDataConfig, data.getPid().getDomain().getAuthUniversalID());
					if (domain != null) {
						rowText = domain.display() + " (" + domain.domain() + ")";
					} else {
						rowText = data.getPid().getDomain().getAuthUniversalID();
					}
				}
				return rowText;
			}
		};
		addColumn(columnDomain, "Domain");

		columnDomainType = new TextColumn<PatientIdentifierWrapper>() {
			@Override
			public String getValue(PatientIdentifierWrapper data) {
				// Yields null when the PID has no domain.
				return data.getPid().getDomain() != null ? data.getPid().getDomain().getAuthUniversalIDType() : null;
			}
		};
		addColumn(columnDomainType, "Domain Type");

		columnDomainNamespace = new TextColumn<PatientIdentifierWrapper>() {
			@Override
			public String getValue(PatientIdentifierWrapper data) {
				if (data.getPid().getDomain() != null && data.getPid().getDomain().getAuthNamespaceID() != null) {
					return data.getPid().getDomain().getAuthNamespaceID();
				} else {
					return "no value";
				}
			}
		};
		addColumn(columnDomainNamespace, "Namespace");

		columnEhrPidType = new TextColumn<PatientIdentifierWrapper>() {
			@Override
			public String getValue(PatientIdentifierWrapper data) {
				// String concatenation turns a null PID type into the text "null".
				return data.getPid().getEhrPIDType() + "";
			}
		};
		addColumn(columnEhrPidType, "EhrPidType");

		columnRemove = new WidgetColumn<PatientIdentifierWrapper, MaterialWidget>() {
			@Override public MaterialWidget getValue(final PatientIdentifierWrapper object) {
				if (object.isRemovable()) {
					final MaterialButton buttonRemove = new SpiritMaterialIconButton(IconType.DELETE);
					buttonRemove.addClickHandler(new ClickHandler() {
						@Override
						public void onClick(ClickEvent event) {
							removeFromNewPidList(object.getPid());
							filterAvailableDomains(getUsedDomains());
							ArrayList<PatientIdentifierWrapper> listPidWrapper = new ArrayList<>();
							for (RowComponent<PatientIdentifierWrapper> currentPidWrapper : getRows()) {
								if (!comparePids(currentPidWrapper.getData().getPid(), object.getPid())) {
									listPidWrapper.add(currentPidWrapper.getData());
								}
							}
							setRowData(listPidWrapper);
						}
					});
					return buttonRemove;
				} else {
					return new Div();
				}
			}
		};
		addColumn(columnRemove);
	}

	/**
	 * Removes only the first matching entry; the break also stops the for-each right after the
	 * remove, before the iterator could throw ConcurrentModificationException.
	 */
	protected void removeFromNewPidList(EhrPIDClientDto pidToRemove){
		for (EhrPIDClientDto currentPid : listNewPatientIdentifier){
			if (comparePids(currentPid, pidToRemove)){
				listNewPatientIdentifier.remove(currentPid);
				break;
			}
		}
	}

	/**
	 * A null or empty list changes nothing. Otherwise these PIDs are appended to the existing table
	 * rows, which are rebuilt because setRowData clears all rows first.
	 */
	public void addPids(ArrayList<EhrPIDClientDto> pidsToAdd, boolean removable) {
		if (pidsToAdd != null && !pidsToAdd.isEmpty()) {
			if (removable) {
				listNewPatientIdentifier.addAll(pidsToAdd);
			} else {
				listCurrentPatientIdentifier.addAll(pidsToAdd);
			}
			ArrayList<PatientIdentifierWrapper> listPidWrapper = new ArrayList<>();
			for (RowComponent<PatientIdentifierWrapper> currentPidWrapper : getRows()) {
				listPidWrapper.add(currentPidWrapper.getData());
			}
			for (EhrPIDClientDto currentPid : pidsToAdd) {
				listPidWrapper.add(new PatientIdentifierWrapper(currentPid, removable));
			}
			addPidWrapper(listPidWrapper);
		}
	}

	/**
	 * Adds the PIDs as not removable.
	 */
	public void addPids(ArrayList<EhrPIDClientDto> pidsToAdd) {
		addPids(pidsToAdd, false);
	}

	/**
	 * Unlike addPids, this has no null check, and it accepts a duplicate PID, adding both a list
	 * entry and a row.
	 */
	public void addPid(EhrPIDClientDto pidToAdd, boolean removable) {
		if (removable) {
			listNewPatientIdentifier.add(pidToAdd);
		} else {
			listCurrentPatientIdentifier.add(pidToAdd);
		}
		ArrayList<PatientIdentifierWrapper> listPidWrapper = new ArrayList<>();
		for (RowComponent<PatientIdentifierWrapper> currentPidWrapper : getRows()) {
			listPidWrapper.add(currentPidWrapper.getData());
		}
		listPidWrapper.add(new PatientIdentifierWrapper(pidToAdd, removable));
		addPidWrapper(listPidWrapper);
	}

	/**
	 * Adds the PID as not removable.
	 */
	public void addPid(EhrPIDClientDto pidToAdd) {
		addPid(pidToAdd, false);
	}


	/**
	 * Domains are filtered from the two PID lists, not from the rows, so those lists must already
	 * hold the new PIDs.
	 */
	protected void addPidWrapper(ArrayList<PatientIdentifierWrapper> listPidWrapper) {
		filterAvailableDomains(getUsedDomains());
		setRowData(listPidWrapper);
	}

	/**
	 * Example: config creatable {A,B}, local domain L, mode DEFAULT gives [A,B,L]. Not-creatable
	 * {B} leaves [A,L], and a used domain A leaves [L] for the add form. The local domain is
	 * skipped when its domain() is already present.
	 */
	public void filterAvailableDomains(ArrayList<EhrDomainClientDto> listUsedDomains) {
		ArrayList<Domain> listFilteredDomains = new ArrayList<>();

		// Creatable domains from config and/or the local domain, depending on the mode
		ArrayList<Domain> availableDomains = new ArrayList<>();
		switch (creatableDomainsMode) {
		case DEFAULT:
			if (listCreatableDomainsFromConfig != null) {
				availableDomains.addAll(listCreatableDomainsFromConfig);
			}
			if (localDomain != null) {
				addToDomains(availableDomains, localDomain);
			}
			break;
		case ONLY_LOCAL:
			if (localDomain != null) {
				addToDomains(availableDomains, localDomain);
			}
			break;
		case ONLY_CREATABLE:
			if (listCreatableDomainsFromConfig != null) {
				availableDomains.addAll(listCreatableDomainsFromConfig);
			}
			break;
		default:
			break;
		}

		removeNotCreatableDomains(availableDomains);

		boolean hasSourceDomain = false;
		// getUsedDomains never returns null, so the else branch is taken whenever no PIDs are
		// stored.
		if (listUsedDomains != null && !listUsedDomains.isEmpty()) {
			for (Domain currentAvailableDomain : availableDomains) {
				boolean alreadyUsed = false;
				for (EhrDomainClientDto currentUsedDomain : listUsedDomains) {
					String isSourceDomain = currentAvailableDomain.getAttrVal("isSourceDomain");
					hasSourceDomain = hasSourceDomain || (isSourceDomain != null && isSourceDomain.equalsIgnoreCase("true"));
					// A used domain matches when its universal ID equals the available domain's
					// domain() string.
					if (currentUsedDomain.getAuthUniversalID().equals(currentAvailableDomain.domain())) {
						alreadyUsed = true;
						break;
					}
				}
				if (!alreadyUsed) {
					listFilteredDomains.add(currentAvailableDomain);
				}
			}
		} else {
			// if there is no domain in use add all available ones
			listFilteredDomains.addAll(availableDomains);
		}

		// Clearing and refilling keeps the same instance that the add form was given earlier.
		listCreatableDomains.clear();
		listCreatableDomains.addAll(listFilteredDomains);
		if (patientIdentifierAddCollapsible != null){
			patientIdentifierAddCollapsible.setDomains(listCreatableDomains);
		}
	}
	
	/**
	 * For each not-creatable entry, only the first match by domain() is removed, so a duplicate
	 * copy from the config list would remain.
	 */
	protected void removeNotCreatableDomains(List<Domain> domainsToModify) {
		if (listNotCreatableDomainsFromConfig != null && !listNotCreatableDomainsFromConfig.isEmpty()) {
			for (Domain domainToRemove : listNotCreatableDomainsFromConfig) {
				ListIterator<Domain> iterator = domainsToModify.listIterator();
				while (iterator.hasNext()) {
					if(iterator.next().domain().equals(domainToRemove.domain())) {
						iterator.remove();
						break;
					}
				}
			}
		}
	}

	public void filterAvailableDomains() {
		filterAvailableDomains(getUsedDomains());
	}

	/**
	 * Domains of stored PIDs first, then of new PIDs; duplicates are kept, and a PID without a
	 * domain adds null.
	 */
	protected ArrayList<EhrDomainClientDto> getUsedDomains() {
		ArrayList<EhrDomainClientDto> listUsedDomains = new ArrayList<>();
		for (EhrPIDClientDto currentPatientIdentifier : listCurrentPatientIdentifier){
			listUsedDomains.add(currentPatientIdentifier.getDomain());
		}
		for (EhrPIDClientDto currentPatientIdentifier : listNewPatientIdentifier){
			listUsedDomains.add(currentPatientIdentifier.getDomain());
		}
		return listUsedDomains;
	}
	
	/**
	 * Returns a new list, so changing it does not change the table, though the PID objects are
	 * shared.
	 */
	public ArrayList<EhrPIDClientDto> getPids(){
		ArrayList<EhrPIDClientDto> listPatientIdentifier = new ArrayList<EhrPIDClientDto> ();
		for (EhrPIDClientDto currentPatientIdentifier : listCurrentPatientIdentifier){
			listPatientIdentifier.add(currentPatientIdentifier);
		}
		for (EhrPIDClientDto currentPatientIdentifier : listNewPatientIdentifier){
			listPatientIdentifier.add(currentPatientIdentifier);
		}
		return listPatientIdentifier;
	}
	
	/**
	 * Two PIDs match when ID, ID type, universal ID and its type are equal, and the namespaces are
	 * equal or both null. A PID with no domain never matches.
	 */
	protected boolean comparePids(EhrPIDClientDto pid1, EhrPIDClientDto pid2){
		if (pid1 != null && pid2 != null && 
			pid1.getPatientID().equals(pid2.getPatientID()) &&
			pid1.getPatientIDType().equals(pid2.getPatientIDType()) &&
			pid1.getDomain() != null && 
			pid2.getDomain() != null &&
			pid1.getDomain().getAuthUniversalID().equals(pid2.getDomain().getAuthUniversalID()) &&
			pid1.getDomain().getAuthUniversalIDType().equals(pid2.getDomain().getAuthUniversalIDType()) &&
			(pid1.getDomain().getAuthNamespaceID() == null
				? pid2.getDomain().getAuthNamespaceID() == null
				: pid1.getDomain().getAuthNamespaceID().equals(pid2.getDomain().getAuthNamespaceID()))
				){
			return true;
		}
		return false;
	}

	/**
	 * Runs any deferred translation first, then, on the first attach only, aligns the column menu
	 * with the configured visibility.
	 */
	@Override
	protected void onLoad() {
		super.onLoad();

		if (language != null && pendingLanguageChange) {
			onLanguageChange(language);
		}

		if (initialOnLoad) {
			initialOnLoad = false;
			// Sync the column visibility menu with the configured active columns
			if (columnFactory != null && columnFactory.getListColumnActive() != null && columnFactory.getListColumnActive().size() > 0) {
				JQueryElement $menu = JQuery.$(getMenu());
				for (int i = 0; i < columnFactory.getListColumnActive().size(); i++) {
					// Finds the menu label whose for attribute ends in -col plus the index; prev()
					// is its checkbox. A click is triggered only when the states differ, so a
					// column configured false whose box is checked gets exactly one toggling
					// click.
					JQueryElement menuCheckbox = $menu.find("li label[for$='-col" + i + "']");
					boolean menuCheckBoxActive = menuCheckbox.prev().is(":checked");
					if (columnFactory.getListColumnActive().get(i) != menuCheckBoxActive) {
						menuCheckbox.trigger("click", null);
					}
				}
			}
		}
	}

	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		if (languageEvent != null && languageEvent.getLanguageProperties() != null) {
			language = languageEvent;
			if (isAttached()) {
				changeLanguage(languageEvent);
				pendingLanguageChange = false;
			} else {
				pendingLanguageChange = true;
			}

			// The add form and the status label are updated whether or not the table is attached.
			patientIdentifierAddCollapsible.onLanguageChange(languageEvent);

			if (textStatus != null && !textStatus.isEmpty()) {
				labelStatus.setText(language.getLanguageProperties().getString(textStatus, textStatusLanguageArgs));
			}
		}
	}

	/**
	 * Title gets " *" when mandatory. Column objects are updated first, so the names read back
	 * below are already translated.
	 */
	protected void changeLanguage(LanguageEvent languageEvent) {
		StringBuilder stringBuilderTitle = new StringBuilder();
		stringBuilderTitle.append(languageEvent.getLanguageProperties().getString("patient.identifier.data"));
		if (isMandatory){
			stringBuilderTitle.append(" *");
		}
		getTableTitle().setText(stringBuilderTitle.toString());

		for (SpiritMaterialTextColumn<PatientIdentifierWrapper> currentColumn : listColumns) {
			currentColumn.onLanguageChange(languageEvent);
		}

		if (getColumns().size() > 0) {
			for (int i = 0; i < getColumns().size(); i++) {
				// Headers are found by DOM id colN; one or two spans are handled, and any other
				// count only logs a warning.
				String queryString = "thead tr th#col" + i + " div span";
				JQueryElement columnHeader = JQuery.$(getScaffolding().getTable()).find(queryString);
				if (columnHeader != null && columnHeader.length() == 1) {
					columnHeader.text(getColumns().get(i).getName());
				} else if (columnHeader != null && columnHeader.length() == 2) {
					final int colIndex = i;
					// Both spans for this column get the same translated name.
					columnHeader.each((index, element) -> {
						JQueryElement columnSpan = JQuery.$((Element) element);
						columnSpan.text(getColumns().get(colIndex).getName());
					});
				} else if (columnHeader != null && columnHeader.length() < 1) {
					clientFactory.getLogger().warn("Can't find Pid-Table-Column-Header with index " + i + " for language translation");
				} else if (columnHeader != null && columnHeader.length() > 2) {
					clientFactory.getLogger().warn("There are more Pid-Table-Column-Header with index " + i + " than expected for language translation");
				}
			}
			
			int i = 0;
			// Menu checkboxes are relabelled in child order, the i-th checkbox taking the i-th
			// column's name.
			for (Widget currentWidget : getMenu().getChildrenList()) {
				if (currentWidget instanceof MaterialCheckBox) {
					MaterialCheckBox currentCheckBox = (MaterialCheckBox) currentWidget;
					JQueryElement label = JQuery.$(currentCheckBox).find("label");
					label.text(((Column) getColumns().get(i)).getName());
					i++;
				}
			}
		}
	}

	/**
	 * Looks the domain up in the patient-ID configuration by its ID.
	 */
	public Domain getDomainInfoById(String domainId) {
		return UtilPatientData.getDomainById(patientIdDataConfig, domainId);
	}
	
	/**
	 * setRowData(null) empties the rows and sets the no-PIDs status; the lists and the add form
	 * are cleared after it.
	 */
	public void clearData() {
		setRowData(null);
		listNewPatientIdentifier.clear();
		listCurrentPatientIdentifier.clear();
		listCreatableDomains.clear();
		patientIdentifierAddCollapsible.clearData();
	}

	/**
	 * The add form follows the table's enabled state.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		patientIdentifierAddCollapsible.setEnabled(enabled);
	}

	public PatientIdentifierAddCollapsible getPatientIdentifierAddCollapsible() {
		return patientIdentifierAddCollapsible;
	}

	/**
	 * Rows are cleared first, and the visible range covers every row so none are paged out. A
	 * filled list clears the status, which also removes an earlier error; an empty or null list
	 * shows the no-PIDs info.
	 */
	protected void setRowData(ArrayList<PatientIdentifierWrapper> listPidWrapper) {
		clearRows(true);
		if (listPidWrapper != null && !listPidWrapper.isEmpty()) {
			setVisibleRange(0, listPidWrapper.size());
			setRowData(0, listPidWrapper);
			setStatusText("");
		} else {
			setStatusText("patient.identifier.info.no.pids");
		}
	}

	public void setStatusText(String text) {
		setStatusText(text, null,  DataTableStatusTextType.INFO);
	}
	
	public void setStatusText(String text, DataTableStatusTextType type) {
		setStatusText(text, null, type);
	}

	/**
	 * Arguments are stored even when the text is empty; the key is translated through the stored
	 * language event, and the type alone decides the error style.
	 */
	public void setStatusText(String text, String[] textLanguageArgs, DataTableStatusTextType type) {
		this.textStatusLanguageArgs = textLanguageArgs; 
		if (text != null && !text.isEmpty()) {
			textStatus = text;
			labelStatus.setText(language.getLanguageProperties().getString(text, textLanguageArgs));
		} else {
			textStatus = "";
			labelStatus.setText("");
		}
		if (type == DataTableStatusTextType.ERROR) {
			panelStatus.addStyleName(resources.gss().patientIdentifierTableStatusPanelError());
		} else {
			panelStatus.removeStyleName(resources.gss().patientIdentifierTableStatusPanelError());
		}
	}

	/**
	 * Checks both PID lists rather than the rows, and fails only when mandatory with no PIDs,
	 * showing the error status.
	 */
	public boolean validateData() {
		boolean isValid = true;
		if (isMandatory && getPids().isEmpty()) {
			isValid = false;
			setStatusText("patient.identifier.error.no.pids", DataTableStatusTextType.ERROR);
		}
		return isValid;
	}
	
	/**
	 * Returns true only when the domain was added; a null argument or an entry with the same
	 * domain() string gives false.
	 */
	protected boolean addToDomains(List<Domain> domains, Domain domainToAdd) {
		boolean addToList = true;
		if (domains != null && domainToAdd != null) {
			if (!domains.isEmpty()) {
				for (Domain currentDomain : domains) {
					if (currentDomain.domain().equals(domainToAdd.domain())) {
						addToList = false;
						break;
					}
				}
				if (addToList) {
					domains.add(domainToAdd);
				}
			} else {
				domains.add(domainToAdd);
			}
			return addToList;
		}
		return false;
	}

	public Domain getLocalDomain() {
		return localDomain;
	}

	/**
	 * Refilters right away so the add form reflects the new local domain.
	 */
	public void setLocalDomain(Domain localDomain) {
		this.localDomain = localDomain;
		filterAvailableDomains();
	}
	
	/**
	 * The DTO is converted through the configuration before it is stored.
	 */
	public void setLocalDomain(EhrDomainClientDto localDomain) {
		setLocalDomain(UtilPatientData.getOrConvertDomain(patientIdDataConfig, localDomain));
	}

	public CreatableDomainsMode getCreatableDomainsMode() {
		return creatableDomainsMode;
	}

	/**
	 * Does not refilter; the new mode applies on the next filterAvailableDomains call.
	 */
	public void setCreatableDomainsMode(CreatableDomainsMode creatableDomainsMode) {
		this.creatableDomainsMode = creatableDomainsMode;
	}
}
