package com.melvitro.archive.log.transaction;

import com.melvitro.log.base.Action;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * One transaction of the archive log: it starts when it is created, collects its info and error lines, and
 * is written to the archive log ("com.melvitro.archive.log") as one record when it stops, at error level
 * when an error was added.
 */
public class Transaction {

	private static final Logger LOG = LogManager.getLogger("com.melvitro.archive.log");

	private final Action action;
	private final String name;
	private final String applicationName;
	private final long start = System.currentTimeMillis();
	private final List<String> lines = new ArrayList<String>();
	private Exception error = null;

	public Transaction(Action action, String name, String applicationName) {
		this.action = action;
		this.name = name;
		this.applicationName = applicationName;
	}

	public void addInfo(String info) {
		lines.add("INFO " + info);
	}

	public void addError(String message, Exception e) {
		lines.add("ERROR " + message + ": " + e);
		if (error == null)
			error = e;
	}

	/**
	 * Writes the transaction with its lines and its duration to the archive log.
	 */
	public void stop() {
		StringBuilder record = new StringBuilder();
		record.append(action).append(" '").append(name).append("' [").append(applicationName).append("] ")
				.append(System.currentTimeMillis() - start).append(" ms");
		for (String line : lines)
			record.append(System.lineSeparator()).append("  ").append(line);
		if (error == null)
			LOG.info(record);
		else
			LOG.error(record, error);
	}
}
