/*
 * Fixes the reference type of a text element to an STLBuffer.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element;

import com.lanbelor.translog.query.obj.STLBuffer;

public interface STLParserElementRefBufferContent extends STLParserElementRef<STLBuffer> {

}
