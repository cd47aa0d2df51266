/*
 * Creates QBP^Z03 queries with structure QBP_Q11, described as Request Person and Visit, and
 * passes a null ssnDomain. The search criteria come entirely from the caller's Terser-path
 * parameters.
 */
package com.lanbelor.mdr.handler.teleconsultation;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.parser.PipeParser;

import com.lanbelor.mdr.handler.hl7.HL7MessageIdentification;
import com.lanbelor.susi.hl7.client.IIResource;

import java.util.HashMap;
import java.util.Map;

public class RequestDemographicsMessageCreator extends QPDMessageCreator {
	
	public RequestDemographicsMessageCreator(IIResource senderDevice, IIResource senderOrganization, String charset, String version) {
		super( new HL7MessageIdentification("QBP", "Z03", "QBP_Q11", "Request Person and Visit"), senderDevice, senderOrganization, null, charset, version);
	}

	/**
	 * Manual run that prints a pipe-encoded demographics query; any failure is only printed.
	 */
	public static void main(String[] args) {
		try {
			IIResource senderDevice = createIIResource(null, "1.2.3.4.5.1", "sendingDevice");
			IIResource senderOrganization = createIIResource(null, "1.2.3.4.5", "senderOrganization");
			IIResource receiverDevice = createIIResource(null, "1.2.3.4.6.1", "receivingDevice");
			IIResource receiverOrganization = createIIResource(null, "1.2.3.4.6", "receivingOrganization");
			
			RequestDemographicsMessageCreator creator = new RequestDemographicsMessageCreator(senderDevice, senderOrganization, "UNICODE UTF-8", "2.5");
			
			// Keys are Terser paths of the form segment-field-component-subcomponent. Family name
			// Doe goes to QPD-3 component 1, the given name to component 2, the birth date as
			// YYYYMMDD to QPD-4 and the sex to QPD-5.
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("QPD-3-1-1", "Doe");
			parameters.put("QPD-3-2-1", "John");
			parameters.put("QPD-4-1-1", "19420424");
			parameters.put("QPD-5-1-1", "M");
			
			Message msg = creator.createMessage(receiverDevice, receiverOrganization, "QueryByDemographics", parameters);
			System.out.println(new PipeParser().encode(msg));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
