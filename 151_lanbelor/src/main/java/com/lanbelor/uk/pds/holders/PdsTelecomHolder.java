package com.lanbelor.uk.pds.holders;

import pds.interactions.getPatientDetailsResponse.CsTelecommunicationAddressUse;
import pds.interactions.getPatientDetailsResponse.IVLTS;
import pds.interactions.getPatientDetailsResponse.TEL;

/**
 * A PDS telecom address: its value ("tel:..." or "mailto:...") by use (home: H, HP, HV; business:
 * WP) and the bounds of its first useable period (HL7 time stamps).
 */
public class PdsTelecomHolder {

	private final TEL tel;
	private final IVLTS period;

	public PdsTelecomHolder(TEL tel) {
		this.tel = tel;
		this.period = tel.getUseablePeriod().isEmpty() ? null : tel.getUseablePeriod().get(0);
	}

	public String getHomePhone() {
		return isHome() ? address("tel:") : null;
	}

	public String getHomeEmail() {
		return isHome() ? address("mailto:") : null;
	}

	public String getBusinessPhone() {
		return tel.getUse().contains(CsTelecommunicationAddressUse.WP) ? address("tel:") : null;
	}

	public String getBusinessEmail() {
		return tel.getUse().contains(CsTelecommunicationAddressUse.WP) ? address("mailto:") : null;
	}

	public boolean hasLow() {
		return period != null && period.getLow() != null && period.getLow().getValue() != null;
	}

	public boolean hasHigh() {
		return period != null && period.getHigh() != null && period.getHigh().getValue() != null;
	}

	public String getUseableLow() {
		return hasLow() ? period.getLow().getValue() : null;
	}

	public String getUseableHigh() {
		return hasHigh() ? period.getHigh().getValue() : null;
	}

	private boolean isHome() {
		return tel.getUse().contains(CsTelecommunicationAddressUse.H) || tel.getUse().contains(CsTelecommunicationAddressUse.HP)
				|| tel.getUse().contains(CsTelecommunicationAddressUse.HV);
	}

	/**
	 * The value without its scheme, when it has this scheme.
	 */
	private String address(String scheme) {
		String value = tel.getValue();
		return value != null && value.regionMatches(true, 0, scheme, 0, scheme.length()) ? value.substring(scheme.length()) : null;
	}
}
