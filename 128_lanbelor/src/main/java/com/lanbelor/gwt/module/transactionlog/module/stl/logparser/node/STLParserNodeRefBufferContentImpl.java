package com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node;

import com.lanbelor.gwt.module.transactionlog.module.stl.bufferrefparser.BufferRefParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.STLViewDtoParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElementRefBufferContentImpl;
import com.lanbelor.translog.query.obj.STLBuffer;

public class STLParserNodeRefBufferContentImpl extends STLParserNodeRefBufferBase implements STLParserNodeRefBufferContent
{

	// Constructor
	public STLParserNodeRefBufferContentImpl(STLViewDtoParser parser, BufferRefParser bufferRefParser)
	{
		// Self indirection
		this(parser, 0, bufferRefParser);
	}
	/**
	 * If the buffer is already in the view dto, the content child is attached during construction.
	 * Otherwise the node stays empty until loadAndAddReference runs.
	 */
	public STLParserNodeRefBufferContentImpl(STLViewDtoParser parser, int depth, BufferRefParser bufferRefParser)
	{
		// Super Class
		super(parser, depth, "CONTENT: ", bufferRefParser);
		
		// Add the reference if it is already loaded
		addReference(null);
	}

	// XXX: Exception
	@Override
	public boolean bufferRefIsException()
	{
		// Check for exception in buffer
		if (bufferRefParser.getBufferMainType().equals("Exception"))
		{
			// getBufferMainType must not be null, or this comparison throws.
			return true;
		}
		// Nope
		return false;
	}

	/**
	 * The callback is called without a null check. addReference always passes a non-null wrapper
	 * here.
	 */
	@Override
	protected void addRefAsElement(STLBuffer referenceObject, ReferenceAddedCallback<STLBuffer> referenceAddedCallback)
	{
		// Add the content as STLBuffer element
		addChild(new STLParserElementRefBufferContentImpl(getParser(), referenceObject));
		// We are done
		referenceAddedCallback.added(this, referenceObject);
	}

}
