package com.lanbelor.gwt.logger.client;

import com.google.gwt.core.client.GWT;

import java.util.logging.Logger;

/**
 * Writes to the GWT development log and to java.util.logging, which GWT sends to the browser
 * console.
 */
public class SpiritGwtMultiLoggerImpl extends SpiritGwtLoggerBase implements SpiritGwtMultiLogger {

	protected static final Logger LOGGER = Logger.getLogger("SpiritGwt");

	static {
		// The level check is done here, so java.util.logging lets every message through.
		LOGGER.setLevel(java.util.logging.Level.ALL);
	}

	public SpiritGwtMultiLoggerImpl(Level logLevel) {
		super(logLevel);
	}

	@Override
	protected void write(Level level, String message, Throwable throwable) {
		String text = level.name() + ": " + message;

		GWT.log(text, throwable);
		LOGGER.log(toJavaLevel(level), text, throwable);
	}

	protected static java.util.logging.Level toJavaLevel(Level level) {
		switch (level) {
		case TRACE:
			return java.util.logging.Level.FINEST;
		case DEBUG:
			return java.util.logging.Level.FINE;
		case WARN:
			return java.util.logging.Level.WARNING;
		case ERROR:
			return java.util.logging.Level.SEVERE;
		default:
			return java.util.logging.Level.INFO;
		}
	}
}
