/*
 * Plain JavaScript object for the qrbox size in Html5QrcodeCameraScanConfig.
 */
package com.lanbelor.gwt.html5qrcodescanner.client;

import jsinterop.annotations.JsOverlay;
import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

@JsType(isNative = true, name = "Object", namespace = JsPackage.GLOBAL)
public class QrDimensions {

	public @JsProperty int width;
	public @JsProperty int height;
	
	/**
	 * Overlay methods run only in Java and write the two properties; setDimensions(250) gives a
	 * square of 250 by 250.
	 */
	public @JsOverlay final void setDimensions(int w, int h) {
		this.width = w;
		this.height = h;
	}
	
	public @JsOverlay final void setDimensions(int w) {
		setDimensions(w, w);
	}
	
}
