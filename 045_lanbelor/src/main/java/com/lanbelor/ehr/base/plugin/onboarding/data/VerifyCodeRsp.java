package com.lanbelor.ehr.base.plugin.onboarding.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * Defaults to unsuccessful, so the empty constructor reports a failed verification.
 */
public class VerifyCodeRsp extends EhrResponseBase {

	private static final long serialVersionUID = 2684392603310618867L;
	private boolean successful = false;

	/**
	 * Default constructor.
	 */
	public VerifyCodeRsp() {

	}

	/**
	 * Constructor.
	 * @param successful Whether the verification was successful.
	 */
	public VerifyCodeRsp(boolean successful) {
		this.successful = successful;
	}

	/**
	 * String representation of this object.
	 * 
	 * @return String
	 */
	public String toString() {
		// The output ends with the successful flag and a newline.
		StringBuilder sb = toStringBaseRsp(getClass());
		sb.append("successful :" + successful);
		sb.append("\n");
		return sb.toString();
	}

	public boolean isSuccessful() {
		return successful;
	}

	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}
}
