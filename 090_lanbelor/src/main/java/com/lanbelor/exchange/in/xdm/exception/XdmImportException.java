package com.lanbelor.exchange.in.xdm.exception;

/**
 * <p>Basic import exception (stops the ongoing import process)</p> 
 */
public class XdmImportException extends Exception {
	private static final long serialVersionUID = 3987483096724293861L;
	
	/**
	 * Only a message is carried; no cause is attached to it.
	 */
	public XdmImportException (final String exception) {
		super (exception);
	}
}
