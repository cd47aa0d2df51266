/*
 * Maps six class names from the document metadata stylesheet to Java methods, so widgets use the
 * names GWT emits after compiling.
 */
package com.lanbelor.gwt.module.documentsubmit.base.client.gui.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface DocumentMetadataGss extends CssResource {

   /**
    * ClassName ties each method to the stylesheet's literal hyphenated selector.
    */
   @ClassName("document-row")
   String documentRow();

   @ClassName("document-image")
   String documentImage();

   @ClassName("document-description")
   String documentDescription();

   @ClassName("document-button")
   String documentButton();
   
   @ClassName("statusImagePanel")
   String statusImagePanel();
   
   @ClassName("statusImage")
   String statusImage();
}
