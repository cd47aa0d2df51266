package com.lanbelor.gwt.module.documentsearch.modules.documentsearch.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.resources.css.ResourceGssDocumentSearchBaseView;

/**
 * This interface initializes the style defined in the associated .gss file to reference them in a compile-time safe manner
 */
public interface DocumentSearchViewCssResource extends ResourceGssDocumentSearchBaseView
{
    /**
     * Each annotation value must match a class selector in the .gss file, and the Java method name
     * can differ from it. Renaming the method is harmless; changing the annotation value is not.
     */
    @CssResource.ClassName( "root-margin" )
    String rootMarging();

    @CssResource.ClassName( "combobox" )
    String combobox();

    /**
     * Overrides the base accessor so it resolves to this file's "clearfilter-button" class.
     */
    @Override
    @CssResource.ClassName( "clearfilter-button" )
    String buttonClearFilter();

    @CssResource.ClassName ( "document-table" )
    String documentTable();
    
}
