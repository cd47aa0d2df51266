package com.lanbelor.ehr.base.plugin.sms.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * The blocked flag starts false. No constructor takes it, so callers must use setBlocked to report
 * a block.
 */
public class SmsSendRsp extends EhrResponseBase {
	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 3955526078593700609L;

	/**
	 * Stores a flag indicating if the given entry is blocked
	 */
	protected boolean isBlocked = false;
	
	@Override
	public String toString() {
		StringBuilder sb = toStringBaseRsp(getClass());
		sb.append("isBlocked :" + this.isBlocked); sb.append("\n");
		return sb.toString();
	}

	/**
	 * @return true if the given entry is blocked; false otherwise
	 */
	public boolean isBlocked() {
		return isBlocked;
	}

	/**
	 * Sets if the given entry is blocked
	 */
	public void setBlocked(boolean isBlocked) {
		this.isBlocked = isBlocked;
	}
}
