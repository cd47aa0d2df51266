/*
 * Wraps an STLBuffer as a text element whose text is the buffer's content, keeping the buffer
 * itself as the element's reference.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element;

import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.STLViewDtoParser;
import com.lanbelor.translog.query.obj.STLBuffer;

public class STLParserElementRefBufferContentImpl extends STLParserElementBase implements STLParserElementRefBufferContent {

	protected STLBuffer stlBuffer;
	protected String text;

	public STLParserElementRefBufferContentImpl(final STLViewDtoParser parser, final STLBuffer stlBuffer) {
		this(parser, 0, stlBuffer);
	}

	public STLParserElementRefBufferContentImpl(final STLViewDtoParser parser, final int depth, final STLBuffer stlBuffer) {
		super(parser, depth);

		this.stlBuffer = stlBuffer;

		// The buffer must be non-null. Its content is copied into text once, so setReference later
		// swaps the buffer but leaves this text unchanged.
		setText(stlBuffer.getBuffer());

	}

	@Override
	public void setText(final String text) {

		this.text = text;

	}

	@Override
	public String getText() {

		return text;

	}

	@Override
	public void setReference(final STLBuffer reference) {
		stlBuffer = reference;
	}

	@Override
	public STLBuffer getReference() {
		return stlBuffer;
	}

}
