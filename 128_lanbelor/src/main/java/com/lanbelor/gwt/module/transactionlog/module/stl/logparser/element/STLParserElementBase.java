/*
 * Supplies the shared state behind the element contract. Each instance takes the next value of a
 * class-wide counter as its id and copies the parser's view DTO at construction. Parent and parser
 * stay settable afterwards.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element;

import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.STLViewDtoParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNode;
import com.lanbelor.gwt.module.transactionlog.module.stl.viewdto.STLViewDto;

public abstract class STLParserElementBase implements STLParserElement {

	/**
	 * Shared by all subclasses and bumped once per construction, so ids rise in creation order
	 * across every element type.
	 */
	protected static long PARSER_ELEMENT_ID = 0L;
	protected long id = 0L;

	protected STLViewDtoParser parser;
	protected STLViewDto stlViewDto;
	protected STLParserNode parent;

	public STLParserElementBase(final STLViewDtoParser parser, final int depth) {
		super();

		this.id = PARSER_ELEMENT_ID++;
		this.parser = parser;

		// The parser must be non-null. Its view DTO is read once here, so if the parser later
		// returns a different DTO, this field keeps the old one.
		this.stlViewDto = parser.getStlViewDto();
	}

	public STLParserElementBase(final STLViewDtoParser parser) {

		this(parser, 0);

	}

	@Override
	public long getId() {

		return id;

	}

	public void setParser(final STLViewDtoParser parser) {
		this.parser = parser;
	}

	public STLViewDtoParser getParser() {
		return parser;
	}

	@Override
	public STLViewDto getStlViewDto() {

		return stlViewDto;

	}

	@Override
	public void setStlViewDto(final STLViewDto stlViewDto) {

		this.stlViewDto = stlViewDto;
	}

	@Override
	public void setParent(final STLParserNode parent) {

		this.parent = parent;

	}

	@Override
	public STLParserNode getParent() {

		return parent;

	}

	@Override
	public boolean hasParent() {

		if (parent != null) {

			return true;

		}

		return false;
	}

}
