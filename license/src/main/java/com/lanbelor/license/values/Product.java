package com.lanbelor.license.values;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The licensed products of the suite, each with the components (profiles) a license of it can
 * unlock.
 */
public enum Product {
	EHR_PORTAL(Component.XDM, Component.DSG, Component.DEN, Component.EFA, Component.XDW, Component.RFD, Component.BPPC);

	private final Set<Component> profiles;

	private Product(Component... profiles) {
		this.profiles = Collections.unmodifiableSet(new LinkedHashSet<Component>(Arrays.asList(profiles)));
	}

	/**
	 * The components a license of this product can unlock, in a fixed order.
	 */
	public Set<Component> getProfiles() {
		return profiles;
	}
}
