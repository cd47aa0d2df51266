package com.lanbelor.gwt.qrcodescanner.client;

import com.google.gwt.dom.client.Element;

import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

/**
 * Plain options object passed to the Instascan.Scanner constructor.
 */
@JsType(isNative = true, name = "Object", namespace = JsPackage.GLOBAL)
public class InstascanScannerOptions {

	/**
	 * The video element showing the camera preview.
	 */
	public @JsProperty Element video;

	/**
	 * Whether to scan all the time, not only on request.
	 */
	public @JsProperty boolean continuous;

	public @JsProperty boolean mirror;

	public @JsProperty boolean captureImage;

	/**
	 * Whether to keep scanning while the page is hidden.
	 */
	public @JsProperty boolean backgroundScan;

	/**
	 * Milliseconds before the same content is reported again.
	 */
	public @JsProperty int refractoryPeriod;

	/**
	 * Scan every n-th frame.
	 */
	public @JsProperty int scanPeriod;

}
