/*
 * A parsed-log element holding one line of text at a depth passed to STLParserElementBase. The
 * shorter constructor uses depth 0, and setText replaces the text after construction.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element;

import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.STLViewDtoParser;

/**
 * An element of the parsed log that shows a line of text.
 */
public class STLParserElementTextImpl extends STLParserElementBase implements STLParserElementText {

	protected String text;

	public STLParserElementTextImpl(final STLViewDtoParser parser, final String text) {
		this(parser, 0, text);
	}

	public STLParserElementTextImpl(final STLViewDtoParser parser, final int depth, final String text) {
		super(parser, depth);

		this.text = text;
	}

	@Override
	public void setText(final String text) {
		this.text = text;
	}

	@Override
	public String getText() {
		return text;
	}

}
