package com.lanbelor.cda.base.data;

import com.melvitro.cldtouser.IOrganization;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlElement;

/**
 * An authoring device (author/assignedAuthor/assignedAuthoringDevice) with its organization.
 */
public class Device implements Serializable {

	private static final long serialVersionUID = 1L;

	private String manufacturerModelName;
	private String softwareName;
	private IOrganization organization;
	private Identifier identifier;
	private String classCode;
	private String typeCode;
	private Addr addr = new Addr();
	private String telephoneNumber;
	private String mailAddress;
	private ConceptDescriptor code;
	private ConceptDescriptor functionCode;
	private Date dateTime;

	public Device() {
	}

	/**
	 * The device (application) of this id, model name and software name.
	 */
	public Device(Identifier identifier, String manufacturerModelName, String softwareName) {
		this.identifier = identifier;
		this.manufacturerModelName = manufacturerModelName;
		this.softwareName = softwareName;
	}

	public String getManufacturerModelName() {
		return manufacturerModelName;
	}

	public void setManufacturerModelName(String manufacturerModelName) {
		this.manufacturerModelName = manufacturerModelName;
	}

	public String getSoftwareName() {
		return softwareName;
	}

	public void setSoftwareName(String softwareName) {
		this.softwareName = softwareName;
	}

	/**
	 * The represented organization, null when there is none.
	 */
	@XmlElement(type = SpiritOrganisationClientDto.class)
	public IOrganization getOrganization() {
		return organization;
	}

	public void setOrganization(IOrganization organization) {
		this.organization = organization;
	}

	/**
	 * The id of the device (the authoring application).
	 */
	public Identifier getIdentifier() {
		return identifier;
	}

	public void setIdentifier(Identifier identifier) {
		this.identifier = identifier;
	}

	public String getClassCode() {
		return classCode;
	}

	public void setClassCode(String classCode) {
		this.classCode = classCode;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	/**
	 * The address of the device's site; never null (its parts are set on it).
	 */
	public Addr getAddr() {
		return addr;
	}

	public String getTelephoneNumber() {
		return telephoneNumber;
	}

	public void setTelephoneNumber(String telephoneNumber) {
		this.telephoneNumber = telephoneNumber;
	}

	public String getMailAddress() {
		return mailAddress;
	}

	public void setMailAddress(String mailAddress) {
		this.mailAddress = mailAddress;
	}

	/**
	 * The kind of device (the code of the authoring device).
	 */
	public ConceptDescriptor getCode() {
		return code;
	}

	public void setCode(ConceptDescriptor code) {
		this.code = code;
	}

	/**
	 * The function of the device as author (the author's functionCode).
	 */
	public ConceptDescriptor getFunctionCode() {
		return functionCode;
	}

	public void setFunctionCode(ConceptDescriptor functionCode) {
		this.functionCode = functionCode;
	}

	/**
	 * The time of the device's authorship.
	 */
	public Date getDateTime() {
		return dateTime;
	}

	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}
}
