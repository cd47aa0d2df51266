/*
 * Holds one saved verification code for a patient, together with its creation time, two counters
 * and an optional block time. Both the retries and resends counters start at 1, not 0. resetBlock
 * clears the block state by putting resends back to 1 and blockDate back to null, while retries
 * and creationDate keep their values. toString prints every field but masks the code.
 */
package com.lanbelor.ehr.base.plugin.sms.core;

import java.util.Date;

/**
 * Represents a saved verification code
 */
public class VerificationCodeEntry {
	/**
	 * Stores the patient's ID
	 */
	protected String patientId = null;
	
	/**
	 * Stores the patient's verification code
	 */
	protected String verificationCode = null;
	
	/**
	 * Stores the entry's creation date
	 */
	protected Date creationDate = null;
	
	/**
	 * Stores how many times the verification code has been used 
	 */
	protected int retries = 1;
	
	/**
	 * Stores how many times the verification code has been resent  
	 */
	protected int resends = 1;
	
	/**
	 * Stores the date when this entry was blocked 
	 */
	protected Date blockDate = null;
	
	public VerificationCodeEntry(String patientId, String verificationCode) {
		// Stamps creationDate with the current time through new Date().
		this(patientId, verificationCode, new Date());
	}
	
	/**
	 * Stores the given Date reference as is, so a caller that later changes that Date object also
	 * changes this entry's creation time.
	 */
	public VerificationCodeEntry(String patientId, String verificationCode, Date creationDate) {
		this.patientId = patientId;
		this.verificationCode = verificationCode;
		this.creationDate = creationDate;
	}
	
	public String getPatientId() {
		return patientId;
	}
	
	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}
	
	public String getVerificationCode() {
		return verificationCode;
	}
	
	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}
	
	public Date getCreationDate() {
		return creationDate;
	}
	
	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}
	
	public int getRetries() {
		return retries;
	}
	
	public void setRetries(int retries) {
		this.retries = retries;
	}
	
	public int getResends() {
		return resends;
	}
	
	public void setResends(int resends) {
		this.resends = resends;
	}
	
	public void resetResends() {
		// Resets to 1, the same starting value as the field initializer, rather than to 0.
		setResends(1);
	}
	
	public Date getBlockDate() {
		return blockDate;
	}
	
	public void setBlockDate(Date blockDate) {
		this.blockDate = blockDate;
	}
	
	public void resetBlockDate() {
		setBlockDate(null);
	}
	
	/**
	 * Only resends and blockDate are reset here; retries is left unchanged, so a caller that also
	 * needs a fresh retry count must call setRetries separately.
	 */
	public void resetBlock() {
		this.resetResends();
		this.resetBlockDate();
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("patientId :" + this.patientId); sb.append("\n");
		// Prints four asterisks in place of a non-null code so that logging an entry does not
		// reveal it, while a null code still prints as null.
		sb.append("verificationCode :" + (this.verificationCode == null ? null : "****")); sb.append("\n");
		sb.append("creationDate :" + this.creationDate); sb.append("\n");
		sb.append("retries :" + this.retries); sb.append("\n");
		sb.append("resends :" + this.resends); sb.append("\n");
		sb.append("blockDate :" + this.blockDate); sb.append("\n");
		return sb.toString();
	}
}
