/*
 * Stand-in for dcm4che 1.x (org.dcm4che.net), which no package registry serves: only the members
 * the project calls, a DICOM upper layer (PS3.8) over TCP with the DIMSE messages the project sends.
 */
package org.dcm4che.net;

import java.util.ArrayList;
import java.util.List;

/**
 * A-ASSOCIATE-RQ: called and calling AE title, the proposed presentation contexts, the maximal PDU
 * length the requestor receives.
 */
public class AAssociateRQ implements PDU {

	String calledAET = "ANY-SCP";
	String callingAET = "ANY-SCU";
	int maxPDULength = 16352;
	final List<PresContext> presContexts = new ArrayList<PresContext>();

	AAssociateRQ() {
	}

	public void setCalledAET(String aet) {
		this.calledAET = aet;
	}

	public void setCallingAET(String aet) {
		this.callingAET = aet;
	}

	public String getCalledAET() {
		return calledAET;
	}

	public String getCallingAET() {
		return callingAET;
	}

	public void setMaxPDULength(int maxPDULength) {
		this.maxPDULength = maxPDULength;
	}

	/**
	 * Proposes a presentation context (odd id) for the abstract syntax in the transfer syntaxes.
	 */
	public void addPresContext(int pcid, String asuid, String... tsuids) {
		presContexts.add(new PresContext(pcid, asuid, tsuids));
	}

	public int countPresContext() {
		return presContexts.size();
	}

	/**
	 * A presentation context: its id, abstract syntax and transfer syntaxes (proposed) or result
	 * and transfer syntax (answered).
	 */
	static class PresContext {
		final int pcid;
		final String asuid;
		final String[] tsuids;

		PresContext(int pcid, String asuid, String[] tsuids) {
			this.pcid = pcid;
			this.asuid = asuid;
			this.tsuids = tsuids;
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("A-ASSOCIATE-RQ[calledAET=").append(calledAET).append(", callingAET=").append(callingAET)
				.append(", maxPDULength=").append(maxPDULength);
		for (PresContext pc : presContexts) {
			sb.append("\n  pc-").append(pc.pcid).append(": ").append(pc.asuid).append(" ").append(String.join(",", pc.tsuids));
		}
		return sb.append("]").toString();
	}
}
