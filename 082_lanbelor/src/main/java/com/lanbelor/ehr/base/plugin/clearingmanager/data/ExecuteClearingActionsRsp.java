/*
 * Response carrying the outcome of executing clearing actions as one ExecuteClearingActionStatus
 * value, which stays null until setStatusCode is called. toString adds the status name and ordinal
 * to the base response text.
 */
package com.lanbelor.ehr.base.plugin.clearingmanager.data;

import com.lanbelor.ehr.base.plugin.clearingmanager.data.models.ExecuteClearingActionStatus;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * {@link ExecuteClearingActionStatus} will represent the status information
 * 
 */
public class ExecuteClearingActionsRsp extends EhrResponseBase {

	private static final long serialVersionUID = -1142781073908266737L;

	/**
	 * Protected, so subclasses can read and set it directly.
	 */
	protected ExecuteClearingActionStatus statusCode;

	public ExecuteClearingActionsRsp() {
		super();
	}

	public ExecuteClearingActionsRsp(String data) {
		super();
	}

	@Override
	public String toString() {

		StringBuilder sb = toStringBaseRsp(getClass());

		sb.append("StatusCode: "); //$NON-NLS-1$
		if (null != this.statusCode) {
			// Prints the name plus the ordinal, for example "StatusCode: NAME - 1" for the second
			// declared constant. A null status prints "StatusCode: null".
			sb.append(this.statusCode.toString()).append(" - ")
					.append(this.statusCode.ordinal());
		} else {
			sb.append(this.statusCode);
		}
		sb.append("\n"); //$NON-NLS-1$

		return sb.toString();
	}

	/**
	 * @return the statusCode
	 */
	public ExecuteClearingActionStatus getStatusCode() {
		return statusCode;
	}

	/**
	 * @param statusCode the statusCode to set
	 */
	public void setStatusCode(ExecuteClearingActionStatus statusCode) {
		this.statusCode = statusCode;
	}
}
