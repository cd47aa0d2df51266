/*
 * Plugs the form filler into the module framework with fixed display texts, an SVG icon, an
 * unrestricted authorization rule, an all-access license and access for every user.
 * createPresenter obtains the presenter from the GWT-created client factory and passes it this
 * module and its client config. createAsync hands creation to the base class's
 * createAsyncPresenterNonConfig, and loadConfig does nothing.
 */
package com.lanbelor.gwt.module.documentsubmit.modules.documentformfiller.client.module;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ImageResource;
import com.lanbelor.gwt.authorization.UserAuthorization;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.license.LicenseAccessImplMock;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.gwt.module.config.CallbackLoadConfig;
import com.lanbelor.gwt.module.documentsubmit.modules.documentformfiller.client.module.clientfactory.ClientFactoryDocumentFormFiller;
import com.lanbelor.gwt.module.documentsubmit.modules.documentformfiller.client.module.mvp.presenter.DocumentFormFillerPresenter;
import com.lanbelor.gwt.module.documentsubmit.modules.documentformfiller.client.resources.DocumentFormFillerResources;
import com.melvitro.cldtouser.SpiritUserClientDto;

import org.vectomatic.dom.svg.ui.SVGResource;

/**
 * Module for the document form filler
 */
public class DocumentFormFillerModule extends ModuleBase<DocumentFormFillerPresenter> {

   /** Unique Id for this module */
   public static final String ID = ModuleResource.MODULE_DOCUMENT_FORMFILLER.getName();
   /**
    * Deferred-binding instance; when bound to ClientFactoryDocumentFormFillerImpl its cache is
    * static, so every module instance ends up with the same presenter.
    */
   protected ClientFactoryDocumentFormFiller clientFactoryDocumentFormFiller = GWT.create(ClientFactoryDocumentFormFiller.class);

   public DocumentFormFillerModule() {
      super();
      toolTip = "Tooltip of FormFiller";
      description = "Description of FormFiller";
      displayName = "FormFiller";
   }

   @Override
   public String getId() {
      return ID;
   }

   @Override
   public String getAuthorizationRule() {
      return ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED.name();
   }

   @Override
   public ImageResource getIcon() {
      // No raster icon is provided; getIconSvg supplies the only icon.
      return null;
   }

   @Override
   public SVGResource getIconSvg() {
      return DocumentFormFillerResources.ACCESS.moduleIcon();
   }

   @Override
   protected DocumentFormFillerPresenter createPresenter() throws Exception {
      // The presenter constructor reads its settings from getModule().getModuleClientConfig(), so
      // this module's config has to be in place before this call.
      DocumentFormFillerPresenter presenter = clientFactoryDocumentFormFiller.getDocumentFormFillerPresenter(this, getModuleClientConfig());
      return presenter;
   }

   @Override
   public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback) {
      this.createAsyncPresenterNonConfig(callback);
   }

   @Override
   protected void loadConfig(CallbackLoadConfig callbackConfig) {}

   /** {@inheritDoc} */
   @Override
   public String getLicense() {
      return LicenseAccessImplMock.LICENSE_FOR_EVERYTHING;
   }

   /** {@inheritDoc} */
   @Override
   public boolean hasUserAccess(UserAuthorization userAuthorization, SpiritUserClientDto user) {
      // Both arguments are ignored; no user is refused.
      return true;
   }

}
