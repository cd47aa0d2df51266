/*
 * Marks a reference node whose referenced object is another log's STLViewDto.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node;

import com.lanbelor.gwt.module.transactionlog.module.stl.viewdto.STLViewDto;

public interface STLParserNodeRefContext extends STLParserNodeRef<STLViewDto> {
	
}
