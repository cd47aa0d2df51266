/*
 * Text element with a log level. Text and parser are passed on to STLParserElementTextImpl, and
 * this class only stores the level.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element;

import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.STLViewDtoParser;

public class STLParserElementTextLogImpl extends STLParserElementTextImpl implements STLParserElementTextLog {

	/**
	 * The -1 default never survives construction, since both constructors end up assigning the
	 * given level.
	 */
	protected int logLevel = -1;

	public STLParserElementTextLogImpl(final STLViewDtoParser parser, final String text, final int logLevel) {
		this(parser, 0, text, logLevel);
	}

	public STLParserElementTextLogImpl(final STLViewDtoParser parser, final int depth, final String text, final int logLevel) {
		super(parser, depth, text);

		this.logLevel = logLevel;
	}

	@Override
	public void setLogLevel(final int logLevel) {
		this.logLevel = logLevel;
	}

	@Override
	public int getLogLevel() {
		return logLevel;
	}

}
