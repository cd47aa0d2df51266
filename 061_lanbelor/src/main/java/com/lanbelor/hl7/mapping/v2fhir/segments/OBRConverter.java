/*
 * Converts an OBR segment into a DiagnosticReport, with a second overload that reads a priority
 * into a ServiceRequest. Two lookup tables, filled once in the static block, turn one-letter codes
 * into FHIR enums. The report method reads fields in segment order: identifiers, code, effective
 * time, conclusion, performers, issued time, category, status and interpreters. Identifiers and
 * performers therefore accumulate in that order.
 */
package com.lanbelor.hl7.mapping.v2fhir.segments;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7.mapping.v2fhir.messages.HL7v2FhirConfiguration;
import com.lanbelor.hl7.mapping.v2fhir.segments.datatype.CodeExtractor;
import com.lanbelor.hl7.mapping.v2fhir.segments.datatype.DateExtractor;
import com.lanbelor.hl7.mapping.v2fhir.segments.datatype.IdentifierExtractor;
import com.lanbelor.hl7.mapping.v2fhir.segments.datatype.PerformerExtractor;

import java.util.Date;
import java.util.Hashtable;

import org.hl7.fhir.r4.model.DateTimeType;
import org.hl7.fhir.r4.model.DiagnosticReport;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.Period;
import org.hl7.fhir.r4.model.Practitioner;
import org.hl7.fhir.r4.model.Reference;
import org.hl7.fhir.r4.model.ServiceRequest;

/**
 * This converts the OBR segment to a FHIR {@link DiagnosticReport}.
 *
 */
public class OBRConverter {
	
	/**
	 * Keys are OBR-25 result status codes. A code not in the table leaves the report status unset.
	 */
	private final static Hashtable<String, DiagnosticReport.DiagnosticReportStatus> REPORT_STATUS_MAPPING = new Hashtable<>();
	/**
	 * Keys are the priority codes read by the ServiceRequest overload. An unmapped code leaves the
	 * priority unchanged.
	 */
	private final static Hashtable<String, ServiceRequest.ServiceRequestPriority> PROCEDURE_PRIORITY_MAPPING = new Hashtable<>();
	
	static
	{
		// Initialize the mapping for diagnoistic report statuses
		REPORT_STATUS_MAPPING.put("C", DiagnosticReport.DiagnosticReportStatus.CORRECTED);
		REPORT_STATUS_MAPPING.put("F", DiagnosticReport.DiagnosticReportStatus.FINAL);
		REPORT_STATUS_MAPPING.put("P", DiagnosticReport.DiagnosticReportStatus.PRELIMINARY);
		REPORT_STATUS_MAPPING.put("W", DiagnosticReport.DiagnosticReportStatus.ENTEREDINERROR);
		REPORT_STATUS_MAPPING.put("A", DiagnosticReport.DiagnosticReportStatus.PARTIAL);		
		
		// Initialize the list of procedure request priorities.
		PROCEDURE_PRIORITY_MAPPING.put("S", ServiceRequest.ServiceRequestPriority.STAT);
		PROCEDURE_PRIORITY_MAPPING.put("A", ServiceRequest.ServiceRequestPriority.ASAP);
		PROCEDURE_PRIORITY_MAPPING.put("R", ServiceRequest.ServiceRequestPriority.ROUTINE);
		PROCEDURE_PRIORITY_MAPPING.put("T", ServiceRequest.ServiceRequestPriority.URGENT);
		
	}

	public static void convert(Segment obr, DiagnosticReport report, HL7v2FhirConfiguration configuration) throws HL7Exception {
		if (report == null || obr == null)
			throw new IllegalArgumentException("Observation and OBX should not be NULL!");
			
		// Process placer order number
		Identifier placerOrderNumber = IdentifierExtractor.extractEIIdentifier(obr, 2, 0);
		if (placerOrderNumber != null)
			report.getIdentifier().add(placerOrderNumber);
		
		// Process filler order number
		Identifier fillerOrderNumber = IdentifierExtractor.extractEIIdentifier(obr, 3, 0);
		if (fillerOrderNumber != null)
			report.getIdentifier().add(fillerOrderNumber);
		
		// Process code
		report.setCode(CodeExtractor.extractCode(obr, 4, 0));
		// Codings without a system receive the report-codes value set URL, while codings that
		// already name a system keep it.
		if (report.getCode() != null && !report.getCode().isEmpty())
		{
			report.getCode().getCoding().stream().filter(x -> x.getSystem() == null).forEach(
					x -> x.setSystem("http://hl7.org/fhir/ValueSet/report-codes"));
		}
		
		// Process effective date
		DateTimeType startDate = DateExtractor.extractDateTime(obr, 7, 0);
		DateTimeType endDate = DateExtractor.extractDateTime(obr, 8, 0);
		// When OBR-8 has an end time, the effective value is a Period from OBR-7 to OBR-8.
		// Otherwise it is the OBR-7 time alone, which is null when OBR-7 is also empty.
		if (endDate != null)
		{
			Period period = new Period();
			period.setEndElement(endDate);
			period.setStartElement(startDate);
			report.setEffective(period);
		}
		else
			report.setEffective(startDate);
		
		// Process report conlusion
		report.setConclusion(Terser.get(obr, 13,  0, 1, 1));
		
		// Process performers
		if (obr.getField(16).length > 0)
		{
			// Each OBR-16 repetition that yields a Practitioner becomes a performer, and
			// repetitions that yield null are skipped.
			for(int i = 0; i < obr.getField(16).length; i++)
			{
				Practitioner practitioner = PerformerExtractor.extractXPNPractitioner(obr, 16, i, configuration);
				if (practitioner != null)
				{
					report.addPerformer(new Reference(practitioner));
				}
			}
		}
		
		// Process issued date time
		if (Terser.get(obr, 22, 0, 1, 1) != null)
		{
			report.setIssued((Date)DateExtractor.extractDate(obr, 22, 0).getValue());
		}
		
		// Process service section
		report.addCategory(CodeExtractor.extractCode(obr, 24, 0));
		if (report.getCategory() != null && !report.getCategory().isEmpty())
		{
			// Category codings without a system get the v2 table 0074 URL.
			report.getCategory().forEach(y -> y.getCoding().forEach(x -> {
				if (x.getSystem() == null)
					x.setSystem("http://hl7.org/fhir/v2/0074");
			}));
		}
		
		// Process report status
		if (Terser.get(obr, 25, 0, 1, 1) != null)
		{
			// For example, "F" sets FINAL, while an unlisted code such as "X" leaves the status as
			// it was.
			if (REPORT_STATUS_MAPPING.containsKey(Terser.get(obr, 25, 0, 1, 1)))
				report.setStatus(REPORT_STATUS_MAPPING.get(Terser.get(obr, 25, 0, 1, 1)));
		}
		
		// Process result interpreter
		Practitioner resultInterpreter = PerformerExtractor.extractCNNPractitioner(obr, 32, 1, 0, configuration);
		if (resultInterpreter != null)
			report.addPerformer(new Reference(resultInterpreter));
		
		// Process assistant result interpreters
		if (obr.getField(33).length > 0)
		{
			for(int i = 0; i < obr.getField(33).length; i++)
			{
				Practitioner practitioner = PerformerExtractor.extractCNNPractitioner(obr, 33, 1, i, configuration);
				if (practitioner != null)
				{
					report.addPerformer(new Reference(practitioner));
				}
			}
		}
	}
	
	/**
	 * Sets the ServiceRequest priority from component 6 of the first OBR-27 repetition, looked up
	 * in the priority table. For example, "T" maps to URGENT and "S" to STAT.
	 */
	public static void convert(Segment seg, ServiceRequest holder, HL7v2FhirConfiguration configuration) throws HL7Exception {
		
		if (holder == null || seg == null)
			throw new IllegalArgumentException("ProcedureRequest and ORC should not be NULL!");
					
		// Process priority
		ServiceRequest.ServiceRequestPriority priority = PROCEDURE_PRIORITY_MAPPING.get(Terser.get(seg, 27,  0, 6, 1));
		if (priority != null)
			holder.setPriority(priority);
	}
}
