/*
 * Buffer reference node that reports whether its buffer is an exception.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node;

public interface STLParserNodeRefBufferContent extends STLParserNodeRefBuffer
{

	boolean bufferRefIsException();

}
