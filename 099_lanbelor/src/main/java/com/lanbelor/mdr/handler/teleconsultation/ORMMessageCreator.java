/*
 * Builds an HL7 v2 ORM^O01 order from a patient, visit data and an XDW workflow document. The
 * superclass supplies the base message. createMessage evaluates five XPath expressions once and
 * keeps the cleaned results in a map keyed by the expression text. setORC and setOBR then copy
 * those values into the first ORC and OBR segments. The workflow instance ID goes into both ORC-2
 * and OBR-2, so the two segments carry the same value.
 */
package com.lanbelor.mdr.handler.teleconsultation;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.parser.PipeParser;
import ca.uhn.hl7v2.util.SegmentFinder;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7v3.messages.patient.creators.RecordAddedPatientCreator;
import com.lanbelor.hl7v3.ws.interfaces.Patient;
import com.lanbelor.mdr.handler.hl7.HL7MessageIdentification;
import com.lanbelor.susi.hl7.client.IIResource;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.xpath.SaxonXPathResolver;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.w3c.dom.Element;

public class ORMMessageCreator extends HL7NotificationCreator {
	
	/**
	 * Each expression is wrapped in XPath string(), which yields an empty string rather than no
	 * value when the node is missing; the *: prefix matches an element in any namespace.
	 */
	private static final String INSTANCE_ID_XPATH = "string(/*:XDW.WorkflowDocument/*:workflowInstanceID/text())";
	private static final String TASK_COMMENTS_XPATH = "string(/*:XDW.WorkflowDocument/*:TaskList/*:XDWTask/*:taskData/*:comments/text())";
	private static final String TASK_RECIPIENTS_XPATH = "string(/*:XDW.WorkflowDocument/*:TaskList/*:XDWTask/*:taskData/*:taskDetails/*:notificationRecipients/text())";
	private static final String DICOM_STUDY_INSTANCE_UID_XPATH = "string(/*:XDW.WorkflowDocument/*:TaskList/*:XDWTask/*:taskData/*:description/text())"; //description
	private static final String DICOM_STUDY_DESCRIPTION_XPATH = "string(/*:XDW.WorkflowDocument/*:TaskList/*:XDWTask/*:taskData/*:input/*:part[@name='xdw']/*:title/text())"; //input/part@xdw/title
	
	/**
	 * Fixes the message type to ORM, the trigger to O01 and the structure to ORM_O01; the other
	 * arguments pass through unchanged.
	 */
	public ORMMessageCreator(IIResource senderDevice, IIResource senderOrganization, String ssnDomain, String visitDomain, String charset, String version) {
		super(new HL7MessageIdentification("ORM", "O01", "ORM_O01"), senderDevice, senderOrganization, ssnDomain, visitDomain, charset, version);
	}
	
	/**
	 * The base message is built first, so the ORC and OBR segments filled below must already be
	 * part of the ORM_O01 structure it returns.
	 */
	public Message createMessage(Patient patient, List<String> sourceDomains, String visitNumber, String movementNumber, String assignedPatientLocation, String assignedPatientLocationStatus, Element xdwDocument, IIResource receiverDevice, IIResource receiverOrganization) throws Exception {
		Message ret = super.createMessage(patient, sourceDomains, visitNumber, movementNumber, assignedPatientLocation, assignedPatientLocationStatus, receiverDevice, receiverOrganization);
		
		// The XPath string itself is the map key, which is how setORC and setOBR look values up;
		// Collectors.toMap throws IllegalStateException on a duplicate key, so every constant
		// listed here must be distinct.
		Map<String, String> xpathValues = Stream.of(
				INSTANCE_ID_XPATH,
				TASK_COMMENTS_XPATH,
				TASK_RECIPIENTS_XPATH,
				DICOM_STUDY_INSTANCE_UID_XPATH,
				DICOM_STUDY_DESCRIPTION_XPATH).collect(Collectors.toMap(Function.identity(), x -> {
					String value;
					try {
						value = new SaxonXPathResolver(xdwDocument, null).resolveSingleValue(x, null, String.class);
						if (value != null) {
							// Pipe-encoded HL7 v2 ends segments with carriage returns, so line
							// breaks inside a value become spaces to keep the field inside its
							// segment; "  one\ntwo " becomes "one two".
							value = value.trim().replace("\r", " ").replace("\n", " ");
						}
					} catch (Exception e) {
						// Lambdas given to toMap cannot throw checked exceptions, so a resolver
						// failure is rethrown unchecked and aborts the whole createMessage call.
						throw new IllegalArgumentException("Provided XPath Expression could not be parsed", e);
					}
					return value;
				}));
		
		SegmentFinder segmentFinder = new SegmentFinder(ret);
		setORC(segmentFinder.findSegment("ORC", 0), xpathValues);		
		setOBR(segmentFinder.findSegment("OBR", 0), xpathValues);
		
		return ret;
	}
	
	/**
	 * Sets ORC-1 order control to NW (new order) and ORC-2 to the workflow instance ID; the
	 * parameter is named obr but receives the ORC segment.
	 */
	private void setORC(Segment obr, Map<String, String> xpathValues) throws Exception {
		if (obr == null || xpathValues == null) {
			throw new IllegalArgumentException("Document and Segment should both non-null!");
		}
		
		Terser.set(obr, 1, 0, 1, 1, "NW");
		
		String workflowInstanceId = xpathValues.get(INSTANCE_ID_XPATH);
		Terser.set(obr, 2, 0, 1, 1, workflowInstanceId);
	}
	
	/**
	 * OBR-2 repeats the ORC-2 value, OBR-4 takes a fixed code and text plus the study description
	 * as component 5, and OBR-13, OBR-17 component 9 and OBR-19 take the comments, recipients and
	 * study instance UID.
	 */
	private void setOBR(Segment obr, Map<String, String> xpathValues) throws Exception {
		if (obr == null || xpathValues == null) {
			throw new IllegalArgumentException("Document and Segment should both non-null!");
		}
		
		String workflowInstanceId = xpathValues.get(INSTANCE_ID_XPATH);
		Terser.set(obr, 2, 0, 1, 1, workflowInstanceId); 
		Terser.set(obr, 4, 0, 1, 1, "OT0102");
		Terser.set(obr, 4, 0, 2, 1, "OT Teleradiologie (Anforderung oder Befundung)");
		Terser.set(obr, 4, 0, 5, 1, xpathValues.get(DICOM_STUDY_DESCRIPTION_XPATH)); //DICOM study description		
		Terser.set(obr, 13, 0, 1, 1, xpathValues.get(TASK_COMMENTS_XPATH)); //comments
		Terser.set(obr, 17, 0, 9, 1, xpathValues.get(TASK_RECIPIENTS_XPATH)); //notification recipients
		Terser.set(obr, 19, 0, 1, 1, xpathValues.get(DICOM_STUDY_INSTANCE_UID_XPATH)); //study instance uid
	}
	
	
	/**
	 * Manual run: builds a demo patient, reads xdwDocument.xml from the working directory and
	 * prints the encoding characters and the pipe-encoded message; any failure is only printed.
	 */
	public static void main(String[] args) {
		try {
			IIResource senderDevice = createIIResource(null, "1.2.3.4.5.1", "sendingDevice");
			IIResource senderOrganization = createIIResource(null, "1.2.3.4.5", "senderOrganization");
			IIResource receiverDevice = createIIResource(null, "1.2.3.4.6.1", "receivingDevice");
			IIResource receiverOrganization = createIIResource(null, "1.2.3.4.6", "receivingOrganization");
			
			ORMMessageCreator creator = new ORMMessageCreator(senderDevice, senderOrganization, null, "1.2.40.0.10.1.6.1.1.1.338.1.1.3.6", "UNICODE UTF-8", "2.5");
			RecordAddedPatientCreator patientCreator = new RecordAddedPatientCreator();
			patientCreator.addPatientId("PatientID", "1.2.3.4.5", null);
			patientCreator.addPersonName("XDW", "Document", null, null);
			patientCreator.setPersonAdministrativeGender("M");
			patientCreator.setPersonBirthTime("19800101");
			
			Message msg = creator.createMessage(patientCreator.getPatient(), Arrays.asList(new String[] {"1.2.3.4.5"}), "Visit-ID", "Movement-ID", "assignedPatientLocation", "assignedPatientLocationStatus", new XmlReader().read(new File("xdwDocument.xml")).getDocumentElement(), receiverDevice, receiverOrganization);
			System.out.println(msg.getEncodingCharactersValue());
			System.out.println(new PipeParser().encode(msg));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
