package com.melvitro.archive.log;

import com.melvitro.log.base.Action;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * One message of the archive log: the action of a caller, written to the archive log
 * ("com.melvitro.archive.log") with the lines that are added to it.
 */
public class ArchiveLogMessage {

	private static final Logger LOG = LogManager.getLogger("com.melvitro.archive.log");

	private final String prefix;

	public ArchiveLogMessage(Action action, String name, String applicationName) {
		this.prefix = action + " '" + name + "' [" + applicationName + "] ";
	}

	public void info(String info) {
		LOG.info(prefix + info);
	}

	public void error(String message, Exception e) {
		LOG.error(prefix + message, e);
	}
}
