/*
 * Names the XACML 1.0 permit-overrides and deny-overrides combining algorithms by URN. Each comes
 * in a policy-level form for a PolicyCombiningAlgId and a rule-level form for a
 * RuleCombiningAlgId. toString returns the URN and getCombiningAlgorithm maps a URN back to its
 * constant.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement.core.policycreator.policies;

public enum EnumSCombiningAlgorithm
{
	PolicyPermit("urn:oasis:names:tc:xacml:1.0:policy-combining-algorithm:permit-overrides"),
	RulePermit("urn:oasis:names:tc:xacml:1.0:rule-combining-algorithm:permit-overrides"),
	PolicyDeny("urn:oasis:names:tc:xacml:1.0:policy-combining-algorithm:deny-overrides"),
	RuleDeny("urn:oasis:names:tc:xacml:1.0:rule-combining-algorithm:deny-overrides");
	private String strCombiningAlgorithm;
	
	private EnumSCombiningAlgorithm(String strCombiningAlgorithm)
	{
		this.strCombiningAlgorithm = strCombiningAlgorithm;
	}
	
	public String toString()
	{
		return this.strCombiningAlgorithm;
	}
	
	/**
	 * Exact, case-sensitive match against the four URNs, so a policy-level URN never maps to a
	 * rule-level constant; null, "" or any other string gives null.
	 */
	public static EnumSCombiningAlgorithm getCombiningAlgorithm(String strCombiningAlgorithm)
	{
		if (strCombiningAlgorithm == null || strCombiningAlgorithm.equals(""))
		{
			return null;
		}
		else if (strCombiningAlgorithm.equals(EnumSCombiningAlgorithm.PolicyPermit.toString()))
		{
			return EnumSCombiningAlgorithm.PolicyPermit;
		}
		else if (strCombiningAlgorithm.equals(EnumSCombiningAlgorithm.RulePermit.toString()))
		{
			return EnumSCombiningAlgorithm.RulePermit;
		}
		else if (strCombiningAlgorithm.equals(EnumSCombiningAlgorithm.PolicyDeny.toString()))
		{
			return EnumSCombiningAlgorithm.PolicyDeny;
		}
		else if (strCombiningAlgorithm.equals(EnumSCombiningAlgorithm.RuleDeny.toString()))
		{
			return EnumSCombiningAlgorithm.RuleDeny;
		}
		else
		{
			return null;
		}
	}
}
