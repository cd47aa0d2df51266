/*
 * Defines the vaccination document search module. The constructor sets its texts, declares the
 * SEARCH_VACCINATION remote action step, asks for the document viewer as a global module,
 * registers two status executors and registers two presenter event handlers. Each handler logs the
 * event at debug level and then passes it to ensureCreatedPresenter. The presenter comes from a
 * deferred-binding client factory that receives this module's context, and createAsync delegates
 * to createAsyncPresenter.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchvaccination.client.module;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ImageResource;
import com.lanbelor.gwt.authorization.UserAuthorization;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleRemoteActionStep;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.document.executor.EvdsStatusExecutorCreator;
import com.lanbelor.gwt.document.executor.Nuf6BppcPolicyStatusExecutorCreator;
import com.lanbelor.gwt.module.documentsearch.base.client.DocumentSearchModuleBase;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenter;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchvaccination.client.module.clientfactory.ClientFactoryDocumentSearchVaccination;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchvaccination.client.resources.DocumentSearchVaccinationResources;
import com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.module.DocumentViewerModule;
import com.lanbelor.gwt.module.intercommunication.client.events.document.AskForEvdsCreationEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.document.AskForEvdsCreationEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentBppcCreateAndSubmitEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentBppcCreateAndSubmitEventHandler;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.melvitro.cldtouser.SpiritUserClientDto;

import org.vectomatic.dom.svg.ui.SVGResource;

public class DocumentSearchVaccinationModule extends DocumentSearchModuleBase {
  /** ID of the module. */
  public static final String ID = ModuleResource.MODULE_DOCUMENT_SEARCH_VACCINATION.getName();

  /**
   * Created per module instance, apart from the inherited clientFactory used for logging; it
   * supplies the presenter in createPresenter.
   */
  protected ClientFactoryDocumentSearchVaccination clientFactoryModule = GWT
      .create(ClientFactoryDocumentSearchVaccination.class);

  /**
   * Create this module.
   */
  public DocumentSearchVaccinationModule() {
    super();

    // TODO tooltip --> i18n
    toolTip = "Tooltip of Vaccination Search";

    // TODO description --> i18n
    description = "Description of Vaccination Search";

    // TODO displayName --> i18n
    displayName = "Vaccination Search";

    registerSupportedRemoteActionStep(ModuleRemoteActionStep.SEARCH_VACCINATION);

    // this module use other modules
    addGlobalModuleToRegister(new DocumentViewerModule());

    // Both executor creators are registered on every construction of this module, before the event
    // handlers.
    registerStatusExecutor(new EvdsStatusExecutorCreator());
    registerStatusExecutor(new Nuf6BppcPolicyStatusExecutorCreator());

    // The handlers are anonymous inner classes, so getId() and clientFactory resolve against this
    // module; the log line reads the module ID, a dash and the handler name, e.g. ID +
    // "-onDocumentBppcCreateAndSubmit".
    registerPresenterEventHandler(DocumentBppcCreateAndSubmitEvent.TYPE,
        new DocumentBppcCreateAndSubmitEventHandler() {
          @Override
          public void onDocumentBppcCreateAndSubmit(DocumentBppcCreateAndSubmitEvent event) {
            clientFactory.getLogger().debug(getId() + "-" + "onDocumentBppcCreateAndSubmit");
            ensureCreatedPresenter(event);
          }
        });
    // Handled the same way as the bppc event: log first, then pass the event to
    // ensureCreatedPresenter.
    registerPresenterEventHandler(AskForEvdsCreationEvent.TYPE,
        new AskForEvdsCreationEventHandler() {
          @Override
          public void onAskForEvdsCreation(AskForEvdsCreationEvent event) {
            clientFactory.getLogger().debug(getId() + "-" + "onAskForEvdsCreation");
            ensureCreatedPresenter(event);
          }
        });
  }

  @Override
  public String getId() {
    return ID;
  }

  @Override
  public String getAuthorizationRule() {
    // The rule is unrestricted access, and hasUserAccess below returns true for any user and
    // authorization, so nothing in this class can deny access.
    return ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED.name();
  }

  @Override
  public ImageResource getIcon() {
    // No bitmap icon is given; getIconSvg supplies the SVG icon for this module.
    return null;
  }

  @Override
  public SVGResource getIconSvg() {
    return DocumentSearchVaccinationResources.ACCESS.moduleIcon();
  }

  @Override
  protected DocumentSearchBasePresenter createPresenter() throws Exception {
    // The return type is DocumentSearchBasePresenter, so the factory's presenter must be of that
    // type; the current module context is read on each call.
    return clientFactoryModule.getPresenter(getModuleContext());
  }

  @Override
  public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback) {
    createAsyncPresenter(callback);
  }

  @Override
  public boolean hasUserAccess(UserAuthorization userAuthorization, SpiritUserClientDto user) {
    return true;
  }

}
