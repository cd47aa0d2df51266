package com.lanbelor.gwt.module.documentsearch.modules.documentsearch.client.resources;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

/**
 * This interface should contain all references to app specific resources, such as images. 
 */
public interface DocumentSearchResources extends ClientBundle
{
    /**
     * Shared bundle instance built by deferred binding; use it rather than creating another.
     */
    public static final DocumentSearchResources ACCESS = GWT.create( DocumentSearchResources.class );

    /**
     * Path is relative to this interface's package.
     */
    @Source( value = { "images/documentListIcon.svg" } )
    SVGResource moduleIcon();
}
