/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.hl7.v2.llp;

import ca.uhn.hl7v2.llp.HL7Reader;
import ca.uhn.hl7v2.llp.HL7Writer;
import ca.uhn.hl7v2.llp.LLPException;
import ca.uhn.hl7v2.llp.MinLowerLayerProtocol;

import com.lanbelor.translog.log.msg.STL;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The minimal lower layer protocol (MLLP) of the susi HL7 v2 connections, in the character set of
 * the HL7 settings, noting its connections in the transaction log.
 */
public class TmedLowerLayerProtocol extends MinLowerLayerProtocol {

	private final STL stl;

	public TmedLowerLayerProtocol(STL stl) {
		this.stl = stl;
		setCharset(com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl.instance().getHL7Encoding());
	}

	@Override
	public HL7Reader getReader(InputStream in) throws LLPException {
		stl.debug("MLLP reader opened");
		return super.getReader(in);
	}

	@Override
	public HL7Writer getWriter(OutputStream out) throws LLPException {
		stl.debug("MLLP writer opened");
		return super.getWriter(out);
	}
}
