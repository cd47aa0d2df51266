/*
 * Declares a GWT client bundle that exposes one GSS stylesheet; the QR scanner widget injects it
 * through the shared instance.
 */
package com.lanbelor.gwt.html5qrcodescanner.client.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;

public interface SpiritQrcodeScannerResources extends ClientBundle {
	
	SpiritQrcodeScannerResources INSTANCE = GWT.create(SpiritQrcodeScannerResources.class);
	
	/**
	 * The source path is resolved relative to this interface's package.
	 */
	@Source("css/html5qrcode.gss")
	CssResource gss();

}
