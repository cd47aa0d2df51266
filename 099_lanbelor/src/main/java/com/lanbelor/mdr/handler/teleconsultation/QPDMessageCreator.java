/*
 * Base class for HL7 v2 query-by-parameter messages. createMessage builds an empty message of the
 * subclass's structure, then fills MSH from the receiver, QPD from the query name and parameters,
 * and RCP with fixed values, in that order.
 */
package com.lanbelor.mdr.handler.teleconsultation;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.SegmentFinder;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.mdr.handler.hl7.HL7MessageIdentification;
import com.lanbelor.mdr.handler.hl7.HL7v2MessageCreator;
import com.lanbelor.susi.hl7.client.IIResource;

import java.util.Map;

public abstract class QPDMessageCreator extends HL7v2MessageCreator {
	
	public QPDMessageCreator(HL7MessageIdentification messageIdentification, IIResource senderDevice, IIResource senderOrganization, String ssnDomain, String charset, String version) {
		super(messageIdentification, senderDevice, senderOrganization, ssnDomain, charset, version);
	}
	
	protected Message createMessage(IIResource receiverDevice, IIResource receiverOrganization, String queryName, Map<String, String> parameters) throws Exception {
		Message ret = createMessage(messageIdentification.getMessageStructure());
		SegmentFinder segmentFinder = new SegmentFinder(ret);
		
		setMSH(segmentFinder.findSegment("MSH", 0), receiverDevice, receiverOrganization);
		setQPD(segmentFinder.findSegment("QPD", 0), queryName, parameters);
		setRCP(segmentFinder.findSegment("RCP", 0));

		return ret;
	}
	
	/**
	 * QPD-1 gets the trigger, its description and the coding system HL7, and QPD-2 gets the query
	 * name. Each parameter key is a Terser path such as QPD-3-1-1, resolved against the whole
	 * message, so a key may address any segment; parameters must be non-null.
	 */
	private void setQPD(Segment seg, String queryName, Map<String, String> parameters) throws HL7Exception {
		Terser.set(seg, 1, 0, 1, 1, messageIdentification.getTrigger());
		Terser.set(seg, 1, 0, 2, 1, messageIdentification.getTriggerDescription());
		Terser.set(seg, 1, 0, 3, 1, "HL7");
		Terser.set(seg, 2, 0, 1, 1, queryName);
		
		Terser terser = new Terser(seg.getMessage());
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			terser.set(entry.getKey(), entry.getValue());
		}
	}
	
	/**
	 * RCP-1 is query priority I (immediate) and RCP-3 is response modality R (real time).
	 */
	private void setRCP(Segment seg) throws HL7Exception {
		Terser.set(seg, 1, 0, 1, 1, "I");
		Terser.set(seg, 3, 0, 1, 1, "R");
	}

}
