/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.hl7.v2.util;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHL7V2Server;
import com.lanbelor.translog.log.msg.STL;

/**
 * Reads fields of HL7 v2 messages by terser path.
 */
public class V2TerserUtil {

	/**
	 * The value at the path (e.g. "/PV1-2"); null when empty, unless notNull, then it throws; an
	 * invalid path throws.
	 */
	public static String read(Terser terser, String path, STL stl, boolean notNull, String location) throws SException {
		String value;
		try {
			value = terser.get(path);
		} catch (HL7Exception e) {
			throw new SException(SExceptionInfoHL7V2Server.Hl7MessageProcessingFailed, "unable to read '" + path + "': " + e.getMessage(), location, e);
		}
		if (value != null && value.length() == 0) value = null;
		stl.trace("read '" + path + "': " + value);
		if (value == null && notNull)
			throw new SException(SExceptionInfoHL7V2Server.Hl7MessageProcessingFailed, "no value at '" + path + "'", location);
		return value;
	}

	/**
	 * Sets a whole field of the segment from its encoded value (in the message's encoding
	 * characters; repetitions separated by the repetition separator).
	 */
	public static void setField(ca.uhn.hl7v2.model.Segment segment, int field, String value) throws HL7Exception {
		ca.uhn.hl7v2.parser.EncodingCharacters ec = ca.uhn.hl7v2.parser.EncodingCharacters.getInstance(segment.getMessage());
		String[] reps = value.split(java.util.regex.Pattern.quote(String.valueOf(ec.getRepetitionSeparator())));
		for (int i = 0; i < reps.length; i++)
			segment.getField(field, i).parse(reps[i]);
	}
}
