/*
 * Holds the criteria of one patient audit-event query as bean fields that
 * PatientAuditEventRequestBuilder copies into request attributes; a field left null is left out of
 * the request.
 */
package com.lanbelor.a2r2.client.data;

import com.lanbelor.a2r2.common.define.AuditEvent;
import com.lanbelor.a2r2.common.define.Sorting;

import java.io.Serializable;

public class QueryRequest implements Serializable {

	private static final long serialVersionUID = -765460452171312153L;

	/**
	 * Becomes the patID attribute of the root element; the no-argument constructor leaves it null,
	 * so that attribute is then omitted.
	 */
	private String patID = null;
	/**
	 * dateFrom through msgID become Filter attributes; the dates are passed on as text without any
	 * check, so they must already be in the form the server expects.
	 */
	private String dateFrom = null;
	private String dateTo = null;
	private String eventType = null;
	private Integer result = null;
	private String srcID = null; 
	private String trID = null;
	private String msgID = null;
	/**
	 * Being a primitive, overview is never omitted: the Control element always carries it as true
	 * or false.
	 */
	private boolean overview = false;
	/**
	 * pageStart through sortField become Control attributes; sortType and sortField are sent as
	 * the toString text of their enum constants.
	 */
	private Integer pageStart = null;
	private Integer pageLimit = null;
	private Sorting sortType = null;
	private AuditEvent.Attribute sortField = null;
	
	public QueryRequest() {}
	
	public QueryRequest(String patID) {
		this.patID = patID;
	}

	public String getPatID() {
		return patID;
	}

	public void setPatID(String patID) {
		this.patID = patID;
	}

	public String getDateFrom() {
		return dateFrom;
	}

	public void setDateFrom(String dateFrom) {
		this.dateFrom = dateFrom;
	}

	public String getDateTo() {
		return dateTo;
	}

	public void setDateTo(String dateTo) {
		this.dateTo = dateTo;
	}

	public Integer getPageStart() {
		return pageStart;
	}

	public void setPageStart(Integer pageStart) {
		this.pageStart = pageStart;
	}

	public Integer getPageLimit() {
		return pageLimit;
	}

	public void setPageLimit(Integer pageLimit) {
		this.pageLimit = pageLimit;
	}

	public Sorting getSortType() {
		return sortType;
	}

	public void setSortType(Sorting sortType) {
		this.sortType = sortType;
	}

	public AuditEvent.Attribute getSortField() {
		return sortField;
	}

	public void setSortField(AuditEvent.Attribute sortField) {
		this.sortField = sortField;
	}

	public String getSrcID() {
		return srcID;
	}

	public void setSrcID(String srcID) {
		this.srcID = srcID;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public Integer getResult() {
		return result;
	}

	public void setResult(Integer result) {
		this.result = result;
	}

	public boolean isOverview() {
		return overview;
	}

	public void setOverview(boolean overview) {
		this.overview = overview;
	}

	public String getTrID() {
		return trID;
	}

	public void setTrID(String trID) {
		this.trID = trID;
	}

	public String getMsgID() {
		return msgID;
	}

	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}
}
