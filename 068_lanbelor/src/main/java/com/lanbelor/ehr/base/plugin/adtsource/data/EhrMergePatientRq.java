/*
 * Describes a merge of two patient records: a survivor patient and a donor patient, plus a
 * link-change flag, a pixClient string and a reason code. The patients come from the constructors
 * or the setters, and the pixClient string and reason code only from their setters. toString
 * prints the flag, both patients and pixClient, but leaves out the reason code.
 */
package com.lanbelor.ehr.base.plugin.adtsource.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public class EhrMergePatientRq extends EhrRequestBase {
	private static final long serialVersionUID = -6715318551737666001L;

	private boolean isA43xpidLinkChange = false;
	private EhrPatientClientDto _survivorPat = null;
	private EhrPatientClientDto _donorPat = null;
	private String pixClient = null;
	private String _reasonCode = null;
	
	public EhrMergePatientRq() {
	}
	
	/**
	 * Delegates with the flag false. Because the flag has no setter, the three-argument
	 * constructor is the only way to make it true.
	 */
	public EhrMergePatientRq(EhrPatientClientDto survivorPat, EhrPatientClientDto donorPat) {
		this(false, survivorPat, donorPat);
	}
	
	public EhrMergePatientRq(boolean isA43xpidLinkChange, EhrPatientClientDto survivorPat, EhrPatientClientDto donorPat) {
		this.isA43xpidLinkChange = isA43xpidLinkChange;
		_survivorPat = survivorPat;
		_donorPat = donorPat;
	}
	
	public boolean isA43xpidLinkChange() {
		return isA43xpidLinkChange;
	}
	
	public String toString() {
		StringBuffer sb = toStringBaseRequest(this.getClass());

		sb.append("isA43xpidLinkChange: " + isA43xpidLinkChange + "\n");
		// Calls toString on both patients directly, so both must be set before this request is
		// printed.
		sb.append("Survivor Patient: \n" + _survivorPat.toString() + "\n");
		sb.append("Donor Patient: \n" + _donorPat.toString() + "\n");
		sb.append("PixClient: " + pixClient + "\n");
		return sb.toString();
	}
	
	public EhrPatientClientDto getSurvivorPat() {
		return _survivorPat;
	}

	public void setSurvivorPat(EhrPatientClientDto survivorPat) {
		this._survivorPat = survivorPat;
	}

	public void setDonorPat(EhrPatientClientDto donorPat) {
		this._donorPat = donorPat;
	}

	public EhrPatientClientDto getDonorPat() {
		return _donorPat;
	}
	
	public String getReasonCode() {
		return _reasonCode;
	}

	public void setReasonCode(String reasonCode) {
		this._reasonCode = reasonCode;
	}

	public void setPixClient(String pixClient) {
		this.pixClient = pixClient;
	}

	public String getPixClient() {
		return pixClient;
	}
}
