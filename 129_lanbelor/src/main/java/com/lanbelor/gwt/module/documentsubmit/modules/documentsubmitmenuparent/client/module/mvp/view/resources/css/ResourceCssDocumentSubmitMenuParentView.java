/*
 * Gives typed access to the menu parent view's stylesheet through the resources bundle.
 */
package com.lanbelor.gwt.module.documentsubmit.modules.documentsubmitmenuparent.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

/******************************************************************************
   ResourceCssDocumentSubmitMenuParentView defines the CSS for the 
   DocumentSubmitMenuParentView.
 ******************************************************************************/

public interface ResourceCssDocumentSubmitMenuParentView extends CssResource
  {
    /**
     * Maps the hyphenated CSS class to a legal Java method name.
     */
    @ClassName("test-layout")
    String testLayout(); 
  }
