package com.lanbelor.gwt.module.documentsearch.deeplink;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.logger.client.SpiritGwtLogger;
import com.lanbelor.gwt.material.window.SpiritContextWindow;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchfiltered.client.module.DocumentSearchFilteredModule;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchfiltered.client.module.mvp.presenter.DocumentSearchFilteredPresenterImpl;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEvent;
import com.lanbelor.gwt.module.modulefactory.DeeplinkListener;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import gwt.material.design.client.constants.IconType;

import java.util.ArrayList;
import java.util.Map;

/**
 * Loads the 'Document-Consultation'-Module with a specific document.
 */
public class DLinkDocumentConsultation {

    /**
     * Each instance fetches its logger through the GWT deferred-binding ClientFactory when it is
     * constructed.
     */
    protected SpiritGwtLogger logger = ((ClientFactory) GWT.create(ClientFactory.class)).getLogger();

    /**
     * Loads the 'Document-Consultation'-Module with a specified document.
     *
     * @param deepLinkParameters -- the deeplink-parameter
     * @param deeplinkListener -- need to be notified, when the module is opened.When the patient-selection for example.
     * @param createdActivePresenter -- Presenter to provide the ModuleManager
     * @param patientSelectionEvent -- optional PatientSelectionEvent to take over the patient selection. Leave it null to open without patient
     * @param docToOpen optional document to show the document right away
     */
    public void deeplinkAction(Map<String, ArrayList<String>> deepLinkParameters, DeeplinkListener deeplinkListener, Presenter<?, ?> createdActivePresenter, PatientSelectionEvent patientSelectionEvent, DocumentClientDto docToOpen) {
        logger.debug("deeplinkAction createDocumentSearchFiltered");

        // Creates the mentioned module
        DocumentSearchFilteredModule documentSearchFilteredModule = (DocumentSearchFilteredModule) createdActivePresenter.getModule().getModuleManager().getModule(ModuleResource.MODULE_DOCUMENT_SEARCH_FILTERED.getName());

        // A null module is the only sign that the module could not be obtained. Returning here
        // keeps getPresenter from being called on null, and the listener is never notified on this
        // path.
        if (documentSearchFilteredModule == null) {
            // User does not have permissions to load the module
            String loginRole = "";
            // The user may be absent, and then the role is left out of both the log and the
            // dialog. With role "X" the suffix reads " (X)".
            if (createdActivePresenter.getModule().getModuleManager().getUser() != null) {
                loginRole = " (" + createdActivePresenter.getModule().getModuleManager().getUser().getLoginRole() + ")";
            }
            logger.debug("deeplinkAction DocumentSearchFilteredModule not created!" + loginRole);

            SpiritContextWindow scw = new SpiritContextWindow(IconType.REPORT_PROBLEM, "Fehler beim erzeugen der Ansicht", IconType.REPORT_PROBLEM, null);
            scw.addHeader("Telekonsultation konnte nicht erzeugt werden. Möglicherweise fehlen die notwendigen Berechtigungen." + loginRole);
            scw.addButtonClose(null, true, true);
            scw.open();
            return;
        }

        // Loads the module, creates the presenter and makes some calls on the presenter.
        documentSearchFilteredModule.getPresenter(new CallbackCreateAsync<Presenter<?, ?>>() {

            public void onLoadStart() {
                // NOOP
            }

            public void onLoadFinished() {
                // NOOP
            }

            @Override
            public void onCreated(Presenter<?, ?> presenter) {
                logger.debug("createDocumentSearchFiltered onCreated");
                // The cast assumes this module's presenter is DocumentSearchFilteredPresenterImpl;
                // any other type throws ClassCastException here.
                DocumentSearchFilteredPresenterImpl presenterCasted = (DocumentSearchFilteredPresenterImpl) presenter;
                // The listener receives the view's widget before deepLink runs, so the view is
                // already handed over when the parameters, patient and document are applied.
                deeplinkListener.onDeeplinkOpen(presenterCasted.getView().asWidget());

                // patientSelectionEvent and docToOpen are passed through unchanged, even when
                // null.
                presenterCasted.deepLink(deepLinkParameters, patientSelectionEvent, docToOpen);
            }

            public void onCreateFailed(Throwable reason) {
                logger.error("DocumentSearchFilteredModule failed", reason);
                // On failure, closing is the only listener call, because onDeeplinkOpen was never
                // reached.
                deeplinkListener.onDeeplinkClose();
            }
        });
    }
}
