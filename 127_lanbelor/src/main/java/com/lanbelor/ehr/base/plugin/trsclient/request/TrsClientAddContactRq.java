/*
 * Carries the contact type, contact date and patient for a request to add a contact, on top of the
 * shared request base. Every field stays null until it is set, and toString starts from the base
 * request text before it appends these three fields.
 */
package com.lanbelor.ehr.base.plugin.trsclient.request;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.Date;

public class TrsClientAddContactRq extends EhrRequestBase {
	private static final long serialVersionUID = -7111383123826231818L;

	private String contactType = null;
	private Date contactDate = null;
	private EhrPatientClientDto patient = null;

	// Default Constructor
	public TrsClientAddContactRq() {
	}

	// Constructor
	public TrsClientAddContactRq(String contactType, Date contactDate, EhrPatientClientDto patient) {
		// Values pass through the setters instead of direct field writes, so a subclass that
		// overrides a setter also sees the values given at construction.
		setContactType(contactType);
		setContactDate(contactDate);
		setPatient(patient);
	}

	@Override
	public String toString() {
		StringBuffer sb = toStringBaseRequest(this.getClass());
		sb.append("contactType: " + this.contactType);
		sb.append("contactDate: " + this.contactDate);
		sb.append("\n");
		// String concatenation renders the patient through its own toString, or as the text "null"
		// when unset.
		sb.append("patient: " + this.patient);
		return sb.toString();
	}

	// Getters and Setters

	public String getContactType() {
		return contactType;
	}

	public void setContactType(String contactType) {
		this.contactType = contactType;
	}

	public Date getContactDate() {
		return contactDate;
	}

	public void setContactDate(Date contactDate) {
		this.contactDate = contactDate;
	}

	public EhrPatientClientDto getPatient() {
		return patient;
	}

	public void setPatient(EhrPatientClientDto patient) {
		this.patient = patient;
	}



}
