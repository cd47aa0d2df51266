package com.lanbelor.ehr.base.plugin.sms.data;

import java.io.Serializable;

/**
 * Represents a verification code result
 */
public class VerificationCodeResult implements Serializable {

	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 7523166801258829820L;

	/**
	 * Stores if the given verification code is valid
	 */
	protected boolean valid = false;
	
	/**
	 * Indicates if the verification code is expired
	 */
	protected boolean expired = false;
	
	/**
	 * Indicates if the maximum number of tries has been reached
	 */
	protected boolean maxRetriesReached = false;
	
	/**
	 * Indicates if the maximum number of resends has been reached
	 */
	protected boolean maxResendsReached = false;
	
	/**
	 * Stores the number of verification code tries left for this entry 
	 */
	protected int triesLeft = 0;
	
	/**
	 * Stores the number of verification code resends left for this entry
	 */
	protected int triesLeftResend = 0;
	
	/**
	 * All flags start false and both remaining-count fields start at 0.
	 */
	public VerificationCodeResult() {
		
	}
	
	/**
	 * Each shorter constructor passes false for the flags it omits. For example, new
	 * VerificationCodeResult(true) gives valid, not expired, and neither limit reached.
	 */
	public VerificationCodeResult(boolean isValid) {
		this(isValid, false);
	}
	
	public VerificationCodeResult(boolean isValid, boolean hasExpired) {
		this(isValid, hasExpired, false);
	}
	
	public VerificationCodeResult(boolean isValid, boolean hasExpired, boolean maxRetriesReached) {
		this(isValid, hasExpired, maxRetriesReached, false);
	}
	
	/**
	 * No constructor sets triesLeft or triesLeftResend. Both stay 0 until their setters are
	 * called, so 0 does not prove a limit was reached.
	 */
	public VerificationCodeResult(boolean isValid, boolean hasExpired, boolean maxRetriesReached, boolean maxResendsReached) {
		this.valid = isValid;
		this.expired = hasExpired;
		this.maxRetriesReached = maxRetriesReached;
		this.maxResendsReached = maxResendsReached;
	}
	
	/**
	 * @return true if the given code is valid; false otherwise
	 */
	public boolean isValid() {
		return valid;
	}
	
	/**
	 * Sets if the given code is valid
	 */
	public void setValid(boolean isValid) {
		this.valid = isValid;
	}

	/**
	 * @return true if the verification code is expired; false otherwise
	 */
	public boolean isExpired() {
		return expired;
	}

	/**
	 * Sets a flag that indicates if the verification code is expired
	 */
	public void setExpired(boolean hasExpired) {
		this.expired = hasExpired;
	}
	
	public boolean isMaxRetriesReached() {
		return maxRetriesReached;
	}
	
	public void setMaxRetriesReached(boolean maxRetriesReached) {
		this.maxRetriesReached = maxRetriesReached;
	}
	
	public int getTriesLeft() {
		return triesLeft;
	}
	
	public void setTriesLeft(int triesLeft) {
		this.triesLeft = triesLeft;
	}
	
	public boolean isMaxResendsReached() {
		return maxResendsReached;
	}
	
	public void setMaxResendsReached(boolean maxResendsReached) {
		this.maxResendsReached = maxResendsReached;
	}
	
	public int getTriesLeftResend() {
		return triesLeftResend;
	}
	
	public void setTriesLeftResend(int triesLeftResend) {
		this.triesLeftResend = triesLeftResend;
	}
}
