package com.lanbelor.gwt.html5qrcodescanner.client;

import jsinterop.annotations.JsFunction;

/**
 * JavaScript callback called when a code has been scanned.
 */
@FunctionalInterface
@JsFunction
public interface QrcodeSuccessCallback {

	/**
	 * Runs from JavaScript for every decoded code, so the same code can be reported many times
	 * while the scanner is running.
	 */
	void call(String decodedText, Html5QrcodeResult decodedResult);

}
