/*
 * Carries a request for patient identifiers in one of two shapes: a list of domain strings, or a
 * patient together with a domain and a namespace. Each constructor fills only one shape. toString
 * chooses which shape to print by whether the domain array is null, after the header text built by
 * the shared request base.
 */
package com.lanbelor.ehr.base.plugin.adtsource.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public class EhrAdtPidRq extends EhrRequestBase {

	private static final long serialVersionUID = 902831380260555125L;

	/**
	 * When this array is non-null, toString prints each entry with its index and ignores the
	 * patient, domain and namespace fields. For example, {"A","B"} prints "[0]: A" and "[1]: B".
	 */
	private String[] _pidReqDoms = null;
	private EhrPatientClientDto patient = null;
	private String domain = null;
	private String namespace = null;
	
	public EhrAdtPidRq() {
	}
	
	public EhrAdtPidRq(String[] pidReqDoms) {
		this.setPidReqDoms(pidReqDoms);
	}

	public EhrAdtPidRq(EhrPatientClientDto patient, String domain, String namespace) {
		this.setPatient(patient);
		this.setDomain(domain);
		this.setNamespace(namespace);
	}

	public String toString() {
		StringBuffer sb = toStringBaseRequest(this.getClass());

		sb.append("Requested ID:\n");
		if (_pidReqDoms != null) {
			for (int i=0; i<_pidReqDoms.length; i++) {
				sb.append("[" + i + "]: " + _pidReqDoms[i] + "\n");
			}
		} else {
			sb.append("patient: "+patient+"\n");
			sb.append("domain: "+domain+"\n");
			sb.append("namespace: "+namespace+"\n");			
		}
		
		sb.append("\n");
		sb.append("\n");
		
		return sb.toString();
	}	
	
	/**
	 * Stores the caller's array reference as given, so later changes the caller makes to the array
	 * show up in this request.
	 */
	public void setPidReqDoms(String[] pidReqDoms) {
		this._pidReqDoms = pidReqDoms;
	}

	public String[] getPidReqDoms() {
		return _pidReqDoms;
	}

	public void setPatient(EhrPatientClientDto patient) {
		this.patient = patient;
	}

	public EhrPatientClientDto getPatient() {
		return patient;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getDomain() {
		return domain;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getNamespace() {
		return namespace;
	}

}
