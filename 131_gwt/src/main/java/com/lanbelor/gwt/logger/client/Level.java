package com.lanbelor.gwt.logger.client;

/**
 * The log levels of the client logger, from the most verbose (ALL) to none (OFF).
 */
public enum Level {

	ALL(0), TRACE(1), DEBUG(2), INFO(3), WARN(4), ERROR(5), OFF(6);

	private final int level;

	private Level(int level) {
		this.level = level;
	}

	public int toInt() {
		return level;
	}

	/**
	 * Gets the level of the given name, e.g. "DEBUG" or "debug" as set in the client
	 * configuration. A missing or unknown name gives OFF, the default of the configuration.
	 * 
	 * @param name
	 *            Name of the level
	 * @return Level
	 */
	public static Level getLevelForName(String name) {
		if (name != null) {
			for (Level current : values()) {
				if (current.name().equalsIgnoreCase(name.trim())) {
					return current;
				}
			}
		}
		return OFF;
	}
}
