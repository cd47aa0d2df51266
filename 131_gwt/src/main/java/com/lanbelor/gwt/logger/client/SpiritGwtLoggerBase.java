/*
 * Filters log calls by level and formats stack traces. Each logging overload funnels into log,
 * which asks isEnabled and hands what passes to the subclass's write. Overloads taking an Object
 * fold it into the message text before that check. The level is mutable state, so setLogLevel
 * takes effect from the next call on.
 */
package com.lanbelor.gwt.logger.client;

/**
 * Base of the loggers: keeps the log level and passes each message at or above it to
 * {@link #write(Level, String, Throwable)}.
 */
public abstract class SpiritGwtLoggerBase implements SpiritGwtLogger {

	protected Level logLevel;

	public SpiritGwtLoggerBase(Level logLevel) {
		this.logLevel = logLevel;
	}

	/**
	 * Writes a message that passed the level check.
	 */
	protected abstract void write(Level level, String message, Throwable throwable);

	protected boolean isEnabled(Level level) {
		// A null or OFF level lets nothing through; otherwise a WARN level (4) passes ERROR (5)
		// and WARN but drops INFO (3).
		return (logLevel != null) && (logLevel != Level.OFF) && (level.toInt() >= logLevel.toInt());
	}

	protected void log(Level level, String message, Throwable throwable) {
		if (isEnabled(level)) {
			write(level, message, throwable);
		}
	}

	/**
	 * The stack trace of the throwable and its causes as text, one frame a line.
	 */
	public static String stackTraceToString(Throwable throwable) {
		StringBuilder sb = new StringBuilder();
		Throwable current = throwable;
		while (current != null) {
			// Only the causes get the prefix, not the first throwable.
			if (current != throwable) {
				sb.append("Caused by: ");
			}
			sb.append(current.toString()).append("\n");
			for (StackTraceElement element : current.getStackTrace()) {
				sb.append("\tat ").append(element.toString()).append("\n");
			}
			// A throwable that returns itself as cause ends the walk instead of repeating forever.
			current = (current.getCause() == current) ? null : current.getCause();
		}
		return sb.toString();
	}

	@Override
	public void trace(String message) {
		log(Level.TRACE, message, null);
	}

	@Override
	public void trace(String message, Throwable throwable) {
		log(Level.TRACE, message, throwable);
	}

	@Override
	public void debug(String message) {
		log(Level.DEBUG, message, null);
	}

	@Override
	public void debug(String message, Throwable throwable) {
		log(Level.DEBUG, message, throwable);
	}

	@Override
	public void info(String message) {
		log(Level.INFO, message, null);
	}

	@Override
	public void info(String message, Throwable throwable) {
		log(Level.INFO, message, throwable);
	}

	@Override
	public void info(String message, Object object) {
		// String concatenation writes a null object as "null", and the text is built even when the
		// level then drops the message.
		log(Level.INFO, message + ": " + object, null);
	}

	@Override
	public void warn(String message) {
		log(Level.WARN, message, null);
	}

	@Override
	public void warn(String message, Throwable throwable) {
		log(Level.WARN, message, throwable);
	}

	@Override
	public void warn(String message, Object object) {
		log(Level.WARN, message + ": " + object, null);
	}

	@Override
	public void error(String message) {
		log(Level.ERROR, message, null);
	}

	@Override
	public void error(String message, Throwable throwable) {
		log(Level.ERROR, message, throwable);
	}

	@Override
	public void error(String message, Throwable throwable, Object object) {
		log(Level.ERROR, message + ": " + object, throwable);
	}

	@Override
	public boolean isDebugEnabled() {
		return isEnabled(Level.DEBUG);
	}

	@Override
	public Level getLogLevel() {
		return logLevel;
	}

	@Override
	public void setLogLevel(Level logLevel) {
		this.logLevel = logLevel;
	}
}
