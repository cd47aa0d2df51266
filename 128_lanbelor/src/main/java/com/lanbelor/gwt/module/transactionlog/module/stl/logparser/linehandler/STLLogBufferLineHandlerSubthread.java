/*
 * Handles lines carrying a sub-thread reference token. The id after it is matched against the ends
 * of the BREF entries. A match becomes a registered sub-thread node built from that entry, and a
 * miss becomes an unregistered text element naming the id.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logparser.linehandler;

import com.lanbelor.gwt.module.transactionlog.module.stl.bufferrefparser.BufferRefParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.STLLogBufferParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.STLViewDtoParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElement;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElementTextImpl;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeRefBufferSubthread;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeRefBufferSubthreadImpl;

import java.util.LinkedHashMap;

public class STLLogBufferLineHandlerSubthread extends STLBufferLineHandlerBase<STLParserNodeRefBufferSubthread> {

	private final String SUBTHREADREF_TOKEN = "[{_SubThreadRef:";
	private final int SUBTHREADREF_TOKEN_LENGTH = SUBTHREADREF_TOKEN.length();

	public STLLogBufferLineHandlerSubthread(final STLViewDtoParser stlViewDtoParser,
											final STLLogBufferParser stlLogBufferParser,
											final LinkedHashMap<Long, STLParserNodeRefBufferSubthread> elementsRegister) {
		super(stlViewDtoParser, stlLogBufferParser, elementsRegister);
	}

	@Override
	public STLParserElement handleLine(final String line) {
		int i = 0;
		STLParserElement stlParserElement = null;

		if ((i = line.indexOf(SUBTHREADREF_TOKEN)) != -1) {

			// Unlike the content handler, nothing is trimmed here. The id runs to the end of the
			// line, so "a[{_SubThreadRef:9" gives "9".
			String refID = line.substring(i + SUBTHREADREF_TOKEN_LENGTH, line.length());

			BufferRefParser bufferRefParser = getBufferRefParser(refID);

			if (bufferRefParser != null) {

				stlParserElement = new STLParserNodeRefBufferSubthreadImpl(stlViewDtoParser, bufferRefParser);
				registerElement(stlParserElement);

			} else {

				// Not registered, so the caller's map only holds resolved sub-thread nodes.
				stlParserElement = new STLParserElementTextImpl(stlViewDtoParser, "SUBTHREADREF NOT FOUND IN BUFFERREFERENCES: "
						+ refID);

			}

		}

		// Null when no token is found.
		return stlParserElement;
	}

	@Override
	protected boolean identifyBufferRefId(final String BufferReference, final String bufferRefId) {
		// Suffix match: an id of "7" also accepts entries ending in "17", and the first such entry
		// in tag order wins.
		return BufferReference.endsWith(bufferRefId);
	}

}
