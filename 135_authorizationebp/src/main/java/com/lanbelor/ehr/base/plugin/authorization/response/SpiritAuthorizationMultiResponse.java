/*
 * Collects the single answers of a multi request; the answer at index i belongs to the request at
 * index i.
 */
package com.lanbelor.ehr.base.plugin.authorization.response;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The answers to a multi request, in the order of its requests.
 */
public class SpiritAuthorizationMultiResponse extends EhrResponseBase
{
	private static final long serialVersionUID = -6504853160386377021L;

	/**
	 * Starts empty. The handler appends to the list returned by getResponses, so the list is built
	 * in place.
	 */
	private List<SpiritAuthorizationResponse> responses = new ArrayList<SpiritAuthorizationResponse>();

	@Override
	public String toString()
	{
		StringBuilder sb = this.toStringBaseRsp(this.getClass());
		sb.append("responses: " + this.responses + "\n");
		return sb.toString();
	}

	public List<SpiritAuthorizationResponse> getResponses()
	{
		return responses;
	}

	public void setResponses(List<SpiritAuthorizationResponse> responses)
	{
		this.responses = responses;
	}
}
