/*
 * Creates the plain options object for ResizeObserver.observe. Its only property, box, selects
 * which box model is measured; create sets it only when the string is non-null and non-empty.
 */
package com.lanbelor.gwt.javascript.client.api.dom;

import jsinterop.annotations.JsOverlay;
import jsinterop.annotations.JsType;

@JsType( namespace = "<global>", name = "Object", isNative = true )
public class ResizeObserverOptions {

	private String box;

	@JsOverlay
	public static final ResizeObserverOptions create( String box ) {

		ResizeObserverOptions options = new ResizeObserverOptions( );

		// leave the box unset so the browser default applies
		if ( box != null && !box.isEmpty( ) )
			options.box = box;

		return options;
	}

	@JsOverlay
	public final void setBox( final String boxModel ) {

		this.box = boxModel;
	}

	@JsOverlay
	public final String getBox( ) {

		return this.box;
	}
}
