/*
 * Holds the data of one registration as plain strings, filled only through setters after the
 * no-argument constructor. toString lists the base request text and then one "name: value" line
 * per field, replacing three values with a fixed mask.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * The registration data the confirmation e-mail is sent for: the insuree (KVNR, birth date, gender,
 * names), the verified mobile phone number with its verification code, the e-mail address and the
 * chosen username and password. Phone number, password and code are masked in toString.
 */
public class InsureeRegistrationSendEmailRq extends EhrRequestBase {
	private static final long serialVersionUID = 1736090185539621372L;

	/**
	 * Every field starts as null and stays null until its setter is called; no field is checked or
	 * converted here.
	 */
	private String kvnr = null;
	private String birthdate = null;
	private String gender = null;
	private String givenName = null;
	private String familyName = null;
	private String mobilePhoneNumber = null;
	private String email = null;
	private String username = null;
	private String password = null;
	/**
	 * passwordRepeat is the one field that toString leaves out entirely, not even as a masked
	 * line.
	 */
	private String passwordRepeat = null;
	private String verificationCode = null;

	/**
	 * The only constructor, so a caller builds the request empty and then fills it through the
	 * setters.
	 */
	public InsureeRegistrationSendEmailRq() {
	}

	/**
	 * Unset fields print as "null", for example "kvnr: null". The masked lines are always eight
	 * asterisks whether the value is set or not, so the output shows neither a value's length nor
	 * whether it is present.
	 */
	public String toString() {
		StringBuffer sb = toStringBaseRequest(this.getClass());
		sb.append("kvnr: " + kvnr + "\n");
		sb.append("birthdate: " + birthdate + "\n");
		sb.append("gender: " + gender + "\n");
		sb.append("givenName: " + givenName + "\n");
		sb.append("familyName: " + familyName + "\n");
		sb.append("mobilePhoneNumber: ********\n");
		sb.append("email: " + email + "\n");
		sb.append("username: " + username + "\n");
		sb.append("password: ********\n");
		sb.append("verificationCode: ********\n");
		return sb.toString();
	}

	public String getKvnr() {
		return kvnr;
	}

	public void setKvnr(String kvnr) {
		this.kvnr = kvnr;
	}

	public String getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getGivenName() {
		return givenName;
	}

	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public String getMobilePhoneNumber() {
		return mobilePhoneNumber;
	}

	public void setMobilePhoneNumber(String mobilePhoneNumber) {
		this.mobilePhoneNumber = mobilePhoneNumber;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPasswordRepeat() {
		return passwordRepeat;
	}

	public void setPasswordRepeat(String passwordRepeat) {
		this.passwordRepeat = passwordRepeat;
	}

	public String getVerificationCode() {
		return verificationCode;
	}

	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}
}
