package com.lanbelor.gwt.javascript.client.api;

import jsinterop.annotations.JsFunction;
import jsinterop.annotations.JsOverlay;
import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

/**
 * Native binding to the browser's XMLHttpRequest, able to send FormData bodies.
 */
@JsType(isNative=true,namespace=JsPackage.GLOBAL)
public class XMLHttpRequest
	{
	
	/**
	 * readyState value of a finished request (4), successful or not.
	 */
	public static int DONE;

	@JsOverlay
	public static XMLHttpRequest create()
		{
		return new XMLHttpRequest();
		}

	public XMLHttpRequest()
		{
		super();
		}

	@JsProperty(name="readyState")
	public final native int getReadyState();

	/**
	 * 0 until the response arrives, also after a network failure.
	 */
	@JsProperty(name="status")
	public final native int getStatus();

	@JsProperty(name="statusText")
	public final native String getStatusText();

	@JsProperty(name="responseText")
	public final native String getResponseText();

	public native void open(String method,String url);

	public native void send(FormData data);

	@JsProperty(name="onreadystatechange")
	private native void setOnreadystatechange(ReadyStateChangeFn fn);

	/**
	 * The handler gets this request on every change of readyState.
	 */
	@JsOverlay
	public final void setOnReadyStateChange(ReadyStateChangeHandler handler)
		{
		final XMLHttpRequest request = this;
		setOnreadystatechange(event -> handler.onReadyStateChange(request));
		}

	@JsOverlay
	public final void clearOnReadyStateChange()
		{
		setOnreadystatechange(null);
		}

	@FunctionalInterface
	public interface ReadyStateChangeHandler
		{
		void onReadyStateChange(XMLHttpRequest xhr);
		}

	@JsFunction
	interface ReadyStateChangeFn
		{
		void call(Object event);
		}
	
	}
