package com.lanbelor.exchange.out.xdm;

/**
 * Structural failure while creating the XDM package.  
 */
public class XdmStructuralException extends Exception {
	private static final long serialVersionUID = -5293211591278189240L;
	
	/**
	 * Keeps the underlying failure as cause, with its stack trace.
	 */
	public XdmStructuralException (final Exception e) {
		super (e);
	}
	
	public XdmStructuralException (final String exception) {
		super (exception);
	}
}
