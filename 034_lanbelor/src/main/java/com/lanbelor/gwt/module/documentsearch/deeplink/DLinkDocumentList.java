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

import gwt.material.design.client.constants.IconType;

import java.util.ArrayList;
import java.util.Map;

/**
 * Loads the 'DocumentSearchFiltered'-Module.
 */
public class DLinkDocumentList {

    /**
     * The logger is obtained per instance from the deferred-binding ClientFactory.
     */
    protected SpiritGwtLogger logger = ((ClientFactory) GWT.create(ClientFactory.class)).getLogger();

    /**
     * Loads the 'DocumentSearchFiltered'-Module.
     *
     * @param queryParameters -- the deeplink-parameter
     * @param deeplinkListener -- need to be notified, when the module is opened. When the patient-selection for example.
     * @param createdActivePresenter -- Presenter to provide the ModuleManager
     * @param patientSelectionEvent -- optional PatientSelectionEvent to take over the patient selection. Leave it null to open without patient
     */
    public void deeplinkAction(Map<String, ArrayList<String>> queryParameters, DeeplinkListener deeplinkListener, Presenter<?, ?> createdActivePresenter, PatientSelectionEvent patientSelectionEvent) {
        logger.debug("deeplinkAction create DocumentSearchFilteredModule");
        // Creates the mentioned module
        DocumentSearchFilteredModule documentSearchFilteredModule = (DocumentSearchFilteredModule) createdActivePresenter.getModule().getModuleManager().getModule(ModuleResource.MODULE_DOCUMENT_SEARCH_FILTERED.getName());

        // Without the module there is no presenter to create. Returning early avoids a null
        // dereference, and the listener gets neither open nor close.
        if (documentSearchFilteredModule == null) {
            // User does not have permissions to load the module
            String loginRole = "";
            // The role suffix, such as " (X)" for role "X", is added only when a user is set;
            // otherwise it stays empty.
            if (createdActivePresenter.getModule().getModuleManager().getUser() != null) {
                loginRole = " (" + createdActivePresenter.getModule().getModuleManager().getUser().getLoginRole() + ")";
            }
            logger.debug("deeplinkAction DocumentSearchFilteredModule not created!" + loginRole);

            SpiritContextWindow scw = new SpiritContextWindow(IconType.REPORT_PROBLEM, "Fehler beim erzeugen der Ansicht", IconType.REPORT_PROBLEM, null);
            scw.addHeader("Dokumentenliste konnte nicht erzeugt werden. Möglicherweise fehlen die notwendigen Berechtigungen." + loginRole);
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
                // This only works if the filtered module always yields
                // DocumentSearchFilteredPresenterImpl; otherwise a ClassCastException is thrown.
                DocumentSearchFilteredPresenterImpl presenterCasted = (DocumentSearchFilteredPresenterImpl) presenter;
                // The widget is handed over first, so the view is in place before deep link
                // parameters are applied.
                deeplinkListener.onDeeplinkOpen(presenterCasted.getView().asWidget());

                // This overload passes no document, only the query parameters and the optional
                // patient event, which may be null.
                presenterCasted.deepLink(queryParameters, patientSelectionEvent);
            }

            public void onCreateFailed(Throwable reason) {
                logger.error("DocumentSearchFilteredModule failed", reason);
                // The listener is closed so the pending deep link ends even though nothing was
                // opened.
                deeplinkListener.onDeeplinkClose();
            }
        });
    }
}
