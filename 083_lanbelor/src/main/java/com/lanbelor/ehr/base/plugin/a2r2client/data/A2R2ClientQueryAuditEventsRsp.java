/*
 * Response transfer object holding the A2R2 QueryResponse returned by an audit-event query. Its
 * toString summarises the result count, occurrence years and error details.
 */
package com.lanbelor.ehr.base.plugin.a2r2client.data;

import com.lanbelor.a2r2.client.data.QueryResponse;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class A2R2ClientQueryAuditEventsRsp
	extends			EhrResponseBase
{

	private static final long serialVersionUID = -3643553262411176683L;

/***** Members *****************************************************************/

	private QueryResponse		queryResponse = null;

/***** Constructor *************************************************************/

	public A2R2ClientQueryAuditEventsRsp()
	{}

	public A2R2ClientQueryAuditEventsRsp(QueryResponse queryResponse)
	{
		super();
		this.queryResponse = queryResponse;
	}

	public QueryResponse getQueryResponse()
	{
		return queryResponse;
	}

	/**
	 * Replaces the whole wrapped QueryResponse, the same field the constructor sets and
	 * getQueryResponse returns.
	 */
	public void setAuditEvents(QueryResponse queryResponse)
	{
		this.queryResponse = queryResponse;
	}

/***** toString ****************************************************************/

	/**
	 * Returns a text representation of the response data.
	 */
	@Override
  public String toString()
	{
	  StringBuilder							sb;

	  sb = super.toStringBaseRsp(this.getClass());

	  sb.append("A2R2ClientQueryAuditEventsRsp");  sb.append("\n");
	  // After the base header and a class-name line, only these four response fields are printed.
	  // queryResponse must be non-null here.
	  sb.append("ResultCount: " + queryResponse.getResultCnt());  sb.append("\n");
	  sb.append("OccurrenceYears: " + queryResponse.getOccurrenceYears());  sb.append("\n");
	  sb.append("ErrorCode: " + queryResponse.getErrorCode());  sb.append("\n");
	  sb.append("ErrorText: " + queryResponse.getErrorText());  sb.append("\n");

	  return (sb.toString());
	}

}
