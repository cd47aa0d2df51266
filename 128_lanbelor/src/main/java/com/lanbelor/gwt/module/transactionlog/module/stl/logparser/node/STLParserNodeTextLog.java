package com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node;

import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElementTextLog;

/**
 * Represents a log text which has a log level. When a child with a lower
 * (more severe) log level is added, that log level is taken over by the
 * parent node.
 * Text nodes without a log level can simply use {@link STLParserNodeText}.
 */
public interface STLParserNodeTextLog extends STLParserNodeText, STLParserElementTextLog {
	
	/**
	 * An inherited level kept apart from the node's own log level.
	 */
	void setLogLevelInherited(int logLevel);
	
	int getLogLevelInherited();
	
	/**
	 * Takes over a level only if it is more severe (lower).
	 */
	void setLowestLogLevel(int logLevel);
	
}
