package com.lanbelor.gwt.qrcodescanner.client;

import com.lanbelor.gwt.javascript.client.api.promise.Promise;

import jsinterop.annotations.JsFunction;
import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsType;

/**
 * Native binding to Instascan.Scanner of the Instascan library, which must be loaded on the page.
 */
@JsType(isNative = true, namespace = "Instascan", name = "Scanner")
public class InstascanScanner {

	/**
	 * Receives the decoded content of a scanned code.
	 */
	@JsFunction
	public interface CallbackJsFunctionScanner {

		void call(Object content);

	}

	public InstascanScanner(InstascanScannerOptions options) {
	}

	/**
	 * The event "scan" delivers each decoded content.
	 */
	@JsMethod
	public native void addListener(String event, CallbackJsFunctionScanner callback);

	/**
	 * Resolves once the camera runs.
	 */
	@JsMethod
	public native Promise<Object> start(InstascanCamera camera);

	@JsMethod
	public native Promise<Object> stop();

}
