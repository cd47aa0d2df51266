/*
 * Handles lines carrying a content reference token. The id after the token is looked up among the
 * BREF entries. A match becomes a registered buffer-content node, and a miss becomes an
 * unregistered text element reporting the id.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logparser.linehandler;

import com.lanbelor.gwt.module.transactionlog.module.stl.bufferrefparser.BufferRefParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.STLLogBufferParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.STLViewDtoParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElement;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElementTextImpl;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeRefBufferContent;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeRefBufferContentImpl;

import java.util.LinkedHashMap;

public class STLLogBufferLineHandlerContent extends STLBufferLineHandlerBase<STLParserNodeRefBufferContent> {

	private final String REFID_TOKEN = "[{_RefID:";
	private final int REFID_TOKEN_LENGTH = REFID_TOKEN.length();

	public STLLogBufferLineHandlerContent(	final STLViewDtoParser stlViewDtoParser,
											final STLLogBufferParser stlLogBufferParser,
											final LinkedHashMap<Long, STLParserNodeRefBufferContent> elementsRegister) {
		super(stlViewDtoParser, stlLogBufferParser, elementsRegister);

	}

	@Override
	public STLParserElement handleLine(final String line) {
		int i = 0;
		STLParserElement stlParserElement = null;

		if ((i = line.indexOf(REFID_TOKEN)) != -1) {

			// Takes the text after the token minus the last three characters. For example,
			// "ab[{_RefID:1234xyz" gives i 2, start 11 and end 15, so the id is "1234". At least
			// three characters must follow the token, or substring throws.
			String refID = line.substring(i + REFID_TOKEN_LENGTH, line.length() - 3);

			BufferRefParser bufferRefParser = getBufferRefParser(refID);

			if (bufferRefParser != null) {

				stlParserElement = new STLParserNodeRefBufferContentImpl(stlViewDtoParser, bufferRefParser);
				registerElement(stlParserElement);

			} else {

				stlParserElement = new STLParserElementTextImpl(stlViewDtoParser, "CONTENTREF NOT FOUND IN BUFFERREFERENCES: " + refID);

			}

		}

		// Null when the line lacks the token.
		return stlParserElement;
	}

	@Override
	protected boolean identifyBufferRefId(final String bufferReference, final String bufferRefId) {
		// Prefix match: an id of "12" also accepts an entry starting "123", and the first such
		// entry in tag order wins.
		return bufferReference.startsWith(bufferRefId);
	}

}
