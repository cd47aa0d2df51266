package com.lanbelor.fhir.creator.dstu3.datatype;

import org.hl7.fhir.dstu3.model.Address;

/**
 * Builds FHIR STU3 {@link Address} values.
 */
public class AddressCreator {

	/**
	 * Creates an address with one street line.
	 * @return the address, or null when no argument holds a value.
	 */
	public static Address createAddress(String streetAddressLine, String city, String state, String postalCode, String country, Address.AddressUse use) {
		Address ret = new Address();
		if (streetAddressLine != null && streetAddressLine.length() > 0)
			ret.addLine(streetAddressLine);
		ret.setCity(city);
		ret.setState(state);
		ret.setPostalCode(postalCode);
		ret.setCountry(country);
		if (use != null)
			ret.setUse(use);
		return ret.isEmpty() ? null : ret;
	}
}
