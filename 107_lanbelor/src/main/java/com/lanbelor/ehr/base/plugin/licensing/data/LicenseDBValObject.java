package com.lanbelor.ehr.base.plugin.licensing.data;

import java.io.Serializable;

/**
 * One entry of the licensing dashboard: a customer's licenses of one status, counted; with the
 * license id when the entry stands for a single license (else -1).
 */
public class LicenseDBValObject implements Serializable {

	private static final long serialVersionUID = 1L;

	protected long licenseID = -1;
	protected String custName;
	protected int amount;

	public LicenseDBValObject() {
	}

	public LicenseDBValObject(long licenseID, String custName, int amount) {
		this.licenseID = licenseID;
		this.custName = custName;
		this.amount = amount;
	}

	public long getLicenseID() {
		return licenseID;
	}

	public String getCustName() {
		return custName;
	}

	public int getAmount() {
		return amount;
	}

	/**
	 * The text of the entry: customer, the license id if it has one, and the number of licenses.
	 */
	public String getAsEntry() {
		return custName + (licenseID > -1 ? " (" + licenseID + ")" : "") + ": " + amount;
	}
}
