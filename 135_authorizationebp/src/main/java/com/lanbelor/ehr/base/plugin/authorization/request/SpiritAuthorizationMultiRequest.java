/*
 * Holds the single requests answered together in one call; the handler answers them one by one in
 * the order of this list.
 */
package com.lanbelor.ehr.base.plugin.authorization.request;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks several authorization questions of the session's user at once.
 */
public class SpiritAuthorizationMultiRequest extends EhrRequestBase
{
	private static final long serialVersionUID = 4402385014715530338L;

	/**
	 * Starts empty. getRequests returns this list itself, so callers can add requests to it
	 * directly, and setRequests replaces it.
	 */
	private List<SpiritAuthorizationRequest> requests = new ArrayList<SpiritAuthorizationRequest>();

	@Override
	public String toString()
	{
		// Each contained request is printed through its own toString.
		StringBuffer sb = this.toStringBaseRequest(this.getClass());
		sb.append("requests: " + this.requests + "\n");
		return sb.toString();
	}

	public List<SpiritAuthorizationRequest> getRequests()
	{
		return requests;
	}

	public void setRequests(List<SpiritAuthorizationRequest> requests)
	{
		this.requests = requests;
	}
}
