/*
 * Stand-in for dcm4che 1.x (org.dcm4che.net), which no package registry serves: only the members
 * the project calls, a DICOM upper layer (PS3.8) over TCP with the DIMSE messages the project sends.
 */
package org.dcm4che.net;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What an acceptor accepts: called and calling AE titles (lists and filters), presentation contexts
 * (abstract syntax and its transfer syntaxes), a policy per called AE title, the maximal PDU length.
 */
public class AcceptorPolicy {

	private int maxPDULength = 16352;
	private final Map<String, String[]> presContexts = new HashMap<String, String[]>();
	private final List<String> calledAETs = new ArrayList<String>();
	private String[] callingAETs = null;
	private AETFilter calledAETFilter = null;
	private AETFilter callingAETFilter = null;
	private final Map<String, AcceptorPolicy> policies = new HashMap<String, AcceptorPolicy>();

	AcceptorPolicy() {
	}

	public void setMaxPDULength(int maxPDULength) {
		this.maxPDULength = maxPDULength;
	}

	public int getMaxPDULength() {
		return maxPDULength;
	}

	public synchronized void putPresContext(String asuid, String[] tsuids) {
		if (tsuids != null) {
			presContexts.put(asuid, tsuids);
		} else {
			presContexts.remove(asuid);
		}
	}

	public synchronized AcceptorPolicy getPolicyForCalledAET(String aet) {
		return policies.get(aet);
	}

	public synchronized void putPolicyForCalledAET(String aet, AcceptorPolicy policy) {
		if (policy != null) {
			policies.put(aet, policy);
		} else {
			policies.remove(aet);
		}
	}

	public void addCalledAET(String aet) {
		calledAETs.add(aet);
	}

	public void setCallingAETs(String[] aets) {
		this.callingAETs = aets;
	}

	public void setCalledAETFilter(AETFilter filter) {
		this.calledAETFilter = filter;
	}

	public void setCallingAETFilter(AETFilter filter) {
		this.callingAETFilter = filter;
	}

	private synchronized String[] presContext(String asuid) {
		return presContexts.get(asuid);
	}

	/**
	 * Answers a request: A-ASSOCIATE-RJ when the called AE title (filter, the list of the policy for
	 * it) or the calling AE title (filter, the list of the policy) is not accepted; else A-ASSOCIATE-AC
	 * with each presentation context accepted in the first of its transfer syntaxes the policy for the
	 * called AE title (or this policy) lists.
	 */
	PDU negotiate(AAssociateRQ rq) {
		if (calledAETFilter != null && !calledAETFilter.accept(rq.calledAET)) {
			return new AAssociateRJ(1, 1, AAssociateRJ.CALLED_AE_TITLE_NOT_RECOGNIZED);
		}
		AcceptorPolicy policy = getPolicyForCalledAET(rq.calledAET);
		if (policy == null) {
			policy = this;
		}
		if (!policy.calledAETs.isEmpty() && !policy.calledAETs.contains(rq.calledAET)) {
			return new AAssociateRJ(1, 1, AAssociateRJ.CALLED_AE_TITLE_NOT_RECOGNIZED);
		}
		if (callingAETFilter != null && !callingAETFilter.accept(rq.callingAET)) {
			return new AAssociateRJ(1, 1, AAssociateRJ.CALLING_AE_TITLE_NOT_RECOGNIZED);
		}
		if (policy.callingAETs != null && policy.callingAETs.length > 0 && !Arrays.asList(policy.callingAETs).contains(rq.callingAET)) {
			return new AAssociateRJ(1, 1, AAssociateRJ.CALLING_AE_TITLE_NOT_RECOGNIZED);
		}
		AAssociateAC ac = new AAssociateAC();
		ac.calledAET = rq.calledAET;
		ac.callingAET = rq.callingAET;
		ac.maxPDULength = maxPDULength;
		for (AAssociateRQ.PresContext pc : rq.presContexts) {
			String[] accepted = policy.presContext(pc.asuid);
			if (accepted == null && policy != this) {
				accepted = presContext(pc.asuid);
			}
			if (accepted == null) {
				ac.putResult(pc.pcid, 3, null);
				continue;
			}
			String ts = null;
			for (String a : accepted) {
				if (Arrays.asList(pc.tsuids).contains(a)) {
					ts = a;
					break;
				}
			}
			ac.putResult(pc.pcid, ts != null ? 0 : 4, ts);
		}
		return ac;
	}
}
