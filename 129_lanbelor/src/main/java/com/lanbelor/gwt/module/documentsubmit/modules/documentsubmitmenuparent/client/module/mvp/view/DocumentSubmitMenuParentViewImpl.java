/*
 * Builds the document-submit menu parent view from a UiBinder template and gives its
 * name-generation button to the presenter. The constructor passes a generated resources bundle and
 * the module context to the base class. initializeInternal then copies that bundle into the
 * resources field, injects its CSS, binds the template and reports success through the callback.
 * setButtonGenerateNameClickHandler relies on initializeInternal having run first, because
 * buttonGenerateName is only set during binding.
 */
package com.lanbelor.gwt.module.documentsubmit.modules.documentsubmitmenuparent.client.module.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.documentsubmit.modules.documentsubmitmenuparent.client.module.mvp.presenter.DocumentSubmitMenuParentPresenter;
import com.lanbelor.gwt.module.documentsubmit.modules.documentsubmitmenuparent.client.module.mvp.view.resources.ResourcesDocumentSubmitMenuParentView;
import com.lanbelor.gwt.mvp.view.ViewResizeBase;

public class DocumentSubmitMenuParentViewImpl
extends ViewResizeBase<DocumentSubmitMenuParentPresenter, ResourcesDocumentSubmitMenuParentView>
implements DocumentSubmitMenuParentView
{
  interface DocumentSubmitMenuParentViewImplUiBinder
  extends UiBinder<IsWidget, DocumentSubmitMenuParentViewImpl>
  {
  }

  /**
   * A single binder, created once by deferred binding, is shared by every instance of this view.
   */
  private static DocumentSubmitMenuParentViewImplUiBinder uiBinder = GWT.create(DocumentSubmitMenuParentViewImplUiBinder.class);

  @UiField
  ResourcesDocumentSubmitMenuParentView resources = null;

  @UiField
  Button buttonGenerateName = null;

  public DocumentSubmitMenuParentViewImpl (ModuleContext<DocumentSubmitMenuParentPresenter, SpiritGwtApplicationModuleConfig> moduleContext)
  {
    super(GWT.create(ResourcesDocumentSubmitMenuParentView.class), moduleContext);
  }

  protected void initializeInternal (AsyncCallback<Boolean> resultCallback)
    {
    // Copies the bundle held by the base class into this field before the template is bound.
    this.resources = super.resources;
    // Adds the bundle's CSS to the page so that the style names used by the template take effect.
    this.resources.css().ensureInjected();

    // createAndBindUi fills the @UiField members, including buttonGenerateName, and returns the
    // root, which becomes this view's widget.
    initWidget(uiBinder.createAndBindUi(this).asWidget());

    // Success is reported at once, in the same call, because no step here reports failure.
    resultCallback.onSuccess(true);
    }

  protected SpiritGwtApplicationModuleConfig getModuleClientConfig ()
    {
    return(super.getModuleClientConfig());
    }

  @Override
  public void setButtonGenerateNameClickHandler (ClickHandler clickHandler)
  {
    // Each call adds one more handler and does not replace the old ones, so two calls make one
    // click run both.
    this.buttonGenerateName.addClickHandler(clickHandler);
  }

  @Override
  public void setFamilyName (String familyName)
    {
    
    }

  @Override
  public String getFamilyName ()
    {
    return(" ");
    }

  @Override
  public void setGivenName (String givenName)
    {
    
    }

  @Override
  public String getGivenName ()
    {
    return(" ");
    }

}
