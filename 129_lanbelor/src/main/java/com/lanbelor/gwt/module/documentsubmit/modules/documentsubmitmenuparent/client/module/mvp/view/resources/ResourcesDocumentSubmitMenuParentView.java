/*
 * Bundles the menu parent view's stylesheet as a GWT ClientBundle, so the CSS is compiled with the
 * client code and reached through css().
 */
package com.lanbelor.gwt.module.documentsubmit.modules.documentsubmitmenuparent.client.module.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.documentsubmit.modules.documentsubmitmenuparent.client.module.mvp.view.resources.css.ResourceCssDocumentSubmitMenuParentView;

/******************************************************************************
   ResourcesDocumentSubmitMenuParentView defines the resources interface to the
   ResourceCssDocumentSubmitMenuParentView.
 ******************************************************************************/

public interface ResourcesDocumentSubmitMenuParentView extends ClientBundle
  { 
    /**
     * One shared bundle made by GWT.create when the interface loads; callers use INSTANCE rather
     * than creating another.
     */
    ResourcesDocumentSubmitMenuParentView INSTANCE = GWT.create(ResourcesDocumentSubmitMenuParentView.class); 
    
    /**
     * The path is relative to this interface's package, so the stylesheet lives in the css
     * subfolder beside it.
     */
    @Source("css/DocumentSubmitMenuParent.css")
    ResourceCssDocumentSubmitMenuParentView css();
  }
