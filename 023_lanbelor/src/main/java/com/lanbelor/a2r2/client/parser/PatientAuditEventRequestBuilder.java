/*
 * Turns a QueryRequest into the DOM element that A2R2QueryClient sends. buildRequest makes a new
 * namespaced document whose root carries the patient id, appends a Filter child and then a Control
 * child, and copies each non-null request field into an attribute of the matching element.
 */
package com.lanbelor.a2r2.client.parser;

import com.lanbelor.a2r2.client.data.QueryRequest;
import com.lanbelor.a2r2.common.define.AuditEvent;
import com.lanbelor.a2r2.common.define.PatientAuditEventRequest;
import com.lanbelor.xml.creation.XmlCreator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PatientAuditEventRequestBuilder {

	/** Creates a new instance of PatientAuditEventRequestBuilder */
	public PatientAuditEventRequestBuilder() {
	}
	
	public Element buildRequest(QueryRequest qArgs) throws Exception
	{
		// Each call creates a fresh document, so one builder keeps no state between requests.
		Document patAERq = XmlCreator.createDocumentWithNS(
				PatientAuditEventRequest.NodeName.toString(), 
				AuditEvent.Namespace.toString());
		
		setAttrib(patAERq.getDocumentElement(), AuditEvent.Attribute.patID, qArgs.getPatID());
			
		// set filter data
		Element filterEl = appendChild(patAERq, 
							PatientAuditEventRequest.Filter.NodeName);
		setAttrib(filterEl, PatientAuditEventRequest.Filter.Attribute.dateFrom, 
							qArgs.getDateFrom());
		setAttrib(filterEl, PatientAuditEventRequest.Filter.Attribute.dateTo, 
							qArgs.getDateTo());
		setAttrib(filterEl, PatientAuditEventRequest.Filter.Attribute.srcID, 
							qArgs.getSrcID());
		setAttrib(filterEl, PatientAuditEventRequest.Filter.Attribute.eventType, 
							qArgs.getEventType());
		setAttrib(filterEl, PatientAuditEventRequest.Filter.Attribute.result, 
							qArgs.getResult());
		setAttrib(filterEl, PatientAuditEventRequest.Filter.Attribute.trID, 
							qArgs.getTrID());
		setAttrib(filterEl, PatientAuditEventRequest.Filter.Attribute.msgID, 
							qArgs.getMsgID());
		
		// set control data
		Element controlEl = appendChild(patAERq,
							PatientAuditEventRequest.Control.NodeName);
		// overview is a boolean and so is always written, as "true" or "false"; every other field
		// may be skipped.
		setAttrib(controlEl, PatientAuditEventRequest.Control.Attribute.overview, 
							qArgs.isOverview());
		setAttrib(controlEl, PatientAuditEventRequest.Control.Attribute.pageStart, 
							qArgs.getPageStart());
		setAttrib(controlEl, PatientAuditEventRequest.Control.Attribute.pageLimit, 
							qArgs.getPageLimit());
		setAttrib(controlEl, PatientAuditEventRequest.Control.Attribute.sortField, 
							qArgs.getSortField());
		setAttrib(controlEl, PatientAuditEventRequest.Control.Attribute.sortType, 
							qArgs.getSortType());
		
		return patAERq.getDocumentElement();
	}
	
	/**
	 * Creates the child in the root's namespace and appends it last, so Filter precedes Control
	 * because buildRequest calls this in that order.
	 */
	private Element appendChild(Document patAERq, Enum<?> nodeName) throws Exception {
		Element el = patAERq.createElementNS(
				AuditEvent.Namespace.toString(), 
				nodeName.toString());
		patAERq.getDocumentElement().appendChild(el);
		return el;
	}
	
	/**
	 * A null value leaves no attribute; any other value becomes text by string concatenation, so
	 * Integer 20 becomes "20" and an enum its toString text.
	 */
	private void setAttrib(Element el, Enum<?> attribute, Object value) {
		if (value != null) {
			el.setAttribute(attribute.toString(), "" + value);
		}
	}
	

}
