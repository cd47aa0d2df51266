package com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node;

import com.lanbelor.gwt.module.transactionlog.module.stl.bufferrefparser.BufferRefParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.STLLogBufferParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.STLViewDtoParser;
import com.lanbelor.translog.query.obj.STLBuffer;

/**
 * The prefix plus display string built by the super constructor is replaced at once by a fixed
 * title.
 */
public class STLParserNodeRefBufferLogImpl extends STLParserNodeRefBufferBase
{

	// Constructor
	public STLParserNodeRefBufferLogImpl(STLViewDtoParser parser, int depth, BufferRefParser bufferRefParser, int logLevel)
	{
		// Main constructor
		super(parser, depth, "Spirit Transaction Log", bufferRefParser, logLevel);
		// Fixed display text
		setText("Spirit Transaction Log");

		// Add the reference if it is already loaded
		addReference(null);
	}
	/**
	 * Depth defaults to 0.
	 */
	public STLParserNodeRefBufferLogImpl(STLViewDtoParser parser, BufferRefParser bufferRefParser, int logLevel)
	{
		this(parser, 0, bufferRefParser, logLevel);
	}

	/**
	 * The buffer is parsed into a subtree with this node as its owner. Only the parser's root
	 * element is added, as a single child.
	 */
	@Override
	protected void addRefAsElement(STLBuffer referenceObject, ReferenceAddedCallback<STLBuffer> referenceAddedCallback)
	{
		// Parse STLBuffer elements
		STLLogBufferParser stlBufferParser = new STLLogBufferParser(getParser(), referenceObject, this);
		// Parse
		stlBufferParser.parse();
		// Add the Text Container as child
		addChild(stlBufferParser.getRootElement());
		// We are done
		referenceAddedCallback.added(this, referenceObject);
	}

}
