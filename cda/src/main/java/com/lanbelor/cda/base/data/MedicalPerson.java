package com.lanbelor.cda.base.data;

import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.Date;

/**
 * A person taking part in the document or an entry (author, legal authenticator, performer, participant): the person with the participation type code and time.
 */
public class MedicalPerson {

	private SpiritUserClientDto person;
	private String typeCode;
	private Date effectiveTime;
	private ConceptDescriptor functionCode;

	public MedicalPerson() {
	}

	/**
	 * The person taking part at this time.
	 */
	public MedicalPerson(Date effectiveTime, SpiritUserClientDto person) {
		this.effectiveTime = effectiveTime;
		this.person = person;
	}

	public SpiritUserClientDto getPerson() {
		return person;
	}

	public void setPerson(SpiritUserClientDto person) {
		this.person = person;
	}

	/**
	 * The participation type (AUT, LA, PRF, AUTHEN, RESP, ...).
	 */
	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	/**
	 * The time of the participation.
	 */
	public Date getEffectiveTime() {
		return effectiveTime;
	}

	public void setEffectiveTime(Date effectiveTime) {
		this.effectiveTime = effectiveTime;
	}

	/**
	 * The function of the person in the participation (an author's functionCode), null for none.
	 */
	public ConceptDescriptor getFunctionCode() {
		return functionCode;
	}

	public void setFunctionCode(ConceptDescriptor functionCode) {
		this.functionCode = functionCode;
	}
}
