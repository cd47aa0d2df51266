package com.lanbelor.ehr.base.plugin.licensing.data;

import java.io.Serializable;

/**
 * Request of the dashboard entries (EhrRS_Licensing.loadEntries), with the client's current time
 * (epoch milliseconds) the licenses' status is taken at.
 */
public class LicenseDashBoardInfoRq implements Serializable {

	private static final long serialVersionUID = 1L;

	protected long currentTime;

	public LicenseDashBoardInfoRq() {
	}

	public LicenseDashBoardInfoRq(long currentTime) {
		this.currentTime = currentTime;
	}

	public long getCurrentTime() {
		return currentTime;
	}
}
