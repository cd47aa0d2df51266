/*
 * Buffer reference node type that adds no members of its own.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node;

public interface STLParserNodeRefBufferSubthread extends STLParserNodeRefBuffer
{
	
}
