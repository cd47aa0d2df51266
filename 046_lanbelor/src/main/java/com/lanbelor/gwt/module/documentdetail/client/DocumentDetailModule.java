/*
 * Registers the document detail feature with the module framework: it supplies an id, display
 * texts, an unrestricted authorization rule, an all-features license and no icons. Its presenter
 * comes from a client factory resolved by GWT deferred binding. Creation goes through the
 * non-config asynchronous path, matching a loadConfig that never invokes its callback.
 */
package com.lanbelor.gwt.module.documentdetail.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ImageResource;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.license.LicenseAccessImplMock;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.config.CallbackLoadConfig;
import com.lanbelor.gwt.module.documentdetail.client.clientfactory.ClientFactoryDocumentDetail;
import com.lanbelor.gwt.module.documentdetail.client.mvp.presenter.DocumentDetailPresenter;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import org.vectomatic.dom.svg.ui.SVGResource;

public class DocumentDetailModule extends ModuleBase<DocumentDetailPresenter> {

  public final static String ID = ModuleResource.MODULE_DOCUMENT_DETAIL.getName();

  /**
   * Resolved with GWT.create, so the implementation bound to the interface decides how presenters
   * are built and whether they are shared.
   */
  protected ClientFactoryDocumentDetail clientFactoryDocumentDetail = GWT.create(ClientFactoryDocumentDetail.class);

  public DocumentDetailModule() {
    this.toolTip = "Tooltip of Document Detail";
    this.description = "Description of DocumentDetail";
    this.displayName = "Document Detail";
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
    return null;
  }


  @Override
  public SVGResource getIconSvg() {
    return null;
  }

  @Override
  protected DocumentDetailPresenter createPresenter() throws Exception {
    // Hands this module and its client config to the factory, which may return a presenter it
    // built on an earlier call.
    return clientFactoryDocumentDetail.getDocumentDetailPresenter(this, getModuleClientConfig());
  }

  public void createAsync(final CallbackCreateAsync<Presenter<?, ?>> callback) {
    // Delegates to the base class path that creates the presenter without waiting for loaded
    // configuration.
    createAsyncPresenterNonConfig(callback);
  }

  @Override
  protected void loadConfig(CallbackLoadConfig callbackConfig) {
    // config is not needed in this module => do nothing
  }

  @Override
  public String getLicense() {
    return LicenseAccessImplMock.LICENSE_FOR_EVERYTHING;
  }

}
