/*
 * Base for handlers that turn one log line into a parser element and record the nodes they create
 * in a caller-supplied map. A subclass finds its token in handleLine. It can resolve the carried
 * id against the STLDto's BREF tag entries through getBufferRefParser, which matches entries using
 * the subclass's own identifyBufferRefId rule.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logparser.linehandler;

import com.lanbelor.gwt.module.transactionlog.module.stl.bufferrefparser.BufferRefParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.STLLogBufferParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.STLViewDtoParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElement;
import com.lanbelor.gwt.module.transactionlog.module.stl.viewdto.STLViewDto;
import com.lanbelor.translog.query.obj.STLDto;

import java.util.LinkedHashMap;

public abstract class STLBufferLineHandlerBase<T extends STLParserElement> {

	/**
	 * Shared with whoever passed it in. It is keyed by element id, and its iteration order follows
	 * registration order.
	 */
	protected LinkedHashMap<Long, T> registeredElements;

	protected STLViewDtoParser stlViewDtoParser;
	protected STLLogBufferParser stlLogBufferParser;

	public STLBufferLineHandlerBase(final STLViewDtoParser stlViewDtoParser, final STLLogBufferParser stlLogBufferParser,
			final LinkedHashMap<Long, T> elementsRegister) {

		this.stlViewDtoParser = stlViewDtoParser;
		this.stlLogBufferParser = stlLogBufferParser;
		this.registeredElements = elementsRegister;

	}

	protected String[] getBufferReferences() {

		return getStlDto().getMultiTag("BREF");
	}

	protected STLViewDto getStlViewDto() {

		return stlViewDtoParser.getStlViewDto();

	}

	protected STLDto getStlDto() {

		return getStlViewDto().getStlDto();

	}

	protected BufferRefParser getBufferRefParser(final String bufferRefId) {

		// Scans in tag order and wraps the first entry the subclass accepts. A null tag array or
		// no match yields null.
		String[] bufferRefs = getBufferReferences();

		if (bufferRefs != null) {

			for (String currentBufferRef : bufferRefs) {

				if (identifyBufferRefId(currentBufferRef, bufferRefId)) {

					return new BufferRefParser(currentBufferRef);

				}

			}

		}

		return null;
	}

	protected void registerElement(final STLParserElement element) {

		// Unchecked cast to T. A second element with the same id would replace the first in the
		// map.
		registeredElements.put(element.getId(), (T) element);

	}

	public LinkedHashMap<Long, T> getRegisteredElements() {
		return registeredElements;
	}

	protected abstract boolean identifyBufferRefId(String bufferReference, String bufferRefId);

	public abstract STLParserElement handleLine(String line);

}
