/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.hl7.v2.llp;

import ca.uhn.hl7v2.llp.LLPException;
import ca.uhn.hl7v2.llp.MinLLPReader;

import com.lanbelor.translog.log.msg.STL;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads one HL7 v2 message of at most the given length from a stream: an MLLP-framed message
 * (start byte 0x0B) loses its frame, an unframed one is taken as it is.
 */
public class TmedLLPReader {

	private final InputStream in;
	private final STL stl;
	private final int length;

	public TmedLLPReader(InputStream in, STL stl, int length) {
		this.in = in;
		this.stl = stl;
		this.length = length;
	}

	public String read() throws IOException, LLPException {
		byte[] data = in.readNBytes(length);
		if (data.length > 0 && data[0] == 0x0B) {
			stl.debug("reading MLLP framed message");
			String msg = new MinLLPReader(new ByteArrayInputStream(data)).getMessage();
			if (msg == null) throw new LLPException("MLLP frame is not closed");
			return msg;
		}
		return new String(data, StandardCharsets.UTF_8);
	}
}
