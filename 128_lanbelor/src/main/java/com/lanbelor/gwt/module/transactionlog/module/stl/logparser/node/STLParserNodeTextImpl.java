/*
 * Text node that keeps no state of its own. Every accessor forwards to a wrapped element, which
 * the public constructors create as an STLParserElementTextImpl, so the ID, parser, view DTO and
 * text all live in that element.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node;

import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.STLViewDtoParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElementText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElementTextImpl;
import com.lanbelor.gwt.module.transactionlog.module.stl.viewdto.STLViewDto;

public class STLParserNodeTextImpl extends STLParserNodeBase implements STLParserNodeText {

	/**
	 * Leaves element unset for subclasses that build their own element, as the log text node does.
	 */
	protected STLParserNodeTextImpl() {
		
	}
	
	public STLParserNodeTextImpl(STLViewDtoParser parser, String text) {
		// Without a depth argument, the element's own constructor chooses the depth.
		element = new STLParserElementTextImpl(parser, text);
	}
	
	public STLParserNodeTextImpl(STLViewDtoParser parser, int depth, String text) {
		element = new STLParserElementTextImpl(parser, depth, text);
	}

	@Override
	public long getId() {
		return element.getId();
	}

	@Override
	public void setParser(STLViewDtoParser parser) {
		element.setParser(parser);
	}

	@Override
	public STLViewDtoParser getParser() {
		return element.getParser();
	}
	
	@Override
	public STLViewDto getStlViewDto() {
		return element.getStlViewDto();
	}
	
	@Override
	public void setStlViewDto(STLViewDto stlViewDto) {
		element.setStlViewDto(stlViewDto);
	}
	
	/**
	 * The cast relies on element implementing STLParserElementText, which both public constructors
	 * and the log subclass ensure.
	 */
	@Override
	public void setText(String text) {
		((STLParserElementText)element).setText(text);
	}

	@Override
	public String getText() {
		return ((STLParserElementText)element).getText();
	}
	
}
