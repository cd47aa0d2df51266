/*
 * Two static converters read an OBR segment. The first fills a DiagnosticReport with identifiers,
 * test code, effective time, conclusion, performers, issue time, category and status; the second
 * sets a ProcedureRequest priority from field 27. Status and priority codes go through fixed
 * lookup tables built once in the static block, and codes missing from a table leave the target
 * unchanged. Optional fields are null-checked one by one, so a sparse segment yields a sparse
 * resource.
 */
package com.lanbelor.hl7.mapping.segments;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7.mapping.messages.HL7v2FhirConfiguration;
import com.lanbelor.hl7.mapping.segments.datatype.CodeExtractor;
import com.lanbelor.hl7.mapping.segments.datatype.DateExtractor;
import com.lanbelor.hl7.mapping.segments.datatype.IdentifierExtractor;
import com.lanbelor.hl7.mapping.segments.datatype.PerformerExtractor;

import java.util.Date;
import java.util.Hashtable;

import org.hl7.fhir.dstu3.model.DateTimeType;
import org.hl7.fhir.dstu3.model.DiagnosticReport;
import org.hl7.fhir.dstu3.model.Identifier;
import org.hl7.fhir.dstu3.model.Period;
import org.hl7.fhir.dstu3.model.Practitioner;
import org.hl7.fhir.dstu3.model.ProcedureRequest;
import org.hl7.fhir.dstu3.model.Reference;

public class OBRConverter {

	/**
	 * Keyed by the single-letter code in OBR-25. Any other letter, such as X, leaves the report's
	 * status as it was.
	 */
	private static final Hashtable<String, DiagnosticReport.DiagnosticReportStatus> REPORT_STATUS_MAPPING;
	/**
	 * Keyed by component 6 of the first repetition of field 27. For example, T maps to URGENT, and
	 * any code not listed sets nothing.
	 */
	private static final Hashtable<String, ProcedureRequest.ProcedureRequestPriority> PROCEDURE_PRIORITY_MAPPING;
	    
	static {
    	REPORT_STATUS_MAPPING = new Hashtable<>();
    	REPORT_STATUS_MAPPING.put("C", DiagnosticReport.DiagnosticReportStatus.CORRECTED);
    	REPORT_STATUS_MAPPING.put("F", DiagnosticReport.DiagnosticReportStatus.FINAL);
    	REPORT_STATUS_MAPPING.put("P", DiagnosticReport.DiagnosticReportStatus.PRELIMINARY);
    	REPORT_STATUS_MAPPING.put("W", DiagnosticReport.DiagnosticReportStatus.ENTEREDINERROR);
    	REPORT_STATUS_MAPPING.put("A", DiagnosticReport.DiagnosticReportStatus.PARTIAL);
    	
    	PROCEDURE_PRIORITY_MAPPING= new Hashtable<>();    	
    	PROCEDURE_PRIORITY_MAPPING.put("S", ProcedureRequest.ProcedureRequestPriority.STAT);
    	PROCEDURE_PRIORITY_MAPPING.put("A", ProcedureRequest.ProcedureRequestPriority.ASAP);
    	PROCEDURE_PRIORITY_MAPPING.put("R", ProcedureRequest.ProcedureRequestPriority.ROUTINE);
    	PROCEDURE_PRIORITY_MAPPING.put("T", ProcedureRequest.ProcedureRequestPriority.URGENT);
    }
	
	public static void convert(final Segment obr, final DiagnosticReport report, HL7v2FhirConfiguration configuration) throws HL7Exception {
		if (report == null || obr == null)
			throw new IllegalArgumentException("Observation and OBX should not be NULL!");

		// Placer Order Identifier
		final Identifier placerOrderNumber = IdentifierExtractor.extractEIIdentifier(obr, 2, 0);
		if (placerOrderNumber != null)
			report.getIdentifier().add(placerOrderNumber);

		//Filler Order Number Identifier
		final Identifier fillerOrderNumber = IdentifierExtractor.extractEIIdentifier(obr, 3, 0);
		if (fillerOrderNumber != null)
			report.getIdentifier().add(fillerOrderNumber);

		//Name of Diagnostic Test
		report.setCode(CodeExtractor.extractCode(obr , 4, 0));
		// Codings that came without a system get the report-codes value set URL; codings that
		// already carry one keep it.
		if (report.getCode() != null && ! report.getCode().isEmpty())
			report.getCode().getCoding().stream().filter(x -> x.getSystem() == null).forEach(x -> x.setSystem("http://hl7.org/fhir/ValueSet/report-codes"));
		
		//Effective (OBR-7 with OBR-8)
		DateTimeType startDate = DateExtractor.extractDateTime(obr , 7, 0);
		DateTimeType endDate = DateExtractor.extractDateTime(obr , 8, 0);

		// With OBR-8 present, the effective value is a Period from OBR-7 to OBR-8, and its start
		// may be null. Otherwise it is OBR-7 alone, and a missing OBR-7 leaves effective null.
		if (endDate != null) {
			Period period = new Period();
			period.setEndElement(endDate);
			period.setStartElement(startDate);
			report.setEffective(period);
		}else {
			report.setEffective(startDate);

		}
		
		//Relevant Clinical Info (OBR-13)
		report.setConclusion(Terser.get(obr , 13, 0, 1, 1));
				
		//Performer (OBR-16)
		//Performer is an ordering practitioner						
		if (obr.getField(16).length > 0) {
			// Each OBR-16 repetition becomes its own performer. Performers are appended in field
			// order 16, 32, then 33, so OBR-16 entries come first.
			for (int i = 0; i < obr.getField(16).length; i++) {
				Practitioner practitioner = PerformerExtractor.extractXPNPractitioner(obr, 16, i, configuration);
				if (practitioner != null) {
					DiagnosticReport.DiagnosticReportPerformerComponent reportPerformerComponent = new DiagnosticReport.DiagnosticReportPerformerComponent();
					reportPerformerComponent.setActor(new Reference(practitioner));
					report.addPerformer(reportPerformerComponent);
				}
			}
		}

		// Get the Issued		
		if (Terser.get(obr , 22, 0, 1, 1) != null)
			report.setIssued((Date)
					DateExtractor.extractDate(obr , 22, 0).getValue());			
		
		// Discipline Code
		report.setCategory(CodeExtractor.extractCode(obr , 24, 0));
		if (report.getCategory() != null && !report.getCategory().isEmpty())
			report.getCategory().getCoding().stream().filter(x -> x.getSystem() == null).forEach(x -> x.setSystem("http://hl7.org/fhir/v2/0074"));		
		
		// Result Status
		if (Terser.get(obr , 25, 0, 1, 1) != null) {
			if (REPORT_STATUS_MAPPING.containsKey(Terser.get(obr , 25, 0, 1, 1)))
				report.setStatus(REPORT_STATUS_MAPPING.get(Terser.get(obr , 25, 0, 1, 1)));
		}
		
		// Result Interpreter Name
		Practitioner resultInterpreter = PerformerExtractor.extractCNNPractitioner(obr, 32, 1, 0, configuration);
		if (resultInterpreter != null) {
			DiagnosticReport.DiagnosticReportPerformerComponent reportPerformerComponent = new DiagnosticReport.DiagnosticReportPerformerComponent();
			reportPerformerComponent.setActor(new Reference(resultInterpreter));
			report.addPerformer(reportPerformerComponent);
		}
		
		// Assistant Result Interpreter Name
		if (obr.getField(33).length > 0) {
			for (int i = 0; i < obr.getField(33).length; i++) {
				Practitioner practitioner = PerformerExtractor.extractCNNPractitioner(obr, 33, 1, i, configuration);
				if (practitioner != null) {
					DiagnosticReport.DiagnosticReportPerformerComponent reportPerformerComponent = new DiagnosticReport.DiagnosticReportPerformerComponent();
					reportPerformerComponent.setActor(new Reference(practitioner));
					report.addPerformer(reportPerformerComponent);
				}
			}
		}

	}
	
	/**
	 * Overload for ProcedureRequest that reads component 6 of field 27 and sets nothing but the
	 * priority.
	 */
	public static void convert(final Segment seg, final ProcedureRequest holder, HL7v2FhirConfiguration configuration) throws HL7Exception {
		if (holder == null || seg == null)
			throw new IllegalArgumentException("ProcedureRequest and ORC should not be NULL!");

		// Request Priority; Hashtable rejects null keys, so an empty priority is skipped
		String priorityCode = Terser.get(seg, 27, 0, 6, 1);
		ProcedureRequest.ProcedureRequestPriority priority = priorityCode != null ? PROCEDURE_PRIORITY_MAPPING.get(priorityCode) : null;
		if (priority != null)
			holder.setPriority(priority);
	}
}
