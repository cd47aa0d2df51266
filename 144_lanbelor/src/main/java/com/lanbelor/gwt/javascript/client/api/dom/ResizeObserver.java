/*
 * Binds the browser's global ResizeObserver. It is constructed with a callback and watches each
 * element passed to observe until unobserve or disconnect, delivering size entries in batches.
 * isSupported lets callers check for the global before constructing one.
 */
package com.lanbelor.gwt.javascript.client.api.dom;

import com.google.gwt.dom.client.Element;
import com.lanbelor.gwt.javascript.client.api.JavaScriptUtil;

import jsinterop.annotations.JsFunction;
import jsinterop.annotations.JsOverlay;
import jsinterop.annotations.JsType;

@JsType( namespace = "<global>", isNative = true )
public class ResizeObserver {

	public ResizeObserver( ResizeCallback callback ) { }

	public native void disconnect( );

	public native void observe( Element element );

	public native void observe( Element element, ResizeObserverOptions options );

	public native void unobserve( Element element );

	/**
	 * Looks up the global name ResizeObserver through JavaScriptUtil and reports support only when
	 * that lookup is non-null.
	 */
	@JsOverlay
	public static boolean isSupported( ) {

		return JavaScriptUtil.getGlobalObject( "ResizeObserver" ) != null;
	}

	@JsFunction
	public interface ResizeCallback {

		void callback( ResizeObserverEntry[] entries, ResizeObserver observer );
	}
}
