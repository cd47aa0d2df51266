package com.lanbelor.gwt.logger.client;

/**
 * A SpiritGwtLogger that writes each message to every output it has: the GWT development log and
 * the browser's log.
 */
public interface SpiritGwtMultiLogger extends SpiritGwtLogger {
}
