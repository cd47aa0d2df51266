/*
 * Declares a reference node whose referenced object is an STLBuffer.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node;

import com.lanbelor.translog.query.obj.STLBuffer;

public interface STLParserNodeRefBuffer extends STLParserNodeRef<STLBuffer>
{
	
}
