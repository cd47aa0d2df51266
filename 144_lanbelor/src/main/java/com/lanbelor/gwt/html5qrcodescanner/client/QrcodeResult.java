/*
 * Plain JavaScript object nested in Html5QrcodeResult.result, carrying only a text property.
 */
package com.lanbelor.gwt.html5qrcodescanner.client;

import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

@JsType(isNative = true, name = "Object", namespace = JsPackage.GLOBAL)
public class QrcodeResult {

	public @JsProperty String text;
	
}
