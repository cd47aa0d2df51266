/*
 * Enum of module actions, each holding a lowercase string name; only ACCESS, named "access".
 */
package com.lanbelor.gwt.authorizations.client;

public enum ModuleAction
{
	ACCESS("access");

	private String name;

	ModuleAction(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
