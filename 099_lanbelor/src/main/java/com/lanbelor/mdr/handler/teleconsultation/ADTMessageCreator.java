/*
 * Builds an HL7 v2 ADT^A05 message with the ADT_A05 structure.
 * HL7NotificationCreator.createMessage fills MSH, PID and PV1. This class then adds two
 * nonstandard segments, fills EVN through the inherited setEVN with the trigger, and fills PV2,
 * IN1, ZS1 and ZBE with literal values. In these segments only the movement number and the current
 * timestamp change per call. main builds one sample patient and prints the encoded result.
 */
package com.lanbelor.mdr.handler.teleconsultation;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.parser.PipeParser;
import ca.uhn.hl7v2.util.SegmentFinder;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7v3.messages.patient.creators.RecordAddedPatientCreator;
import com.lanbelor.hl7v3.ws.interfaces.Patient;
import com.lanbelor.mdr.handler.hl7.HL7MessageIdentification;
import com.lanbelor.susi.hl7.client.IIResource;

import java.util.Arrays;
import java.util.List;

public class ADTMessageCreator extends HL7NotificationCreator
{
	public ADTMessageCreator (IIResource senderDevice, IIResource senderOrganization, String ssnDomain, String visitDomain, 
							  String charset, String version)
	{
		super(new HL7MessageIdentification("ADT", "A05", "ADT_A05"), senderDevice, senderOrganization, ssnDomain, visitDomain, charset, version);
	}
	
	@Override
	protected Message createMessage(Patient patient, List<String> sourceDomains, String visitNumber, String movementNumber, 
									String assignedPatientLocation, String assignedPatientLocationStatus, 
									IIResource receiverDevice, IIResource receiverOrganization) throws Exception 
	{
		Message ret = super.createMessage(patient, sourceDomains, visitNumber, movementNumber, assignedPatientLocation, 
										  assignedPatientLocationStatus, receiverDevice, receiverOrganization);
		
		// ADT_A05 does not define ZS1 or ZBE, so they exist only once added here. That is why this
		// step must come before the SegmentFinder lookups below.
		ret.addNonstandardSegment("ZS1");
		ret.addNonstandardSegment("ZBE");
		
		SegmentFinder segmentFinder = new SegmentFinder(ret);
		
		setEVN(segmentFinder.findSegment("EVN", 0), messageIdentification.getTrigger());
		setPV2(segmentFinder.findSegment("PV2", 0));
		setIN1(segmentFinder.findSegment("IN1", 0));
		setZS1(segmentFinder.findSegment("ZS1", 0));
		setZBE(segmentFinder.findSegment("ZBE", 0), movementNumber);
		
		return ret;
	}
	
	/**
	 * Each Terser.set call names field, repetition (0-based), component and subcomponent. For
	 * example, (3, 0, 1, 1) writes the first component of the first repetition of PV2-3.
	 */
	private void setPV2 (Segment seg) throws HL7Exception
	{
		Terser.set(seg, 3, 0, 1, 1, "ADMR_19");
		Terser.set(seg, 7, 0, 1, 1, "FE");
	}
	
	private void setZS1 (Segment seg) throws HL7Exception
	{
		Terser.set(seg, 1, 0, 1, 1, "O");
		Terser.set(seg, 25, 0, 1, 1, "J");
	}
	
	/**
	 * ZBE-1 gets the movement number in its first component and a literal in its second. ZBE-2
	 * gets the timestamp from getCurrentDate, and ZBE-4 the literal INSERT.
	 */
	private void setZBE (Segment seg, String movementNumber) throws Exception
	{
		Terser.set(seg, 1, 0, 1, 1, movementNumber);
		Terser.set(seg, 1, 0, 2, 1, "NOEBIS");
		Terser.set(seg, 2, 0, 1, 1, getCurrentDate());
		Terser.set(seg, 4, 0, 1, 1, "INSERT");
	}
	
	private void setIN1 (Segment seg) throws Exception
	{
		Terser.set(seg, 1, 0, 1, 1, "1");
		Terser.set(seg, 3, 0, 1, 1, "K315");
		Terser.set(seg, 15, 0, 1, 1, "0");
		Terser.set(seg, 22, 0, 1, 1, "1");
		Terser.set(seg, 31, 0, 1, 1, "H");
	}
	
	/**
	 * Builds a patient with one id, a name, a gender and a birth time, and creates the message
	 * with no SSN domain. It prints the encoding characters and the pipe-encoded message; any
	 * exception is only printed.
	 */
	public static void main (String[] args) 
	{
		try
		{
			IIResource senderDevice = createIIResource(null, "1.2.3.4.5.1", "sendingDevice");
			IIResource senderOrganization = createIIResource(null, "1.2.3.4.5", "senderOrganization");
			IIResource receivingDevice = createIIResource(null, "1.2.3.4.6.1", "receivingDevice");
			IIResource receivingOrganization = createIIResource(null, "1.2.3.4.6", "receivingOrganization");
			
			ADTMessageCreator creator = new ADTMessageCreator(senderDevice, senderOrganization, null, "1.2.40.0.10.1.6.1.1.1.338.1.1.3.6", "UNICODE UTF-8", "2.5");
			RecordAddedPatientCreator patientCreator = new RecordAddedPatientCreator();
			
			patientCreator.addPatientId("PatientID", "1.2.3.4.5", null);
			patientCreator.addPersonName("XDW", "Document", null, null);
			patientCreator.setPersonAdministrativeGender("M");
			patientCreator.setPersonBirthTime("19800101");
			
			Message msg = creator.createMessage(patientCreator.getPatient(), Arrays.asList("1.2.3.4.5"), "Visit-ID", "Movement-ID", 
											    "assignedPatientLocation", "assignedPatientLocationStatus",
											    receivingDevice, receivingOrganization);
			
			System.out.println(msg.getEncodingCharactersValue());
			System.out.println(new PipeParser().encode(msg));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
}
