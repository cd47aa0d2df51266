/*
 * Represents a subthread buffer reference in the parsed log tree. The node is labelled "SUBTHREAD:
 * ". When its referenced STLBuffer is added, it parses that buffer with an STLLogBufferParser,
 * hangs the parsed root element beneath itself and then reports back through the callback.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node;

import com.lanbelor.gwt.module.transactionlog.module.stl.bufferrefparser.BufferRefParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.STLLogBufferParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.STLViewDtoParser;
import com.lanbelor.translog.query.obj.STLBuffer;

public class STLParserNodeRefBufferSubthreadImpl extends STLParserNodeRefBufferBase implements STLParserNodeRefBufferSubthread {

	public STLParserNodeRefBufferSubthreadImpl(STLViewDtoParser parser, BufferRefParser bufferRefParser) {
		// The default depth is 0.
		this(parser, 0, bufferRefParser);
	}
	
	public STLParserNodeRefBufferSubthreadImpl(STLViewDtoParser parser, int depth, BufferRefParser bufferRefParser) {
		super(parser, depth, "SUBTHREAD: ", bufferRefParser);
		// Triggers the reference handling as soon as the node is built, in the same way as the
		// context node.
		addReference(null);
	}

	@Override
	protected void addRefAsElement(final STLBuffer referenceObject, STLParserNodeRef.ReferenceAddedCallback<STLBuffer> referenceAddedCallback) {
		STLLogBufferParser stlBufferParser = new STLLogBufferParser(getParser(), referenceObject, this);
		stlBufferParser.parse();
		// The child is attached before the callback fires, so the callback sees the finished
		// subtree.
		addChild(stlBufferParser.getRootElement());
		referenceAddedCallback.added(this, referenceObject);

	}

	
}
