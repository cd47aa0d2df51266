/*
 * Plain JavaScript object given to the Html5Qrcode constructor; SpiritHtml5QrcodeScanner sets
 * verbose to false and formatsToSupport to QR_CODE alone.
 */
package com.lanbelor.gwt.html5qrcodescanner.client;

import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

@JsType(isNative = true, name = "Object", namespace = JsPackage.GLOBAL)
public class Html5QrcodeFullConfig {

	public @JsProperty boolean verbose;
	public @JsProperty int[] formatsToSupport; // see Html5QrcodeSupportedFormats
	
}
