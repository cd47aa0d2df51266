/*
 * Holds the same fields as KeycloakUserRequest minus passwordChange, all null until set, with
 * setters storing references unchanged. password can only be set: no getter reads it and toString
 * leaves it out. The other fields are logged one line each after the base part from
 * toStringBaseRsp.
 */
package com.lanbelor.ehr.base.plugin.user.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import java.util.List;

/**
 * Response of the Keycloak management plugin: one user of the Keycloak user directory (LDAP), without its password.
 */
public class KeycloakUserResponse extends EhrResponseBase {

	private static final long serialVersionUID = 1L;

	private String uniqueIdentifier = null;
	private String uid = null;
	private String password = null;
	private String surname = null;
	private String name = null;
	private String gender = null;
	private String birthdate = null;
	private String patientID = null;
	private String kvnr = null;
	/**
	 * mail and phone are each a key the plugin can look a user up by, as getUserForEMail and
	 * getUserForPhone in its test show.
	 */
	private String mail = null;
	private String phone = null;
	private List<String> securityQuestion = null;
	/**
	 * Callers must allow null here: after an update that empties the list, the plugin test expects
	 * null, not an empty list.
	 */
	private List<String> identification = null;
	private String nbVersion = null;
	private String nbAccept = null;
	private String dsVersion = null;
	private String dsAccept = null;

	public KeycloakUserResponse() {
	}

	@Override
	public String toString() {
		// The base class hands back a StringBuilder here, whereas the request side gets a
		// StringBuffer.
		StringBuilder str = toStringBaseRsp(this.getClass());
		str.append("uniqueIdentifier: " + uniqueIdentifier + "\n");
		str.append("uid: " + uid + "\n");
		str.append("surname: " + surname + "\n");
		str.append("name: " + name + "\n");
		str.append("gender: " + gender + "\n");
		str.append("birthdate: " + birthdate + "\n");
		str.append("patientID: " + patientID + "\n");
		str.append("kvnr: " + kvnr + "\n");
		str.append("mail: " + mail + "\n");
		str.append("phone: " + phone + "\n");
		// Lists print through List.toString, or as null when unset.
		str.append("securityQuestion: " + securityQuestion + "\n");
		str.append("identification: " + identification + "\n");
		str.append("nbVersion: " + nbVersion + "\n");
		str.append("nbAccept: " + nbAccept + "\n");
		str.append("dsVersion: " + dsVersion + "\n");
		str.append("dsAccept: " + dsAccept + "\n");
		return str.toString();
	}

	public String getUniqueIdentifier() {
		return uniqueIdentifier;
	}

	public void setUniqueIdentifier(String uniqueIdentifier) {
		this.uniqueIdentifier = uniqueIdentifier;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public String getPatientID() {
		return patientID;
	}

	public void setPatientID(String patientID) {
		this.patientID = patientID;
	}

	public String getKvnr() {
		return kvnr;
	}

	public void setKvnr(String kvnr) {
		this.kvnr = kvnr;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public List<String> getSecurityQuestion() {
		return securityQuestion;
	}

	public void setSecurityQuestion(List<String> securityQuestion) {
		this.securityQuestion = securityQuestion;
	}

	public List<String> getIdentification() {
		return identification;
	}

	public void setIdentification(List<String> identification) {
		this.identification = identification;
	}

	/**
	 * These four capitalised accessors give JavaBeans property names that differ from the field
	 * names.
	 */
	public String getNBVersion() {
		return nbVersion;
	}

	public void setNBVersion(String nbVersion) {
		this.nbVersion = nbVersion;
	}

	public String getNBAccept() {
		return nbAccept;
	}

	public void setNBAccept(String nbAccept) {
		this.nbAccept = nbAccept;
	}

	public String getDSVersion() {
		return dsVersion;
	}

	public void setDSVersion(String dsVersion) {
		this.dsVersion = dsVersion;
	}

	public String getDSAccept() {
		return dsAccept;
	}

	public void setDSAccept(String dsAccept) {
		this.dsAccept = dsAccept;
	}
	/**
	 * The only way to reach password; there is no getter to pair with it.
	 */
	public void setPassword(String password) {
		this.password = password;
	}
}
