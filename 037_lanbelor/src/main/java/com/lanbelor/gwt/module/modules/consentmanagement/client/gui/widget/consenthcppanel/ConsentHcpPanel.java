/*
 * Lets the user pick health care providers from a filterable table and adds them to, or removes
 * them from, the consent data table of the attached ConsentPanel. The caller loads the candidates
 * with setAvailableHealthCareProviders and then calls updateFilteredList, which copies them,
 * filters them by name, shows them in consentHcpDataTable and pre-selects the rows already in the
 * consent panel. Row add and remove events come back through handlerOnAdd and handlerOnRemove.
 * When requiresHcpAgreement is set, an add first asks the server for an agreement document and
 * waits for a yes or no in an iframe window. The shared state is the candidate list, the latest
 * filtered copy, the filter text and the language event, which must be set by onLanguageChange
 * before any filtering, because the label texts are read from it.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consenthcppanel;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientAgreementToPrintRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientAgreementToPrintRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.HealthCareProvider;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsentClientDto;
import com.lanbelor.ehr.base.plugin.consentmanagement.gwt.remoting.client.EhrRS_ConsentManagement;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.material.collapsible.SpiritMaterialCollapsibleHeader;
import com.lanbelor.gwt.material.progress.SpiritMaterialLoader;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowIFrameAgreement;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.UtilityConsentManagement;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consenthcpdatarow.ConsentHcpDataTableRow;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consenthcptable.ConsentHcpDataTable;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentpanel.ConsentPanel;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.data.component.RowComponent;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialCollapsibleItem;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialLoader;
import gwt.material.design.client.ui.MaterialTextBox;
import gwt.material.design.client.ui.table.TableRow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConsentHcpPanel extends Composite implements LanguageListener
{
	/**
	 * Binds the UiBinder template to this class; consentHcpDataTable is provided, so it has to
	 * exist before createAndBindUi runs.
	 */
	private static ConsentHcpPanelUiBinder uiBinder = GWT.create(ConsentHcpPanelUiBinder.class);
	interface ConsentHcpPanelUiBinder extends UiBinder<Widget, ConsentHcpPanel>
	{
	}
	
	// ---------------------------------------------------------------------------------------------
	// Local Types
	// ---------------------------------------------------------------------------------------------
	
	protected ActionHandler<ConsentHcpDataTableRow> handlerOnAdd = new ActionHandler<ConsentHcpDataTableRow>()
	{
		// Called by the data table when a row is selected; a null row is ignored.
		@Override
		public void onAction(ConsentHcpDataTableRow consentHcpDataTableRow)
		{
			if (consentHcpDataTableRow != null)
			{
				HealthCareProvider healthCareProviderToAdd = consentHcpDataTableRow.getData();
				
				// Without an agreement requirement the provider is added at once; with it, the add
				// waits on the asynchronous server call and the user's answer.
				if (requiresHcpAgreement)
				{
					askForAddHealthCareProvider(language, healthCareProviderToAdd, new AsyncCallback<Boolean>()
					{
						// On a failed request or a "no" answer the row is still shown as selected,
						// so it is deselected by hand to keep the table in step with the consent
						// list.
						@Override
						public void onFailure(Throwable throwable)
						{
							// Deselect hidden check box
							deselectTableRow(consentHcpDataTableRow);
						}
						
						@Override
						public void onSuccess(Boolean decision)
						{	
							if (decision)
							{
								// After an agreed add the table is rebuilt, so the new provider is
								// pre-selected from the consent list.
								addHealthCareProvider(healthCareProviderToAdd);
								updateFilteredList();
							}
							else
							{
								// Deselect hidden check box
								deselectTableRow(consentHcpDataTableRow);
							}
						}
					});
				}
				else
				{
					addHealthCareProvider(healthCareProviderToAdd);
				}
			}
		}
	};
	
	/** Removes one healthcareprovider from the consentdatatable in the consent panel**/
	protected ActionHandler<ConsentHcpDataTableRow> handlerOnRemove = new ActionHandler<ConsentHcpDataTableRow>()
	{
		// Takes the consent panel's current list, removes the provider with the same key and
		// writes the list back; selectedConsentPanel must be set first.
		@Override
		public void onAction(ConsentHcpDataTableRow actionObject)
		{
			List<HealthCareProvider> list = selectedConsentPanel.getConsentDataTable().getConsentDataListValues();
			removeHcp(list, actionObject.getData());
			
			selectedConsentPanel.setTableDataList(list);
		}
	};
	
	// ---------------------------------------------------------------------------------------------
	// Members
	// ---------------------------------------------------------------------------------------------

	protected LanguageEvent language;	
	/**
	 * Returned by getPatientConsent; nothing in this class assigns it.
	 */
	protected PatientConsentClientDto patientConsent;
	/**
	 * Target of all adds and removes, and the source of the pre-selection in updateFilteredList;
	 * set by setConsentPanel.
	 */
	protected ConsentPanel selectedConsentPanel;
	
	/**
	 * Kept sorted by the shared provider comparator; cleared and refilled in place, never
	 * replaced.
	 */
	protected List<HealthCareProvider> availableHealthCareProviders = new ArrayList<HealthCareProvider>(0);
	/**
	 * Fresh copy of availableHealthCareProviders made on each updateFilteredList;
	 * filterListByString reads it, so it must be filled before that call.
	 */
	protected List<HealthCareProvider> currentlyFilteredList; // Only stored temporarily in method updateFilteredList
	
	// ---------------------------------------------------------------------------------------------
	// UI Binder
	// ---------------------------------------------------------------------------------------------
	
	@UiField(provided = true) protected ConsentHcpDataTable consentHcpDataTable;

	@UiField protected MaterialLabel labelLoading;
	@UiField protected MaterialLabel labelNoHcpsAvailable;
	
	@UiField protected MaterialTextBox textBoxSearchFilter;
	@UiField protected MaterialButton buttonSearchFilterApply;
	@UiField protected MaterialButton buttonSearchFilterClear;
	
	@UiField protected MaterialCollapsibleItem collapsibleItemHcps;
	@UiField protected SpiritMaterialCollapsibleHeader collapsibleHeaderHcps;
	/**
	 * Non-null only while a non-empty filter text was applied; onLanguageChange uses it to show
	 * the active filter in the label.
	 */
	protected String currentSearchFilter;
	
	// ---------------------------------------------------------------------------------------------
	// Constructor
	// ---------------------------------------------------------------------------------------------
	
	public ConsentHcpPanel()
	{
		this(false);
	}
	
	/**
	 * The data table is built here, before initWidget, because its UiField is marked provided.
	 */
	public ConsentHcpPanel(boolean showHcpLogo)
	{
		consentHcpDataTable = new ConsentHcpDataTable(showHcpLogo);				
		
		// Initializes UI Binder widgets
		initWidget(uiBinder.createAndBindUi(this));
		
		// Holds a default label until onLanguageChange replaces it with the translated one.
		textBoxSearchFilter.setLabel("Name filtern");
		
		// Set handler of consent hcp data table component that adds hcps to the selected patients consents;
		consentHcpDataTable.setHandlerOnAdd(handlerOnAdd);
		// Set handler of consent hcp data table component that removes hcps from the selected patients consents;
		consentHcpDataTable.setHandlerOnRemove(handlerOnRemove);
		
		//Handle enter in text box for filter
		textBoxSearchFilter.addKeyDownHandler(new KeyDownHandler()
		{				
			@Override
			public void onKeyDown(KeyDownEvent event)
			{
				// Enter applies the filter the same way as the apply button.
				if(event.getNativeKeyCode() == KeyCodes.KEY_ENTER)
				{
					updateFilteredList();
				}
			}
		});
		
		buttonSearchFilterApply.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				updateFilteredList();
			}
		});
		
		buttonSearchFilterClear.addClickHandler(new ClickHandler()
		{
			
			@Override
			public void onClick(ClickEvent event)
			{
				// Clearing the text and refiltering makes updateFilteredList take the empty
				// branch, resetting currentSearchFilter to null and showing every provider.
				textBoxSearchFilter.clear();
				updateFilteredList();
			}
		});
	}
	

	
	// ---------------------------------------------------------------------------------------------
	// Methods
	// ---------------------------------------------------------------------------------------------
	
	/** Deselects a table row of consent healthcareprovider data table when the deselection does not work over the handler. **/
	protected void deselectTableRow(ConsentHcpDataTableRow consentHcpDataTableRow)
	{
		// getRow yields null when the row is not currently in the table, and then there is nothing
		// to deselect.
		RowComponent<ConsentHcpDataTableRow> row = consentHcpDataTable.getRow(consentHcpDataTableRow);
		if (row != null)
		{
			// The false argument is passed to the data table's deselectRow together with the row's
			// element.
			consentHcpDataTable.deselectRow(((TableRow) row.getWidget()).getElement(), false);
		}
	}



	/** Informs about the current used internationalization properties for the text box. **/
	@Override
	public void onLanguageChange(LanguageEvent languageEvent)
	{
		// Stored because updateFilteredList and askForAddHealthCareProvider read their texts and
		// language code from it later.
		this.language = languageEvent;
		
		if (consentHcpDataTable != null)
		{
			consentHcpDataTable.onLanguageChange(languageEvent);
		}
		
		labelLoading.setText(languageEvent.getLanguageProperties().getString("ModuleConsentManagement.loading"));
		
		// With an active filter, the label shows its text in brackets, for example the translated
		// name label followed by " (clinic)".
		if(currentSearchFilter != null)
		{
			textBoxSearchFilter.setLabel(language.getLanguageProperties().getString("ModuleConsentManagement.filter.name") + " (" + currentSearchFilter + ")");
		}
		else
		{
			textBoxSearchFilter.setLabel(language.getLanguageProperties().getString("ModuleConsentManagement.filter.name"));
			
		}
		
		// The apply button text follows the same state: the active text while a filter is set,
		// otherwise the apply text.
		if(currentSearchFilter != null)
		{
			buttonSearchFilterApply.setTooltip(language.getLanguageProperties().getString("ModuleConsentManagement.filter.name.active"));
			buttonSearchFilterApply.setText(language.getLanguageProperties().getString("ModuleConsentManagement.filter.name.active"));
		}
		else
		{
			buttonSearchFilterApply.setTooltip(language.getLanguageProperties().getString("ModuleConsentManagement.filter.name.apply"));
			buttonSearchFilterApply.setText(language.getLanguageProperties().getString("ModuleConsentManagement.filter.name.apply"));
		}
		buttonSearchFilterClear.setTooltip(language.getLanguageProperties().getString("ModuleConsentManagement.filter.name.clear"));
		buttonSearchFilterClear.setText(language.getLanguageProperties().getString("ModuleConsentManagement.filter.name.clear"));
		
		collapsibleHeaderHcps.setText(language.getLanguageProperties().getString("ModuleConsentManagement.available.hcps"));
		
		
	}
	
	
	public PatientConsentClientDto getPatientConsent()
	{
		return patientConsent;
	}
	
	/**
	 * Writes straight into the data table without filtering or pre-selecting rows.
	 */
	public void setTableDataList(List<HealthCareProvider> healthCareProviders)
	{
		consentHcpDataTable.setDataList(healthCareProviders);
	}
	
	public ConsentHcpDataTable getConsentHcpDataTable()
	{
		return consentHcpDataTable;
	}
	
	public void setConsentPanel(ConsentPanel consentPanel)
	{
		this.selectedConsentPanel = consentPanel;
	}
	
	/**
	 * While loading, the loader runs on the collapsible item, the table and the no-providers label
	 * are hidden and all controls are disabled. Afterwards the table is shown again, but the
	 * no-providers label is left for updateFilteredList to decide.
	 */
	public void setIsLoading(boolean isLoading)
	{
		if(isLoading)
		{
			MaterialLoader.progress(true, collapsibleItemHcps);
			labelLoading.getElement().getStyle().clearDisplay();
			consentHcpDataTable.getElement().getStyle().setDisplay(Style.Display.NONE);
			showLabelNoHcpAvailable(false);
			setActionsEnabled(false);
		}
		else
		{
			MaterialLoader.progress(false, collapsibleItemHcps);
			labelLoading.getElement().getStyle().setDisplay(Style.Display.NONE);
			consentHcpDataTable.getElement().getStyle().clearDisplay();
			setActionsEnabled(true);
		}
	}
	
	/**
	 * Sorts the caller's list in place with List.sort before copying it; a null argument leaves
	 * the candidate list empty. The table itself is only updated by a later updateFilteredList.
	 */
	public void setAvailableHealthCareProviders(List<HealthCareProvider> availableHealthCareProviders)
	{
		this.availableHealthCareProviders.clear();
		if(availableHealthCareProviders != null)
		{
			//sorts new list by health care provider name
			availableHealthCareProviders.sort(UtilityConsentManagement.getComparatorHealthCareProvider());
			this.availableHealthCareProviders.addAll(availableHealthCareProviders);
		}
	}
	
	/**
	 * Rebuilds the table from availableHealthCareProviders. Only a non-empty text counts as a
	 * filter, and the icon, label and tooltip are switched to show whether one is active.
	 */
	public void updateFilteredList()
	{	
		// Both copies are taken before filtering, so the candidate list is never changed by
		// filtering; filterListByString needs currentlyFilteredList set here.
		List<HealthCareProvider> filteredList = new ArrayList<>(availableHealthCareProviders);
		currentlyFilteredList = new ArrayList<>(filteredList);
		
		if(textBoxSearchFilter.getText() != null && !textBoxSearchFilter.getText().isEmpty())
		{
			currentSearchFilter = textBoxSearchFilter.getText();
			
			// Case-insensitive substring match on the name; for example the filter "ber" keeps
			// "Berlin Clinic" and "Uberti" but drops providers with a null name.
			filteredList = filterListByString(currentSearchFilter);
			
			textBoxSearchFilter.setLabel(language.getLanguageProperties().getString("ModuleConsentManagement.filter.name") + " ("+currentSearchFilter+")");
			buttonSearchFilterApply.setIconType(IconType.PLAYLIST_ADD_CHECK);
			buttonSearchFilterApply.setTooltip(language.getLanguageProperties().getString("ModuleConsentManagement.filter.name.active"));
		}
		else
		{
			currentSearchFilter = null;;
			
			textBoxSearchFilter.setLabel(language.getLanguageProperties().getString("ModuleConsentManagement.filter.name"));
			buttonSearchFilterApply.setIconType(IconType.FILTER_LIST);
			buttonSearchFilterApply.setTooltip(language.getLanguageProperties().getString("ModuleConsentManagement.filter.name.apply"));
		}
		
		// The data list is replaced first, so the pre-selection below marks rows of the new list.
		getConsentHcpDataTable().setDataList(filteredList);
		
		if(filteredList.isEmpty())
		{
			showLabelNoHcpAvailable(true);
		}
		else
		{
			showLabelNoHcpAvailable(false);
			// Rows whose providers are already in the consent panel's list are pre-selected; this
			// needs selectedConsentPanel, which is only read when the filtered list has entries.
			getConsentHcpDataTable().preSelectHcpRows(selectedConsentPanel.getConsentDataTable().getConsentDataListValues());
		}
	}
	
	/**
	 * Filters currentlyFilteredList, not the argument list; with a null or empty filter it returns
	 * that same list object, not a copy.
	 */
	protected List<HealthCareProvider> filterListByString(String filter)
	{
		if(filter != null && !filter.isEmpty())
		{
			List<HealthCareProvider> stringFilteredList = new ArrayList<>(0);
			
			for(HealthCareProvider currentHealthCareProvider : currentlyFilteredList)
			{
				if(currentHealthCareProvider.getName() != null && currentHealthCareProvider.getName().toLowerCase().contains(filter.toLowerCase()))
				{
					stringFilteredList.add(currentHealthCareProvider);
				}
			}
			
			return stringFilteredList;
		}
		else
		{
			return currentlyFilteredList;
		}
	}
	
	
	/**
	 * Returns a copy of listA without every entry whose key equals a key in listB; for example
	 * keys A,B,C against B gives A,C. Keys in listA are assumed to be non-null, because
	 * getKey().equals is called on them.
	 */
	protected List<HealthCareProvider> filterPatientConsents(List<HealthCareProvider> listA, List<HealthCareProvider> listB)
	{
		List<HealthCareProvider> newList = new ArrayList<HealthCareProvider>(listA);
		
		Iterator<HealthCareProvider> iterator = newList.iterator();
		
		// Loop over new list and remove items if they contain in filter list
		
		
		while (iterator.hasNext())
		{
			HealthCareProvider currentHcp = iterator.next();
			
			for (int i = 0; i < listB.size(); i++)
			{
				if (currentHcp.getKey().equals(listB.get(i).getKey()))
				{
					iterator.remove();
					// One match is enough to drop the entry, so the inner loop stops there.
					break;
				}
			}
		}
		
		return newList;
	}
	
	/**
	 * Shows the label by clearing the inline display style, which falls back to the stylesheet,
	 * and hides it with display none.
	 */
	protected void showLabelNoHcpAvailable(boolean showLabelNoHcpAvailable)
	{
		if(showLabelNoHcpAvailable)
		{
			labelNoHcpsAvailable.getElement().getStyle().clearDisplay();
		}
		else
		{
			labelNoHcpsAvailable.getElement().getStyle().setDisplay(Style.Display.NONE);
		}
	}



	/**
	 * Clears the filter and the candidates, then refilters; the result is an empty table with the
	 * no-providers label shown, so the consent panel is not read.
	 */
	public void resetWidgets()
	{
		textBoxSearchFilter.clear();
		textBoxSearchFilter.reset();
		currentSearchFilter = null;
		
		availableHealthCareProviders.clear();
		if(currentlyFilteredList != null)
		{
			currentlyFilteredList.clear();
		}
		
		updateFilteredList();
	}


	/** Informs if a distinct list of HealthCareProvider contains a healthCareProviderToCheck. **/
	protected boolean containsHcp(List<HealthCareProvider> listHealthCareProvider,
			HealthCareProvider healthCareProviderToCheck)
	{
		// An empty or null key never matches, so such a provider counts as absent and
		// addHealthCareProvider will add it.
		if(       listHealthCareProvider == null
			   || listHealthCareProvider.isEmpty()
			   || healthCareProviderToCheck == null
			   || healthCareProviderToCheck.getKey() == null
			   || healthCareProviderToCheck.getKey().isEmpty())
		{
			return false;
		}
		
		for(HealthCareProvider currentHealthCareProvider : listHealthCareProvider)
		{
			if(currentHealthCareProvider.getKey() != null && currentHealthCareProvider.getKey().equals(healthCareProviderToCheck.getKey()))
			{
				return true;
			}
		}
		
		return false;
	}
	
	
	/** Removes one healthCareProviderToRemove from a listHealthCareProvider. 
	 * @return true-on success, false-on failure **/
	protected boolean removeHcp(List<HealthCareProvider> listHealthCareProvider,
			HealthCareProvider healthCareProviderToRemove)
	{
		// Same guards as containsHcp; returns false when nothing was removed.
		if(       listHealthCareProvider == null
			   || listHealthCareProvider.isEmpty()
			   || healthCareProviderToRemove == null
			   || healthCareProviderToRemove.getKey() == null
			   || healthCareProviderToRemove.getKey().isEmpty())
		{
			return false;
		}
		
		// Only the first entry with a matching key is removed, so duplicates after it stay in the
		// list.
		for(int i = 0; i < listHealthCareProvider.size(); i++)
		{
			if(listHealthCareProvider.get(i).getKey() != null &&
			   listHealthCareProvider.get(i).getKey().equals(healthCareProviderToRemove.getKey()))
			{
				listHealthCareProvider.remove(i);
				
				return true;
			}
		}
		
		return false;
	}
	
	
	// Only required for patient agreement on adding hcp from panel
	protected EhrPatientClientDto patient;

	public EhrPatientClientDto getPatient()
	{
		return patient;
	}

	public void setPatient(EhrPatientClientDto patient)
	{
		this.patient = patient;
	}
	
	/** Contains the requiredHcpAgreement Property of all consent types of a consent element. **/
	protected boolean requiresHcpAgreement = false;
	
	/**
	 * Set by the caller from the consent types; read by handlerOnAdd to decide whether an add
	 * needs the agreement step.
	 */
	public boolean isRequiresHcpAgreement()
	{
		return requiresHcpAgreement;
	}

	public void setRequiresHcpAgreement(boolean requiresHcpAgreement)
	{
		this.requiresHcpAgreement = requiresHcpAgreement;
	}
	
	
	/**
	 * Enables or disables the filter controls and the data table together; the loading and
	 * agreement paths turn them off while a request runs.
	 */
	public void setActionsEnabled(boolean enabled)
	{
		buttonSearchFilterApply.setEnabled(enabled);
		buttonSearchFilterClear.setEnabled(enabled);
		textBoxSearchFilter.setEnabled(enabled);
		consentHcpDataTable.setEnabled(enabled);
	}
	
	
	/** Adds healthCareProvider to the consentpanels consentDataTable. **/
	public void addHealthCareProvider(HealthCareProvider healthCareProvider)
	{
		// Gets current list in the consentdatatable.
		List<HealthCareProvider> list = selectedConsentPanel.getConsentDataTable().getConsentDataListValues();
		
		// When it does not contain the healthcareprovider, add it.
		if(!containsHcp(list, healthCareProvider))
		{
			// The list is only re-sorted when something was added; the list is written back to the
			// consent panel in either case.
			list.add(healthCareProvider);
			// After adding, sort the list again.
			list.sort(UtilityConsentManagement.getComparatorHealthCareProvider());
		}
		
		//Update the list in the consentdatatable.
		selectedConsentPanel.setTableDataList(list);
	}
	
	/**
	 * Created on first use and reused by every later agreement request.
	 */
	protected SpiritMaterialWindowIFrameAgreement windowPatientAgreement;
	
	/** Creates window with patientAgreement iframe on the url. Callback indicates result. **/
	public void openWindowPatientAgreement(LanguageEvent language, String url, HealthCareProvider healthCareProvider, AsyncCallback<Boolean> callback)
	{
		// The window is built once with the current language and printing turned off.
		if (windowPatientAgreement == null)
		{
			windowPatientAgreement = new SpiritMaterialWindowIFrameAgreement(language);
			windowPatientAgreement.setEnabledPrint(false);
		}
		
		// Both handlers are set on every call, so the yes and no buttons answer the callback of
		// the latest request.
		windowPatientAgreement.setHandlerOnNo(new ActionHandlerSimple()
		{
			@Override
			public void onAction()
			{
				callback.onSuccess(false);
			}
		});
		windowPatientAgreement.setHandlerOnYes(new ActionHandlerSimple()
		{
			@Override
			public void onAction()
			{
				callback.onSuccess(true);
			}
		});
		windowPatientAgreement.setFrameUrl(url);
		
		windowPatientAgreement.open();
	}
	
	/**Shows (when necessary) agreement window and tells the callback when user answer or any failure occurs **/
	public void askForAddHealthCareProvider(LanguageEvent language, HealthCareProvider healthCareProvider, AsyncCallback<Boolean> callback)
	{
		// The request carries the patient, the consent use case of the selected panel, a
		// one-element provider list, the agreement type and the language code; setPatient must be
		// called beforehand.
		GetPatientAgreementToPrintRq request = new GetPatientAgreementToPrintRq();
		
		request.setPatient(patient);
		request.setConsentUseCase(selectedConsentPanel.getPatientConsent().getConsentUseCase());
		
		/* Now only 1 Hcp possible */
		ArrayList<HealthCareProvider> listHealthCareProvider = new ArrayList<HealthCareProvider>();
		listHealthCareProvider.add(healthCareProvider);
		request.setHealthCareProviders(listHealthCareProvider);
		
		request.setAgreementType(GetPatientAgreementToPrintRq.AgreementType.HEALTH_CARE_PROVIDER);
		request.setLanguageCode(language.getLanguageCode());
		
		// The global loader and disabled controls stay in place until the server answers; both
		// result branches undo them.
		SpiritMaterialLoader.progress(true);
		setActionsEnabled(false);
		
		EhrRS_ConsentManagement.Util.getInstance().getPatientAgreementToPrint(request, new EhrPortalCallback<GetPatientAgreementToPrintRsp>(new AsyncCallback<GetPatientAgreementToPrintRsp>()
		{
			@Override
			public void onSuccess(GetPatientAgreementToPrintRsp result)
			{
				SpiritMaterialLoader.progress(false);
				setActionsEnabled(true);
				
				// A null result or an empty URL is treated as a refusal: the callback gets false
				// and handlerOnAdd deselects the row.
				if (result != null)
				{
					if (result.getUrl() != null && !result.getUrl().isEmpty())
					{
						openWindowPatientAgreement(language, result.getUrl(), healthCareProvider, callback);
					}
					else
					{
						callback.onSuccess(false);
					}
				}
				else
				{
					callback.onSuccess(false);
				}
			}
			
			@Override
			public void onFailure(Throwable throwable)
			{
				// The failure is passed on first, then the loader and controls are restored.
				callback.onFailure(throwable);
				
				SpiritMaterialLoader.progress(false);
				setActionsEnabled(true);
			}
		}));
	}
}
