package com.lanbelor.uk.pds.holders;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;

import pds.interactions.getPatientDetailsResponse.AD;
import pds.interactions.getPatientDetailsResponse.ADNHSAddressType2;
import pds.interactions.getPatientDetailsResponse.ST;

/**
 * The parts of a PDS address: its street address lines in order, its postcode and its use.
 */
public class PdsAddressHolder {

	private final List<String> streetAddressLine = new ArrayList<String>();
	private String postalCode = null;
	private final String addressUse;

	public PdsAddressHolder(ADNHSAddressType2 address) {
		for (Serializable part : address.getContent()) {
			if (!(part instanceof JAXBElement)) continue;
			Object value = ((JAXBElement<?>) part).getValue();
			if (value instanceof AD.StreetAddressLine) streetAddressLine.add(PdsEntityNameHolder.text((ST) value));
			else if (value instanceof AD.PostalCode) postalCode = PdsEntityNameHolder.text((ST) value);
		}
		// the first use code ("H" home, "TMP", "WP", ...), empty when the address has none
		addressUse = address.getUse().isEmpty() ? "" : address.getUse().get(0).value();
	}

	public List<String> getStreetAddressLine() {
		return streetAddressLine;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getAddressUse() {
		return addressUse;
	}
}
