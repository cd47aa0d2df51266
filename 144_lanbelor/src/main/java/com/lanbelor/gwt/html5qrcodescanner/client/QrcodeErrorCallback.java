package com.lanbelor.gwt.html5qrcodescanner.client;

import jsinterop.annotations.JsFunction;

/**
 * JavaScript callback called when a scan fails.
 */
@FunctionalInterface
@JsFunction
public interface QrcodeErrorCallback {

	/**
	 * The wrapper's implementation ignores these calls, since they can come in for frames where no
	 * code is found.
	 */
	void call(String text);

}
