/*
 * Reads a patient audit-event query reply and turns each audit-event element into an
 * AuditEventClientDto. The constructor checks the status attribute at once and, when it is not
 * Success, keeps an AuditEventErrorParser for the error element if there is one. getAuditEvents
 * finds the audit-event elements and has createDto copy their attributes, parse the numeric ones
 * and store each element as XML bytes. A2R2QueryClient combines the status, the event list and
 * root attributes into a QueryResponse.
 */
package com.lanbelor.a2r2.client.parser;

import com.lanbelor.a2r2.common.define.AuditEvent;
import com.lanbelor.a2r2.common.define.PatientAuditEventResponse;
import com.lanbelor.a2r2.common.define.QueryStatus;
import com.lanbelor.generalpurpose.utils.time.TimeTool;
import com.lanbelor.xml.creation.XmlCreator;
import com.lanbelor.xml.parser.XmlParser;
import com.lanbelor.xml.writer.XmlDumpUtil;
import com.melvitro.cldtoa2r2.a2r2.AuditEventClientDto;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PatientAuditEventResponseParser extends XmlParser<PatientAuditEventResponse.Attribute> {
	/**
	 * Stays null on success, or when a failed reply has no error element.
	 */
	private AuditEventErrorParser auditEventErrorParser = null; 

	public PatientAuditEventResponseParser(Element rootElement) throws Exception {
		super(rootElement);
		
		// Because the status is read here, a bad status makes the constructor throw.
		if (hasQuerySuccess() == false) {
			Element aeErrorEl = getElementByTagName(AuditEvent.Namespace.toString(), 
					PatientAuditEventResponse.AuditEventError.NodeName);
			if (aeErrorEl != null) {
				auditEventErrorParser = new AuditEventErrorParser(aeErrorEl);
			}
		}	
	}
	
	public boolean hasQuerySuccess() {
		// valueOf needs the exact constant name; any other text throws IllegalArgumentException
		// instead of returning false.
		QueryStatus status = QueryStatus.valueOf(getValue(PatientAuditEventResponse.Attribute.status)); 
		return status == QueryStatus.Success;
	}
	
	public AuditEventErrorParser getAuditEventError() {
		return auditEventErrorParser;
	}
	
	/**
	 * Builds the list whether or not the query succeeded; a reply with no events gives an empty
	 * list, not null.
	 */
	public List<AuditEventClientDto> getAuditEvents() throws Exception {
		List<AuditEventClientDto> dtos = new ArrayList<AuditEventClientDto>();
		NodeList listAE = getElementsByTagName(AuditEvent.Namespace.toString(), 
				AuditEvent.NodeName);
		for (int i = 0; i < listAE.getLength(); i++) {
			Element el = (Element) listAE.item(i);
			AuditEventClientDto dto = createDto(el);
			dtos.add(dto);
		}
		return dtos;
	}
	
	/**
	 * DOM getAttribute returns an empty string for an absent attribute, so the string fields hold
	 * empty text rather than null.
	 */
	private AuditEventClientDto createDto(Element auditEvent) throws Exception {
		AuditEventClientDto dto = new AuditEventClientDto();
		dto.setAuditSrcType( getAValFromEl(auditEvent, AuditEvent.Attribute.auditSrcType) );
		dto.setDatetime(TimeTool.strgUTC2Date(getAValFromEl(auditEvent, AuditEvent.Attribute.datetime)));
		dto.setDestID( getAValFromEl(auditEvent, AuditEvent.Attribute.destID) );
		dto.setDestIPAddr( getAValFromEl(auditEvent, AuditEvent.Attribute.destIPAddr) );
		dto.setErrorMsg( getAValFromEl(auditEvent, AuditEvent.Attribute.errorMsg) );
		
		// eventType and result are parsed only when not blank; an absent one leaves the DTO field
		// unset, while non-numeric text throws NumberFormatException.
		String eventType = getAValFromEl(auditEvent, AuditEvent.Attribute.eventType);  
		if (eventType != null && eventType.trim().length() > 0) {
			dto.setEventType( Integer.parseInt(eventType) );
		}
		
		String result = getAValFromEl(auditEvent, AuditEvent.Attribute.result);
		if (result != null && result.trim().length() > 0) {
			dto.setResult( Integer.parseInt(result) );
		}
		
		dto.setMsgID( getAValFromEl(auditEvent, AuditEvent.Attribute.msgID) );
		dto.setPatID( getAValFromEl(auditEvent, AuditEvent.Attribute.patID) );
		dto.setSiteID( getAValFromEl(auditEvent, AuditEvent.Attribute.siteID) );
		dto.setSrcID( getAValFromEl(auditEvent, AuditEvent.Attribute.srcID) );
		dto.setSrcIPAddrChain( getAValFromEl(auditEvent, AuditEvent.Attribute.srcIPAddrChain) );
		dto.setTrID( getAValFromEl(auditEvent, AuditEvent.Attribute.trID) );
		dto.setUserID( getAValFromEl(auditEvent, AuditEvent.Attribute.userID) );
		dto.setUserRole( getAValFromEl(auditEvent, AuditEvent.Attribute.userRole) );
		
		// Copying the element into a document of its own makes the stored bytes hold only this
		// event, not the whole reply.
		Document xml = XmlCreator.convertDocument(auditEvent);
		byte [] auditEventBytes = XmlDumpUtil.xmlToByteA(xml);

		dto.setXml( auditEventBytes );
		
		return dto;
	}
	
	private String getAValFromEl(Element el,  AuditEvent.Attribute attrib) {
		return el.getAttribute(attrib.toString());
	}
}
