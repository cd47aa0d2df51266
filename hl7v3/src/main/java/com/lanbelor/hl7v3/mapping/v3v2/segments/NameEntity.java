package com.lanbelor.hl7v3.mapping.v3v2.segments;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;

import com.lanbelor.hl7v3.datatype.creators.NameCreator;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.ENXP;
import com.lanbelor.hl7v3.ws.common.EnFamily;
import com.lanbelor.hl7v3.ws.common.EnGiven;
import com.lanbelor.hl7v3.ws.common.EnPrefix;
import com.lanbelor.hl7v3.ws.common.EnSuffix;

/**
 * An HL7 v3 name in the flat form of an HL7 v2 XPN: family, given, middle, prefix, suffix and
 * academic degree, with the use codes.
 */
public class NameEntity {

	private String family;
	private String given;
	private String middleName;
	private String prefix;
	private String suffix;
	private String academicDegree;
	private List<String> use;

	/**
	 * Reads a name. Several family parts are joined with a space; the first given name is the given
	 * name, the further given names, joined with a space, the middle name. Prefixes and suffixes
	 * qualified AC are the academic degree, and so is a prefix without that qualifier that is one of
	 * acDegreePrefixValues; the other prefixes and suffixes are joined with a space. With
	 * acDegreeAsSuffixQualifier a degree is looked for among the suffixes first.
	 *
	 * @return the name entity, null for a null name
	 */
	public static NameEntity convert(EN name, boolean acDegreeAsSuffixQualifier, List<String> acDegreePrefixValues) {
		if (name == null) {
			return null;
		}
		NameEntity entity = new NameEntity();
		List<String> givens = new ArrayList<String>();
		List<String> prefixDegrees = new ArrayList<String>();
		List<String> suffixDegrees = new ArrayList<String>();
		for (Serializable item : name.getContent()) {
			if (!(item instanceof JAXBElement) || !(((JAXBElement<?>) item).getValue() instanceof ENXP)) {
				continue;
			}
			ENXP part = (ENXP) ((JAXBElement<?>) item).getValue();
			String value = part.getValue();
			if (value == null) {
				continue;
			}
			boolean academic = part.getQualifier().contains(NameCreator.QUALIFIER_ACADEMIC);
			if (part instanceof EnFamily) {
				entity.family = join(entity.family, value);
			} else if (part instanceof EnGiven) {
				givens.add(value);
			} else if (part instanceof EnPrefix) {
				if (academic || (acDegreePrefixValues != null && acDegreePrefixValues.contains(value))) {
					prefixDegrees.add(value);
				} else {
					entity.prefix = join(entity.prefix, value);
				}
			} else if (part instanceof EnSuffix) {
				if (academic) {
					suffixDegrees.add(value);
				} else {
					entity.suffix = join(entity.suffix, value);
				}
			}
		}
		if (!givens.isEmpty()) {
			entity.given = givens.get(0);
			for (int i = 1; i < givens.size(); i++) {
				entity.middleName = join(entity.middleName, givens.get(i));
			}
		}
		List<String> degrees = new ArrayList<String>();
		if (acDegreeAsSuffixQualifier) {
			degrees.addAll(suffixDegrees);
			degrees.addAll(prefixDegrees);
		} else {
			degrees.addAll(prefixDegrees);
			degrees.addAll(suffixDegrees);
		}
		for (String degree : degrees) {
			entity.academicDegree = join(entity.academicDegree, degree);
		}
		entity.use = new ArrayList<String>(name.getUse());
		return entity;
	}

	private static String join(String first, String next) {
		return first == null ? next : first + " " + next;
	}

	public String getFamily() {
		return family;
	}

	public String getGiven() {
		return given;
	}

	public String getMiddleName() {
		return middleName;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getSuffix() {
		return suffix;
	}

	public String getAcademicDegree() {
		return academicDegree;
	}

	public List<String> getUse() {
		return use;
	}
}
