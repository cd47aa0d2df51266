/*
 * Fills an existing FHIR Encounter from a PV1 segment by calling the PV1Extractor methods one
 * after another and copying each non-null result into the encounter. Configuration is passed only
 * to the participant extractors. The encounter identifier comes from PV1-19 through
 * IdentifierExtractor. The order of calls sets the order of entries in the location and
 * participant lists.
 */
package com.lanbelor.hl7.mapping.segments;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Segment;

import com.lanbelor.hl7.mapping.messages.HL7v2FhirConfiguration;
import com.lanbelor.hl7.mapping.segments.datatype.IdentifierExtractor;

import java.util.List;

import org.hl7.fhir.dstu3.model.CodeableConcept;
import org.hl7.fhir.dstu3.model.DateTimeType;
import org.hl7.fhir.dstu3.model.Encounter;
import org.hl7.fhir.dstu3.model.Identifier;
import org.hl7.fhir.dstu3.model.Location;

/**
 * PV1 Segment Converter to convert details of PV1 to Proper FHIR Objects
 */
public class PV1Converter {

    /**
     * Throws IllegalArgumentException when the segment or encounter is null. The configuration is
     * not checked here and is handed on as given.
     */
    public static void convert(Segment seg, Encounter holder, HL7v2FhirConfiguration configuration) throws HL7Exception {
        if (holder == null || seg == null) {
            throw new IllegalArgumentException("Encounter and PV1 should not be NULL!");
        }

        // Class and priority are set with no null check, so whatever the extractor returns,
        // including null, replaces the existing value.
        holder.setClass_(PV1Extractor.extractPatientClass(seg));

        Encounter.EncounterLocationComponent location = PV1Extractor.extractLocation(seg);
        if (location != null) {
            holder.addLocation(location);
        }

        holder.setPriority(PV1Extractor.extractAdmissionType(seg));

        Identifier preAdmissionIdentifier = PV1Extractor.extractPreadmissionIdentifier(seg);
        if (preAdmissionIdentifier != null) {
            holder.getHospitalization().setPreAdmissionIdentifier(preAdmissionIdentifier);
        }

        // Locations are appended in a fixed order: the current location, the prior locations, the
        // temporary location, the pending location, and then the prior temporary location.
        List<Encounter.EncounterLocationComponent> priorLocations = PV1Extractor.extractPriorLocation(seg);
        if (priorLocations != null) {
            holder.getLocation().addAll(priorLocations);
        }

        // Participants are appended in a fixed order: attenders, the referrer, consultants, and
        // then the admitter added near the end.
        List<Encounter.EncounterParticipantComponent> attenders = PV1Extractor.extractAttender(seg, configuration);
        if (attenders != null) {
            holder.getParticipant().addAll(attenders);
        }

        Encounter.EncounterParticipantComponent referrer = PV1Extractor.extractReferrer(seg, configuration);
        if (referrer != null) {
            holder.getParticipant().add(referrer);
        }

        List<Encounter.EncounterParticipantComponent> consultantas = PV1Extractor.extractConsultant(seg, configuration);
        if (consultantas != null) {
            holder.getParticipant().addAll(consultantas);
        }

        Encounter.EncounterLocationComponent tempororyLocation = PV1Extractor.extractTemporaryLocation(seg);
        if (tempororyLocation != null) {
            holder.addLocation(tempororyLocation);
        }

        CodeableConcept reAdmission = PV1Extractor.extractReAdmission(seg);
        if (reAdmission != null) {
            holder.getHospitalization().setReAdmission(reAdmission);
        }

        CodeableConcept admissionSource = PV1Extractor.extractAdmissionSource(seg);
        if (admissionSource != null) {
            holder.getHospitalization().setAdmitSource(admissionSource);
        }

        CodeableConcept specialArrangementCodes = PV1Extractor.extractAmbulatoryStatus(seg);
        if (specialArrangementCodes != null) {
            holder.getHospitalization().addSpecialArrangement(specialArrangementCodes);
        }

        // The VIP code is added to special courtesy before the courtesy code, so both end up in
        // the same list.
        CodeableConcept vip = PV1Extractor.extractVIPIndicator(seg);
        if (vip != null) {
            holder.getHospitalization().addSpecialCourtesy(vip);
        }

        Encounter.EncounterParticipantComponent admitter = PV1Extractor.extractAdmitter(seg, configuration);
        if (admitter != null) {
            holder.getParticipant().add(admitter);
        }

        // Only the first repetition of PV1-19 is read, and it is added to the encounter's
        // identifiers when present.
        Identifier encounterID = IdentifierExtractor.extractIdentifier(seg, 19, 0);
        if (encounterID != null) {
            holder.addIdentifier(encounterID);
        }

        CodeableConcept countesyCode = PV1Extractor.extractCourtesyCode(seg);
        if (countesyCode != null) {
            holder.getHospitalization().addSpecialCourtesy(countesyCode);
        }

        CodeableConcept dischargeDispositionCode = PV1Extractor.extractDischargeDispositionCode(seg);
        if (dischargeDispositionCode != null) {
            holder.getHospitalization().setDischargeDisposition(dischargeDispositionCode);
        }

        Location destination = PV1Extractor.extractDestination(seg);
        if (destination != null) {
            holder.getHospitalization().setDestinationTarget(destination);
        }

        CodeableConcept dietPreference = PV1Extractor.extractDietPreference(seg);
        if (dietPreference != null) {
            holder.getHospitalization().getDietPreference().add(dietPreference);
        }
        
        Encounter.EncounterLocationComponent pendingLocation = PV1Extractor.extractPendingLocation(seg);
        if (pendingLocation != null) {
            holder.addLocation(pendingLocation);
        }
        
        Encounter.EncounterLocationComponent priorTemporaryLocation = PV1Extractor.extractPriorTemporaryLocation(seg);
        if (priorTemporaryLocation != null) {
            holder.addLocation(priorTemporaryLocation);
        }
        
        DateTimeType admissionDate = PV1Extractor.extractAdmissionDate(seg);
        DateTimeType dischargeDate = PV1Extractor.extractDischargeDate(seg);
        // The period is set when at least one date exists, and then both ends are assigned. An
        // admission with no discharge sets the start and assigns a null end element.
        if (admissionDate != null || dischargeDate != null) {
            holder.getPeriod().setStartElement(admissionDate);
            holder.getPeriod().setEndElement(dischargeDate);                    
        }

    }

}
