/*
 * Plain JavaScript object passed as the second argument of QrcodeSuccessCallback, holding the
 * decoded text and a nested QrcodeResult.
 */
package com.lanbelor.gwt.html5qrcodescanner.client;

import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

@JsType(isNative = true, name = "Object", namespace = JsPackage.GLOBAL)
public class Html5QrcodeResult {

	public @JsProperty String decodedText;
	public @JsProperty QrcodeResult result;
	
}
