/*
 * Fills an existing FHIR Encounter from an HL7 v2 PV1 segment by calling the PV1Extractor methods
 * in a fixed sequence and attaching each non-null result. Most results are null-checked before
 * being added, so empty PV1 fields leave the Encounter untouched. Order matters for list fields:
 * participants are appended as attenders, referrer, consultants, then admitter, and special
 * courtesies as VIP then courtesy code. The configuration is not used here directly but is passed
 * through to the participant extractors.
 */
package com.lanbelor.hl7.mapping.v2fhir.segments;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Segment;

import com.lanbelor.hl7.mapping.v2fhir.messages.HL7v2FhirConfiguration;
import com.lanbelor.hl7.mapping.v2fhir.segments.datatype.IdentifierExtractor;

import java.util.List;

import org.hl7.fhir.r4.model.CodeableConcept;
import org.hl7.fhir.r4.model.DateTimeType;
import org.hl7.fhir.r4.model.Encounter;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.Location;

public class PV1Converter {


    public static void convert(Segment seg, Encounter holder, HL7v2FhirConfiguration configuration) throws HL7Exception {
        // Only the encounter and segment are checked; a null configuration is passed on unchanged.
        if (holder == null || seg == null) {
            throw new IllegalArgumentException("Encounter and PV1 should not be NULL!");
        }



        // Set without a null check, so an empty patient class leaves class null on the encounter;
        // priority below behaves the same way.
        holder.setClass_(PV1Extractor.extractPatientClass(seg));

        Encounter.EncounterLocationComponent location = PV1Extractor.extractLocation(seg);
        if (location != null) {
            holder.addLocation(location);
        }

        holder.setPriority(PV1Extractor.extractAdmissionType(seg));

        Identifier preAdmissionIdentifier = PV1Extractor.extractPreadmissionIdentifier(seg);
        if (preAdmissionIdentifier != null) {
            // getHospitalization creates the hospitalization component on first access, so it is
            // only touched here when a value exists.
            holder.getHospitalization().setPreAdmissionIdentifier(preAdmissionIdentifier);
        }


        List<Encounter.EncounterLocationComponent> priorLocations = PV1Extractor.extractPriorLocation(seg);
        if (priorLocations != null) {
            // Prior locations are appended after the current location added above.
            holder.getLocation().addAll(priorLocations);
        }

        List<Encounter.EncounterParticipantComponent> attenders = PV1Extractor.extractAttender(seg, configuration);
        if (attenders != null) {
            holder.getParticipant().addAll(attenders);
        }

        Encounter.EncounterParticipantComponent referrer = PV1Extractor.extractReferrer(seg, configuration);
        if (referrer != null) {
            // The referrer goes after all attenders, keeping participant order deterministic.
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

        CodeableConcept vip = PV1Extractor.extractVIPIndicator(seg);
        if (vip != null) {
            // VIP and courtesy codes share the specialCourtesy list, so when both are present the
            // VIP entry comes first.
            holder.getHospitalization().addSpecialCourtesy(vip);
        }

        Encounter.EncounterParticipantComponent admitter = PV1Extractor.extractAdmitter(seg, configuration);
        if (admitter != null) {
            holder.getParticipant().add(admitter);
        }

        // The visit number in PV1-19 is read through the generic identifier extractor, first
        // repetition only.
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
            // The destination is set as the reference's target object rather than as a reference
            // string.
            holder.getHospitalization().setDestinationTarget(destination);
        }


        CodeableConcept dietPreference = PV1Extractor.extractDietPreference(seg);
        if (dietPreference != null) {
            holder.getHospitalization().getDietPreference().add(dietPreference);
        }


        // Locations are appended in the order current, prior, temporary, pending, prior
        // temporary.
        Encounter.EncounterLocationComponent pendingLocation = PV1Extractor.extractPendingLocation(seg);
        if (pendingLocation != null) {
            holder.addLocation(pendingLocation);
        }

        Encounter.EncounterLocationComponent priorTemporaryLocation = PV1Extractor.extractPriorTemporaryLocation(seg);
        if (priorTemporaryLocation != null) {
            holder.addLocation(priorTemporaryLocation);
        }

        DateTimeType admissionDate =  PV1Extractor.extractAdmissionDate(seg);
        DateTimeType dischargeDate =  PV1Extractor.extractDischargeDate(seg);
        // The period is only created when at least one date exists; the other end may still be set
        // to null, e.g. an admission date alone gives a start with no end.
        if (admissionDate != null || dischargeDate != null) {
            holder.getPeriod().setStartElement(admissionDate);
            holder.getPeriod().setEndElement(dischargeDate);
        }
        

    }
}
