/*
 * Holds the fixed strings used to write and read an XACML 2.0 policy document: local element and
 * attribute names such as PolicySet, Target and Match, the XACML policy schema namespace, and the
 * HL7 v3 names and namespace for coded values and instance identifiers. The constants hold no
 * logic, and each value equals its field name except the two namespaces and the lowercase HL7
 * attribute names.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement.core.policycreator.policies;

public class ConstPolicySet
{
	// general constants
	public static final String PolicySet = "PolicySet";
	public static final String Policy = "Policy";
	public static final String PolicySetId = "PolicySetId";
	public static final String PolicyId = "PolicyId";
	public static final String Target = "Target";
	public static final String Subjects = "Subjects";
	public static final String Subject = "Subject";
	public static final String Resources = "Resources";
	public static final String Resource = "Resource";
	public static final String Actions = "Actions";
	public static final String Action = "Action";
	public static final String Environments = "Environments";
	public static final String Environment = "Environment";
	public static final String Rule = "Rule";
	public static final String Condition = "Condition";
	public static final String Apply = "Apply";
	public static final String FunctionId = "FunctionId";
	public static final String Match = "Match";
	public static final String AttributeDesignator = "AttributeDesignator";
	public static final String AttributeValue = "AttributeValue";
	public static final String MatchId = "MatchId";
	public static final String AttributeId = "AttributeId";
	public static final String DataType = "DataType";
	public static final String Effect = "Effect";
	public static final String RuleId = "RuleId";
	public static final String Description = "Description";
	public static final String PolicyCombiningAlgId = "PolicyCombiningAlgId";
	public static final String RuleCombiningAlgId = "RuleCombiningAlgId";
	/**
	 * Namespace URI of the XACML 2.0 policy schema; the element names above carry no prefix of
	 * their own.
	 */
	public static final String XacmlNamespaceUri = "urn:oasis:names:tc:xacml:2.0:policy:schema:os";
	// HL7 specific constants
	public static final String CodedValue = "CodedValue";
	public static final String InstanceIdentifier = "InstanceIdentifier";
	public static final String NS_HL7 = "urn:hl7-org:v3";
	/**
	 * Under HL7 v3 a coded value carries code and codeSystem attributes, while an instance
	 * identifier carries root and extension.
	 */
	public static final String Attr_Code = "code";
	public static final String Attr_CodeSystem = "codeSystem";
	public static final String Attr_Root = "root";
	public static final String Attr_Extension = "extension";
}
