/*
 * Stand-in for dcm4che 1.x (org.dcm4che.net), which no package registry serves: only the members
 * the project calls, a DICOM upper layer (PS3.8) over TCP with the DIMSE messages the project sends.
 */
package org.dcm4che.net;

/**
 * P-DATA-TF: one or more fragments (PDVs) of DIMSE messages.
 */
class PDataTF implements PDU {
	final byte[] body;

	PDataTF(byte[] body) {
		this.body = body;
	}

	@Override
	public String toString() {
		return "P-DATA-TF[length=" + body.length + "]";
	}
}

class AReleaseRQ implements PDU {
	@Override
	public String toString() {
		return "A-RELEASE-RQ";
	}
}

class AReleaseRP implements PDU {
	@Override
	public String toString() {
		return "A-RELEASE-RP";
	}
}

class AAbort implements PDU {
	final int source;
	final int reason;

	AAbort(int source, int reason) {
		this.source = source;
		this.reason = reason;
	}

	@Override
	public String toString() {
		return "A-ABORT[source=" + source + ", reason=" + reason + "]";
	}
}
