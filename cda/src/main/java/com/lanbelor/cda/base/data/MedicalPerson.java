package com.lanbelor.cda.base.data;

import com.melvitro.cldtouser.SpiritUserClientDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * A person taking part in the document or an entry (author, legal authenticator, performer, participant): the person with the participation type code and time.
 */
public class MedicalPerson implements Serializable, Comparable<MedicalPerson> {

	private static final long serialVersionUID = 1L;

	private SpiritUserClientDto person;
	private String typeCode;
	private Date effectiveTime;
	private String classCode;
	private ConceptDescriptor code;
	private ConceptDescriptor functionCode;
	private AsOrganizationPartOf organizationPart;
	private Date endTime;
	private String universalId;
	private ArrayList<Identifier> templateIdList = new ArrayList<>();

	public MedicalPerson() {
	}

	/**
	 * The person taking part at this time.
	 */
	public MedicalPerson(Date effectiveTime, SpiritUserClientDto person) {
		this.effectiveTime = effectiveTime;
		this.person = person;
	}

	public MedicalPerson(Date effectiveTime, SpiritUserClientDto person, String typeCode) {
		this(effectiveTime, person);
		this.typeCode = typeCode;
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
	 * The class of the role (PROV, PRS, ...).
	 */
	public String getClassCode() {
		return classCode;
	}

	public void setClassCode(String classCode) {
		this.classCode = classCode;
	}

	/**
	 * The code of the role.
	 */
	public ConceptDescriptor getCode() {
		return code;
	}

	public void setCode(ConceptDescriptor code) {
		this.code = code;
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

	public AsOrganizationPartOf getOrganizationPart() {
		return organizationPart;
	}

	public void setOrganizationPart(AsOrganizationPartOf organizationPart) {
		this.organizationPart = organizationPart;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public String getUniversalId() {
		return universalId;
	}

	public void setUniversalId(String universalId) {
		this.universalId = universalId;
	}

	public ArrayList<Identifier> getTemplateIdList() {
		return templateIdList;
	}

	public void setTemplateIdList(ArrayList<Identifier> templateIdList) {
		this.templateIdList = templateIdList;
	}

	/**
	 * The name of the person: title, given names and surnames, separated by blanks.
	 */
	public String getPersonName() {
		return person != null ? person.getStringFormat() : "";
	}

	/**
	 * Whether the person or a time is given.
	 */
	public boolean hasValue() {
		return (person != null && (filled(person.getUid()) || filled(person.getGivenName()) || filled(person.getSurname())
				|| person.getLoginOrganisation() != null))
				|| effectiveTime != null
				|| endTime != null;
	}

	private static boolean filled(String[] values) {
		return values != null && values.length > 0;
	}

	/**
	 * Orders persons by type code, then ids, surnames and given names; 0 for the same person in the
	 * same role.
	 */
	public int compareTo(MedicalPerson other) {
		int c = compare(typeCode, other.typeCode);
		if (c == 0 && person != null && other.person != null) {
			c = compare(join(person.getUid()), join(other.person.getUid()));
			if (c == 0) c = compare(join(person.getSurname()), join(other.person.getSurname()));
			if (c == 0) c = compare(join(person.getGivenName()), join(other.person.getGivenName()));
		} else if (c == 0) {
			c = person == other.person ? 0 : person == null ? -1 : 1;
		}
		return c;
	}

	private static String join(String[] values) {
		return values == null ? null : String.join(" ", values);
	}

	private static int compare(String a, String b) {
		if (a == null || b == null) return a == b ? 0 : a == null ? -1 : 1;
		return a.compareTo(b);
	}
}
