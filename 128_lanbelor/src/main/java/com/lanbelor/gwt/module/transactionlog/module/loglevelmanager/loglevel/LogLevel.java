package com.lanbelor.gwt.module.transactionlog.module.loglevelmanager.loglevel;

import com.google.gwt.resources.client.ImageResource;

/**
 * Holds one level's number, name, color and image. The fields are final and equals is not
 * overridden, so instances compare by identity.
 */
public class LogLevel {
	
	protected final int logLevelInteger;
	protected final String logLevelString;
	protected final String logLevelColor;
	protected final ImageResource logLevelImageResource;
	
	/**
	 * The constructor.
	 * 
	 * @param logLevelString
	 * The String representation of this {@link LogLevel}.
	 * 
	 * @param logLevelColor
	 * The color.
	 * 
	 * @param logLevelImageResource
	 * The {@link ImageResource} representing this {@link LogLevel}.
	 */
	public LogLevel(int logLevelInteger, String logLevelString, String logLevelColor, ImageResource logLevelImageResource) {
		// logLevelInteger is the key the manager looks levels up by. No argument is checked, so
		// null values are stored as they are given.
		this.logLevelInteger = logLevelInteger;
		this.logLevelString = logLevelString;
		this.logLevelColor = logLevelColor;
		this.logLevelImageResource = logLevelImageResource;
	}
	
	/**
	 * @return
	 * The representative integer of this {@link LogLevel}.
	 */
	public int getInteger() {
		return logLevelInteger;
	}
	
	/**
	 * @return
	 * The String representation of this {@link LogLevel}.
	 */
	public String getString() {
		return logLevelString;
	}
	
	/**
	 * @return
	 * The color.
	 */
	public String getColor() {
		return logLevelColor;
	}
	
	/**
	 * @return
	 * The {@link ImageResource} representing this {@link LogLevel}.
	 */
	public ImageResource getImageResource() {
		return logLevelImageResource;
	}
	
}
