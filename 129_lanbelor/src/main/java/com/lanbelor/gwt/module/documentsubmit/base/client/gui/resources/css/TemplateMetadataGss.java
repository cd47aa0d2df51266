/*
 * Exposes one class of the template metadata stylesheet, for author institution search results, as
 * a Java method.
 */
package com.lanbelor.gwt.module.documentsubmit.base.client.gui.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface TemplateMetadataGss extends CssResource {
   
   @ClassName("authorInstitutionSearchResult")
   String authorInstitutionSearchResult();
}
