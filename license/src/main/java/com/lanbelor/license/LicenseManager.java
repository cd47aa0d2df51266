package com.lanbelor.license;

import com.lanbelor.license.server.LicenseServer;
import com.lanbelor.license.values.Component;
import com.lanbelor.license.values.Product;
import com.lanbelor.license.values.ValidationStatus;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * The license of a product on this machine, as the licensing server answers for the machine's
 * hardware key: whether the product and each of its components is licensed, and the installed
 * license.
 */
public class LicenseManager {

	private static final Map<Product, LicenseManager> INSTANCES = new EnumMap<Product, LicenseManager>(Product.class);

	private final Product product;
	private final String hardwareKey;

	private LicenseManager(Product product) {
		this.product = product;
		this.hardwareKey = computeHardwareKey();
	}

	public static synchronized LicenseManager getInstance(Product product) {
		LicenseManager manager = INSTANCES.get(product);
		if (manager == null) {
			manager = new LicenseManager(product);
			INSTANCES.put(product, manager);
		}
		return manager;
	}

	/**
	 * Whether the product is licensed on this machine.
	 */
	public ValidationStatus isLicensed() {
		return LicenseServer.validate(product, null, hardwareKey);
	}

	/**
	 * Whether the component of the product is licensed on this machine.
	 */
	public ValidationStatus isLicensed(Component component) {
		return LicenseServer.validate(product, component, hardwareKey);
	}

	/**
	 * The license installed for the product on this machine; null when there is none.
	 */
	public LicenseInformation getLicenseInformation() {
		return LicenseServer.getLicenseInformation(product, hardwareKey);
	}

	/**
	 * The key that a license for this machine names: a digest of the host name and the hardware
	 * addresses of its network interfaces.
	 */
	public String getHardwareKey() {
		return hardwareKey;
	}

	private static String computeHardwareKey() {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(InetAddress.getLocalHost().getHostName().getBytes(StandardCharsets.UTF_8));
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] address = ni.getHardwareAddress();
				if (address != null)
					digest.update(address);
			}
			StringBuilder key = new StringBuilder();
			byte[] hash = digest.digest();
			for (int i = 0; i < 8; i++)
				key.append(String.format("%02X", hash[i]));
			return key.toString();
		} catch (Exception e) {
			return "UNKNOWN";
		}
	}
}
