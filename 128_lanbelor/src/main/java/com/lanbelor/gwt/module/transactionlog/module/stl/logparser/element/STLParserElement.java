/*
 * Defines the contract every parser element meets: a numeric id, the parser and view DTO it
 * belongs to, and an optional parent node that places it in a tree.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element;

import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.STLViewDtoParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNode;
import com.lanbelor.gwt.module.transactionlog.module.stl.viewdto.STLViewDto;

public interface STLParserElement {

	public long getId();

	public void setParser(STLViewDtoParser parser);

	public STLViewDtoParser getParser();

	public void setParent(STLParserNode parent);

	public STLParserNode getParent();

	public boolean hasParent();

	public STLViewDto getStlViewDto();

	public void setStlViewDto(STLViewDto stlViewDto);

}
