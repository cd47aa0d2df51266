/*
 * Reads the error code and error text attributes of a failed query's error element through the
 * lookup inherited from XmlParser.
 */
package com.lanbelor.a2r2.client.parser;

import com.lanbelor.a2r2.common.define.PatientAuditEventResponse;
import com.lanbelor.xml.parser.XmlParser;

import org.w3c.dom.Element;

public class AuditEventErrorParser extends XmlParser<PatientAuditEventResponse.AuditEventError.Attribute> {
	/** Creates a new instance of AuditEventErrorParser */
	public AuditEventErrorParser(Element rootElement) throws Exception {
		super(rootElement);
	}
	
	public String getErrorCode() {
		return getValue(PatientAuditEventResponse.AuditEventError.Attribute.errorCode);
	}
	
	public String getErrorText() {
		return getValue(PatientAuditEventResponse.AuditEventError.Attribute.errorText);
	}
}
