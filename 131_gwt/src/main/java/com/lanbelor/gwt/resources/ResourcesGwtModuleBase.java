package com.lanbelor.gwt.resources;

import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.ImageResource;

import org.vectomatic.dom.svg.ui.SVGResource;

/**
 * The resources all GWT modules share: the base css and the default images.
 */
public interface ResourcesGwtModuleBase extends ClientBundle {

	@Source({ "css/Definitions.css", "css/GwtModuleBase.css" })
	CssGwtModuleBase css();

	ImagesGwtModuleBase images();

	/**
	 * The base css classes of the modules.
	 */
	interface CssGwtModuleBase extends CssResource {

		@ClassName("spiritButtonNaked")
		String spiritButtonNaked();

		/** The layout of a text clicked like a button (e.g. ClickableText). */
		String clickableTextLayout();

		/** The look of a text clicked like a button. */
		String clickableTextDesign();
	}

	/**
	 * The default images of the modules.
	 */
	interface ImagesGwtModuleBase extends ClientBundle {

		ImagesModule module();
	}

	/**
	 * The default icons of a module.
	 */
	interface ImagesModule extends ClientBundle {

		@Source("images/moduleIconDefault.png")
		ImageResource moduleIconDefault();

		@Source("images/moduleIconDefault.svg")
		SVGResource moduleIconDefaultSvg();
	}
}
