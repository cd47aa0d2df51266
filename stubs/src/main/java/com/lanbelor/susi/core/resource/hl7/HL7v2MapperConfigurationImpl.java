/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.resource.hl7;

import com.lanbelor.codesystem.model.COB;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The HL7 v2 / v3 mapper settings of a handler (element "HL7v2MapperConfiguration"): attributes
 * mapAcDegreeAsSuffixQualifier (true: an academic degree becomes a name suffix qualified AC),
 * academicDegreePrefixes (comma separated prefixes that are degrees), streetTag (the v3 address part
 * of the street) and the AsOtherIdDomain children.
 */
public class HL7v2MapperConfigurationImpl extends SusiResourceImpl {

	private static final long serialVersionUID = 1L;

	private final List<AsOtherIdDomainConfigurationlmpl> asOtherIdDomains = new ArrayList<AsOtherIdDomainConfigurationlmpl>();

	public HL7v2MapperConfigurationImpl() {
	}

	/**
	 * A copy of the settings of the other configuration.
	 */
	public HL7v2MapperConfigurationImpl(HL7v2MapperConfigurationImpl other) {
		for (Map.Entry<String, String> attribute : other.getAttributes().entrySet()) {
			setAttribute(attribute.getKey(), attribute.getValue());
		}
		asOtherIdDomains.addAll(other.getAsOtherIdDomainsList());
	}

	public boolean isAcademicDegreeAsSuffixQualifierMappingEnabled() {
		return getAttrValBool("mapAcDegreeAsSuffixQualifier", false);
	}

	public List<String> getAcDegreePrefixValues() {
		List<String> prefixes = new ArrayList<String>();
		for (String prefix : getAttrVal("academicDegreePrefixes", "").split(",")) {
			if (prefix.trim().length() > 0) {
				prefixes.add(prefix.trim());
			}
		}
		return prefixes;
	}

	public String getStreetTagValue() {
		return getAttrVal("streetTag");
	}

	/**
	 * The AsOtherIdDomain children (of the copied configuration for a copy).
	 */
	public List<AsOtherIdDomainConfigurationlmpl> getAsOtherIdDomainsList() {
		List<AsOtherIdDomainConfigurationlmpl> list = new ArrayList<AsOtherIdDomainConfigurationlmpl>(asOtherIdDomains);
		if (getChilds() != null) {
			for (COB child : getChilds()) {
				if (child instanceof AsOtherIdDomainConfigurationlmpl) {
					list.add((AsOtherIdDomainConfigurationlmpl) child);
				}
			}
		}
		return list;
	}
}
