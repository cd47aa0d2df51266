/*
 * Text element that additionally carries an integer log level.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element;

public interface STLParserElementTextLog extends STLParserElementText {

	public void setLogLevel(int logLevel);

	public int getLogLevel();

}
