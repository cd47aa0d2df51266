/*
 * Request carrying a patient's name, mobile phone, local identifiers, an optional verification
 * code and the consent use cases to submit, on top of the birth date and kvnr identifiers
 * inherited from QueryIlsRq. Defaults are verifyCode true and submitEvds false. The use-case list
 * starts empty and is never null, because it is only ever appended to.
 */
package com.lanbelor.ehr.base.plugin.onboarding.data;

import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;

import java.util.ArrayList;
import java.util.List;

public class OnboardRq extends QueryIlsRq {

	private static final long serialVersionUID = 3236340215424026150L;
	private String givenName	= null; 
	private String familyName = null;
	private String mobilePhone = null;
	private String localDomainId = null;
	private String localPatientId = null; 
	private String verificationCode = null;
	private boolean verifyCode = true;
	private boolean submitEvds = false;
	private List<ConsentUseCase> useCasesToSubmit = new ArrayList<ConsentUseCase>(0);

	/**
	 * String representation of this object.
	 * 
	 * @return String
	 */
	public String toString() {
		// Starts from the base request text rather than super.toString(), so the inherited
		// birthDate, kvnrDomainId and kvnrPatientId are not printed.
		StringBuffer sb = toStringBaseRequest(getClass());

		sb.append("givenName: " + givenName);
		sb.append("\n");
		sb.append("familyName: " + familyName);
		sb.append("\n");
		sb.append("mobilePhone: " + mobilePhone );
		sb.append("\n");
		sb.append("localDomainId: " + localDomainId );
		sb.append("\n");
		sb.append("localPatientId: " +  localPatientId );
		sb.append("\n");
		// A set code prints as "****" whatever its value, e.g. "123456" gives "verificationCode:
		// ****", while a null code prints "verificationCode: null".
		sb.append("verificationCode: " + (verificationCode == null ? null : "****"));
		sb.append("\n");
		sb.append("verifyCode: " + verifyCode);
		sb.append("\n");
		sb.append("submitEvds: " + submitEvds);
		sb.append("\n");
		sb.append("useCasesToSubmit: " + useCasesToSubmit);
		sb.append("\n");
		return sb.toString();
	}

	/**
	 * Returns the live internal list, so changes made by the caller show up in this request.
	 */
	public List<ConsentUseCase> getUseCasesToSubmit() {
		return useCasesToSubmit;
	}

	/**
	 * Appends rather than replaces: setting [A] and then [B] leaves [A, B] in the list, and a null
	 * argument makes addAll throw NullPointerException.
	 */
	public void setUseCasesToSubmit(List<ConsentUseCase> useCasesToSubmit) {
		this.useCasesToSubmit.addAll(useCasesToSubmit);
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

	@Override
	public String getBirthDate() {
		// Reads the protected field declared in QueryIlsRq, so this override behaves the same as
		// the inherited getter.
		return birthDate;
	}

	@Override
	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getLocalDomainId() {
		return localDomainId;
	}

	public void setLocalDomainId(String localDomainId) {
		this.localDomainId = localDomainId;
	}

	public String getLocalPatientId() {
		return localPatientId;
	}

	public void setLocalPatientId(String localPatientId) {
		this.localPatientId = localPatientId;
	}

	public String getVerificationCode() {
		return verificationCode;
	}

	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}

	public boolean isVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(boolean verifyCode) {
		this.verifyCode = verifyCode;
	}

    public boolean isSubmitEvds() {
        return submitEvds;
    }

    public void setSubmitEvds(boolean submitEvds) {
        this.submitEvds = submitEvds;
    }

}
