/*
 * Builds the document search menu parent view with UiBinder and gives the presenter access to its
 * generate-name button. The constructor only hands a deferred-binding resource bundle and the
 * module context to the base class. The widget tree is created later in initializeInternal, which
 * injects the CSS, binds the template and then reports success. Until that has run,
 * buttonGenerateName is null, so setButtonGenerateNameClickHandler must come after initialization,
 * as the presenter's afterInitialized does.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchmenuparent.client.module.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchmenuparent.client.module.mvp.presenter.DocumentSearchMenuParentPresenter;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchmenuparent.client.module.mvp.view.resources.ResourcesDocumentSearchMenuParentView;
import com.lanbelor.gwt.mvp.view.ViewResizeBase;

public class DocumentSearchMenuParentViewImpl
    extends ViewResizeBase<DocumentSearchMenuParentPresenter, ResourcesDocumentSearchMenuParentView>
    implements DocumentSearchMenuParentView {
  interface DocumentSearchMenuParentViewImplUiBinder
      extends UiBinder<IsWidget, DocumentSearchMenuParentViewImpl> {
  }

  private static DocumentSearchMenuParentViewImplUiBinder uiBinder = GWT
      .create(DocumentSearchMenuParentViewImplUiBinder.class);

  /**
   * Assigned from the base class's bundle before createAndBindUi runs, so the view holds the
   * bundle whose CSS was injected.
   */
  @UiField
  ResourcesDocumentSearchMenuParentView resources = null;
  
  @UiField
  Button buttonGenerateName = null;

  public DocumentSearchMenuParentViewImpl(
      ModuleContext<DocumentSearchMenuParentPresenter, SpiritGwtApplicationModuleConfig> moduleContext) {
    super(GWT.<ResourcesDocumentSearchMenuParentView> create(ResourcesDocumentSearchMenuParentView.class), moduleContext);
  }

  @Override
  protected void initializeInternal(AsyncCallback<Boolean> callback) {
    // take over the resources given to the base class for the ui binder
    resources = (ResourcesDocumentSearchMenuParentView) super.resources;
    // Injects the styles before the widgets are created, so their style names are defined when
    // they first render.
    resources.css().ensureInjected();
    initWidget(uiBinder.createAndBindUi(this).asWidget());

    callback.onSuccess(true);

  }

  @Override
  protected SpiritGwtApplicationModuleConfig getModuleClientConfig() {
    return super.getModuleClientConfig();
  }

  @Override
  public void setButtonGenerateNameClickHandler(ClickHandler clickHandler) {
    // Adds a handler rather than replacing one, so calling this twice makes one click run both
    // handlers.
    buttonGenerateName.addClickHandler(clickHandler);
  }

  @Override
  public void setFamilyName(String familyName) {
  }

  @Override
  public String getFamilyName() {
    return " ";
  }
  
  @Override
  public void setGivenName(String givenName) {
  }

  @Override
  public String getGivenName() {
    return " ";
  }
}
