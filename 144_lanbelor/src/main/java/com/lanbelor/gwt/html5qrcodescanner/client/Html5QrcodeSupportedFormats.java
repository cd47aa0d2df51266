/*
 * Plain Java int constants, not a JavaScript binding, naming the format ids for
 * Html5QrcodeFullConfig.formatsToSupport.
 */
package com.lanbelor.gwt.html5qrcodescanner.client;

/**
 * Format ids to be used in {@link Html5QrcodeFullConfig#formatsToSupport}.
 */
public class Html5QrcodeSupportedFormats {

	/**
	 * The ids run from 0 to 16 with no gaps; SpiritHtml5QrcodeScanner puts QR_CODE alone into
	 * formatsToSupport so that only QR codes are requested.
	 */
	public static final int QR_CODE = 0;

	public static final int AZTEC = 1;

	public static final int CODABAR = 2;

	public static final int CODE_39 = 3;

	public static final int CODE_93 = 4;

	public static final int CODE_128 = 5;

	public static final int DATA_MATRIX = 6;

	public static final int MAXICODE = 7;

	public static final int ITF = 8;

	public static final int EAN_13 = 9;

	public static final int EAN_8 = 10;

	public static final int PDF_417 = 11;

	public static final int RSS_14 = 12;

	public static final int RSS_EXPANDED = 13;

	public static final int UPC_A = 14;

	public static final int UPC_E = 15;

	public static final int UPC_EAN_EXTENSION = 16;

}
