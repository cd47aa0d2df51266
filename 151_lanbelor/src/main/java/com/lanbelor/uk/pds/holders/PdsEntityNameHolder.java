package com.lanbelor.uk.pds.holders;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;

import pds.interactions.getPatientDetailsResponse.EnFamily;
import pds.interactions.getPatientDetailsResponse.EnGiven;
import pds.interactions.getPatientDetailsResponse.EnPrefix;
import pds.interactions.getPatientDetailsResponse.PNNHSPersonNameType2;
import pds.interactions.getPatientDetailsResponse.ST;

/**
 * The parts of a PDS person name: the family name (the first one), the given names and prefixes in
 * order.
 */
public class PdsEntityNameHolder {

	private String family = null;
	private final List<String> given = new ArrayList<String>();
	private final List<String> prefix = new ArrayList<String>();

	public PdsEntityNameHolder(PNNHSPersonNameType2 name) {
		if (name == null) return;
		for (Serializable part : name.getContent()) {
			if (!(part instanceof JAXBElement)) continue;
			Object value = ((JAXBElement<?>) part).getValue();
			if (value instanceof EnFamily && family == null) family = text((ST) value);
			else if (value instanceof EnGiven) given.add(text((ST) value));
			else if (value instanceof EnPrefix) prefix.add(text((ST) value));
		}
	}

	public String getFamily() {
		return family;
	}

	public List<String> getGiven() {
		return given;
	}

	public List<String> getPrefix() {
		return prefix;
	}

	/**
	 * The text of a name or address part (its mixed content's strings), trimmed.
	 */
	static String text(ST st) {
		StringBuilder sb = new StringBuilder();
		for (Serializable s : st.getContent())
			if (s instanceof String) sb.append((String) s);
		return sb.toString().trim();
	}
}
