package com.lanbelor.fhir.creator.r4.datatype;

import org.hl7.fhir.r4.model.Address;

/**
 * Builds FHIR R4 {@link Address} values.
 */
public class AddressCreator {

	/**
	 * Creates an address with one street line.
	 * @return the address, or null when no argument holds a value.
	 */
	public static Address createAddress(String streetAddressLine, String city, String state, String postalCode, String country, Address.AddressUse use) {
		return createAddress(streetAddressLine != null ? new String[] { streetAddressLine } : null, city, state, postalCode, country, use);
	}

	/**
	 * Creates an address; each non-empty street line becomes a line of the address, in order.
	 * @return the address, or null when no argument holds a value.
	 */
	public static Address createAddress(String[] streetAddressLines, String city, String state, String postalCode, String country, Address.AddressUse use) {
		Address ret = new Address();
		if (streetAddressLines != null) {
			for (String line : streetAddressLines) {
				if (line != null && line.length() > 0)
					ret.addLine(line);
			}
		}
		ret.setCity(city);
		ret.setState(state);
		ret.setPostalCode(postalCode);
		ret.setCountry(country);
		if (use != null)
			ret.setUse(use);
		return ret.isEmpty() ? null : ret;
	}
}
