/*
 * Binds the browser's global MutationObserver. The constructor takes a JsFunction callback,
 * observe starts watching an element with or without options, takeRecords drains records not yet
 * delivered, and disconnect stops all further delivery.
 */
package com.lanbelor.gwt.javascript.client.api.dom;

import com.google.gwt.dom.client.Element;

import jsinterop.annotations.JsConstructor;
import jsinterop.annotations.JsFunction;
import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsType;

@JsType( namespace = "<global>", name = "MutationObserver", isNative = true )
public class MutationObserver {

	@JsConstructor
	public MutationObserver( final MutationCallback callback ) { }

	@JsMethod( name = "disconnect" )
	public native void disconnect( );

	@JsMethod( name = "observe" )
	public native void observe( Element element );

	@JsMethod( name = "observe" )
	public native void observe( Element element, MutationObserverOptions options );

	@JsMethod( name = "takeRecords" )
	public native MutationRecord[] takeRecords( );

	/**
	 * Java lambdas implementing this are passed as plain JS functions; the browser calls it with
	 * each batch of records and the observer itself.
	 */
	@JsFunction
	public interface MutationCallback {

		void callback( MutationRecord[] mutations, MutationObserver observer );
	}
}
