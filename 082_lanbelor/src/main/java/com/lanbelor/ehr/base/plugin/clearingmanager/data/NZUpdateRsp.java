/*
 * Response to an NZ update holding only a failed flag, which starts false and changes through
 * setFailed. toString appends "Failed: true" or "Failed: false" to the base response text.
 */
package com.lanbelor.ehr.base.plugin.clearingmanager.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class NZUpdateRsp extends EhrResponseBase {

	private static final long serialVersionUID = -8733352842021761760L;
	private boolean failed;

	public NZUpdateRsp() {
		super();
		this.failed = false;
	}

	@Override
	public String toString() {

		StringBuilder builder = super.toStringBaseRsp(getClass());

		builder.append("Failed: ").append(this.failed);
		builder.append("\n");

		return builder.toString();
	}

	/**
	 * @return the failed
	 */
	public boolean isFailed() {
		return this.failed;
	}

	/**
	 * @param failed the failed to set
	 */
	public void setFailed(boolean failed) {
		this.failed = failed;
	}

}
