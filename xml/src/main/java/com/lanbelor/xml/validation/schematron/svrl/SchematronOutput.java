package com.lanbelor.xml.validation.schematron.svrl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * The result of a schematron validation (SVRL schematron-output): its active patterns, fired rules,
 * failed assertions (as FailedAssert) and successful reports, in document order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "schematron-output", namespace = SchematronOutput.SVRL_NS)
@XmlSeeAlso(FailedAssert.class)
public class SchematronOutput {

	public static final String SVRL_NS = "http://purl.oclc.org/dsdl/svrl";

	@XmlAnyElement(lax = true)
	protected List<Object> activePatternAndFiredRuleAndFailedAssert;

	public List<Object> getActivePatternAndFiredRuleAndFailedAssert() {
		if (activePatternAndFiredRuleAndFailedAssert == null) activePatternAndFiredRuleAndFailedAssert = new ArrayList<Object>();
		return activePatternAndFiredRuleAndFailedAssert;
	}
}
