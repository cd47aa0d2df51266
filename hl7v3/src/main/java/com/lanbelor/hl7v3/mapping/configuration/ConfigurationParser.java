/*
 * Reads the attributes of the root element of an XML file into a mapper configuration: each
 * setting starts at the value of the default configuration, is replaced only when its attribute is
 * present, and both end up in a MapperConfigurationHolder.
 */
package com.lanbelor.hl7v3.mapping.configuration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import com.lanbelor.hl7v3.interfaces.configuration.mapping.HL7v2MapperConfiguration;

/**
 * Reads a mapper configuration file (mapperConf.xml). Its root element carries the settings as
 * attributes, for example
 * <pre>
 * &lt;HL7v2MapperConfiguration mapAcDegreeAsSuffixQualifier="true" academicDegreePrefixes="Dr.,Prof."/&gt;
 * </pre>
 * academicDegreePrefixes is a comma separated list; a missing attribute takes the default.
 */
public class ConfigurationParser {

	public static final String ATTR_AC_DEGREE_AS_SUFFIX_QUALIFIER = "mapAcDegreeAsSuffixQualifier";
	public static final String ATTR_AC_DEGREE_PREFIXES = "academicDegreePrefixes";

	public static HL7v2MapperConfiguration parseConfigurationFile(String path) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// Any I/O or parse failure is thrown to the caller unchanged.
		Element root = factory.newDocumentBuilder().parse(new File(path)).getDocumentElement();

		HL7v2MapperConfiguration defaults = com.lanbelor.hl7v3.mapping.AbstractMapper.getDefaultMapperConfiguration();
		boolean asSuffix = defaults.isAcademicDegreeAsSuffixQualifierMappingEnabled();
		if (root.hasAttribute(ATTR_AC_DEGREE_AS_SUFFIX_QUALIFIER)) {
			// Boolean.parseBoolean yields true only for "true" in any case, so "yes" or "1" turns
			// the mapping off.
			asSuffix = Boolean.parseBoolean(root.getAttribute(ATTR_AC_DEGREE_AS_SUFFIX_QUALIFIER).trim());
		}
		List<String> prefixes = defaults.getAcDegreePrefixValues();
		if (root.hasAttribute(ATTR_AC_DEGREE_PREFIXES)) {
			// A present attribute replaces the defaults wholesale: "Dr., ,Prof." gives [Dr.,
			// Prof.] with blanks dropped, and an empty attribute gives an empty list, not the
			// defaults.
			prefixes = new ArrayList<String>();
			for (String prefix : root.getAttribute(ATTR_AC_DEGREE_PREFIXES).split(",")) {
				if (prefix.trim().length() > 0) {
					prefixes.add(prefix.trim());
				}
			}
		}
		return new MapperConfigurationHolder(asSuffix, prefixes);
	}
}
