/*
 * Stand-in for dcm4che 1.x (org.dcm4che.net), which no package registry serves: only the members
 * the project calls, a DICOM upper layer (PS3.8) over TCP with the DIMSE messages the project sends.
 */
package org.dcm4che.net;

/**
 * A-ASSOCIATE-RJ: result (1 permanent, 2 transient), source (1 service user) and reason (2 application
 * context name not supported, 3 calling AE title not recognized, 7 called AE title not recognized).
 */
public class AAssociateRJ implements PDU {

	public static final int CALLING_AE_TITLE_NOT_RECOGNIZED = 3;
	public static final int CALLED_AE_TITLE_NOT_RECOGNIZED = 7;

	final int result;
	final int source;
	final int reason;

	AAssociateRJ(int result, int source, int reason) {
		this.result = result;
		this.source = source;
		this.reason = reason;
	}

	public int getReason() {
		return reason;
	}

	@Override
	public String toString() {
		return "A-ASSOCIATE-RJ[result=" + result + ", source=" + source + ", reason=" + reason + "]";
	}
}
