/*
 * Drives the patient registration screen: it builds the patient data form from the module
 * configuration, checks the input when Save is clicked, asks for confirmation, and then passes the
 * chosen contact type to a save handler that the presenter installs. `initializeInternal` must run
 * first, because it creates `patientData`, and UiBinder then binds that instance into the layout.
 * The click handler also reads the stored `languageEvent`, so `onLanguageChange` must have
 * delivered a non-null event beforehand. After the presenter reports a successful insert, a
 * reusable success dialog lets the user fire a `PatientSelectionEvent` for the new patient on the
 * application event bus.
 */
package com.lanbelor.gwt.module.patientregistration.modules.patientregistration.client.module.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowConfirmation;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.patientregistration.CreatableDomainsMode;
import com.lanbelor.gwt.module.clientconfiguration.module.patientregistration.PatientRegistrationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEvent;
import com.lanbelor.gwt.module.patientregistration.modules.patientregistration.client.gui.modal.DialogRegisterPatient;
import com.lanbelor.gwt.module.patientregistration.modules.patientregistration.client.module.mvp.presenter.PatientRegistrationPresenter;
import com.lanbelor.gwt.module.patientregistration.modules.patientregistration.client.module.mvp.view.resources.ResourcesPatientRegistrationView;
import com.lanbelor.gwt.mvp.view.ViewBase;
import com.lanbelor.gwt.patient.data.PatientData;
import com.lanbelor.gwt.patient.data.UtilPatientData;
import com.lanbelor.gwt.patient.data.pid.PatientIdentifierCollapseBehavior;
import com.lanbelor.gwt.patient.data.pid.SpiritMaterialPatientIdentifierDataTable;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialToast;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public class PatientRegistrationViewImpl
		extends ViewBase<PatientRegistrationPresenter, ResourcesPatientRegistrationView>
		implements PatientRegistrationView {

	/**
	 * Created lazily on the first successful registration and reused afterwards; only its yes
	 * handler is replaced on each use.
	 */
	protected SpiritMaterialWindowConfirmation windowRegistrationSuccessful = null;

	interface PatientRegistrationViewImplUiBinder extends UiBinder<IsWidget, PatientRegistrationViewImpl> {
	}

	private static PatientRegistrationViewImplUiBinder uiBinder = GWT
			.create(PatientRegistrationViewImplUiBinder.class);

	public PatientRegistrationViewImpl(
            ModuleContext<PatientRegistrationPresenter, SpiritGwtApplicationModuleConfig> moduleContext) {
		super(GWT.<ResourcesPatientRegistrationView>create(ResourcesPatientRegistrationView.class), moduleContext);
	}

	// Handler called with the selected contact type when the patient is to be saved.
	protected ActionHandler<String> actionHandlerSave = null;

	/**
	 * Reads the module configuration, creates `patientData` with the configured PID table collapse
	 * behavior, and binds the UI. `patientData` must exist before `createAndBindUi`, because the
	 * field is declared `provided = true`. The callback always reports success.
	 */
	protected void initializeInternal(AsyncCallback<Boolean> callback) {

		// Force injection of the css resource.
		resources.gss().ensureInjected();

		PatientRegistrationModuleConfig config = getModuleClientConfig();

            String stringTableCollapseBehavior = config.getTablePidCollapseBehavior();
            // Falls back to `NEVER` when the configured string is null or empty, or when
            // `fromString` returns null for it.
            PatientIdentifierCollapseBehavior tableCollapseBehavior = PatientIdentifierCollapseBehavior.NEVER;
            if (stringTableCollapseBehavior != null && !stringTableCollapseBehavior.isEmpty()) {
                    PatientIdentifierCollapseBehavior tableCollapseBehaviorFromConfig = PatientIdentifierCollapseBehavior
                                    .fromString(stringTableCollapseBehavior);
                    if (tableCollapseBehaviorFromConfig != null) {
                            tableCollapseBehavior = tableCollapseBehaviorFromConfig;
                    }
            }

            isLocalWorkingDomainRequired = config.isLocalWorkingDomainRequired();
            patientData = new PatientData(config.getPatientData(), config.getPatientIdData(), tableCollapseBehavior);

            CreatableDomainsMode creatableDomainsMode = config.getCreatableDomainsMode();
            // The creatable-domains mode is set on the PID table directly after `patientData` is
            // built, so it is in place before the form is bound and shown.
            patientData.getPatientDataPatientIdentifier().getDataTablePid().setCreatableDomainsMode(creatableDomainsMode);

		// Binding happens only after `patientData` is assigned; UiBinder takes that instance for
		// the provided field instead of constructing its own.
		initWidget(uiBinder.createAndBindUi(this).asWidget());

		callback.onSuccess(true);
	}

	@Override
    protected PatientRegistrationModuleConfig getModuleClientConfig() {
		return (PatientRegistrationModuleConfig)super.getModuleClientConfig();
	}

	@Override
    public void showDialogPatientRegistrationSuccessful(EhrPatientClientDto insertedPatient) {

		if (windowRegistrationSuccessful == null) {
			windowRegistrationSuccessful = new SpiritMaterialWindowConfirmation(
					"patient.registration.dialog.select.patient.header",
					"patient.registration.dialog.select.patient.description",
					"patient.registration.dialog.select.patient",
					"patient.registration.dialog.select.patient.close");
		}
		// The handler is replaced on every call, so the reused dialog always selects the patient
		// from the latest insert rather than an earlier one.
		windowRegistrationSuccessful.setHandlerOnYes(new ActionHandlerSimple() {

			@Override
			public void onAction() {

			    // The client factory is obtained through `GWT.create` here, and the selection
			    // event is fired with the inserted patient and a null second argument.
			    ClientFactory clientFactory = GWT.create(ClientFactory.class);
				clientFactory.getEventBus().fireEvent(new PatientSelectionEvent(insertedPatient, null));
			}
		});
		windowRegistrationSuccessful.open();
	}

	// -- user interface elements

	@UiField MaterialLabel mandatory = null;

	@UiField protected MaterialButton buttonSave = null;

	/**
	 * Not created by UiBinder; `initializeInternal` assigns it before binding.
	 */
	@UiField(provided = true)
	protected PatientData patientData = null;

	@UiField protected MaterialPanel rootPanel = null;

	// -- Ui-Bind elements:

	@UiHandler("buttonSave")
	void onPatientInsert(ClickEvent event) {

		// The non-short-circuit `&` runs both checks even when the first fails, so field
		// validation markers and the missing-local-PID status text both appear in a single click.
		// The `red` style on Save marks the failed attempt until a later valid click or
		// `setPatient` clears it.
		if (patientData.validateData() & checkForLocalPid()) {
			buttonSave.removeStyleName("red");
			askForSave(languageEvent);

		} else {
			// Needs a non-null `languageEvent` to look up the localized message.
			MaterialToast.fireToast(languageEvent.getLanguageProperties()
					.getString("patient.registration.message.mandatory.fields.missing"));
			buttonSave.addStyleName("red");
		}
	}

	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {

		// Stored even when null; the click handler later reads this stored value.
		this.languageEvent = languageEvent;

		if (languageEvent != null) {

		    LanguageProperties language = languageEvent.getLanguageProperties();
			buttonSave.setText(language.getString("patient.registration.save"));
			patientData.onLanguageChange(languageEvent);
			mandatory.setText(language.getString("general.info.text.required.fields"));
		}
	}

	@Override
	public void addPids(ArrayList<EhrPIDClientDto> pidsToAdd) {
		patientData.addPids(pidsToAdd);
	}

	@Override
	public void addPid(EhrPIDClientDto pidToAdd) {
		patientData.addPid(pidToAdd);
	}

	@Override
	public void addPid(EhrPIDClientDto pidToAdd, boolean removable) {
		patientData.addPid(pidToAdd, removable);
	}

	@Override
	public void setPatient(EhrPatientClientDto patientToSet) throws Exception {
		// Loading a patient clears any earlier failed-save marking on the button.
		patientData.setPatient(patientToSet, null);
		buttonSave.removeStyleName("red");
	}

	@Override
	public void setOnSaveHandler(ActionHandler<String> saveHandler) {
		// Replaces any previously set handler; with none set, confirming the save dialog does
		// nothing.
		actionHandlerSave = saveHandler;
	}

	@Override
	public EhrPatientClientDto populatePatient(EhrPatientClientDto patientToPopulate) throws Exception {
		return patientData.populatePatient(patientToPopulate);
	}

	/* Config */
	protected boolean isLocalWorkingDomainRequired = true;

	/** Dialog asking for confirmation before the patient is registered. */
	protected DialogRegisterPatient windowSaveConfirmation = null;

	/**
	 * Builds the confirmation dialog only on the first call, so the configuration and
	 * authorization are read once. Treatment relationship creation is offered only when the config
	 * allows it and the module grants `allowTreatmenRelationshipCreation`. With no config or no
	 * treatment section, it is disabled, with no default selection.
	 */
	public void askForSave(LanguageEvent language) {

		if (windowSaveConfirmation == null) {

		    boolean enableTreatmentRelationshipCreation = false;
			boolean defaultEnabled = false;
			String defaultSelected = null;
			PatientRegistrationModuleConfig config = getModuleClientConfig();
			if (config != null && config.getTreatmentRelationshipCreation() != null) {
				enableTreatmentRelationshipCreation = config.getTreatmentRelationshipCreation()
						.isAllowTreatmenRelationshipCreation() && module
						.getAuthorizationForAccess("allowTreatmenRelationshipCreation");
				defaultEnabled = config.getTreatmentRelationshipCreation().isDefaultEnabled();
				defaultSelected = config.getTreatmentRelationshipCreation().getDefaultSelected();
			}

			windowSaveConfirmation = new DialogRegisterPatient(null, "patient.registration.dialog.register.patient.description",
					null, null, enableTreatmentRelationshipCreation, defaultEnabled, defaultSelected);
		}

		// Re-set on each call so the current `actionHandlerSave` is used; it receives the contact
		// type chosen in the dialog at the moment of confirmation.
		windowSaveConfirmation.setHandlerOnYes(new ActionHandlerSimple() {

			@Override
			public void onAction() {

				if (actionHandlerSave != null) {
					GWT.log("askForSave-Click");
					actionHandlerSave.onAction(windowSaveConfirmation.getSelectedContactType());
				}
			}
		});

		windowSaveConfirmation.open();
	}

    @Override
    public void enableActions(boolean enable) {
        // Disables both the Save button and the PID editing controls together, for example while a
        // save is in progress.
        buttonSave.setEnabled(enable);
        patientData.getPatientDataPatientIdentifier().enable(enable);

    }

    @Override
    public void preFillAddPatientId(String patientId, String domainId) {
        patientData.getPatientDataPatientIdentifier().preFillAddPatientId(patientId, domainId);
    }

    /**
     * Returns null for a null patient; otherwise it searches that patient's PID list.
     */
    protected EhrPIDClientDto hasDomain(EhrPatientClientDto patient, EhrDomainClientDto domain) {

        if (patient != null) {

            return hasDomain(patient.getPid(), domain);
        }

        return null;
    }

    /**
     * Returns the first PID whose domain has the same authority universal ID as `domain`, or null
     * when the list is null, empty or has no match; the `NoSuchElementException` from `get()` on
     * an empty result is caught to produce that null. Example: with PIDs in domains A and B and
     * `domain` B, the B PID is returned; with `domain` C, null is returned. `domain` and each
     * PID's domain must be non-null.
     */
    protected EhrPIDClientDto hasDomain(List<EhrPIDClientDto> pids, EhrDomainClientDto domain) {

        if (pids != null && !pids.isEmpty()) {
            try {
                return pids
                        .stream()
                        .filter(pid -> domain.getAuthUniversalID().equals(pid.getDomain().getAuthUniversalID()))
                        .findFirst()
                        .get();
            } catch (NoSuchElementException nse) {
            }
        }
        return null;
    }

    /**
     * Returns true without checking when the presenter has no local domain or the config does not
     * require one. Otherwise it returns true only if the PID table holds a PID of the local
     * domain. If not, it shows an error status on the table and pre-fills the add row with the
     * local domain, so the user can enter the missing PID directly.
     */
    protected boolean checkForLocalPid() {

        boolean hasLocalPid = false;
        EhrDomainClientDto localDomain = presenter.getLocalDomain();
        if (localDomain != null && isLocalWorkingDomainRequired) {

            if (hasDomain(patientData.getPatientDataPatientIdentifier().getDataTablePid().getPids(), localDomain) != null) {
                hasLocalPid = true;

            } else {
                // Prefers the domain info the table already knows and otherwise converts the DTO;
                // the display name is used if present, else the domain value, else the message is
                // shown without a name.
                Domain domain = patientData.getPatientDataPatientIdentifier().getDataTablePid().getDomainInfoById(localDomain.getAuthUniversalID());
                if (domain == null) {
                    domain = UtilPatientData.convertToDomain(localDomain);
                }
                String domainName = null;
                if (domain != null) {
                    if (domain.display() != null && !domain.display().isEmpty()) {
                        domainName = domain.display();
                    } else if (domain.domain() != null && !domain.domain().isEmpty()) {
                        domainName = domain.domain();
                    }
                }
                if (domainName != null && !domainName.isEmpty()) {
                    patientData.getPatientDataPatientIdentifier().getDataTablePid().setStatusText(
                            "patient.registration.error.patient.no.local.pid", new String[]{domainName},
                            SpiritMaterialPatientIdentifierDataTable.DataTableStatusTextType.ERROR);
                } else {
                    patientData.getPatientDataPatientIdentifier().getDataTablePid().setStatusText(
                            "patient.registration.error.patient.no.local.pid",
                            SpiritMaterialPatientIdentifierDataTable.DataTableStatusTextType.ERROR);
                }
                // The patient ID is left null; only the local domain is pre-selected for the new
                // entry.
                patientData.getPatientDataPatientIdentifier().preFillAddPatientId(null, localDomain.getAuthUniversalID());
            }

        } else {
            hasLocalPid = true;
        }

        return hasLocalPid;
    }

    @Override
    public void setLocalDomain(EhrDomainClientDto localDomain) {
        // Forwards the local domain to the PID table; the required-PID check itself takes the
        // local domain from the presenter instead.
        patientData.getPatientDataPatientIdentifier().getDataTablePid().setLocalDomain(localDomain);
    }

}
