package com.lanbelor.gwt.module.documentsearch.base.client.gui.share.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * Interface to represent the CSS classes associated with ShareWindow.gss.
 */
public interface ShareWindowCssResource extends CssResource
{
}
