package com.lanbelor.license;

import com.lanbelor.license.values.Component;
import com.lanbelor.license.values.Product;

import java.util.Date;
import java.util.Set;

/**
 * An installed license: the product, the machine (hardware key) and components it is for, and
 * until when it is valid (null: no end).
 */
public class LicenseInformation {
	private final Product product;
	private final String hardwareKey;
	private final Set<Component> components;
	private final Date validUntil;

	public LicenseInformation(Product product, String hardwareKey, Set<Component> components, Date validUntil) {
		this.product = product;
		this.hardwareKey = hardwareKey;
		this.components = components;
		this.validUntil = validUntil;
	}

	/**
	 * The license as an HTML table for the portal's license window.
	 */
	public String toGWTHtmlString() {
		return "<table>"
				+ row("Product", product.name())
				+ row("Hardware key", hardwareKey)
				+ row("Components", String.valueOf(components))
				+ row("Valid until", validUntil == null ? "-" : String.valueOf(validUntil))
				+ "</table>";
	}

	private static String row(String label, String value) {
		return "<tr><td class=\"label_normal_bold\">" + label + "</td><td class=\"label_normal\">" + value + "</td></tr>";
	}
}
