/*
 * Names the two rule effects, whose strings equal the constant names; getEffect maps "Permit" or
 * "Deny" back to a constant.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement.core.policycreator.policies;

public enum EnumSEffect
{
	Permit("Permit"),
	Deny("Deny");
	private String strEffect;
	
	private EnumSEffect(String strEffect)
	{
		this.strEffect = strEffect;
	}
	
	public String toString()
	{
		return this.strEffect;
	}
	
	/**
	 * Case-sensitive, so "permit" returns null, as do null and "".
	 */
	public static EnumSEffect getEffect(String strEffect)
	{
		if (strEffect == null || strEffect.equals(""))
		{
			return null;
		}
		else if (strEffect.equals(EnumSEffect.Permit.toString()))
		{
			return EnumSEffect.Permit;
		}
		else if (strEffect.equals(EnumSEffect.Deny.toString()))
		{
			return EnumSEffect.Deny;
		}
		else
		{
			return null;
		}
	}
}
