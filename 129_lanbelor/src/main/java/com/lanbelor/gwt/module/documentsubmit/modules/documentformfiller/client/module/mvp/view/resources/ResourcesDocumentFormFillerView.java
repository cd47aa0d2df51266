package com.lanbelor.gwt.module.documentsubmit.modules.documentformfiller.client.module.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.documentsubmit.modules.documentformfiller.client.module.mvp.view.resources.css.ResourceDocumentFormFillerView;

/**
* <P>
*  Resource Bundle for the resources associated with the Document Form Filler View.
* </P>
*/
public interface ResourcesDocumentFormFillerView extends ClientBundle
{
  /**
   * This is a shared instance. The view's default constructor calls GWT.create itself and does not
   * use it.
   */
  ResourcesDocumentFormFillerView INSTANCE = GWT.create(ResourcesDocumentFormFillerView.class);

  /**
   * The path is relative to this interface's package, so the stylesheet sits in the css
   * subpackage.
   */
  @Source( "css/DocumentFormFiller.gss" )
  ResourceDocumentFormFillerView gss();
}
