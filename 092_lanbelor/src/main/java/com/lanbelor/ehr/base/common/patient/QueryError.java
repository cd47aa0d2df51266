package com.lanbelor.ehr.base.common.patient;

import java.io.Serializable;
import java.util.List;

/**
 * The error a patient query's response reported, as the client shows it: the class and mood code of
 * the reason, the acknowledgement type code (or the reason's type, MITGT or TRIG), the query response
 * code, its acknowledgement details and the error code.
 */
public class QueryError implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String classCode;
	private String moodCode;
	private String ackTypeCode;
	private String queryResponseCode;
	private List<AcknowledgementDetail> acknowledgementDetail;
	private QueryErrorCode queryErrorCode;

	public QueryError()
	{
	}

	public String getClassCode()
	{
		return classCode;
	}

	public void setClassCode( String classCode )
	{
		this.classCode = classCode;
	}

	public String getMoodCode()
	{
		return moodCode;
	}

	public void setMoodCode( String moodCode )
	{
		this.moodCode = moodCode;
	}

	public String getAckTypeCode()
	{
		return ackTypeCode;
	}

	public void setAckTypeCode( String ackTypeCode )
	{
		this.ackTypeCode = ackTypeCode;
	}

	public String getQueryResponseCode()
	{
		return queryResponseCode;
	}

	public void setQueryResponseCode( String queryResponseCode )
	{
		this.queryResponseCode = queryResponseCode;
	}

	public List<AcknowledgementDetail> getAcknowledgementDetail()
	{
		return acknowledgementDetail;
	}

	public void setAcknowledgementDetail( List<AcknowledgementDetail> acknowledgementDetail )
	{
		this.acknowledgementDetail = acknowledgementDetail;
	}

	public QueryErrorCode getQueryErrorCode()
	{
		return queryErrorCode;
	}

	public void setQueryErrorCode( QueryErrorCode queryErrorCode )
	{
		this.queryErrorCode = queryErrorCode;
	}

	@Override
	public String toString()
	{
		return "QueryError [classCode=" + classCode + ", moodCode=" + moodCode + ", ackTypeCode=" + ackTypeCode
				+ ", queryResponseCode=" + queryResponseCode + ", acknowledgementDetail=" + acknowledgementDetail
				+ ", queryErrorCode=" + queryErrorCode + "]";
	}
}
