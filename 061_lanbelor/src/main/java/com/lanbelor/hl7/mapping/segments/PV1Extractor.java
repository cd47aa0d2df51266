/*
 * Converts one PV1 segment into the parts of a FHIR STU3 Encounter without building the Encounter
 * itself. Coded fields go through four static lookup tables that are filled once, when the class
 * loads. Location fields become location components whose status depends on the field: current and
 * temporary are active, prior ones completed, pending planned. Practitioner fields become
 * participant components tagged with a participation type. The methods share only those tables and
 * can be called in any order.
 */
package com.lanbelor.hl7.mapping.segments;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7.mapping.messages.HL7v2FhirConfiguration;
import com.lanbelor.hl7.mapping.segments.datatype.CodeExtractor;
import com.lanbelor.hl7.mapping.segments.datatype.DateExtractor;
import com.lanbelor.hl7.mapping.segments.datatype.IdentifierExtractor;
import com.lanbelor.hl7.mapping.segments.datatype.LocationExtractor;
import com.lanbelor.hl7.mapping.segments.datatype.PerformerExtractor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.hl7.fhir.dstu3.model.CodeableConcept;
import org.hl7.fhir.dstu3.model.Coding;
import org.hl7.fhir.dstu3.model.DateTimeType;
import org.hl7.fhir.dstu3.model.Encounter.EncounterLocationComponent;
import org.hl7.fhir.dstu3.model.Encounter.EncounterLocationStatus;
import org.hl7.fhir.dstu3.model.Encounter.EncounterParticipantComponent;
import org.hl7.fhir.dstu3.model.Identifier;
import org.hl7.fhir.dstu3.model.Location;
import org.hl7.fhir.dstu3.model.Practitioner;
import org.hl7.fhir.dstu3.model.Reference;
import org.hl7.fhir.dstu3.model.codesystems.EncounterAdmitSource;
import org.hl7.fhir.dstu3.model.codesystems.V3ActCode;
import org.hl7.fhir.dstu3.model.codesystems.V3ActPriority;
import org.hl7.fhir.dstu3.model.codesystems.V3ParticipationType;

/**
 * Static helpers that turn a single PV1 segment into FHIR STU3 Encounter parts. Each method reads
 * its own field with Terser.get(segment, field, repetition, component, subcomponent). Fields and
 * components count from 1 and repetitions from 0. A method returns null when its field is absent.
 */
public class PV1Extractor {

	
	/**
	 * Maps PV1-2 patient class codes to V3 act codes; a code not listed here makes
	 * extractPatientClass return null.
	 */
	private static Hashtable<String, V3ActCode> patientClassMapping = new Hashtable<String, V3ActCode>();
	private static Hashtable<String, V3ActPriority> admissionTypeMapping = new Hashtable<String, V3ActPriority>();
	/**
	 * Holds Coding objects rather than enum values, so every concept that extractReAdmission
	 * returns carries this same Coding instance.
	 */
	private static Hashtable<String, Coding> reAdmissionMapping = new Hashtable<String, Coding>();
	/**
	 * Codes 2, 3, 6, 8 and 9 all map to OTHER, so the admit source code that was sent cannot be
	 * recovered from the result.
	 */
	private static Hashtable<String, EncounterAdmitSource> admissionSourceMapping = new Hashtable<String, EncounterAdmitSource>();
	
	// patient class (PV1-2)
	static {
		patientClassMapping.put("O", V3ActCode.AMB);
		patientClassMapping.put("E", V3ActCode.EMER);
		patientClassMapping.put("I", V3ActCode.IMP);	
	}
	
	// admission type (PV1-4)
	static {
		admissionTypeMapping.put("C", V3ActPriority.EL);
		admissionTypeMapping.put("E", V3ActPriority.EM);
		admissionTypeMapping.put("R", V3ActPriority.R);
		admissionTypeMapping.put("U", V3ActPriority.UR);	
	}
	
	//http://hl7.org/fhir/v2/0092
	static {
		reAdmissionMapping.put("R", new Coding("http://hl7.org/fhir/v2/0092", "R", "Re-admission"));	
	}
	
	// admit source (PV1-14)
	static {
		admissionSourceMapping.put("1", EncounterAdmitSource.MP);
		admissionSourceMapping.put("2", EncounterAdmitSource.OTHER);
		admissionSourceMapping.put("3", EncounterAdmitSource.OTHER);
		admissionSourceMapping.put("4", EncounterAdmitSource.HOSPTRANS);
		admissionSourceMapping.put("5", EncounterAdmitSource.NURSING);
		admissionSourceMapping.put("6", EncounterAdmitSource.OTHER);
		admissionSourceMapping.put("7", EncounterAdmitSource.EMD);
		admissionSourceMapping.put("8", EncounterAdmitSource.OTHER);
		admissionSourceMapping.put("9", EncounterAdmitSource.OTHER);
	}
	
	/**
	 * PV1-2
	 */
	public static Coding extractPatientClass(Segment seg) throws HL7Exception{
		// An empty PV1-2 is replaced by "U", which is not in the table, so it gives null like any
		// other unmapped code. For example, "E" gives the EMER coding built from the enum's
		// system, code and display.
		Coding ret = null;
		String type = Terser.get(seg, 2, 0, 1, 1);
		if(type == null){
			type = "U";
		}
		
		V3ActCode code = patientClassMapping.get(type);
		if(code != null){
			ret = new Coding(code.getSystem(), code.toCode(), code.getDisplay());
		}
		return ret;
	}
	
	/**
	 * PV1-3
	 */
	public static EncounterLocationComponent extractLocation(Segment seg) throws HL7Exception{
		EncounterLocationComponent ret = null;
		
		// Only the first repetition of PV1-3 is read.
		Location location = LocationExtractor.extractLocation(seg, 3, 0);
		
		if(location != null){
			ret = new EncounterLocationComponent();
			// Unlike the other location helpers, which call setLocationTarget, this one wraps the
			// Location itself in a Reference.
			ret.setLocation(new Reference(location));
			ret.setStatus(EncounterLocationStatus.ACTIVE);
			
		}
		return ret;
	}
	
	/**
	 * PV1-04
	 */
	public static CodeableConcept extractAdmissionType(Segment seg) throws HL7Exception{
		CodeableConcept ret = null;
		
		String type = Terser.get(seg, 4, 0, 1, 1);
		// The code must be in the table because the table has no default for unknown codes. The
		// lookup on the next line reads the same component again, so it gets the same value as
		// type.
		if(type != null && admissionTypeMapping.containsKey(type)){
			V3ActPriority code = admissionTypeMapping.get(Terser.get(seg, 4, 0, 1, 1));
			ret = new CodeableConcept().addCoding(new Coding(code.getSystem(), code.toCode(), code.getDisplay()));
		}
		return ret;
	}
	
	/**
	 * PV1-05
	 */
	public static Identifier extractPreadmissionIdentifier(Segment seg) throws HL7Exception{
		
		// PV1-5 is handed whole to IdentifierExtractor, first repetition only.
		return IdentifierExtractor.extractIdentifier(seg, 5, 0);

	}
	
	/**
	 * Returns null when PV1-6 has no repetitions. If it has repetitions but LocationExtractor
	 * returns null for every one, the result is an empty list instead. Each location that is found
	 * is marked COMPLETED. For example, three repetitions with a null middle one give two
	 * components.
	 */
	public static List<EncounterLocationComponent> extractPriorLocation(Segment seg) throws HL7Exception{
		List<EncounterLocationComponent>  ret = null;
		if(seg.getField(6).length > 0){
			 ret = new ArrayList<EncounterLocationComponent> ();
			 for(int i = 0; i<seg.getField(6).length; i++){
				EncounterLocationComponent encounterLocationComponent = null;
				Location location = LocationExtractor.extractLocation(seg, 6, i);
				if(location != null){
					encounterLocationComponent = new EncounterLocationComponent();
					encounterLocationComponent.setLocationTarget(location);
					encounterLocationComponent.setStatus(EncounterLocationStatus.COMPLETED);
					ret.add(encounterLocationComponent);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Reads every repetition of PV1-7, each one tagged ATND.
	 */
	public static List<EncounterParticipantComponent> extractAttender(Segment seg, HL7v2FhirConfiguration mapperConfiguration) throws HL7Exception{
		
		return extractPerformers(seg, 7, creatCoding(V3ParticipationType.ATND), mapperConfiguration);
	}
	
	/**
	 * Reads only the first repetition of PV1-8, tagged REF.
	 */
	public static EncounterParticipantComponent extractReferrer(Segment seg, HL7v2FhirConfiguration mapperConfiguration) throws HL7Exception{
		
		return extractPerformer(seg, 8, creatCoding(V3ParticipationType.REF), mapperConfiguration);
	}
	
	/**
	 * Reads every repetition of PV1-9, each one tagged CON.
	 */
	public static List<EncounterParticipantComponent> extractConsultant(Segment seg, HL7v2FhirConfiguration mapperConfiguration) throws HL7Exception{
		
		return extractPerformers(seg, 9, creatCoding(V3ParticipationType.CON), mapperConfiguration);
	}
	
	/**
	 * PV1-11 is read from its first repetition and marked ACTIVE.
	 */
	public static EncounterLocationComponent extractTemporaryLocation(Segment seg) throws HL7Exception{
		EncounterLocationComponent ret = null;
		Location location = LocationExtractor.extractLocation(seg, 11, 0);
		if(location != null){
			ret = new EncounterLocationComponent();
			ret.setLocationTarget(location);
			ret.setStatus(EncounterLocationStatus.ACTIVE);
		}
		return ret;
	}
	
	/**
	 * PV1-13
	 */
	public static CodeableConcept extractReAdmission(Segment seg) throws HL7Exception{
		CodeableConcept ret = null;
		
		// Only "R" is in the table, so any other value of PV1-13 gives null.
		String reAdmission = Terser.get(seg, 13, 0, 1, 1);
		if(reAdmission != null && reAdmissionMapping.containsKey(reAdmission)){
			ret = new CodeableConcept();
			ret.addCoding(reAdmissionMapping.get(reAdmission));
		}
		return ret;
	}
	
	/**
	 * PV1-14
	 */
	public static CodeableConcept extractAdmissionSource(Segment seg) throws HL7Exception{
		CodeableConcept ret = null;
		
		String type = Terser.get(seg, 14, 0, 1, 1);
		if(type != null && admissionSourceMapping.containsKey(type)){
			EncounterAdmitSource code = admissionSourceMapping.get(type);
			ret = new CodeableConcept().addCoding(new Coding(code.getSystem(), code.toCode(), code.getDisplay()));
		}
		return ret;
	}
	
	/**
	 * PV1-15
	 */
	public static CodeableConcept extractAmbulatoryStatus(Segment seg) throws HL7Exception{
	
		// Calls extractCodes without a repetition index, unlike the single-repetition extractCode
		// used for the other coded fields.
		return CodeExtractor.extractCodes(seg, 15);
	}
	
	/**
	 * PV1-16
	 */
	public static CodeableConcept extractVIPIndicator(Segment seg) throws HL7Exception{
		CodeableConcept value = null; 
		// Only an exact, case-sensitive "Y" yields a concept, and its coding has no system.
		if(Terser.get(seg, 16, 0, 1, 1) != null && Terser.get(seg, 16, 0, 1, 1).equals("Y")){
			value = new CodeableConcept();
			value.addCoding(new Coding(null, "VIP", "Very Important Person"));
		}
		
		return value;
	}
	
	/**
	 * Reads only the first repetition of PV1-17, tagged ADM.
	 */
	public static EncounterParticipantComponent extractAdmitter(Segment seg, HL7v2FhirConfiguration mapperConfiguration) throws HL7Exception{
		
		return extractPerformer(seg, 17, creatCoding(V3ParticipationType.ADM), mapperConfiguration);
	}
	
	/**
	 * PV1-22, first repetition.
	 */
	public static CodeableConcept extractCourtesyCode(Segment seg) throws HL7Exception{
		
		return CodeExtractor.extractCode(seg, 22, 0);
	}

	/**
	 * PV1-36, first repetition.
	 */
	public static CodeableConcept extractDischargeDispositionCode(Segment seg) throws HL7Exception{
		
		return CodeExtractor.extractCode(seg, 36, 0);
	}
	
	/**
	 * PV1-37 try to extract a text description 
	 */
	public static Location extractDestination(Segment seg) throws HL7Exception{
		
		Location ret = null;
		// Only the first component of PV1-37 is kept, as the Location's description; nothing else
		// about the destination is set.
		if(Terser.get(seg, 37, 0, 1, 1) != null){
			ret = new Location();
			ret.setDescription(Terser.get(seg, 37, 0, 1, 1));
		}
		return ret;
	}
	
	/**
	 * PV1-38, first repetition.
	 */
	public static CodeableConcept extractDietPreference(Segment seg) throws HL7Exception{
		
		return CodeExtractor.extractCode(seg, 38, 0);
	}
	
	/**
	 * PV1-42 is marked PLANNED.
	 */
	public static EncounterLocationComponent extractPendingLocation(Segment seg) throws HL7Exception{
		EncounterLocationComponent ret = null;
		Location location = LocationExtractor.extractLocation(seg, 42, 0);
		if(location != null){
			ret = new EncounterLocationComponent();
			ret.setLocationTarget(location);
			ret.setStatus(EncounterLocationStatus.PLANNED);
		}
		return ret;
	}
	
	/**
	 * PV1-43 is marked COMPLETED, the same status used for prior locations.
	 */
	public static EncounterLocationComponent extractPriorTemporaryLocation(Segment seg) throws HL7Exception{
		EncounterLocationComponent ret = null;
		Location location = LocationExtractor.extractLocation(seg, 43, 0);
		if(location != null){
			ret = new EncounterLocationComponent();
			ret.setLocationTarget(location);
			ret.setStatus(EncounterLocationStatus.COMPLETED);
		}
		return ret;
	}
	
	/**
	 * PV1-44
	 */
	public static DateTimeType extractAdmissionDate(Segment seg) throws HL7Exception{
		
		return DateExtractor.extractDateTime(seg, 44, 0);
	}
	
	/**
	 * PV1-45
	 */
	public static DateTimeType extractDischargeDate(Segment seg) throws HL7Exception{
		
		return DateExtractor.extractDateTime(seg, 45, 0);
	}
	
	/**
	 * Gives the same null-versus-empty-list results as extractPriorLocation. A repetition without
	 * a practitioner adds nothing. The participation Coding passed in is attached to every
	 * component created in one call.
	 */
	private static List<EncounterParticipantComponent> extractPerformers(Segment seg, int index, Coding participation, HL7v2FhirConfiguration mapperConfiguration) throws HL7Exception{
		List<EncounterParticipantComponent> ret = null;
		
		if(seg.getField(index).length > 0){
			ret = new ArrayList<EncounterParticipantComponent> ();
			for(int i = 0; i<seg.getField(index).length; i++){
				Practitioner practitioner =  PerformerExtractor.extractXPNPractitioner(seg, index, i, mapperConfiguration);
				if(practitioner != null){
					EncounterParticipantComponent encounterParticipantComponent = new EncounterParticipantComponent();	 
					encounterParticipantComponent.setIndividualTarget(practitioner);
					// addType creates a new CodeableConcept on the component, but the Coding
					// placed in it is the one shared object.
					encounterParticipantComponent.addType().addCoding(participation);
					ret.add(encounterParticipantComponent);
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Reads only the first repetition of the field, so any further practitioners are ignored.
	 */
	private static EncounterParticipantComponent extractPerformer(Segment seg, int index, Coding participation, HL7v2FhirConfiguration mapperConfiguration) throws HL7Exception{
		EncounterParticipantComponent    ret = null;
		
		 Practitioner practitioner =  PerformerExtractor.extractXPNPractitioner(seg, index, 0, mapperConfiguration);
		if(practitioner != null){
			ret = new EncounterParticipantComponent();
			ret.setIndividualTarget(practitioner);
			ret.addType().addCoding(participation);
		}
		
		return ret;
	}
	
	/**
	 * Returns null only for a null type. Every caller here passes an enum constant, so every
	 * participant gets a coding built from that constant's system, code and display.
	 */
	private static Coding creatCoding(V3ParticipationType participationType){
		Coding ret = null;
		if(participationType != null){
			ret = new Coding(participationType.getSystem(), participationType.toCode(),participationType.getDisplay());
		}
		return ret;
	}
}
