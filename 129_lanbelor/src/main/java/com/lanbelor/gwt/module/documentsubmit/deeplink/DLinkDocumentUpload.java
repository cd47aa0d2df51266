/*
 * Opens the document-template upload screen from a deep link. The caller's presenter is used to
 * find the template-submit module. That module is then asked, asynchronously, for its presenter.
 * Selected query parameters become slot and reference-ID maps. The presenter is given the patient
 * from the selection event together with the requested file ID, and then its view widget goes to
 * the listener. Outcomes reach the listener as failure, open or close, depending on where the flow
 * stops.
 */
package com.lanbelor.gwt.module.documentsubmit.deeplink;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.logger.client.SpiritGwtLogger;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowErrorException;
import com.lanbelor.gwt.module.documentsubmit.modules.documentsubmit.client.module.DocumentTemplateSubmitModule;
import com.lanbelor.gwt.module.documentsubmit.modules.documentsubmit.client.module.mvp.presenter.DocumentTemplateSubmitPresenterImpl;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEvent;
import com.lanbelor.gwt.module.modulefactory.DeeplinkListener;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import gwt.material.design.client.constants.IconType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DLinkDocumentUpload
{
    /**
     * Logger comes from the application-wide ClientFactory created by GWT deferred binding; each
     * instance fetches its own reference.
     */
    protected SpiritGwtLogger logger = ((ClientFactory) GWT.create(ClientFactory.class)).getLogger();

    public void deeplinkAction(Map<String, ArrayList<String>> queryParameters, DeeplinkListener deeplinkListener,
            Presenter<?, ?> createdPresenter, PatientSelectionEvent patientSelectionEvent)
    {

        logger.debug("deeplinkAction create DocumentTemplateSubmitModule");
        // The module is found by its resource name in the module manager reached through the
        // caller's presenter, so that presenter must already belong to a module.
        DocumentTemplateSubmitModule documentTemplateSubmitModule = (DocumentTemplateSubmitModule) createdPresenter
                .getModule().getModuleManager().getModule(ModuleResource.MODULE_DOCUMENT_TEMPLATE_SUBMIT.getName());

        // A null result stops here: an error window opens and the listener gets onDeeplinkFailure,
        // so no presenter is ever requested.
        if (documentTemplateSubmitModule == null)
        {
            logger.debug("deeplinkAction DocumentTemplateSubmitModule not created!");
            new SpiritMaterialWindowErrorException("Fehler beim erzeugen der Ansicht", IconType.ERROR,
                    "Dokumentenupload konnte nicht erzeugt werden. M\u00f6glicherweise fehlen die notwendigen Berechtigungen.")
                            .open();
            deeplinkListener.onDeeplinkFailure();
            return;
        }

        // The presenter arrives later through onCreated or onCreateFailed; the load start and
        // finish hooks do nothing here.
        documentTemplateSubmitModule.getPresenter(new CallbackCreateAsync<Presenter<?, ?>>()
        {
            public void onLoadStart()
            {
            }

            public void onLoadFinished()
            {
            }

            @Override
            public void onCreated(Presenter<?, ?> presenter)
            {

                // A missing "id" ends the callback here with a failure, before deepLink runs and
                // before any widget reaches the listener.
                if (queryParameters.get("id") == null)
                {
                    logger.debug("deeplinkAction DocumentTemplateSubmitModule missing id parameter");
                    deeplinkListener.onDeeplinkFailure();
                    return;
                }

                // Each optional parameter present in the query is copied under a fixed URN key,
                // and absent ones leave no entry. Only the first value of a parameter's list is
                // used, so FUCO=a&FUCO=b yields one slot holding a.
                HashMap<String, String> slots = new HashMap<>();
                if (queryParameters.get("FUCO") != null)
                {
                    slots.put("urn:ts-noebis:FUCO", queryParameters.get("FUCO").get(0));
                }
                if (queryParameters.get("encounter") != null)
                {
                    slots.put("urn:ts-noebis:encounter", queryParameters.get("encounter").get(0));
                }
                if (queryParameters.get("archive") != null)
                {
                    slots.put("urn:ts-noebis:archive", queryParameters.get("archive").get(0));
                }
                if (queryParameters.get("elgaSOO") != null)
                {
                    slots.put("urn:ts-noebis:elgaSOO", queryParameters.get("elgaSOO").get(0));
                }

                // episodeId, when given, becomes the only reference ID, stored under the XDS
                // encounter-ID URN; otherwise the map is passed empty.
                HashMap<String, String> refIDs = new HashMap<>();
                if (queryParameters.get("episodeId") != null)
                {
                    refIDs.put("urn:ihe:iti:xds:2015:encounterId", queryParameters.get("episodeId").get(0));
                }

                // The cast relies on the module handing out a DocumentTemplateSubmitPresenterImpl,
                // the type ClientFactoryDocumentTemplateSubmitImpl builds; any other presenter
                // type throws ClassCastException here.
                DocumentTemplateSubmitPresenterImpl presenterCasted = ((DocumentTemplateSubmitPresenterImpl) presenter);

                // deepLink runs before the widget is handed over, so the listener gets the view
                // only after the presenter has received the patient, file ID and maps.
                presenterCasted.deepLink(patientSelectionEvent.getPatient(), queryParameters.get("id").get(0), slots,
                        refIDs);

                deeplinkListener.onDeeplinkOpen(presenterCasted.getView().asWidget());
            }

            // Creation failure is logged with its cause and ends the deep link through
            // onDeeplinkClose, not onDeeplinkFailure.
            public void onCreateFailed(Throwable reason)
            {
                logger.error("DocumentTemplateSubmitModule failed", reason);
                deeplinkListener.onDeeplinkClose();
            }
        });

    }

}
