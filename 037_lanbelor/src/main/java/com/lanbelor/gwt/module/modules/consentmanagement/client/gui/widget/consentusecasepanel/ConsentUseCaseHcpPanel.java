/*
 * Shows a filterable, selectable table of health care providers inside a collapsible item, with
 * localized labels and a loading state. Callers hand in providers through
 * setAvailableHealthCareProviders, which keeps a sorted copy; updateFilteredList then snapshots
 * that copy into currentlyFilteredList, narrows it by a case-insensitive name match, pushes the
 * result into the table and reselects rows. Row-select events keep selectedHcps in step with the
 * table and forward the new state to an optional handler. onLanguageChange has to run before
 * updateFilteredList or resetWidgets, because both read language to build their labels.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentusecasepanel;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.HealthCareProvider;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.material.collapsible.SpiritMaterialCollapsibleHeader;
import com.lanbelor.gwt.material.progress.SpiritMaterialLoader;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.UtilityConsentManagement;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consenthcpdatarow.ConsentHcpDataTableRow;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consenthcptable.ConsentHcpDataTable;

import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.data.component.RowComponent;
import gwt.material.design.client.data.events.RowSelectEvent;
import gwt.material.design.client.data.events.RowSelectHandler;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialCollapsibleItem;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialTextBox;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConsentUseCaseHcpPanel extends Composite implements LanguageListener {

	interface ConsentUseCaseHcpPanelUiBinder extends UiBinder<Widget, ConsentUseCaseHcpPanel> {
	}

	private static ConsentUseCaseHcpPanelUiBinder uiBinder = GWT.create(ConsentUseCaseHcpPanelUiBinder.class);
	
	
	/** Current used language. */
	protected LanguageEvent language;
	
	/**
	 * Snapshot of the full provider list taken at the start of each updateFilteredList;
	 * filterListByString reads from it rather than from availableHealthCareProviders.
	 */
	protected List<HealthCareProvider> currentlyFilteredList;
	
	/**
	 * Sorted master list of providers. It is cleared and refilled in place, so its reference never
	 * changes.
	 */
	protected List<HealthCareProvider> availableHealthCareProviders = new ArrayList<>(0);

	
	/**
	 * Provided rather than created by UiBinder, so the constructor must build it before
	 * createAndBindUi runs.
	 */
	@UiField(provided = true)
	protected ConsentHcpDataTable consentHcpDataTable;
	
	@UiField
	protected MaterialLabel labelLoading;
	
	@UiField
	protected MaterialLabel labelNoHcpsAvailable;
	
	@UiField
	protected MaterialTextBox textBoxSearchFilter;
	
	@UiField
	protected MaterialButton buttonSearchFilterApply;
	
	@UiField
	protected MaterialButton buttonSearchFilterClear;
	
	@UiField
	protected MaterialCollapsibleItem collapsibleItemHcps;
	
	@UiField
	protected SpiritMaterialCollapsibleHeader collapsibleHeaderHcps;
	
	
	/**
	 * Text of the filter that is in effect, or null when no filter applies; onLanguageChange uses
	 * it to choose between the plain and the "active" label texts.
	 */
	protected String currentSearchFilter;
	
	/**
	 * Providers the user has selected. It survives table refreshes, so selectRows can restore row
	 * selection after the data list is replaced.
	 */
	protected List<HealthCareProvider> selectedHcps;
	
	
	/**
	 * Optional callback; it receives true when a row was selected and false when one was
	 * deselected.
	 */
	protected ActionHandler<Boolean> handlerOnRowSelect;
	
	
	public ConsentUseCaseHcpPanel() {
		this(false);
	}
	
	public ConsentUseCaseHcpPanel(boolean showHcpLogo) {
		// Must be assigned before createAndBindUi, since the template binds to this provided
		// field.
		consentHcpDataTable = new ConsentHcpDataTable(showHcpLogo);
		
		initWidget(uiBinder.createAndBindUi(this));
		
		// A fixed label shown until onLanguageChange replaces it with the localized text.
		textBoxSearchFilter.setLabel("Name filtern");
		textBoxSearchFilter.addKeyDownHandler(new KeyDownHandler() {
			@Override
			public void onKeyDown(KeyDownEvent event) {
				// Pressing Enter applies the filter the same way as the apply button does.
				if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
					updateFilteredList();
				}
			}
		});
		
		buttonSearchFilterApply.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				updateFilteredList();
			}
		});
		
		buttonSearchFilterClear.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				// Emptying the text box first makes updateFilteredList take its no-filter branch,
				// which resets currentSearchFilter to null and shows the full list.
				textBoxSearchFilter.clear();
				// update list
				updateFilteredList();
			}
		});
		
		// Must exist before any row-select event can fire, because the handler below writes into
		// it.
		selectedHcps = new ArrayList<>(0);
		consentHcpDataTable.addRowSelectHandler(new RowSelectHandler<ConsentHcpDataTableRow>() {

			@Override
			public void onRowSelect(RowSelectEvent<ConsentHcpDataTableRow> event) {
				// The row model wraps the provider; the provider itself is what gets stored in
				// selectedHcps.
				HealthCareProvider healthCareProvider = event.getModel().getData();
				boolean isSelected = event.isSelected();
				
				if (isSelected) {
					// only add if not already present!
					if (!selectedHcps.contains(healthCareProvider)) {
						selectedHcps.add(healthCareProvider);
					}
				} else {
					selectedHcps.remove(healthCareProvider);
				}
				
				// call handler
				if (handlerOnRowSelect != null) {
					// Called after selectedHcps is updated, so the handler already sees the new
					// selection.
					handlerOnRowSelect.onAction(isSelected);
				}
			}
		});
	}

	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		this.language = languageEvent;
		
		if (consentHcpDataTable != null) {
			consentHcpDataTable.onLanguageChange(languageEvent);
		}
		
		// The loading text is localized on every language change, whatever the current state.
		labelLoading.setText(languageEvent.getLanguageProperties().getString("ModuleConsentManagement.loading"));
		
		if (currentSearchFilter != null) {
			// With an active filter such as "kl", the label becomes the localized name-filter text
			// followed by " (kl)".
			textBoxSearchFilter.setLabel(language.getLanguageProperties().getString("ModuleConsentManagement.filter.name") + " (" + currentSearchFilter + ")");
		} else {
			textBoxSearchFilter.setLabel(language.getLanguageProperties().getString("ModuleConsentManagement.filter.name"));
		}

		// Only the tooltip and the text change here; the icon is set by updateFilteredList.
		if (currentSearchFilter != null) {
			buttonSearchFilterApply.setTooltip(language.getLanguageProperties().getString("ModuleConsentManagement.filter.name.active"));
			buttonSearchFilterApply.setText(language.getLanguageProperties().getString("ModuleConsentManagement.filter.name.active"));
		} else {
			buttonSearchFilterApply.setTooltip(language.getLanguageProperties().getString("ModuleConsentManagement.filter.name.apply"));
			buttonSearchFilterApply.setText(language.getLanguageProperties().getString("ModuleConsentManagement.filter.name.apply"));
		}
		
		buttonSearchFilterClear.setTooltip(language.getLanguageProperties().getString("ModuleConsentManagement.filter.name.clear"));
		buttonSearchFilterClear.setText(language.getLanguageProperties().getString("ModuleConsentManagement.filter.name.clear"));
		
		collapsibleHeaderHcps.setText(language.getLanguageProperties().getString("ModuleConsentManagement.available.hcps"));
	}

	public void setTableDataList(List<HealthCareProvider> healthCareProviders) {
		consentHcpDataTable.setDataList(healthCareProviders);
	}
	
	public ConsentHcpDataTable getConsentHcpDataTable() {
		return consentHcpDataTable;
	}
	
	/**
	 * Shorthand that also toggles the progress indicator on the collapsible item.
	 */
	public void setIsLoading(boolean isLoading) {
		setIsLoading(isLoading, true);
	}

	public void setIsLoading(boolean isLoading, boolean showLoadingIndicator) {
		if (isLoading) {
			if (showLoadingIndicator) {
				SpiritMaterialLoader.progress(true, collapsibleItemHcps);
			}
			
			// While loading, the table and the empty message are hidden and all filter actions are
			// disabled. Leaving the loading state does not show the empty message again;
			// updateFilteredList decides that.
			labelLoading.getElement().getStyle().clearDisplay();
			consentHcpDataTable.getElement().getStyle().setDisplay(Style.Display.NONE);
			showLabelNoHcpAvailable(false);
			setActionsEnabled(false);
		} else {
			if (showLoadingIndicator) {
				SpiritMaterialLoader.progress(false, collapsibleItemHcps);
			}
			
			labelLoading.getElement().getStyle().setDisplay(Style.Display.NONE);
			consentHcpDataTable.getElement().getStyle().clearDisplay();
			setActionsEnabled(true);
		}
	}
	
	/**
	 * Sorts the caller's list in place with the shared provider comparator, then copies it. A null
	 * argument leaves the panel with an empty list. The table is not refreshed here; call
	 * updateFilteredList afterwards.
	 */
	public void setAvailableHealthCareProviders(List<HealthCareProvider> availableHealthCareProviders) {
		this.availableHealthCareProviders.clear();
		
		if (availableHealthCareProviders != null) {
			// sort list
			availableHealthCareProviders.sort(UtilityConsentManagement.getComparatorHealthCareProvider());
				
			this.availableHealthCareProviders.addAll(availableHealthCareProviders);
		}
	}
	
	public void updateFilteredList() {
		// Starts from the full sorted list, so each filter run works on all providers and not on
		// the result of the previous filter.
		List<HealthCareProvider> filteredList = new ArrayList<>(availableHealthCareProviders);
		
		// save reference of currently filtered list -> needed for filtering on the fly!
		currentlyFilteredList = new ArrayList<>(filteredList);

		// Empty or null text means no filter: the full list is shown and the button gets the
		// FILTER_LIST icon.
		if (textBoxSearchFilter.getText() != null && !textBoxSearchFilter.getText().isEmpty()) {
			currentSearchFilter = textBoxSearchFilter.getText();
			// For example, with providers "Klinik Nord" and "Praxis Süd", the filter "NORD" is
			// lowercased to "nord" and keeps only "Klinik Nord".
			filteredList = filterListByString(currentSearchFilter);
			textBoxSearchFilter.setLabel(language.getLanguageProperties().getString("ModuleConsentManagement.filter.name") + " (" + currentSearchFilter + ")");
			buttonSearchFilterApply.setIconType(IconType.PLAYLIST_ADD_CHECK);
			buttonSearchFilterApply.setTooltip(language.getLanguageProperties().getString("ModuleConsentManagement.filter.name.active"));
		} else {
			currentSearchFilter = null;
			textBoxSearchFilter.setLabel(language.getLanguageProperties().getString("ModuleConsentManagement.filter.name"));
			buttonSearchFilterApply.setIconType(IconType.FILTER_LIST);
			buttonSearchFilterApply.setTooltip(language.getLanguageProperties().getString("ModuleConsentManagement.filter.name.apply"));
		}
		
		// update table
		getConsentHcpDataTable().setDataList(filteredList);
		
		// update message
		if (filteredList.isEmpty()) {
			showLabelNoHcpAvailable(true);
		} else {
			showLabelNoHcpAvailable(false);
		}
		
		// setDataList rebuilds the rows, so earlier selections must be applied again from
		// selectedHcps.
		selectRows();
	}
	
	/**
	 * Matches names against the filter, ignoring case, over currentlyFilteredList. A null or empty
	 * filter returns that list itself and not a copy. Providers with a null name never match.
	 */
	protected List<HealthCareProvider> filterListByString(String filter) {
		// trivial
		if (filter == null || filter.isEmpty()) {
			return currentlyFilteredList;
		}
		
		List<HealthCareProvider> stringFilteredList = new ArrayList<>(0);
		
		for (HealthCareProvider currentHealthCareProvider : currentlyFilteredList) {
			// check if name contains filter attribute (non case-sensitive)
			if (currentHealthCareProvider.getName() != null && currentHealthCareProvider.getName().toLowerCase().contains(filter.toLowerCase())) {
				stringFilteredList.add(currentHealthCareProvider);
			}
		}
		
		return stringFilteredList;
	}
	
	/**
	 * Returns a copy of listA without every provider whose key equals the key of any entry in
	 * listB; neither input list is changed.
	 */
	protected List<HealthCareProvider> filterPatientConsents(List<HealthCareProvider> listA, List<HealthCareProvider> listB) {
		List<HealthCareProvider> newList = new ArrayList<>(listA);
		
		Iterator<HealthCareProvider> iterator = newList.iterator();
		
		while (iterator.hasNext()) {
			HealthCareProvider currentHcp = iterator.next();
			
			for (int i = 0; i < listB.size(); i++) {
				if (currentHcp.getKey().equals(listB.get(i).getKey())) {
					iterator.remove();
					break;
				}
			}
		}

		return newList;
	}
	
	protected void showLabelNoHcpAvailable(boolean showLabelNoHcpAvailable) {
		if (showLabelNoHcpAvailable) {
			labelNoHcpsAvailable.getElement().getStyle().clearDisplay();
		} else {
			labelNoHcpsAvailable.getElement().getStyle().setDisplay(Style.Display.NONE);
		}
	}
	
	/**
	 * Empties the source list and the table rows, but keeps selectedHcps and the filter text.
	 */
	public void clearData() {
		availableHealthCareProviders.clear();
		consentHcpDataTable.clearRows(true);
	}
	
	/**
	 * Clears the filter text, the snapshot and the selection, then rebuilds the table from
	 * availableHealthCareProviders without a filter.
	 */
	public void resetWidgets() {
		textBoxSearchFilter.clear();
		textBoxSearchFilter.reset();
		currentSearchFilter = null;
		
		if (currentlyFilteredList != null) {
			currentlyFilteredList.clear();
		}
		selectedHcps.clear();
		
		updateFilteredList();
	}
	
	
	/**
	 * Compares by key, not by equals. A null or empty list, a null provider, or a missing or empty
	 * key all give false.
	 */
	protected boolean containsHcp(List<HealthCareProvider> listHealthCareProvider, HealthCareProvider healthCareProviderToCheck) {
		// trivial
		if (listHealthCareProvider == null || listHealthCareProvider.isEmpty()) {
			return false;
		}
		if (healthCareProviderToCheck == null || healthCareProviderToCheck.getKey() == null || healthCareProviderToCheck.getKey().isEmpty()) {
			return false;
		}
		
		for (HealthCareProvider currentHealthCareProvider : listHealthCareProvider) {
			if (currentHealthCareProvider.getKey() != null && currentHealthCareProvider.getKey().equals(healthCareProviderToCheck.getKey())) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Removes only the first entry whose key matches and changes the given list. Returns false
	 * when nothing was removed, including on null or empty input.
	 */
	protected boolean removeHcp(List<HealthCareProvider> listHealthCareProvider, HealthCareProvider healthCareProviderToRemove) {
		// trivial
		if (listHealthCareProvider == null || listHealthCareProvider.isEmpty()) {
			return false;
		}
		if (healthCareProviderToRemove == null || healthCareProviderToRemove.getKey() == null || healthCareProviderToRemove.getKey().isEmpty()) {
			return false;
		}
		
		for (int i = 0; i < listHealthCareProvider.size(); i++) {
			if (listHealthCareProvider.get(i).getKey() != null && listHealthCareProvider.get(i).getKey().equals(healthCareProviderToRemove.getKey())) {
				listHealthCareProvider.remove(i);
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Matches rows to selected providers with equals on the provider object, checking every row
	 * for each selected provider.
	 */
	protected void selectRows() {
		for (HealthCareProvider currentHcp : selectedHcps) {
			for (RowComponent<ConsentHcpDataTableRow> currentRow: consentHcpDataTable.getRows()) {
				if (currentRow.getData().getData().equals(currentHcp)) {
					consentHcpDataTable.selectRow(currentRow.getWidget().getElement(), false);
				}
			}
		}
	}
	
	/**
	 * Returns the internal list itself, so later selection changes show up in it.
	 */
	public List<HealthCareProvider> getSelectedHealthCareProvider() {
		return selectedHcps;
	}
	
	
	public void setHandlerOnRowSelect(ActionHandler<Boolean> handlerOnRowSelect) {
		this.handlerOnRowSelect = handlerOnRowSelect;
	}
	
	
	/**
	 * Switches the filter controls and the table on or off together; setIsLoading uses this to
	 * block input while data loads.
	 */
	public void setActionsEnabled(boolean enabled) {
		buttonSearchFilterApply.setEnabled(enabled);
		buttonSearchFilterClear.setEnabled(enabled);
		textBoxSearchFilter.setEnabled(enabled);
		consentHcpDataTable.setEnabled(enabled);
	}
	
	
}
