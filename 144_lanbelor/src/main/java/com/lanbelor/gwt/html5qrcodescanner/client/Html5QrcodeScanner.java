/*
 * Binds the global JavaScript class Html5QrcodeScanner, built from an element id, a scan config
 * and a verbose flag; render passes in both callbacks.
 */
package com.lanbelor.gwt.html5qrcodescanner.client;

import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsType;

@JsType(isNative = true, name = "Html5QrcodeScanner", namespace = JsPackage.GLOBAL)
public class Html5QrcodeScanner {

	public Html5QrcodeScanner(String elementId, Html5QrcodeCameraScanConfig config, boolean verbose) {

	}

	public native void render(QrcodeSuccessCallback qrCodeSuccessCallback, QrcodeErrorCallback qrCodeErrorCallback);

}
