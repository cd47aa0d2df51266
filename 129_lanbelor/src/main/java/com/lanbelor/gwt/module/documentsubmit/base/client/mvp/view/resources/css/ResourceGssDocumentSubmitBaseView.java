/*
 * Maps two stylesheet selectors, root-margin and buttonClearFilter, to Java accessors; each
 * returns the class name to put on widgets at runtime.
 */
package com.lanbelor.gwt.module.documentsubmit.base.client.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * Style config for the View DocumentSubmitBaseView.
 *
 */
public interface ResourceGssDocumentSubmitBaseView extends CssResource {

   @ClassName ( "root-margin" )
   public String rootMargin();

   @ClassName ( "buttonClearFilter" )
   public String buttonClearFilter();

}
