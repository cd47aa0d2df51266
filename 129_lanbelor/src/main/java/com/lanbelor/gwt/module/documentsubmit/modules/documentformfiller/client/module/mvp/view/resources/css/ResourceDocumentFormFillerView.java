package com.lanbelor.gwt.module.documentsubmit.modules.documentformfiller.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

/* 
    Exposes the class names of the associated stylesheet to Java callers.
    Changing class names in the stylesheet requires changing them here as well.
*/

public interface ResourceDocumentFormFillerView extends CssResource
{
	@ClassName( "iFrameFormFiller" )
	String iFrameFormFiller();
}
