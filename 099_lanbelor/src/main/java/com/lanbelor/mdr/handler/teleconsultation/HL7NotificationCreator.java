/*
 * Abstract base for HL7 v2 notifications. createMessage creates an empty message of the configured
 * structure and fills MSH and PID through inherited methods and PV1 here. Subclasses can then add
 * segments. visitDomain names the assigning authority of the PV1-19 visit number, and
 * getCurrentDate supplies timestamps here and in subclasses.
 */
package com.lanbelor.mdr.handler.teleconsultation;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.SegmentFinder;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7v3.ws.interfaces.Patient;
import com.lanbelor.mdr.handler.hl7.HL7MessageIdentification;
import com.lanbelor.mdr.handler.hl7.HL7v2MessageCreator;
import com.lanbelor.susi.hl7.client.IIResource;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

public abstract class HL7NotificationCreator extends HL7v2MessageCreator
{
	private static final DateTimeFormatter CUSTOM_DATE_FORMAT = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	
	protected String visitDomain = null; 
	
	public HL7NotificationCreator (HL7MessageIdentification messageIdentification, IIResource senderDevice, IIResource senderOrganization, 
								   		String ssnDomain, String visitDomain, String charset, String version)
	{
		super(messageIdentification, senderDevice, senderOrganization, ssnDomain, charset, version);
		
		this.visitDomain = visitDomain;
	}
	
	protected Message createMessage (Patient patient, List<String> sourceDomains, String visitNumber, String movementNumber, 
								   		 String assignedPatientLocation, String assignedPatientLocationStatus,
								   		 IIResource receiverDevice, IIResource receiverOrganization) throws Exception
	{
		// Both must be non-null before any segment is built. visitNumber may be null and only
		// leaves PV1-19 empty.
		if (patient == null || sourceDomains == null)
		{
			throw new IllegalArgumentException("Patient and Domain configurations should both non-null!");
		}
		
		Message ret = createMessage(messageIdentification.getMessageStructure());
		SegmentFinder segmentFinder = new SegmentFinder(ret);
		
		setMSH(segmentFinder.findSegment("MSH", 0), receiverDevice, receiverOrganization);
		
		setPID(segmentFinder.findSegment("PID", 0), patient, sourceDomains);
		setPV1(segmentFinder.findSegment("PV1", 0), visitNumber, assignedPatientLocation, assignedPatientLocationStatus);
						
		return ret;
	}
		
	private void setPV1 (Segment seg, String visitNumber, String assignedPatientLocation, String assignedPatientLocationStatus) throws Exception
	{
		Terser.set(seg, 2, 0, 1, 1, "O");
		
		Terser.set(seg, 3, 0, 4, 1, assignedPatientLocation);
		Terser.set(seg, 3, 0, 5, 1, assignedPatientLocationStatus);
		
		Terser.set(seg, 18, 0, 1, 1, "O");
		
		// When present, PV1-19 carries the number in component 1. Its assigning authority in
		// component 4 holds visitDomain as subcomponent 2 and the type ISO as subcomponent 3, and
		// MR goes in component 5.
		if (visitNumber != null)
		{
			Terser.set(seg, 19, 0, 1, 1, visitNumber);
			Terser.set(seg, 19, 0, 4, 2, visitDomain);
			Terser.set(seg, 19, 0, 4, 3, "ISO");
			Terser.set(seg, 19, 0, 5, 1, "MR");
		}
		
		Terser.set(seg, 44, 0, 1, 1, getCurrentDate());
		
		Terser.set(seg, 51, 0, 1, 1, "V");
	}
	
	/**
	 * Uses the JVM's default time zone. The pattern gives fourteen digits, from year down to
	 * seconds, with no zone offset.
	 */
	protected String getCurrentDate () throws Exception 
	{
		return ZonedDateTime.now().format(CUSTOM_DATE_FORMAT);
	}
}
