/*
 * Stand-in for dcm4che 1.x (org.dcm4che.net), which no package registry serves: only the members
 * the project calls, a DICOM upper layer (PS3.8) over TCP with the DIMSE messages the project sends.
 */
package org.dcm4che.net;

import java.util.Map;
import java.util.TreeMap;

/**
 * A-ASSOCIATE-AC: the result of each proposed presentation context (0 acceptance, 3 abstract syntax
 * not supported, 4 transfer syntaxes not supported) and the transfer syntax of the accepted ones.
 */
public class AAssociateAC implements PDU {

	String calledAET;
	String callingAET;
	int maxPDULength = 16352;
	final Map<Integer, Integer> results = new TreeMap<Integer, Integer>();
	final Map<Integer, String> tsuids = new TreeMap<Integer, String>();

	AAssociateAC() {
	}

	void putResult(int pcid, int result, String tsuid) {
		results.put(pcid, result);
		tsuids.put(pcid, tsuid);
	}

	public int countAcceptedPresContext() {
		int n = 0;
		for (int result : results.values()) {
			if (result == 0) {
				n++;
			}
		}
		return n;
	}

	/**
	 * @return the transfer syntax of the accepted presentation context, null when it was not accepted
	 */
	public String getTransferSyntaxUID(int pcid) {
		Integer result = results.get(pcid);
		return result != null && result == 0 ? tsuids.get(pcid) : null;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("A-ASSOCIATE-AC[calledAET=").append(calledAET).append(", callingAET=").append(callingAET)
				.append(", maxPDULength=").append(maxPDULength);
		for (Map.Entry<Integer, Integer> e : results.entrySet()) {
			sb.append("\n  pc-").append(e.getKey()).append(": ").append(e.getValue() == 0 ? "accepted " + tsuids.get(e.getKey()) : "rejected (" + e.getValue() + ")");
		}
		return sb.append("]").toString();
	}
}
