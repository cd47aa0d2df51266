package com.lanbelor.ehr.base.plugin.login.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.util.Date;
import java.util.List;

/**
 * Request for an assertion from the security token service (WS-Trust Issue with a UsernameToken): the
 * user's name and password, the claims (in the claim dialect), when the token expires, and the name of
 * the configured STS endpoint (the default when not given).
 */
public class STSRequest extends EhrRequestBase
{
	private static final long serialVersionUID = 1L;

	private String username = null;
	private String password = null;
	private String claimDialect = null;
	private List<STSClaim> claims = null;
	private Date expires = null;
	private String endpoint = null;

	public STSRequest()
	{
		super();
	}

	@Override
	public String toString()
	{
		StringBuffer sb = toStringBaseRequest(this.getClass());
		sb.append("username: " + this.username);			sb.append("\n");
		sb.append("claimDialect: " + this.claimDialect);	sb.append("\n");
		sb.append("claims: " + this.claims);				sb.append("\n");
		sb.append("expires: " + this.expires);				sb.append("\n");
		sb.append("endpoint: " + this.endpoint);			sb.append("\n");

		return sb.toString();
	}

	public String getUsername()
	{
		return this.username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getPassword()
	{
		return this.password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getClaimDialect()
	{
		return this.claimDialect;
	}

	public void setClaimDialect(String claimDialect)
	{
		this.claimDialect = claimDialect;
	}

	public List<STSClaim> getClaims()
	{
		return this.claims;
	}

	public void setClaims(List<STSClaim> claims)
	{
		this.claims = claims;
	}

	public Date getExpires()
	{
		return this.expires;
	}

	public void setExpires(Date expires)
	{
		this.expires = expires;
	}

	public String getEndpoint()
	{
		return this.endpoint;
	}

	public void setEndpoint(String endpoint)
	{
		this.endpoint = endpoint;
	}
}
