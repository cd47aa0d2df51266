/*
 * Carries an insuree's family and given name, birthdate, kvnr, mobile phone and the consent use
 * cases requested, as a response built on EhrResponseBase. The five-argument constructor fills the
 * personal fields, while requestedUseCases can only be filled afterwards through its setter.
 * toString extends the base response text with one labelled line per field and masks the phone
 * number.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import java.util.List;

public class InsureeRegistrationQuerySmartOnboardingDataRsp extends EhrResponseBase {
	private static final long serialVersionUID = -1366583762865192934L;
	
	private String familyName = null;
	private String givenName = null;
	private String birthdate = null;
	private String kvnr = null;
	private String mobilePhone = null;
	/**
	 * No constructor sets this, so it stays null until setRequestedUseCases is called; toString
	 * treats null and an empty list alike.
	 */
	private List<ConsentUseCase> requestedUseCases = null;
	
	public InsureeRegistrationQuerySmartOnboardingDataRsp() {
		
	}
	
	public InsureeRegistrationQuerySmartOnboardingDataRsp(String familyName, String givenName, String birthdate, String kvnr, String mobilePhone) {
		super();
		
		this.familyName = familyName;
		this.givenName = givenName;
		this.birthdate = birthdate;
		this.kvnr = kvnr;
		this.mobilePhone = mobilePhone;
	}
	
	@Override
	public String toString() {
		// Starts from the base response text, so every field line is appended after the common
		// response data.
		StringBuilder sb = toStringBaseRsp(this.getClass());
		sb.append("familyName: " + familyName);
		sb.append("\n");
		sb.append("givenName: " + givenName);
		sb.append("\n");
		sb.append("birthdate: " + birthdate);
		sb.append("\n");
		sb.append("kvnr: " + kvnr);
		sb.append("\n");
		// A fixed mask is appended instead of mobilePhone, so the number never appears in toString
		// output.
		sb.append("mobilePhone: " + "********");
		sb.append("\n");
		String requestedUseCasesAsString = "";
		if (this.requestedUseCases != null && !this.requestedUseCases.isEmpty()) {
			StringBuilder stringBuilderRequestedUseCases = new StringBuilder();
			for (ConsentUseCase currentRequestedUseCase : this.requestedUseCases) {
				// Puts a comma only before the second and later keys, so keys A and B give "A,B"
				// with no leading or trailing separator.
				if (stringBuilderRequestedUseCases.length() > 0) {
					stringBuilderRequestedUseCases.append(",");
				}
				stringBuilderRequestedUseCases.append(currentRequestedUseCase.getKey());
			}
			requestedUseCasesAsString = stringBuilderRequestedUseCases.toString();
		}
		// Prints the comma-separated use case keys, so an unset or empty list shows as an empty
		// value.
		sb.append("requestedUseCases: " + requestedUseCasesAsString);
		sb.append("\n");
		return sb.toString();
	}
	
	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public String getGivenName() {
		return givenName;
	}

	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	public String getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public String getKvnr() {
		return kvnr;
	}

	public void setKvnr(String kvnr) {
		this.kvnr = kvnr;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public List<ConsentUseCase> getRequestedUseCases() {
		return requestedUseCases;
	}
	/**
	 * Keeps the given list reference; toString reads it anew on each call.
	 */
	public void setRequestedUseCases(List<ConsentUseCase> requestedUseCases) {
		this.requestedUseCases = requestedUseCases;
	}
}
