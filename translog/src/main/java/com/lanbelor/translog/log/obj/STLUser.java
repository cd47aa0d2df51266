/*
 * Holds the user a transaction runs for as three changeable strings (id, name and role) and prints
 * them together in one line.
 */
package com.lanbelor.translog.log.obj;

/**
 * @name				STLUser
 * @description			the user a transaction runs for: id, name and role
 */
public class STLUser
{
	private String id;
	private String name;
	private String role;

	public STLUser(String id, String name, String role)
	{
		this.id = id;
		this.name = name;
		this.role = role;
	}

	public String id()
	{
		return this.id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String name()
	{
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String role()
	{
		return this.role;
	}

	public void setRole(String role)
	{
		this.role = role;
	}

	@Override
	public String toString()
	{
		// For id "42", name "jdoe" and role "admin", this gives "42 (jdoe, admin)". A null part
		// prints as the word null.
		return this.id + " (" + this.name + ", " + this.role + ")";
	}
}
