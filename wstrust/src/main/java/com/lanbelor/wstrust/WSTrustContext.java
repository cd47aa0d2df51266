package com.lanbelor.wstrust;

import com.lanbelor.wstrust.claims.ElgaClaims;

import java.net.URI;
import java.util.List;

import org.joda.time.DateTime;

/**
 * The content of one WS-Trust message: of a request (RST) its request type, token type, claims (with
 * their dialect), the services it applies to and the lifetime asked for; of an answer (RSTR) its token
 * type, whether it answers a cancel, and the treatment relationship (contact, claims:TR) it carries.
 */
public class WSTrustContext
{
	private URI tokenType;
	private boolean cancelled = false;
	private boolean tr = false;
	private String trId;
	private String trStatus;
	private String trType;
	private DateTime trDate;
	private String identMethod;
	private String patientID;
	private String providerOID;
	private String providerDelegatorOID;
	private URI requestType;
	private ElgaClaims claims;
	private String dialect;
	private List<URI> appliesTo;
	private DateTime created;
	private DateTime expires;

	public URI getRequestType()
	{
		return requestType;
	}

	public void setRequestType(URI requestType)
	{
		this.requestType = requestType;
	}

	public ElgaClaims getClaims()
	{
		return claims;
	}

	public void setClaims(ElgaClaims claims)
	{
		this.claims = claims;
	}

	public String getDialect()
	{
		return dialect;
	}

	public void setDialect(String dialect)
	{
		this.dialect = dialect;
	}

	public List<URI> getAppliesTo()
	{
		return appliesTo;
	}

	public void setAppliesTo(List<URI> appliesTo)
	{
		this.appliesTo = appliesTo;
	}

	public DateTime getCreated()
	{
		return created;
	}

	public void setCreated(DateTime created)
	{
		this.created = created;
	}

	public DateTime getExpires()
	{
		return expires;
	}

	public void setExpires(DateTime expires)
	{
		this.expires = expires;
	}

	public URI getTokenType()
	{
		return tokenType;
	}

	public void setTokenType(URI tokenType)
	{
		this.tokenType = tokenType;
	}

	public boolean isCancelled()
	{
		return cancelled;
	}

	public void setIsCancelled(boolean cancelled)
	{
		this.cancelled = cancelled;
	}

	/**
	 * Whether the answer carries a treatment relationship (also when it only has a TR id).
	 */
	public boolean isTR()
	{
		return tr || trId != null;
	}

	public void setTR(boolean tr)
	{
		this.tr = tr;
	}

	public String getTRId()
	{
		return trId;
	}

	public void setTRId(String trId)
	{
		this.trId = trId;
	}

	public String getTRStatus()
	{
		return trStatus;
	}

	public void setTRStatus(String trStatus)
	{
		this.trStatus = trStatus;
	}

	public String getTRType()
	{
		return trType;
	}

	public void setTRType(String trType)
	{
		this.trType = trType;
	}

	public DateTime getTrDate()
	{
		return trDate;
	}

	public void setTrDate(DateTime trDate)
	{
		this.trDate = trDate;
	}

	public String getIdentMethod()
	{
		return identMethod;
	}

	public void setIdentMethod(String identMethod)
	{
		this.identMethod = identMethod;
	}

	public String getPatientID()
	{
		return patientID;
	}

	public void setPatientID(String patientID)
	{
		this.patientID = patientID;
	}

	public String getProviderOID()
	{
		return providerOID;
	}

	public void setProviderOID(String providerOID)
	{
		this.providerOID = providerOID;
	}

	public String getProviderDelegatorOID()
	{
		return providerDelegatorOID;
	}

	public void setProviderDelegatorOID(String providerDelegatorOID)
	{
		this.providerDelegatorOID = providerDelegatorOID;
	}
}
