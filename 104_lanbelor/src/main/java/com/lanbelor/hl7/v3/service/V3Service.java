package com.lanbelor.hl7.v3.service;

import com.lanbelor.susi.soap.SusiSoapService;

/**
 * SOAP service for HL7 v3 messages: each request runs through the service's handlers; exceptions
 * no handler answered get a SOAP fault.
 */
public class V3Service extends SusiSoapService {
	private static final long serialVersionUID = 1L;
}
