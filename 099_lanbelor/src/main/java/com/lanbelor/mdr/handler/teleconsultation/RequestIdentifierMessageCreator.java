/*
 * Creates QBP^Z02 queries with structure QBP_Q11, described as Request Identifier, and passes a
 * null ssnDomain. Everything except the header, query name and RCP values comes from the caller's
 * parameters.
 */
package com.lanbelor.mdr.handler.teleconsultation;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.parser.PipeParser;

import com.lanbelor.mdr.handler.hl7.HL7MessageIdentification;
import com.lanbelor.susi.hl7.client.IIResource;

import java.util.HashMap;
import java.util.Map;

public class RequestIdentifierMessageCreator extends QPDMessageCreator {
	
	public RequestIdentifierMessageCreator(IIResource senderDevice, IIResource senderOrganization, String charset, String version) {
		super( new HL7MessageIdentification("QBP", "Z02", "QBP_Q11", "Request Identifier"), senderDevice, senderOrganization, null, charset, version);
	}
	
	/**
	 * Manual run that prints a pipe-encoded identifier query to standard output; any failure is
	 * only printed.
	 */
	public static void main(String[] args) {
		try {
			IIResource senderDevice = createIIResource(null, "1.2.3.4.5.1", "sendingDevice");
			IIResource senderOrganization = createIIResource(null, "1.2.3.4.5", "senderOrganization");
			IIResource receiverDevice = createIIResource(null, "1.2.3.4.6.1", "receivingDevice");
			IIResource receiverOrganization = createIIResource(null, "1.2.3.4.6", "receivingOrganization");
			
			RequestIdentifierMessageCreator creator = new RequestIdentifierMessageCreator(senderDevice, senderOrganization, "UNICODE UTF-8", "2.5");
			
			// QPD-3 component 1 names the queried field, PID.3, and component 4 carries the
			// identifier value, so with the standard ^ separator the field encodes as
			// PID.3^^^TEST-BS 01.
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("QPD-3-1-1", "PID.3");
			parameters.put("QPD-3-4-1", "TEST-BS 01");
			
			Message msg = creator.createMessage(receiverDevice, receiverOrganization, "QueryByIdentifier", parameters);
			System.out.println(new PipeParser().encode(msg));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
