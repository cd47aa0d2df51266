package com.lanbelor.gwt.module.modules.consentmanagement.client.gui;

import com.lanbelor.ehr.base.plugin.consentmanagement.data.HealthCareProvider;

import java.util.Comparator;

/**
 * Helpers the consent management's widgets share.
 */
public class UtilityConsentManagement {

	private UtilityConsentManagement() {
	}

	/**
	 * Orders health care providers by name, ignoring case; providers without a name come last.
	 */
	public static Comparator<HealthCareProvider> getComparatorHealthCareProvider() {
		return new Comparator<HealthCareProvider>() {

			@Override
			public int compare(HealthCareProvider first, HealthCareProvider second) {
				String nameFirst = first != null ? first.getName() : null;
				String nameSecond = second != null ? second.getName() : null;
				if (nameFirst == null || nameSecond == null) {
					return nameFirst == null ? (nameSecond == null ? 0 : 1) : -1;
				}
				return nameFirst.compareToIgnoreCase(nameSecond);
			}
		};
	}
}
