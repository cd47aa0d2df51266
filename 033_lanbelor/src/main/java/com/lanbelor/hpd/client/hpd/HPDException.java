/*
 * Checked exception carrying only an optional message, with no cause.
 */
package com.lanbelor.hpd.client.hpd;

public class HPDException extends Exception {

	private static final long serialVersionUID = -2267286770587903964L;
	
	public HPDException() {
	}

	public HPDException(String message) {
		super(message);
	}

}
