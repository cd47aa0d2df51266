package com.lanbelor.gwt.logger.client;

/**
 * The logging interface of the GWT applications.
 */
public interface SpiritGwtLogger {

	void trace(String message);

	void trace(String message, Throwable throwable);

	void debug(String message);

	void debug(String message, Throwable throwable);

	void info(String message);

	void info(String message, Throwable throwable);

	/**
	 * Logs the message with the given object, e.g. the request that is sent.
	 */
	void info(String message, Object object);

	void warn(String message);

	void warn(String message, Throwable throwable);

	void warn(String message, Object object);

	void error(String message);

	void error(String message, Throwable throwable);

	/**
	 * Logs the message and the throwable with the given object, e.g. the value that failed.
	 */
	void error(String message, Throwable throwable, Object object);

	boolean isDebugEnabled();

	Level getLogLevel();

	void setLogLevel(Level level);
}
