/*
 * Handles lines carrying a sub-transaction reference token by building a context node from the id
 * that follows it and registering that node. No BREF lookup takes place, so any token match yields
 * a node.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logparser.linehandler;

import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.STLLogBufferParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.STLViewDtoParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElement;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeRefContext;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeRefContextImpl;

import java.util.LinkedHashMap;

public class STLLogBufferLineHandlerContext extends STLBufferLineHandlerBase<STLParserNodeRefContext> {

	private final String CONTEXTID_TOKEN = "[{_SubTransactionRef:";
	private final int CONTEXTID_TOKEN_LENGTH = CONTEXTID_TOKEN.length();

	public STLLogBufferLineHandlerContext(	final STLViewDtoParser stlViewDtoParser,
											final STLLogBufferParser stlLogBufferParser,
											final LinkedHashMap<Long, STLParserNodeRefContext> elementsRegister) {
		super(stlViewDtoParser, stlLogBufferParser, elementsRegister);

	}

	@Override
	public STLParserElement handleLine(final String line) {
		int i = 0;
		STLParserElement stlParserElement = null;

		if ((i = line.indexOf(CONTEXTID_TOKEN)) != -1) {

			// The id runs from just past the token to the line's end, so
			// "x[{_SubTransactionRef:77" gives "77". A token at the very end gives an empty id.
			String refID = line.substring(i + CONTEXTID_TOKEN_LENGTH, line.length());

			stlParserElement = new STLParserNodeRefContextImpl(stlViewDtoParser, refID);
			registerElement(stlParserElement);

		}

		// Null when the token is absent.
		return stlParserElement;
	}

	@Override
	protected boolean identifyBufferRefId(final String bufferReference, final String bufferRefId) {
		// Accepts a reference that begins with the given id.
		return bufferReference.startsWith(bufferRefId);
	}

}
