package com.lanbelor.ehr.base.plugin.licensing.data;

import com.lanbelor.license.values.Component;
import com.lanbelor.license.values.Product;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The filter of the license list (full text, ids, hardware keys, status, issuer, customer,
 * creation and validity range, products, components) and the lists the filter panels offer: all
 * products and components, or those of the loaded licenses. A text filter holds alternatives (one
 * of them has to be found, ignoring case); the filters of different fields must all match. A null
 * filter or a date of -1 does not filter.
 */
public class LicenseFilterContainer implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Format of the creation and validity texts of a license. */
	protected static final String DATE_FORMAT = "yyyy-MM-dd";
	/** Format of the dates the license dialogs show and edit. */
	protected static final String DATE_TIME = "yyyy-MM-dd HH:mm";

	/** A "to" date includes its whole day. */
	protected static final long ONE_DAY = 24L * 60 * 60 * 1000;

	protected TreeMap<String, List<LicenseDto>> licMap;

	protected String[] fTxt;
	protected String[] ids;
	protected String[] hwks;
	protected boolean valid = true;
	protected boolean twoMon = true;
	protected boolean twoWeek = true;
	protected boolean invalid = true;
	protected String[] issName;
	protected String[] issAddress;
	protected String[] issMail;
	protected String[] cusName;
	protected String[] cusAddress;
	protected String[] cusMail;
	protected long creationDateF = -1;
	protected long creationDateT = -1;
	protected long expireDateF = -1;
	protected long expireDateT = -1;
	protected List<String> productList;
	protected List<String> componentList;

	public LicenseFilterContainer() {
	}

	/**
	 * A container over the loaded licenses, for the products, components and date range they use.
	 */
	public LicenseFilterContainer(TreeMap<String, List<LicenseDto>> licMap) {
		this.licMap = licMap;
	}

	public LicenseFilterContainer(String[] fTxt, String[] ids, String[] hwks, boolean valid, boolean twoMon,
			boolean twoWeek, boolean invalid, String[] issName, String[] issAddress, String[] issMail, String[] cusName,
			String[] cusAddress, String[] cusMail, long creationDateF, long creationDateT, long expireDateF,
			long expireDateT, List<String> productList, List<String> componentList) {
		this.fTxt = fTxt;
		this.ids = ids;
		this.hwks = hwks;
		this.valid = valid;
		this.twoMon = twoMon;
		this.twoWeek = twoWeek;
		this.invalid = invalid;
		this.issName = issName;
		this.issAddress = issAddress;
		this.issMail = issMail;
		this.cusName = cusName;
		this.cusAddress = cusAddress;
		this.cusMail = cusMail;
		this.creationDateF = creationDateF;
		this.creationDateT = creationDateT;
		this.expireDateF = expireDateF;
		this.expireDateT = expireDateT;
		this.productList = productList;
		this.componentList = componentList;
	}

	/**
	 * True when the license passes every filter; its status is taken at the given time.
	 */
	public boolean checkLicense(LicenseDto lic, long currentTime) {
		if (lic == null) {
			return false;
		}
		switch (lic.getStatus(currentTime)) {
		case GREEN:
			if (!valid) return false;
			break;
		case YELLOW:
			if (!twoMon) return false;
			break;
		case RED:
			if (!twoWeek) return false;
			break;
		case GRAY:
			if (!invalid) return false;
			break;
		}
		if (fTxt != null && !contains(lic.toString(), fTxt)) return false;
		if (ids != null && !equalsOne(String.valueOf(lic.getLicenseId()), ids)) return false;
		if (hwks != null && !contains(lic.getHardwareKey(), hwks) && !contains(lic.getCurrentHardwareKey(), hwks)) return false;
		if (issName != null && !contains(lic.getIssuerName(), issName)) return false;
		if (issAddress != null && !contains(lic.getIssuerAddress(), issAddress)) return false;
		if (issMail != null && !contains(lic.getIssuerEmail(), issMail)) return false;
		if (cusName != null && !contains(lic.getCustomerName(), cusName)) return false;
		if (cusAddress != null && !contains(lic.getCustomerAddress(), cusAddress)) return false;
		if (cusMail != null && !contains(lic.getCustomerEmail(), cusMail)) return false;
		if (creationDateF > -1 && lic.getCreationInMillis() < creationDateF) return false;
		if (creationDateT > -1 && lic.getCreationInMillis() >= creationDateT + ONE_DAY) return false;
		if (expireDateF > -1 && lic.getValidInMillis() < expireDateF) return false;
		if (expireDateT > -1 && lic.getValidInMillis() >= expireDateT + ONE_DAY) return false;
		if (productList != null && !productList.contains(lic.getProductAsString())) return false;
		if (componentList != null) {
			boolean found = false;
			for (String c : componentList) {
				if (lic.getComponentListAsString().containsKey(c)) {
					found = true;
					break;
				}
			}
			if (!found) return false;
		}
		return true;
	}

	protected static boolean contains(String value, String[] terms) {
		if (value == null) {
			return false;
		}
		String v = value.toLowerCase();
		for (String t : terms) {
			if (v.contains(t.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	protected static boolean equalsOne(String value, String[] terms) {
		for (String t : terms) {
			if (value.equals(t.trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets the creation and validity ranges to the lowest and highest dates of the loaded
	 * licenses.
	 *
	 * @return false when no loaded license has the dates
	 */
	public boolean setDatesWithHighestAndLowestValue() {
		boolean found = false;
		if (licMap != null) {
			for (List<LicenseDto> lics : licMap.values()) {
				for (LicenseDto lic : lics) {
					if (lic.getCreationInMillis() > -1) {
						creationDateF = creationDateF == -1 ? lic.getCreationInMillis() : Math.min(creationDateF, lic.getCreationInMillis());
						creationDateT = Math.max(creationDateT, lic.getCreationInMillis());
						found = true;
					}
					if (lic.getValidInMillis() > -1) {
						expireDateF = expireDateF == -1 ? lic.getValidInMillis() : Math.min(expireDateF, lic.getValidInMillis());
						expireDateT = Math.max(expireDateT, lic.getValidInMillis());
						found = true;
					}
				}
			}
		}
		return found;
	}

	/**
	 * Every component, name to display text.
	 */
	public HashMap<String, String> getFullComponentListAsString() {
		HashMap<String, String> components = new LinkedHashMap<String, String>();
		for (Component c : Component.values()) {
			components.put(c.name(), c.toString());
		}
		return components;
	}

	/**
	 * The names of every product.
	 */
	public List<String> getFullProductListAsString() {
		List<String> products = new ArrayList<String>();
		for (Product p : Product.values()) {
			products.add(p.name());
		}
		return products;
	}

	/**
	 * The components of the named product, name to display text; empty for an unknown name.
	 */
	public HashMap<String, String> getComponentListOfProductAsString(String product) {
		HashMap<String, String> components = new LinkedHashMap<String, String>();
		for (Product p : Product.values()) {
			if (p.name().equals(product)) {
				for (Component c : p.getProfiles()) {
					components.put(c.name(), c.toString());
				}
			}
		}
		return components;
	}

	/**
	 * The products of the loaded licenses, sorted.
	 */
	public List<String> getProductListOfExistingLicensesAsString() {
		TreeSet<String> products = new TreeSet<String>();
		if (licMap != null) {
			for (List<LicenseDto> lics : licMap.values()) {
				for (LicenseDto lic : lics) {
					if (!lic.getProductAsString().isEmpty()) {
						products.add(lic.getProductAsString());
					}
				}
			}
		}
		return new ArrayList<String>(products);
	}

	/**
	 * The components of the loaded licenses, name to display text, sorted by name.
	 */
	public HashMap<String, String> getComponentListOfExistingLicensesAsString() {
		TreeMap<String, String> sorted = new TreeMap<String, String>();
		if (licMap != null) {
			for (List<LicenseDto> lics : licMap.values()) {
				for (LicenseDto lic : lics) {
					sorted.putAll(lic.getComponentListAsString());
				}
			}
		}
		return new LinkedHashMap<String, String>(sorted);
	}

	public String getDateFormat() {
		return DATE_FORMAT;
	}

	public String getDateTime() {
		return DATE_TIME;
	}

	public String[] getFTxt() {
		return fTxt;
	}

	public String[] getIds() {
		return ids;
	}

	public String[] getHwks() {
		return hwks;
	}

	public boolean isValid() {
		return valid;
	}

	public boolean isTwoMon() {
		return twoMon;
	}

	public boolean isTwoWeek() {
		return twoWeek;
	}

	public boolean isInvalid() {
		return invalid;
	}

	public String[] getIssName() {
		return issName;
	}

	public String[] getIssAddress() {
		return issAddress;
	}

	public String[] getIssMail() {
		return issMail;
	}

	public String[] getCusName() {
		return cusName;
	}

	public String[] getCusAddress() {
		return cusAddress;
	}

	public String[] getCusMail() {
		return cusMail;
	}

	public long getCreationDateF() {
		return creationDateF;
	}

	public long getCreationDateT() {
		return creationDateT;
	}

	public long getExpireDateF() {
		return expireDateF;
	}

	public long getExpireDateT() {
		return expireDateT;
	}

	public List<String> getProductListAsString() {
		return productList;
	}

	public List<String> getComponentListAsString() {
		return componentList;
	}
}
