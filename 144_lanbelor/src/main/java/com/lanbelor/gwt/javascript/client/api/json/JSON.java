/*
 * Binds the browser's global JSON object for stringify and parse. It adds prettify overlays that
 * reformat JSON text by parsing it and stringifying it again with indentation. The one-argument
 * form indents by 2 spaces; the others take a space count or an indent string.
 */
package com.lanbelor.gwt.javascript.client.api.json;

import jsinterop.annotations.JsOverlay;
import jsinterop.annotations.JsType;

@JsType( isNative = true, namespace = "<global>" )
public class JSON {

	public native static String stringify( Object obj );

	public native static String stringify( Object obj, Object replacer );

	public native static String stringify( Object obj, Object replacer, int space );

	public native static String stringify( Object obj, Object replacer, String space );

	public native static Object parse( Object object );

	/**
	 * Round-trips the text, so for example {"a":1} becomes three lines with "a" indented two
	 * spaces; invalid input makes JSON.parse throw.
	 */
	@JsOverlay
	public static String prettify( final String json ) throws Exception {

		return stringify( parse( json ), null, 2 );
	}

	@JsOverlay
	public static String prettify( final String json, final int space ) throws Exception {

		return stringify( parse( json ), null, space );
	}

	@JsOverlay
	public static String prettify( final String json, final String space ) throws Exception {

		return stringify( parse( json ), null, space );
	}

}
