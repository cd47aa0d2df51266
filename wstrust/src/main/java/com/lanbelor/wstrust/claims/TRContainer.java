package com.lanbelor.wstrust.claims;

import org.joda.time.DateTime;
import org.w3c.dom.Element;

/**
 * A treatment relationship (contact) of the TRS as its claims carry it: the element "TR" of the
 * claims dialect with the attributes "trid" (the contact's id), "trstatus" (its state) and "trtype" (its type),
 * "trdate" (its creation, xs:dateTime), "identmethod" (how the patient was identified), "patientid",
 * "provideroid" (the healthcare provider) and "providerdelegatoroid" (the provider that delegated it).
 */
public class TRContainer
{
	public static final String CLAIMS_NS = "urn:tiani-spirit:bes:2013:claims";

	private final String trid;
	private final String trstatus;
	private final String trtype;
	private final String trdate;
	private final String identMethod;
	private final String patientId;
	private final String providerOid;
	private final String providerDelegatorOid;

	public TRContainer(Element tr)
	{
		this.trid = tr.getAttribute("trid");
		this.trstatus = tr.getAttribute("trstatus");
		this.trtype = tr.getAttribute("trtype");
		this.trdate = tr.getAttribute("trdate");
		this.identMethod = tr.getAttribute("identmethod");
		this.patientId = tr.getAttribute("patientid");
		this.providerOid = tr.getAttribute("provideroid");
		this.providerDelegatorOid = tr.getAttribute("providerdelegatoroid");
	}

	/**
	 * The contact's creation (attribute "trdate"), null when it has none.
	 */
	public DateTime getTRTrdate()
	{
		return trdate.isEmpty() ? null : new DateTime(trdate);
	}

	public String getIdentMethod()
	{
		return identMethod;
	}

	public String getTRPatientId()
	{
		return patientId;
	}

	public String getTRProviderOid()
	{
		return providerOid;
	}

	public String getTRProviderDelegatorOid()
	{
		return providerDelegatorOid;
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
