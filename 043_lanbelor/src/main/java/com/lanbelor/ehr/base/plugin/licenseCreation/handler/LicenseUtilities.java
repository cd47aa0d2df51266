package com.lanbelor.ehr.base.plugin.licenseCreation.handler;

import com.lanbelor.license.values.Component;
import com.lanbelor.license.values.Product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The products and components a license request can name, as text, and the date formats of the
 * request. Runs on the client as well (GWT).
 */
public class LicenseUtilities {

	private static final LicenseUtilities INSTANCE = new LicenseUtilities();

	private LicenseUtilities() {
	}

	public static LicenseUtilities getInstance() {
		return INSTANCE;
	}

	/**
	 * The format of the dates of a license request (creation time, valid until).
	 */
	public String getDateFormat() {
		return "yyyy-MM-dd";
	}

	/**
	 * The format of a date with time of day.
	 */
	public String getDateTime() {
		return "yyyy-MM-dd HH:mm:ss";
	}

	/**
	 * @return The names of all products.
	 */
	public List<String> getFullProductListAsString() {
		List<String> products = new ArrayList<String>();
		for (Product product : Product.values()) {
			products.add(product.name());
		}
		return products;
	}

	/**
	 * @return All components: name to the text shown for it.
	 */
	public HashMap<String, String> getFullComponentListAsString() {
		HashMap<String, String> components = new HashMap<String, String>();
		for (Component component : Component.values()) {
			components.put(component.name(), component.name());
		}
		return components;
	}

	/**
	 * @param product Name of a product.
	 * @return The components of the product: name to the text shown for it.
	 */
	public HashMap<String, String> getComponentListOfProductAsString(String product) {
		HashMap<String, String> components = new HashMap<String, String>();
		for (Component component : Product.valueOf(product).getProfiles()) {
			components.put(component.name(), component.name());
		}
		return components;
	}
}
