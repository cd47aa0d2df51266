package com.lanbelor.wstrust.claims;

import org.w3c.dom.Element;

/**
 * A treatment relationship (contact) of the TRS as its claims carry it: the element "TR" of the
 * claims dialect with the attributes "trid" (the contact's id), "trstatus" (its state) and "trtype" (its type).
 */
public class TRContainer
{
	public static final String CLAIMS_NS = "urn:tiani-spirit:bes:2013:claims";

	private final String trid;
	private final String trstatus;
	private final String trtype;

	public TRContainer(Element tr)
	{
		this.trid = tr.getAttribute("trid");
		this.trstatus = tr.getAttribute("trstatus");
		this.trtype = tr.getAttribute("trtype");
	}

	public String getTRTrid()
	{
		return trid;
	}

	public String getTRTrstatus()
	{
		return trstatus;
	}

	/**
	 * The contact's type (attribute "trtype", e.g. "K101").
	 */
	public String getTRTrtype()
	{
		return trtype;
	}

	@Override
	public String toString()
	{
		return "TR[" + trid + ", " + trstatus + "]";
	}
}
