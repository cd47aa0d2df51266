/*
 * Request transfer object that wraps an A2R2 QueryRequest for the audit-event query executors.
 * Besides the wrapped query it adds no state of its own. Its toString renders the base request
 * header and then each query field on its own line.
 */
package com.lanbelor.ehr.base.plugin.a2r2client.data;

import com.lanbelor.a2r2.client.data.QueryRequest;
import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class A2R2ClientQueryAuditEventsRq
	extends			EhrRequestBase
{

	private static final long serialVersionUID = -3301000184831153459L;

/***** Members *****************************************************************/

	private QueryRequest		queryRequest = null;

/***** Constructor *************************************************************/

  public A2R2ClientQueryAuditEventsRq() {}

	public A2R2ClientQueryAuditEventsRq(QueryRequest queryRequest)
	{
		super();
		// The reference is stored as given, so later changes to that QueryRequest show through
		// this request.
		this.queryRequest = queryRequest;
	}

	public QueryRequest getQueryRequest() {
		return queryRequest;
	}

	public void setQueryRequest(QueryRequest queryRequest) {
		this.queryRequest = queryRequest;
	}

/***** toString ****************************************************************/

	/**
	 * Returns a text representation of the request data.
	 */
	@Override
  public String toString()
	{
	  StringBuffer							sb;

	  // Starts from the header the base class builds for the concrete class. It then appends
	  // thirteen lines in fixed order, PatID through MsgID, each ending in a newline.
	  sb = super.toStringBaseRequest(this.getClass());

	  // queryRequest is dereferenced directly, so it must be set first; the no-argument
	  // constructor leaves it null until setQueryRequest is called.
	  sb.append("PatID: " + queryRequest.getPatID()); sb.append("\n");
	  sb.append("DateFrom: " + queryRequest.getDateFrom()); sb.append("\n");
	  sb.append("DateTo: " + queryRequest.getDateTo()); sb.append("\n");
	  sb.append("PageStart: " + queryRequest.getPageStart()); sb.append("\n");
	  sb.append("PageLimit: " + queryRequest.getPageLimit()); sb.append("\n");
	  sb.append("SortType: " + queryRequest.getSortType()); sb.append("\n");
	  sb.append("SortField: " + queryRequest.getSortField()); sb.append("\n");
	  sb.append("SrcID: " + queryRequest.getSrcID()); sb.append("\n");
	  sb.append("EventType: " + queryRequest.getEventType()); sb.append("\n");
	  sb.append("Result: " + queryRequest.getResult()); sb.append("\n");
	  sb.append("TrID: " + queryRequest.getTrID()); sb.append("\n");
	  sb.append("Overview: " + queryRequest.isOverview()); sb.append("\n");
	  sb.append("MsgID: " + queryRequest.getMsgID()); sb.append("\n");

	  return (sb.toString());
	}

}
