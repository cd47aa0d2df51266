/*
 * Returns the first repetition of field 4 of the message's first MSH segment, encoded as
 * pipe-delimited text for display. If it cannot be read for any reason, it returns "Unknown" and
 * logs a warning when a logger was given.
 */
package com.lanbelor.hl7.applications.v2v3bridge.command;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.parser.EncodingCharacters;
import ca.uhn.hl7v2.parser.PipeParser;
import ca.uhn.hl7v2.util.SegmentFinder;

import com.lanbelor.translog.log.msg.STL;

public class GetMSHSendingFacilityForPrinting {
	private Message _message = null;
	private STL _logMessage = null;
	
	public GetMSHSendingFacilityForPrinting(Message message, STL logMessage) {
		_message = message;
		_logMessage = logMessage;
	}
	
	public String execute() {
		try {
			SegmentFinder finder = new SegmentFinder(_message);
			Segment msh = (Segment)finder.findSegment("MSH",0);
			// '|' is the field separator, with null passed for the remaining encoding characters.
			EncodingCharacters default_encoding_chars = new EncodingCharacters('|',null);
	        String sending_facility = PipeParser.encode(msh.getField(4)[0], default_encoding_chars);
			return sending_facility;
		} catch (Throwable e) {
			if (_logMessage != null) 
				_logMessage.warn("Sending Facility (MSH-3) Unknown",e);
			return "Unknown";
		}
	}

}
