/*
 * Converts an ORU_R01 message into a FHIR message Bundle by walking its group tree and passing
 * each segment to a static converter that fills a newly made resource. Entries are added in a
 * fixed order: the MessageHeader first, then a Patient and an Encounter for each patient-result
 * group. For each order that follows come a ServiceRequest, the DiagnosticReport, and its
 * Observations, each preceded by any performer resources the OBX conversion attached. From version
 * 2.5 on, the order's Specimens come last. Group names and nesting differ by HL7 version, so the
 * version string chooses which path is read.
 */
package com.lanbelor.hl7.mapping.v2fhir.messages;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Group;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;

import com.lanbelor.hl7.mapping.v2fhir.segments.MSHConverter;
import com.lanbelor.hl7.mapping.v2fhir.segments.NTEConverter;
import com.lanbelor.hl7.mapping.v2fhir.segments.OBRConverter;
import com.lanbelor.hl7.mapping.v2fhir.segments.OBXConverter;
import com.lanbelor.hl7.mapping.v2fhir.segments.ORCConverter;
import com.lanbelor.hl7.mapping.v2fhir.segments.PIDConverter;
import com.lanbelor.hl7.mapping.v2fhir.segments.PV1Converter;
import com.lanbelor.hl7.mapping.v2fhir.segments.SPMConverter;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.DiagnosticReport;
import org.hl7.fhir.r4.model.Encounter;
import org.hl7.fhir.r4.model.MessageHeader;
import org.hl7.fhir.r4.model.Observation;
import org.hl7.fhir.r4.model.Patient;
import org.hl7.fhir.r4.model.Reference;
import org.hl7.fhir.r4.model.Resource;
import org.hl7.fhir.r4.model.ServiceRequest;
import org.hl7.fhir.r4.model.Specimen;

/**
 * This will map an ORU_R01 message to FHIR.
 *
 */
public class UnsolicitedObservationMapper extends HL7v2FhirMapper {
		
	public UnsolicitedObservationMapper(HL7v2FhirConfiguration configuration) {
		super(configuration);
	}
	
	/**
	 * Arguments are checked before any work is done. A null message, a missing configuration or a
	 * message of another type fails with IllegalArgumentException, and no Bundle is built.
	 */
	@Override
	public Bundle convert(Message msg) throws HL7Exception {
				
		if (msg == null)
			throw new IllegalArgumentException("Message should not be NULL!");
		if (this.configuration == null)
			throw new IllegalArgumentException("Configuration should not be NULL!");
		
		if (!msg.getName().equals("ORU_R01"))
			throw new IllegalArgumentException("The message is not of Type ORU_R01!");
			
		Bundle ret = new Bundle();
		ret.setType(Bundle.BundleType.MESSAGE);
		Segment msh = (Segment) msg.get("MSH");
		
		// PROCESS MESSAGE HEADER
		MessageHeader header = new MessageHeader();
		// The header is added to the bundle before MSHConverter fills it. The entry holds the same
		// object, so the filled fields appear in the returned bundle.
		ret.addEntry().setResource(header);
		MSHConverter.convert(msh, header, this.configuration);
		
		// Version 2.3 names the repeating top-level group RESPONSE, while other versions name it
		// PATIENT_RESULT. getAll returns the repetitions as structures, which are cast to Group.
		List<Group> patientResults = Stream.of(msg.getAll("2.3".equals(msg.getVersion()) ? "RESPONSE": "PATIENT_RESULT")).map(Group.class::cast).collect(Collectors.toList());
		for(Group patientResultGroup : patientResults) {
			
			// PROCESS PATIENT INFORMATION
			Group patientGroup = (Group) patientResultGroup.get("PATIENT");		
			Segment pid = (Segment) patientGroup.get("PID");							
			Patient patient = new Patient();
			// Each resource gets a random UUID id before any Reference to it is made, so linked
			// resources carry distinct ids within the bundle.
			patient.setId(UUID.randomUUID().toString());
			ret.addEntry().setResource(patient);
			PIDConverter.convert(pid, patient, this.configuration);
			
			Segment pv1 = null;
			// In version 2.2, PV1 sits directly in the PATIENT group; in other versions it is read
			// from the nested VISIT group.
			if ("2.2".equals(msg.getVersion()))
				pv1 = (Segment) patientGroup.get("PV1");
			else
				pv1 = (Segment) ((Group)patientGroup.get("VISIT")).get("PV1");
			
			// PROCESS ENCOUNTER INFORMATION
			Encounter encounter = new Encounter();
			encounter.setId(UUID.randomUUID().toString());
			ret.addEntry().setResource(encounter);
			PV1Converter.convert(pv1, encounter, this.configuration);
			
			List<Group> orderObservations = Stream.of(patientResultGroup.getAll("ORDER_OBSERVATION")).map(Group.class::cast).collect(Collectors.toList());
			for(Group orderObservationGroup : orderObservations) {
				
				// PROCESS OBR INFORMATION
				DiagnosticReport report = new DiagnosticReport();
				report.setId(UUID.randomUUID().toString());
				OBRConverter.convert((Segment) orderObservationGroup.get("OBR"), report, this.configuration);
				// Subject and encounter are set after OBRConverter runs, so they always point at
				// the current patient and encounter.
				report.setSubject(new Reference(patient));
				report.setEncounter(new Reference(encounter));
				
				ServiceRequest procedureRequest = new ServiceRequest();
				ORCConverter.convert((Segment) orderObservationGroup.get("ORC"), procedureRequest, this.configuration);
				procedureRequest.setId(UUID.randomUUID().toString());
				// The ServiceRequest entry is added ahead of the report, and the report names it
				// through basedOn.
				ret.addEntry().setResource(procedureRequest);
				report.addBasedOn(new Reference(procedureRequest));
				
				ret.addEntry().setResource(report);
				
				List<Group> observations = Stream.of(orderObservationGroup.getAll("OBSERVATION")).map(Group.class::cast).collect(Collectors.toList());
				for(Group observationGroup : observations) {
					
					// PROCESS OBX INFORMATION AND NTE INFORMATION							
					Observation observation = new Observation();
					observation.setId(UUID.randomUUID().toString());
					
					OBXConverter.convert((Segment) observationGroup.get("OBX"), observation, this.configuration);
					
					// OBXConverter may attach performer resources inside references. Each such
					// resource gets a new id and its own bundle entry, placed before the
					// observation. References without a resource are left unchanged.
					if (observation.getPerformer() != null && observation.getPerformer().size() > 0)
					{
						for(Reference ref : observation.getPerformer())
						{
							if (ref.getResource() != null)
							{
								ref.getResource().setId(UUID.randomUUID().toString());
								ret.addEntry().setResource((Resource) ref.getResource());
							}
						}
					}
						
					// NTE conversion runs after OBX, so its text is added as a note on the same
					// Observation.
					NTEConverter.convert((Segment) observationGroup.get("NTE"), observation, this.configuration);
					
					observation.setSubject(new Reference(patient));
					ret.addEntry().setResource(observation);
					
					// Observations are listed in the report's results in the order their
					// OBSERVATION groups appear.
					report.addResult(new Reference(observation));
				}
				
				// This is a string comparison: 2.5 and 2.5.1 pass, while 2.2, 2.3, 2.3.1 and 2.4
				// skip specimens.
				if (msg.getVersion().compareTo("2.5") >= 0)
				{					
					List<Group> specimens = Stream.of(orderObservationGroup.getAll("SPECIMEN")).map(Group.class::cast).collect(Collectors.toList());	
					for(Group specimenGroup : specimens) {
								
						Specimen specimen = new Specimen();
						specimen.setId(UUID.randomUUID().toString());
						SPMConverter.convert((Segment) specimenGroup.get("SPM"), specimen, this.configuration);
						ret.addEntry().setResource(specimen);
						report.addSpecimen(new Reference(specimen));
					}
				}				
			}
		}
		
		
		
		return ret;
	}
}
