package com.lanbelor.ehr.base.plugin.licensing.data;

import com.lanbelor.license.values.Component;
import com.lanbelor.license.values.Product;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One license of the licensing plugin as the licensing screens show it: the hardware it is bound
 * to, its creation and validity, issuer, customer, product and licensed components. An id, a
 * creation time or a validity of -1 (and an empty date text) means "not set", as for a requested
 * license that has not been issued yet.
 */
public class LicenseDto implements Serializable {

	private static final long serialVersionUID = 1L;

	/** A license running out within this time is {@link Status#RED}. */
	protected static final long TWO_WEEKS = 14L * 24 * 60 * 60 * 1000;
	/** A license running out within this time is {@link Status#YELLOW}. */
	protected static final long TWO_MONTHS = 60L * 24 * 60 * 60 * 1000;

	/**
	 * The state of a license at a given time: GREEN valid, YELLOW running out within two months,
	 * RED running out within two weeks, GRAY invalid (expired or without validity).
	 */
	public enum Status {
		GREEN, YELLOW, RED, GRAY
	}

	protected List<Component> componentList = new ArrayList<Component>();
	protected Product product;
	protected long licenseId = -1;
	protected String currentHardwareKey;
	protected String hardwareKey;
	protected String creationUserHost;
	protected String creationTime = "";
	protected long creationInMillis = -1;
	protected String creationDbUser;
	protected String validUntil = "";
	protected long validInMillis = -1;
	protected boolean validForThisHardware;
	protected boolean preLicensed;
	protected boolean prodEnvironment;
	protected String issuerName;
	protected String issuerAddress;
	protected String issuerEmail;
	protected String customerName;
	protected String customerAddress;
	protected String customerEmail;
	protected String partner;
	protected String project;
	protected String update;

	public LicenseDto() {
	}

	/**
	 * A copy of the given license; the component list is copied too.
	 */
	public LicenseDto(LicenseDto lic) {
		copyFrom(lic);
	}

	/**
	 * @param compList the names of the licensed components ({@link Component})
	 */
	public LicenseDto(List<String> compList, long licenseId, String currentHardwareKey, String hardwareKey,
			String creationUserHost, String creationTime, long creationInMillis, String creationDbUser, String validUntil,
			long validInMillis, boolean validForThisHardware, boolean preLicensed, boolean prodEnvironment,
			String issuerName, String issuerAddress, String issuerEmail, String customerName, String customerAddress,
			String customerEmail, String partner, String project, String update) {
		if (compList != null) {
			for (String c : compList) {
				componentList.add(Component.valueOf(c));
			}
		}
		this.licenseId = licenseId;
		this.currentHardwareKey = currentHardwareKey;
		this.hardwareKey = hardwareKey;
		this.creationUserHost = creationUserHost;
		this.creationTime = creationTime;
		this.creationInMillis = creationInMillis;
		this.creationDbUser = creationDbUser;
		this.validUntil = validUntil;
		this.validInMillis = validInMillis;
		this.validForThisHardware = validForThisHardware;
		this.preLicensed = preLicensed;
		this.prodEnvironment = prodEnvironment;
		this.issuerName = issuerName;
		this.issuerAddress = issuerAddress;
		this.issuerEmail = issuerEmail;
		this.customerName = customerName;
		this.customerAddress = customerAddress;
		this.customerEmail = customerEmail;
		this.partner = partner;
		this.project = project;
		this.update = update;
	}

	/**
	 * Takes over every value of the given license.
	 */
	protected void copyFrom(LicenseDto lic) {
		this.componentList = new ArrayList<Component>(lic.componentList);
		this.product = lic.product;
		this.licenseId = lic.licenseId;
		this.currentHardwareKey = lic.currentHardwareKey;
		this.hardwareKey = lic.hardwareKey;
		this.creationUserHost = lic.creationUserHost;
		this.creationTime = lic.creationTime;
		this.creationInMillis = lic.creationInMillis;
		this.creationDbUser = lic.creationDbUser;
		this.validUntil = lic.validUntil;
		this.validInMillis = lic.validInMillis;
		this.validForThisHardware = lic.validForThisHardware;
		this.preLicensed = lic.preLicensed;
		this.prodEnvironment = lic.prodEnvironment;
		this.issuerName = lic.issuerName;
		this.issuerAddress = lic.issuerAddress;
		this.issuerEmail = lic.issuerEmail;
		this.customerName = lic.customerName;
		this.customerAddress = lic.customerAddress;
		this.customerEmail = lic.customerEmail;
		this.partner = lic.partner;
		this.project = lic.project;
		this.update = lic.update;
	}

	/**
	 * The state of this license at the given time (epoch milliseconds).
	 */
	public Status getStatus(long currentTime) {
		if (validInMillis < 0 || validInMillis <= currentTime) {
			return Status.GRAY;
		}
		if (validInMillis - currentTime <= TWO_WEEKS) {
			return Status.RED;
		}
		if (validInMillis - currentTime <= TWO_MONTHS) {
			return Status.YELLOW;
		}
		return Status.GREEN;
	}

	/**
	 * The licensed components, name to display text, in license order.
	 */
	public HashMap<String, String> getComponentListAsString() {
		HashMap<String, String> components = new LinkedHashMap<String, String>();
		for (Component c : componentList) {
			components.put(c.name(), c.toString());
		}
		return components;
	}

	/**
	 * The product's name, or "" when the license names no product.
	 */
	public String getProductAsString() {
		return product != null ? product.name() : "";
	}

	/**
	 * Sets the product by its name ({@link Product}).
	 */
	public void setProductWithString(String product) {
		this.product = Product.valueOf(product);
	}

	public long getLicenseId() {
		return licenseId;
	}

	public void setLicenseId(long licenseId) {
		this.licenseId = licenseId;
	}

	public String getCurrentHardwareKey() {
		return currentHardwareKey;
	}

	public void setCurrentHardwareKey(String currentHardwareKey) {
		this.currentHardwareKey = currentHardwareKey;
	}

	public String getHardwareKey() {
		return hardwareKey;
	}

	public void setHardwareKey(String hardwareKey) {
		this.hardwareKey = hardwareKey;
	}

	public String getCreationUserHost() {
		return creationUserHost;
	}

	public String getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(String creationTime) {
		this.creationTime = creationTime;
	}

	public long getCreationInMillis() {
		return creationInMillis;
	}

	public void setCreationInMillis(long creationInMillis) {
		this.creationInMillis = creationInMillis;
	}

	public String getCreationDbUser() {
		return creationDbUser;
	}

	public String getValidUntil() {
		return validUntil;
	}

	public void setValidUntil(String validUntil) {
		this.validUntil = validUntil;
	}

	public long getValidInMillis() {
		return validInMillis;
	}

	public void setValidInMillis(long validInMillis) {
		this.validInMillis = validInMillis;
	}

	public boolean isValidForThisHardware() {
		return validForThisHardware;
	}

	public boolean isPreLicensed() {
		return preLicensed;
	}

	public boolean isProdEnvironment() {
		return prodEnvironment;
	}

	public String getIssuerName() {
		return issuerName;
	}

	public String getIssuerAddress() {
		return issuerAddress;
	}

	public String getIssuerEmail() {
		return issuerEmail;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getCustomerAddress() {
		return customerAddress;
	}

	public String getCustomerEmail() {
		return customerEmail;
	}

	public String getPartner() {
		return partner;
	}

	public String getProject() {
		return project;
	}

	public String getUpdate() {
		return update;
	}

	/**
	 * All values of the license, one "name: value" per line (the license text the dialogs show
	 * and mail).
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("LicenseID: ").append(licenseId).append("\n");
		sb.append("HardwareKey: ").append(hardwareKey).append("\n");
		sb.append("CurrentHardwareKey: ").append(currentHardwareKey).append("\n");
		sb.append("ValidForThisHardware: ").append(validForThisHardware).append("\n");
		sb.append("PreLicensed: ").append(preLicensed).append("\n");
		sb.append("ProductiveEnvironment: ").append(prodEnvironment).append("\n");
		sb.append("CreationTime: ").append(creationTime).append("\n");
		sb.append("CreationUserHost: ").append(creationUserHost).append("\n");
		sb.append("CreationDbUser: ").append(creationDbUser).append("\n");
		sb.append("ValidUntil: ").append(validUntil).append("\n");
		sb.append("IssuerName: ").append(issuerName).append("\n");
		sb.append("IssuerAddress: ").append(issuerAddress).append("\n");
		sb.append("IssuerEmail: ").append(issuerEmail).append("\n");
		sb.append("CustomerName: ").append(customerName).append("\n");
		sb.append("CustomerAddress: ").append(customerAddress).append("\n");
		sb.append("CustomerEmail: ").append(customerEmail).append("\n");
		sb.append("Partner: ").append(partner).append("\n");
		sb.append("Project: ").append(project).append("\n");
		sb.append("Update: ").append(update).append("\n");
		sb.append("Product: ").append(getProductAsString()).append("\n");
		sb.append("Components: ").append(String.join(",", getComponentListAsString().keySet())).append("\n");
		return sb.toString();
	}
}
