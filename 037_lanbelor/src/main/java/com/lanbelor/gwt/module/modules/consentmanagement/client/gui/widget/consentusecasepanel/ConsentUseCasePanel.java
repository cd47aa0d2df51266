/*
 * Shows consent use cases in a data table, leaving out those already current (matched by key) and,
 * when a search text is set, keeping only those whose name contains it, ignoring case. The full
 * available list and the current list are held separately, and every refilter rebuilds the table
 * from them. Row select events keep a selection list that is re-applied after each refilter, and
 * an optional callback is told of each change. Language changes push localized texts into the
 * header, labels, filter controls, table and description window. Filtering reads labels from the
 * stored language event, so onLanguageChange must run before updateFilteredList or
 * setCurrentConsentUseCases.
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
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsentClientDto;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.handler.ActionHandlerTwoTypes;
import com.lanbelor.gwt.material.collapsible.SpiritMaterialCollapsibleHeader;
import com.lanbelor.gwt.material.collapsible.SpiritMaterialCollapsibleItem;
import com.lanbelor.gwt.material.progress.SpiritMaterialLoader;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentpanel.ConsentPanel;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentusecasedatarow.ConsentUseCaseDataTableRow;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentusecasedatatable.ConsentUseCaseDataTable;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.windows.WindowConsentUseCaseDescription;

import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.data.SelectionType;
import gwt.material.design.client.data.component.RowComponent;
import gwt.material.design.client.data.events.RowSelectEvent;
import gwt.material.design.client.data.events.RowSelectHandler;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialTextBox;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConsentUseCasePanel extends Composite implements LanguageListener {
	
	
	// BINDER
    private static ConsentUseCasePanelUiBinder uiBinder = GWT.create(ConsentUseCasePanelUiBinder.class);

    interface ConsentUseCasePanelUiBinder extends UiBinder<Widget, ConsentUseCasePanel> {
    }
    
    
    
    
    
	// ATTRIBUTES
	protected ActionHandler<String> handlerOnApplyFilter;
	/**
	 * Optional callback for row select and deselect; when null, selection changes only update
	 * selectedConsentUseCases.
	 */
	protected ActionHandlerTwoTypes<ConsentUseCaseDataTableRow, Boolean> handlerOnRowSelect;
	protected PatientConsentClientDto patientConsent;
	protected ConsentPanel selectedConsentPanel;
	protected List<ConsentPanel> consentPanels;
	/**
	 * Unfiltered source list for the table; the same list object is kept and refilled by its
	 * setter, so later changes to a caller's list do not reach it.
	 */
	protected List<ConsentUseCase> availableConsentUseCases = new ArrayList<>(0);
	
	
	
	
	// VIEW
    @UiField(provided = true)
	protected ConsentUseCaseDataTable consentUseCaseDataTable;
	@UiField
    protected MaterialLabel labelLoading;
	@UiField
	protected MaterialLabel labelConsentUseCasesAvailable;
	@UiField
	protected MaterialTextBox textBoxSearchFilter;
	@UiField
	protected MaterialButton buttonSearchFilterApply;
	@UiField
	protected MaterialButton buttonSearchFilterClear;
	@UiField
	protected SpiritMaterialCollapsibleItem collapsibleItemConsentUseCases;
	@UiField
	protected SpiritMaterialCollapsibleHeader collapsibleHeaderConsentUseCases;
	
	
	
	
	// IVARS
	protected WindowConsentUseCaseDescription windowConsentUseCaseDescription;
	/**
	 * Last language event received; null until onLanguageChange runs, and both updateFilteredList
	 * and openWindowConsentUseCaseDescription read its properties.
	 */
	protected LanguageEvent language;
	/**
	 * Non-null only while the search box held non-empty text at the last refilter;
	 * onLanguageChange uses it to pick the filter label and apply-button texts.
	 */
	protected String currentSearchFilter;
	/**
	 * Outlives refilters: items hidden by the filter stay in this list and are selected again when
	 * they reappear.
	 */
	protected List<ConsentUseCase> selectedConsentUseCases; // selected records from the consentUseCaseTable
	/**
	 * Use cases removed from the table by key; read by the no-argument updateFilteredList.
	 */
	protected List<ConsentUseCase> currentConsentUseCases = new ArrayList<>(0);
	
	
	
	
	// CONSTRUCTOR
	public ConsentUseCasePanel() {
		this(false);
	}
	
	public ConsentUseCasePanel(boolean showConsentUseCaseLogo) {
		// Initialize main data table
		consentUseCaseDataTable = new ConsentUseCaseDataTable(showConsentUseCaseLogo);
		// The table reports clicks on a use case's description; null use cases are ignored so the
		// window is never opened empty.
		consentUseCaseDataTable.setHandlerOnOpenConsentUseCaseDescription(new ActionHandler<ConsentUseCase>() {
			@Override
			public void onAction(ConsentUseCase consentUseCase) {
				if(consentUseCase != null){
					openWindowConsentUseCaseDescription(consentUseCase);
				}
			}
		});
		
		// The table is built before this call because its UiField is marked provided, so the
		// binder takes this instance instead of creating one; the other UiFields are only set once
		// this returns, which is why the handlers below are added afterwards.
		initWidget(uiBinder.createAndBindUi(this));
		
		// Only Enter refilters, so typing alone never changes the table.
		this.textBoxSearchFilter.addKeyDownHandler(new KeyDownHandler() {
			@Override
			public void onKeyDown(KeyDownEvent event) {
				if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
					updateFilteredList();
				}

			}
		});
		this.buttonSearchFilterApply.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				updateFilteredList();
			}
		});

		// The box is emptied first, so updateFilteredList sees no text, sets currentSearchFilter
		// to null and shows the unfiltered rows.
		this.buttonSearchFilterClear.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				textBoxSearchFilter.clear();
				updateFilteredList();
			}
		});

		// Must exist before any row event or selectRows call, both of which read it.
		selectedConsentUseCases = new ArrayList<ConsentUseCase>(0);
		
		this.consentUseCaseDataTable.addRowSelectHandler(new RowSelectHandler<ConsentUseCaseDataTableRow>() {
			@Override
			public void onRowSelect(RowSelectEvent<ConsentUseCaseDataTableRow> event) {
				ConsentUseCase consentUseCase = (ConsentUseCase) event.getModel().getData();
				boolean isSelected = event.isSelected();
				
				// In single selection mode the list is cleared before each event, so selecting A
				// then B leaves [B], and a deselect leaves it empty.
				if (getConsentUseCaseDataTable().getSelectionType() == SelectionType.SINGLE) {
					selectedConsentUseCases.clear();
				}

				if (isSelected) {
					// The contains check keeps the list free of duplicates if the same use case is
					// reported selected twice.
					if (!selectedConsentUseCases.contains(consentUseCase)) {
						selectedConsentUseCases.add(consentUseCase);
					}
				} else {
					// Removal uses equals and does nothing if the use case was not in the list.
					selectedConsentUseCases.remove(consentUseCase);
				}
				
				// Called after the list is updated, so the callback already sees the new state
				// through getSelectedConsentUseCases.
				if(handlerOnRowSelect != null){
					handlerOnRowSelect.onAction((ConsentUseCaseDataTableRow)event.getModel(), isSelected);
				}
			}
		});
	}

	
	
	
	
	/*
	 * ###################################
	 * 	Component event handlers interface
	 * ###################################
	 */
	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		// Stored for later filtering and for the description window, which gets it when first
		// created.
		this.language = languageEvent;
		
		if (consentUseCaseDataTable != null)
			consentUseCaseDataTable.onLanguageChange(language);

		collapsibleHeaderConsentUseCases.setText(language.getLanguageProperties().getString("ModuleConsentManagement.available.use.cases"));
		labelLoading.setText(language.getLanguageProperties().getString("general.loading"));
		
		// While a filter is active the label shows it in parentheses, e.g. the filter label
		// followed by " (card)".
		if(currentSearchFilter != null){
			textBoxSearchFilter.setLabel(language.getLanguageProperties().getString("ModuleConsentManagement.filter.name") + " (" + currentSearchFilter + ")");
		} else{
			textBoxSearchFilter.setLabel(language.getLanguageProperties().getString("ModuleConsentManagement.filter.name"));
		}
		if(currentSearchFilter != null){
			this.buttonSearchFilterApply.setTooltip(language.getLanguageProperties().getString("ModuleConsentManagement.filter.name.active"));
			this.buttonSearchFilterApply.setText(language.getLanguageProperties().getString("ModuleConsentManagement.filter.name.active"));
		} else{
			this.buttonSearchFilterApply.setTooltip(language.getLanguageProperties().getString("ModuleConsentManagement.filter.name.apply"));
			this.buttonSearchFilterApply.setText(language.getLanguageProperties().getString("ModuleConsentManagement.filter.name.apply"));
		}
		this.buttonSearchFilterClear.setTooltip(language.getLanguageProperties().getString("ModuleConsentManagement.filter.name.clear"));
		this.buttonSearchFilterClear.setText(language.getLanguageProperties().getString("ModuleConsentManagement.filter.name.clear"));

		// The window exists only after its first opening; until then there is nothing to relabel.
		if(windowConsentUseCaseDescription != null){
			windowConsentUseCaseDescription.onLanguageChange(languageEvent);
		}
	}
	
	
	
	

	/*
	 * ###################################
	 *  Getters and setters
	 * ###################################
	 */
	public PatientConsentClientDto getPatientConsent() {
		return patientConsent;
	}
	
	/**
	 * Sets rows directly, without the current-list and text filters, the empty label or
	 * re-selection.
	 */
	public void setTableDataList(List<ConsentUseCase> consentUseCases){
		this.consentUseCaseDataTable.setDataList(consentUseCases);
	}
	
	public ConsentUseCaseDataTable getConsentUseCaseDataTable() {
		return this.consentUseCaseDataTable;
	}
	
	public void setConsentPanel(ConsentPanel consentPanel){
		this.selectedConsentPanel = consentPanel;
	}
	
	/**
	 * Loading hides the table and the empty label and disables all inputs; ending it shows the
	 * table again but leaves the empty label hidden until the next refilter decides.
	 */
	public void setIsLoading(boolean isLoading){
		if(isLoading){
			SpiritMaterialLoader.progress(true, collapsibleItemConsentUseCases);
			labelLoading.getElement().getStyle().clearDisplay();
			consentUseCaseDataTable.getElement().getStyle().setDisplay(Style.Display.NONE);
			showLabelNoConsentUseCasesAvailable(false);
			setActionsEnabled(false);
		} else{
			SpiritMaterialLoader.progress(false, collapsibleItemConsentUseCases);
			labelLoading.getElement().getStyle().setDisplay(Style.Display.NONE);
			consentUseCaseDataTable.getElement().getStyle().clearDisplay();
			setActionsEnabled(true);
		}
	}
	
	/**
	 * Sets the list of available consent use cases
	 * @param availableConsentUseCases
	 */
	public void setAvailableConsentUseCases(List<ConsentUseCase> availableConsentUseCases){
		// Copies into the kept list, and null gives an empty one; the table is not refreshed here.
		this.availableConsentUseCases.clear();
		if(availableConsentUseCases != null){
			this.availableConsentUseCases.addAll(availableConsentUseCases);
		}
	}
	
	public void setHandlerOnApplyFilter(ActionHandler<String> handlerOnApplyFilter){
		this.handlerOnApplyFilter = handlerOnApplyFilter;
	}
	
	public void setHandlerOnRowSelect(ActionHandlerTwoTypes<ConsentUseCaseDataTableRow, Boolean> handlerOnRowSelect){
		this.handlerOnRowSelect = handlerOnRowSelect;
	}
	
	
	
	

	/*
	 * ###################################
	 *  Automatic Filtering
	 * ###################################
	 */
	public void updateFilteredList(){
		// Uses the stored current list as the exclusion set.
		updateFilteredList(currentConsentUseCases);
	}
	
	
	/**
	 * Example: available Alpha, Beta and Gamma, current Beta, search text "ma" gives first Alpha
	 * and Gamma, then Gamma only.
	 */
	public void updateFilteredList(List<ConsentUseCase> currentConsentUseCases){
		// remove the current use cases from the available ones
		List<ConsentUseCase> filteredList = filterConsentUseCases(this.availableConsentUseCases, currentConsentUseCases);
		// Any non-empty text, even spaces only, counts as an active filter.
		if(textBoxSearchFilter.getText() != null && !textBoxSearchFilter.getText().isEmpty()){
			currentSearchFilter = textBoxSearchFilter.getText();
			// apply text filter
			filteredList = filterListByString(filteredList, currentSearchFilter);
			textBoxSearchFilter.setLabel(language.getLanguageProperties().getString("ModuleConsentManagement.filter.name") + " (" + currentSearchFilter + ")");
			buttonSearchFilterApply.setIconType(IconType.PLAYLIST_ADD_CHECK);
			buttonSearchFilterApply.setTooltip(language.getLanguageProperties().getString("ModuleConsentManagement.filter.name.active"));
		} else{
			currentSearchFilter = null;
			textBoxSearchFilter.setLabel(language.getLanguageProperties().getString("ModuleConsentManagement.filter.name"));
			buttonSearchFilterApply.setIconType(IconType.FILTER_LIST);
			buttonSearchFilterApply.setTooltip(language.getLanguageProperties().getString("ModuleConsentManagement.filter.name.apply"));
		}
		
		// The whole data list is replaced, which is why the selection and disabled state are set
		// again below.
		getConsentUseCaseDataTable().setDataList(filteredList);
		
		if(filteredList.isEmpty()){
			showLabelNoConsentUseCasesAvailable(true);
		} else{
			showLabelNoConsentUseCasesAvailable(false);
		}
		
		// Only rows whose use case is in the selection list are selected; selected items filtered
		// out stay in the list.
		selectRows(selectedConsentUseCases); //keep selection after filtering
		
		// Re-apply the disabled state after the data list was replaced
		if(!getConsentUseCaseDataTable().isEnabled()){
			getConsentUseCaseDataTable().setEnabled(false);
		}
	}
	
	
	/**
	 * Returns a new list with listA's order, less every entry whose key equals a key in listB;
	 * listA is not changed. Keys k1, k2 and k3 minus k2 give k1 and k3.
	 */
	protected List<ConsentUseCase> filterConsentUseCases(List<ConsentUseCase> listA, List<ConsentUseCase> listB){
		List<ConsentUseCase> newList = new ArrayList<>(listA);
		Iterator<ConsentUseCase> iterator = newList.iterator();
		
		while (iterator.hasNext()) {
			ConsentUseCase currentUseCase = iterator.next();
		    for(int i = 0; i < listB.size(); i++) {
		    	// Matching is by key, not by object equality, so a different instance with the
		    	// same key is still removed.
		    	if(currentUseCase.getKey().equals(listB.get(i).getKey())){
		    		iterator.remove();
		    		break;
		    	}
		    }
		}
		
		return newList;
	}
	
	
	/**
	 * A null or empty filter returns the given list itself, not a copy; entries with a null name
	 * never match a real filter.
	 */
	protected List<ConsentUseCase> filterListByString(List<ConsentUseCase> filteredList, String filter){
		if(filter != null && !filter.isEmpty()){
			List<ConsentUseCase> stringFilteredList = new ArrayList<>(0);
			
			for(ConsentUseCase currentConsentUseCase : filteredList){
				if(currentConsentUseCase.getName() != null && 
						currentConsentUseCase.getName().toLowerCase().contains(filter.toLowerCase())){
					stringFilteredList.add(currentConsentUseCase);
				}
			}
			
			return stringFilteredList;
		} else{
			return filteredList;
		}
	}
	
	
	/**
	 * Clearing the display value lets the stylesheet decide how the label is shown again.
	 */
	protected void showLabelNoConsentUseCasesAvailable(boolean showLabelNoConsentUseCasesAvailable){
		if (showLabelNoConsentUseCasesAvailable) {
			labelConsentUseCasesAvailable.getElement().getStyle().clearDisplay();
		} else {
			labelConsentUseCasesAvailable.getElement().getStyle().setDisplay(Style.Display.NONE);
		}
	}

	
	
	/**
	 * Reset the search filter and the selection
	 */
	public void resetWidgets() {
		// The selection is cleared before refiltering, so selectRows re-selects nothing.
		this.textBoxSearchFilter.clear();
		this.textBoxSearchFilter.reset();
		this.currentSearchFilter = null;
		this.clearSelection();
		this.updateFilteredList();
	}
	
	
	/**
	 * Current use cases and the selection list are kept; the next refilter shows an empty table
	 * until new available use cases are set.
	 */
	public void clearData() {
		this.consentUseCaseDataTable.clearRows(true);
		this.availableConsentUseCases.clear();
	}
	
	
	/**
	 * Clears the internal list and deselects every row in the table as well.
	 */
	public void clearSelection() {
		this.selectedConsentUseCases.clear();
		this.getConsentUseCaseDataTable().selectAllRows(false);
	}

	
	/**
	 * One window is made on first use and reused afterwards; it gets the stored language only when
	 * created.
	 */
	protected void openWindowConsentUseCaseDescription(ConsentUseCase consentUseCase){
		if (windowConsentUseCaseDescription == null) {
			windowConsentUseCaseDescription = new WindowConsentUseCaseDescription();
			windowConsentUseCaseDescription.onLanguageChange(language);
		}
		// A logo URI is used only when present and non-empty; otherwise null is passed so the
		// window shows no logo.
		if (consentUseCase != null
				&& consentUseCase.getLogo() != null
				&& consentUseCase.getLogo().getUri() != null
				&& !consentUseCase.getLogo().getUri().isEmpty()) {
			windowConsentUseCaseDescription.setImageConsentUseCaseLogo(consentUseCase.getLogo().getUri());
		} else{
			windowConsentUseCaseDescription.setImageConsentUseCaseLogo(null);
		}

		// The use case is read here without a null check; the table handler only calls this with a
		// non-null value.
		windowConsentUseCaseDescription.setDescription(consentUseCase.getDescription());
		windowConsentUseCaseDescription.setTitle(language.getLanguageProperties().getString("general.description.of") + " " + consentUseCase.getName());
		windowConsentUseCaseDescription.open();
	}

	
	/**
	 * Select the table rows of the consent use cases contained in the list
	 * @param consentUseCasesToSelect
	 */
	protected void selectRows(List<ConsentUseCase> consentUseCasesToSelect){
		// Rows are matched to use cases by equals on the row data, unlike the key match in
		// filterConsentUseCases; each match is selected through the table with false as the second
		// argument.
		for (ConsentUseCase currentConsentUseCase : consentUseCasesToSelect) {
			// check if the current consent use case is contained in the table rows
			for(RowComponent<ConsentUseCaseDataTableRow> currentRow : consentUseCaseDataTable.getRows()){
				if(currentRow.getData().getData().equals(currentConsentUseCase)){
					consentUseCaseDataTable.selectRow(currentRow.getWidget().getElement(), false);
				}
			}
		}
	}
	
	
	/**
	 * Returns the live list, so changes made by callers alter the panel's selection state.
	 */
	public List<ConsentUseCase> getSelectedConsentUseCases(){
		return selectedConsentUseCases;
	}
	
	/**
	 * Also enables or disables the table, whose state updateFilteredList re-applies after
	 * replacing the rows.
	 */
	public void setActionsEnabled(boolean enabled){
		this.buttonSearchFilterApply.setEnabled(enabled);
		this.buttonSearchFilterClear.setEnabled(enabled);
		this.textBoxSearchFilter.setEnabled(enabled);
		this.consentUseCaseDataTable.setEnabled(enabled);
	}
	
	/**
	 * Returns the live list used as the exclusion set.
	 */
	public List<ConsentUseCase> getCurrentConsentUseCases() {
		return currentConsentUseCases;
	}
	
	/**
	 * Copies the given list and refilters at once, so the language must already be set.
	 */
	public void setCurrentConsentUseCases(List<ConsentUseCase> currentConsentUseCases) {
		this.currentConsentUseCases.clear();
		if(currentConsentUseCases != null && !currentConsentUseCases.isEmpty()){
			this.currentConsentUseCases.addAll(currentConsentUseCases);
		}
		// Refresh the table so that the current use cases are no longer listed as available
		this.updateFilteredList();
	}
	
}
