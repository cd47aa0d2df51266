/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.hl7.v2.util;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.parser.PipeParser;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContent;

import java.nio.charset.StandardCharsets;

/**
 * An HL7 v2 message as transaction log content, written in its ER7 (pipe) encoding.
 */
public class STLHL7V2Content extends STLContent<Message> {

	/**
	 * Which message of a transaction the content is.
	 */
	public enum STLHL7V2ContentHandling {
		SERVER_REQUEST, RESPONSE
	}

	private final STLHL7V2ContentHandling handling;

	public STLHL7V2Content(Message content, String description, STLHL7V2ContentHandling handling) {
		super(content, description);
		this.handling = handling;
	}

	@Override
	protected byte[] write(STL msg) {
		try {
			return content == null ? new byte[0] : content.encode().replace('\r', '\n').getBytes(StandardCharsets.UTF_8);
		} catch (HL7Exception e) {
			return ("unable to encode the message: " + e.getMessage()).getBytes(StandardCharsets.UTF_8);
		}
	}

	@Override
	public Message read(byte[] out) {
		try {
			return new PipeParser().parse(new String(out, StandardCharsets.UTF_8).replace('\n', '\r'));
		} catch (HL7Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public String getType() {
		return "HL7V2_" + handling.name();
	}
}
