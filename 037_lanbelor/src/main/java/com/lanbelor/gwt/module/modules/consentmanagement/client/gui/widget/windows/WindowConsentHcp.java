package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.windows;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientAgreementToPrintRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientAgreementToPrintRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.HealthCareProvider;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsentClientDto;
import com.lanbelor.ehr.base.plugin.consentmanagement.gwt.remoting.client.EhrRS_ConsentManagement;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.material.progress.SpiritMaterialLoader;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowIFrameAgreement;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.UtilityConsentManagement;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consenthcpdatarow.ConsentHcpDataTableRow;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentpanel.ConsentPanel;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentusecasepanel.ConsentUseCaseHcpPanel;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class WindowConsentHcp.
 */
public class WindowConsentHcp extends WindowConsentHcpBase {

	/** The button add hcp. */
	protected MaterialButton buttonAddHcp;

	/** The handler on add hcp. */
	protected ActionHandler<PatientConsentClientDto> handlerOnAddHcp = null;

	/** The consent use case hcp panel. */
	protected ConsentUseCaseHcpPanel consentUseCaseHcpPanel;

	/** The selected consent panel. */
	protected ConsentPanel selectedConsentPanel = null;

	/** The current patient. */
	protected EhrPatientClientDto currentPatient = null;

	/** The window patient agreement. */
	protected SpiritMaterialWindowIFrameAgreement windowPatientAgreement = null;

	/** The close window after add. */
	protected boolean closeWindowAfterAdd = false;

	/** The unfiltered available healthcare providers. */
	protected ArrayList<HealthCareProvider> unfilteredAvailableHcps = null;

	/**
	 * Instantiates a new window consent hcp.
	 */
	public WindowConsentHcp() {
		this(false);
	}

	/**
	 * Instantiates a new window consent hcp.
	 *
	 * @param showHcpLogo the show hcp logo
	 */
	public WindowConsentHcp(boolean showHcpLogo) {
		// The super constructor calls the overridden initButtons, so buttonAddHcp already exists
		// when the row-select handler below uses it.
		super(showHcpLogo);

		consentUseCaseHcpPanel = new ConsentUseCaseHcpPanel(showHcpLogo);
		getBody().add(consentUseCaseHcpPanel);

		// The flag passed in is ignored. The add button follows the current selection size, so it
		// is enabled only while at least one provider is selected.
		consentUseCaseHcpPanel.setHandlerOnRowSelect(new ActionHandler<Boolean>() {

			@Override
			public void onAction(Boolean rowSelected) {
				if (consentUseCaseHcpPanel.getSelectedHealthCareProvider()
						.size() > 0) {
					buttonAddHcp.setEnabled(true);
				} else {
					buttonAddHcp.setEnabled(false);
				}
			}
		});

		// This holds the full provider list, so the available list can be filtered again after an
		// add without loading it anew.
		unfilteredAvailableHcps = new ArrayList<HealthCareProvider>(0);
	}

	/**
	 * Inits the buttons of the window.
	 */
	@Override
	protected void initButtons() {
		// The order sets the footer layout: the add button comes before the close button.
		initButtonAddHcp();
		initButtonNo();
	}

	/**
	 * Inits the button for adding the selected healthcare providers to the selected consent.
	 */
	protected void initButtonAddHcp() {
		buttonAddHcp = new MaterialButton("Add");

		buttonAddHcp.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				if (selectedConsentPanel != null) {
					// This copy is independent of the panel's selection, which resetWidgets clears
					// after the add.
					List<HealthCareProvider> healthCareProvidersToAdd =
							new ArrayList<HealthCareProvider>(
									consentUseCaseHcpPanel
											.getSelectedHealthCareProvider());

					if (healthCareProvidersToAdd != null
							&& !healthCareProvidersToAdd.isEmpty()) {

						if (requiresHcpAgreement) {
							// Controls stay disabled while the agreement request and window are
							// pending; both callback paths below enable them again.
							buttonAddHcp.setEnabled(false);
							buttonClose.setEnabled(false);

							consentUseCaseHcpPanel.setActionsEnabled(false);

							askForAddHealthCareProvider(
									language,
									healthCareProvidersToAdd,
									new AsyncCallback<Boolean>() {

										@Override
										public void onFailure(Throwable throwable) {
											consentUseCaseHcpPanel
													.setActionsEnabled(true);

											buttonAddHcp.setEnabled(true);
											buttonClose.setEnabled(true);
										}

										@Override
										public void onSuccess(Boolean decision) {
											consentUseCaseHcpPanel
													.setActionsEnabled(true);

											buttonAddHcp.setEnabled(true);
											buttonClose.setEnabled(true);

											// A false decision leaves the consent unchanged and
											// the window open.
											if (decision) {
												addHealthCareProviders(healthCareProvidersToAdd);
												// resetWidgets clears the selection and disables the
												// add button. Filtering must then run against the
												// updated table, so that the providers just added
												// drop out of the available list.
												resetWidgets();

												filterAndSetAvailableHcps();
												updateHcpList();
												if (closeWindowAfterAdd) {
													close();
												}
											}
										}
									});
						} else {
							addHealthCareProviders(healthCareProvidersToAdd);
							resetWidgets();

							filterAndSetAvailableHcps();
							updateHcpList();
							if (closeWindowAfterAdd) {
								close();
							}
						}
					}
				}
			}
		});
		getFooter().add(buttonAddHcp);
	}

	/**
	 * Adds the healthcare providers.
	 *
	 * @param healthCareProvdersToAdd the healthcare providers to add
	 */
	protected void addHealthCareProviders(List<HealthCareProvider> healthCareProvdersToAdd) {
		if (healthCareProvdersToAdd != null
				&& !healthCareProvdersToAdd.isEmpty()) {
			// Works on a copy of the table values; the table gets the result only through
			// setTableDataList.
			List<HealthCareProvider> list = new ArrayList<HealthCareProvider>(
					selectedConsentPanel.getConsentDataTable()
							.getConsentDataListValues());
			HealthCareProvider currentHcp;

			for (int i = 0; i < healthCareProvdersToAdd.size(); i++) {
				currentHcp = healthCareProvdersToAdd.get(i);

				// Duplicates are detected by key. A provider with a null or empty key never counts
				// as contained, so it is always appended.
				if (!containsHcp(list, currentHcp)) {
					list.add(currentHcp);
				}
			}
			list.sort(UtilityConsentManagement.getComparatorHealthCareProvider());

			selectedConsentPanel.setTableDataList(list);

			// The toast text depends on how many providers were requested, not on how many were
			// new. For example, selecting 2 providers with 1 already assigned still shows the
			// plural message.
			if (healthCareProvdersToAdd.size() == 1) {
				MaterialToast.fireToast(language.getLanguageProperties()
						.getString("ModuleConsentManagement.hcp.added"));
			} else if (healthCareProvdersToAdd.size() > 1) {
				MaterialToast.fireToast(language.getLanguageProperties()
						.getString("ModuleConsentManagement.hcps.added"));
			}
		}
	}

	/**
	 * Sets the language.
	 *
	 * @param languageEvent the language event
	 * @see com.lanbelor.gwt.events.language.LanguageListener#onLanguageChange(com.lanbelor.gwt.events.language.LanguageEvent)
	 */
	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		super.onLanguageChange(languageEvent);

		consentUseCaseHcpPanel.onLanguageChange(languageEvent);

		buttonAddHcp.setText(languageEvent.getLanguageProperties().getString(
				"general.add"));

		if (windowPatientAgreement != null) {
			windowPatientAgreement.onLanguageChange(languageEvent);
		}
	}

	/**
	 * Resets all widgets to its initial state.
	 */
	@Override
	public void resetWidgets() {
		consentUseCaseHcpPanel.resetWidgets();

		buttonAddHcp.setEnabled(false);
	}

	/**
	 * Sets the loading state of the healthcare provider panel.
	 *
	 * @param isLoading the new checks if is loading
	 */
	@Override
	public void setIsLoading(boolean isLoading) {
		consentUseCaseHcpPanel.setIsLoading(isLoading);
	}

	/**
	 * Sets the consent panel.
	 *
	 * @param consentPanel the new consent panel
	 */
	@Override
	public void setConsentPanel(ConsentPanel consentPanel) {
		selectedConsentPanel = consentPanel;
	}

	/**
	 * Sets the available health care providers.
	 *
	 * @param healthCareProviders the new available health care providers
	 */
	@Override
	public void setAvailableHealthCareProviders(
			List<HealthCareProvider> healthCareProviders) {
		// Keeps its own copy rather than the caller's list; the argument must not be null.
		unfilteredAvailableHcps.clear();
		unfilteredAvailableHcps.addAll(healthCareProviders);

		filterAndSetAvailableHcps(healthCareProviders);
	}

	/**
	 * Filter and set available hcps.
	 *
	 * @param healthCareProviders the health care providers
	 */
	protected void filterAndSetAvailableHcps(List<HealthCareProvider> healthCareProviders) {
		// Without a consent panel, the unfiltered list is shown as is.
		if (selectedConsentPanel != null) {
			ArrayList<HealthCareProvider> filteredHcps = new ArrayList<HealthCareProvider>(
					healthCareProviders);

			HealthCareProvider alreadyAssignedHcp;
			// Removes from the available list each provider whose key is already in the consent
			// table. For example, available [A, B, C] with assigned [B] gives [A, C]. Assigned
			// entries must have a non-null key.
			for (HealthCareProvider currentHcp : selectedConsentPanel.getConsentDataTable()
					.getConsentDataListValues()) {
				alreadyAssignedHcp = null;

				for (HealthCareProvider currentHcpToFilter : filteredHcps) {
					if (currentHcp.getKey()
							.equals(currentHcpToFilter.getKey())) {
						alreadyAssignedHcp = currentHcpToFilter;
						// Only the first match is removed, so a key repeated in the available list
						// still appears once more.
						break;
					}
				}

				if (alreadyAssignedHcp != null) {
					filteredHcps.remove(alreadyAssignedHcp);
				}
			}
			consentUseCaseHcpPanel
					.setAvailableHealthCareProviders(filteredHcps);
		} else {
			consentUseCaseHcpPanel
					.setAvailableHealthCareProviders(healthCareProviders);
		}
	}

	/**
	 * Filter and set available hcps.
	 */
	protected void filterAndSetAvailableHcps() {
		filterAndSetAvailableHcps(unfilteredAvailableHcps);
	}

	/**
	 * Update possible necessary filtered list.
	 */
	@Override
	public void updateHcpList() {
		consentUseCaseHcpPanel.updateFilteredList();
	}

	/**
	 * Sets the patient.
	 *
	 * @param patient the new patient
	 */
	@Override
	public void setPatient(EhrPatientClientDto patient) {
		currentPatient = patient;
	}

	/**
	 * Checks if is a consent use case row is selected.
	 *
	 * @return true, if is consent use case row selected
	 */
	protected boolean isConsentUseCaseRowSelected() {
		boolean isRowSelected = false;

		List<ConsentHcpDataTableRow> selectedRows = consentUseCaseHcpPanel
				.getConsentHcpDataTable()
				.getSelectedRowModels(false);
		if (selectedRows.size() > 0) {
			isRowSelected = true;
		}

		return isRowSelected;
	}

	/**
	 * Contains hcp.
	 *
	 * @param listHealthCareProvider the list health care provider
	 * @param healthCareProviderToCheck the health care provider to check
	 * @return true, if successful
	 */
	protected boolean containsHcp(List<HealthCareProvider> listHealthCareProvider,
			HealthCareProvider healthCareProviderToCheck) {
		if (listHealthCareProvider != null
				&& !listHealthCareProvider.isEmpty()
				&& healthCareProviderToCheck != null
				&& healthCareProviderToCheck.getKey() != null
				&& !healthCareProviderToCheck.getKey().isEmpty()) {
			for (HealthCareProvider currentHealthCareProvider : listHealthCareProvider) {
				if (currentHealthCareProvider.getKey() != null
						&& currentHealthCareProvider.getKey().equals(
								healthCareProviderToCheck.getKey())) {
					return true;
				}
			}

			return false;
		}
		return false;
	}

	/**
	 * Open window patient agreement.
	 *
	 * @param language the language
	 * @param url the url
	 * @param callback the callback
	 */
	public void openWindowPatientAgreement(LanguageEvent language,
			String url,
			AsyncCallback<Boolean> callback) {
		// The window is created once and reused, so its language comes from the first call; later
		// changes reach it through onLanguageChange.
		if (windowPatientAgreement == null) {
			windowPatientAgreement = new SpiritMaterialWindowIFrameAgreement(language);
			windowPatientAgreement.setEnabledPrint(false);
		}

		// The handlers are replaced on every call, so a yes or no answer reaches only the callback
		// of the latest request.
		windowPatientAgreement.setHandlerOnNo(new ActionHandlerSimple() {

			@Override
			public void onAction() {
				callback.onSuccess(false);
			}
		});

		windowPatientAgreement.setHandlerOnYes(new ActionHandlerSimple() {

			@Override
			public void onAction() {
				callback.onSuccess(true);
			}
		});

		windowPatientAgreement.setFrameUrl(url);
		windowPatientAgreement.open();
	}

	/**
	 * Ask for add a new healthcare provider.
	 *
	 * @param language the language
	 * @param healthCareProviders the health care providers
	 * @param callback the callback
	 */
	public void askForAddHealthCareProvider(final LanguageEvent language,
			List<HealthCareProvider> healthCareProviders,
			final AsyncCallback<Boolean> callback) {
		GetPatientAgreementToPrintRq request = new GetPatientAgreementToPrintRq();

		// Needs a non-null selectedConsentPanel; the add button only calls this after checking it.
		request.setPatient(currentPatient);
		request.setConsentUseCase(selectedConsentPanel.getPatientConsent()
				.getConsentUseCase());

		ArrayList<HealthCareProvider> listHealthCareProvider = new ArrayList<HealthCareProvider>(
				healthCareProviders);
		request.setHealthCareProviders(listHealthCareProvider);
		request.setAgreementType(GetPatientAgreementToPrintRq.AgreementType.HEALTH_CARE_PROVIDER);
		request.setLanguageCode(language.getLanguageCode());

		// Both response paths turn the loader off again.
		SpiritMaterialLoader.progress(true);

		EhrRS_ConsentManagement.Util
				.getInstance()
				.getPatientAgreementToPrint(
						request,
						new EhrPortalCallback<GetPatientAgreementToPrintRsp>(
								new AsyncCallback<GetPatientAgreementToPrintRsp>() {

									public void onSuccess(GetPatientAgreementToPrintRsp result) {
										SpiritMaterialLoader.progress(false);

										// The agreement window opens only when the response
										// carries a non-empty URL.
										if (result != null &&
												result.getUrl() != null &&
												!result.getUrl().isEmpty()) {
											openWindowPatientAgreement(language,
													result.getUrl(),
													callback);
										} else {
											callback.onSuccess(false);
										}
									}

									public void onFailure(Throwable caught) {
										SpiritMaterialLoader.progress(false);
										// The failure is passed on, so the caller can enable its
										// controls again.
										callback.onFailure(caught);
									}
								}));
	}

	/**
	 * Sets enables the widgets.
	 *
	 * @param enabled the new enable widgets
	 */
	@Override
	public void enableWidgets(boolean enabled) {
		// The base class handles the close button; this adds the add button.
		super.enableWidgets(enabled);

		buttonAddHcp.setEnabled(enabled);
	}
}
