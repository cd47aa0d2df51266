package com.lanbelor.hl7v3.datatype.creators;

import java.util.List;

import javax.xml.bind.JAXBElement;

import com.lanbelor.hl7v3.messages.ObjectFactories;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.ENXP;
import com.lanbelor.hl7v3.ws.common.EnFamily;
import com.lanbelor.hl7v3.ws.common.EnGiven;
import com.lanbelor.hl7v3.ws.common.EnPrefix;
import com.lanbelor.hl7v3.ws.common.EnSuffix;
import com.lanbelor.hl7v3.ws.common.IVLTS;
import com.lanbelor.hl7v3.ws.common.ObjectFactory;

/**
 * Builds HL7 v3 entity names (EN and its subtypes such as PN).
 */
public class NameCreator {

	/** Qualifier of an academic degree name part. */
	public static final String QUALIFIER_ACADEMIC = "AC";

	/**
	 * A name of the parts and use codes (null parts are left out).
	 */
	public static EN createName(String family, String given, String prefix, String suffix, List<String> use, Class<? extends EN> clazz) {
		return createName(family, given, null, suffix, prefix, null, use, null, false, null, clazz);
	}

	/**
	 * Creates a name of the given class with the parts in the order family, given, middle (a second
	 * given name), prefix, suffix, then the academic degree; empty values are left out. The degree
	 * is a prefix qualified AC when it is one of acDegreePrefixValues or when
	 * acDegreeAsSuffixQualifier is off, else a suffix qualified AC.
	 *
	 * @param use the use codes of the name, may be null
	 * @param validTime the validity time of the name, may be null
	 */
	public static EN createName(String family, String given, String middle, String suffix, String prefix, String degree,
			List<String> use, IVLTS validTime, boolean acDegreeAsSuffixQualifier, List<String> acDegreePrefixValues,
			Class<? extends EN> clazz) {
		ObjectFactory of = ObjectFactories.pixmanagerObjectFactory;
		EN name;
		try {
			name = clazz.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("no name of class " + clazz.getName(), e);
		}
		if (hasValue(family)) {
			name.getContent().add(of.createENFamily(part(new EnFamily(), family)));
		}
		if (hasValue(given)) {
			name.getContent().add(of.createENGiven(part(new EnGiven(), given)));
		}
		if (hasValue(middle)) {
			name.getContent().add(of.createENGiven(part(new EnGiven(), middle)));
		}
		if (hasValue(prefix)) {
			name.getContent().add(of.createENPrefix(part(new EnPrefix(), prefix)));
		}
		if (hasValue(suffix)) {
			name.getContent().add(of.createENSuffix(part(new EnSuffix(), suffix)));
		}
		if (hasValue(degree)) {
			JAXBElement<? extends ENXP> el;
			if (!acDegreeAsSuffixQualifier || (acDegreePrefixValues != null && acDegreePrefixValues.contains(degree))) {
				el = of.createENPrefix(part(new EnPrefix(), degree));
			} else {
				el = of.createENSuffix(part(new EnSuffix(), degree));
			}
			el.getValue().getQualifier().add(QUALIFIER_ACADEMIC);
			name.getContent().add(el);
		}
		if (use != null) {
			name.getUse().addAll(use);
		}
		if (validTime != null) {
			name.getContent().add(of.createENValidTime(validTime));
		}
		return name;
	}

	private static boolean hasValue(String value) {
		return value != null && value.length() > 0;
	}

	private static <T extends ENXP> T part(T part, String value) {
		part.setValue(value);
		return part;
	}
}
