/*
 * Walks a parsed ORU_R01 message group by group and hands each segment to a matching static
 * converter, which fills a fresh FHIR resource. The mapper then links the resources by Reference
 * and appends them to a single Bundle. Group names depend on the message version, so the version
 * string decides which path is read. Every resource except the header gets a random UUID id, so
 * two runs over the same message give different ids.
 */
package com.lanbelor.hl7.mapping.messages;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Group;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;

import com.lanbelor.hl7.mapping.segments.MSHConverter;
import com.lanbelor.hl7.mapping.segments.NTEConverter;
import com.lanbelor.hl7.mapping.segments.OBRConverter;
import com.lanbelor.hl7.mapping.segments.OBXConverter;
import com.lanbelor.hl7.mapping.segments.ORCConverter;
import com.lanbelor.hl7.mapping.segments.PIDConverter;
import com.lanbelor.hl7.mapping.segments.PV1Converter;
import com.lanbelor.hl7.mapping.segments.SPMConverter;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.hl7.fhir.dstu3.model.Bundle;
import org.hl7.fhir.dstu3.model.DiagnosticReport;
import org.hl7.fhir.dstu3.model.Encounter;
import org.hl7.fhir.dstu3.model.MessageHeader;
import org.hl7.fhir.dstu3.model.Observation;
import org.hl7.fhir.dstu3.model.Patient;
import org.hl7.fhir.dstu3.model.ProcedureRequest;
import org.hl7.fhir.dstu3.model.Reference;
import org.hl7.fhir.dstu3.model.Resource;
import org.hl7.fhir.dstu3.model.Specimen;

/**
 * Builds one message Bundle from an ORU_R01 message. It holds a MessageHeader, then a Patient
 * and an Encounter for each patient result. Each order adds a ProcedureRequest, a DiagnosticReport
 * and its Observations, plus Specimens from version 2.5 on.
 */
public class UnsolicitedObservationMapper extends HL7v2FhirMapper {

	public UnsolicitedObservationMapper(HL7v2FhirConfiguration configuration) {
		super(configuration);
	}

	@Override
	public Bundle convert(Message msg) throws HL7Exception {
		// All three checks run before any output is built, so a bad call fails with
		// IllegalArgumentException instead of returning a half-filled Bundle.
		if (msg == null)
			throw new IllegalArgumentException("Message should not be NULL!");
		if (this.configuration == null)
			throw new IllegalArgumentException("Configuration should not be NULL!");
		if (!msg.getName().equals("ORU_R01"))
			throw new IllegalArgumentException("The message is not of Type ORU_R01!");

		Bundle ret = new Bundle();
		ret.setType(Bundle.BundleType.MESSAGE);

		// The header entry is added first and filled afterwards. The entry holds the same object,
		// so later changes still show, and a FHIR message Bundle expects its MessageHeader as the
		// first entry.
		Segment msh = (Segment) msg.get("MSH");
		MessageHeader messageHeader = new MessageHeader();
		ret.addEntry().setResource(messageHeader);
		MSHConverter.convert(msh, messageHeader, this.configuration);

		// Version 2.3 names the top repeating group RESPONSE; every other version uses
		// PATIENT_RESULT.
		List<Group> patientResults = Stream.of(msg.getAll("2.3".equals(msg.getVersion()) ? "RESPONSE" : "PATIENT_RESULT"))
				.map(Group.class::cast)
				.collect(Collectors.toList());

		for (Group patientResultGroup : patientResults) {
			Group patientGroup = (Group) patientResultGroup.get("PATIENT");

			// Patient
			Segment pid = (Segment) patientGroup.get("PID");
			Patient patient = new Patient();
			patient.setId(UUID.randomUUID().toString());
			ret.addEntry().setResource(patient);
			PIDConverter.convert(pid, patient, this.configuration);

			// Encounter
			Segment pv1 = null;
			// In 2.2 PV1 sits directly in the PATIENT group, while later versions nest it in a
			// VISIT group.
			if ("2.2".equals(msg.getVersion())) {
				pv1 = (Segment) patientGroup.get("PV1");
			} else {
				pv1 = (Segment) ((Group) patientGroup.get("VISIT")).get("PV1");
			}
			Encounter encounter = new Encounter();
			encounter.setId(UUID.randomUUID().toString());
			ret.addEntry().setResource(encounter);
			PV1Converter.convert(pv1, encounter, this.configuration);

			// Reports
			List<Group> orderObservations = Stream.of(patientResultGroup.getAll("ORDER_OBSERVATION"))
					.map(Group.class::cast)
					.collect(Collectors.toList());

			// The ProcedureRequest is added before its DiagnosticReport, so each order appears as
			// request, then report, then observations and specimens. The report is already in the
			// Bundle while results are still being appended to it.
			for (Group orderObservationGroup : orderObservations) {

				// DiagnosticReport
				DiagnosticReport report = new DiagnosticReport();
				report.setId(UUID.randomUUID().toString());
				OBRConverter.convert((Segment) orderObservationGroup.get("OBR"), report, this.configuration);
				report.setSubject(new Reference(patient));
				report.setContext(new Reference(encounter));

				// ProcedureRequest
				ProcedureRequest procedureRequest = new ProcedureRequest();
				ORCConverter.convert((Segment) orderObservationGroup.get("ORC"), procedureRequest, this.configuration);
				procedureRequest.setId(UUID.randomUUID().toString());
				ret.addEntry().setResource(procedureRequest);
				report.addBasedOn(new Reference(procedureRequest));
				ret.addEntry().setResource(report);

				// Observations
				List<Group> observations = Stream.of(orderObservationGroup.getAll("OBSERVATION"))
						.map(Group.class::cast)
						.collect(Collectors.toList());

				for (Group observationGroup : observations) {
					Observation observation = new Observation();
					observation.setId(UUID.randomUUID().toString());
					OBXConverter.convert((Segment) observationGroup.get("OBX"), observation, this.configuration);

					// Performers that OBXConverter attached as in-memory resources become their
					// own Bundle entries with fresh ids, placed ahead of the Observation that
					// points to them. References without a resource are left as they are.
					if (observation.getPerformer() != null && observation.getPerformer().size() > 0)
						for (Reference ref : observation.getPerformer())
							if (ref.getResource() != null) {
								ref.getResource().setId(UUID.randomUUID().toString());
								ret.addEntry().setResource((Resource) ref.getResource());
							}

					NTEConverter.convert((Segment) observationGroup.get("NTE"), observation, this.configuration);
					// The subject is set here rather than by OBXConverter, so every Observation
					// points at the patient of its enclosing result group.
					observation.setSubject(new Reference(patient));
					ret.addEntry().setResource(observation);
					report.addResult(new Reference(observation));
				}

				// Specimen
				if (msg.getVersion().compareTo("2.5") >= 0) {
					List<Group> specimens = Stream.of(orderObservationGroup.getAll("SPECIMEN"))
							.map(Group.class::cast)
							.collect(Collectors.toList());
					for (Group specimenGroup : specimens) {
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
