/*
 * Decides at module startup whether the care provider search module stays visible, based on the
 * current patient's consents. execute stores the caller's callback and asks for the patient with a
 * PatientRequestEvent. The patient arrives through a PatientProvideEvent handler registered in the
 * constructor, which then queries the consents remotely. On a reply the search module is shown
 * only if handleSchwangerschaft finds the matching use case, and on failure it is hidden. Either
 * way the stored callback, if set, is then told the outcome.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.module.startup;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientConsentRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientConsentRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsentClientDto;
import com.lanbelor.ehr.base.plugin.consentmanagement.gwt.remoting.client.EhrRS_ConsentManagement;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientProvideEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientProvideEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientRequestEvent;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.gwt.startup.ModuleStartupHandlerBase;
import com.lanbelor.gwt.startup.ModuleStartupHandlerId;

import java.util.List;

public class QueryConsentStartupHandler extends ModuleStartupHandlerBase {
    /**
     * Set by execute and read by both remote callbacks; while null, visibility is still updated
     * but nobody is notified.
     */
    protected AsyncCallback<Boolean> callback = null;

    public QueryConsentStartupHandler(Module<? extends Presenter<?, ?>> module) {
        super(ModuleStartupHandlerId.ModuleStartupHandlerQueryConsent.name(), (Module) module);

        // query the patient consents once the patient is provided and show the care provider search only for the pregnancy use case
        eventBus.addHandlerToSource(PatientProvideEvent.TYPE, QueryConsentStartupHandler.this, new PatientProvideEventHandler() {
            // Reacts only to provide events whose source is this instance, the same object execute
            // passes in its PatientRequestEvent.
            public void onPatientProvide(PatientProvideEvent event) {
                GWT.log("QueryConsentStartupHandler-getPatientConsent-onSuccess");
                GetPatientConsentRq request = new GetPatientConsentRq(event.getPatient());
                EhrRS_ConsentManagement.Util.getInstance().getPatientConsent(request, new AsyncCallback<GetPatientConsentRsp>() {

                    @Override
                    public void onSuccess(GetPatientConsentRsp result) {
                        GWT.log("QueryConsentStartupHandler-getPatientConsent-onSuccess");
                        
                        boolean hasSchwangerschaft = false;
                        if (result != null) {
                            hasSchwangerschaft = handleSchwangerschaft(result.getPatientConsents());
                        }
                        GWT.log("QueryConsentStartupHandler-getPatientConsent-hasSchwangerschaft: " + hasSchwangerschaft);
                        // A null response counts as no match, so the search module gets hidden; a
                        // consent with the matching key makes the second argument false.
                        module.getModuleManager().hideModule(ModuleResource.MODULE_CARE_PROVIDER_SEARCH.getName(), !hasSchwangerschaft, true);
                        
                        if (callback != null) {
                            callback.onSuccess(true);
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        GWT.log("QueryConsentStartupHandler-getPatientConsent-onFailure");

                        // A failed query always hides the search module before the callback sees
                        // the error.
                        module.getModuleManager().hideModule(ModuleResource.MODULE_CARE_PROVIDER_SEARCH.getName(), true, true);
                        if (callback != null) {
                            callback.onFailure(throwable);
                        }
                    }
                });
            }

        });
    }

    public void execute(AsyncCallback<Boolean> callback) {
        GWT.log("QueryConsentStartupHandler-execute");
        // Stored before the request is fired, so a provide event delivered during fireEvent
        // already finds it; a later execute replaces it.
        this.callback = callback;
        eventBus.fireEvent(new PatientRequestEvent(this));
    }
    
    protected boolean handleSchwangerschaft(List<PatientConsentClientDto> patientConsents) {
        boolean hasUseCaseSchwangerschaft = false;
        // Returns false for a null or empty list; otherwise stops at the first consent whose
        // use-case key equals the fixed key ignoring case, so keys [x, "ACP:RSP:02"] give true on
        // the second pass.
        if (patientConsents != null && !patientConsents.isEmpty()) {
            
            for (PatientConsentClientDto currentPatientConsent : patientConsents) {
                String userCaseKey = currentPatientConsent.getConsentUseCase().getKey();
                GWT.log("QueryConsentStartupHandler-handleSchwangerschaft-useCaseKey: " + userCaseKey);
                if ("acp:rsp:02".equalsIgnoreCase(userCaseKey)) {
                    
                    hasUseCaseSchwangerschaft = true;
                    break;
                }
            }
        }
        return hasUseCaseSchwangerschaft;
    }

}
