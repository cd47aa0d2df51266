/*
 * Static helpers that read fields of an HL7v2 PID segment, mostly through HAPI's Terser at
 * repetition 0, component 1, subcomponent 1, and turn them into FHIR DSTU3 values for a Patient.
 * The class keeps no state, so the methods can be called in any order and each one reads the
 * segment on its own. Simple fields are read inline, while identifiers, dates, addresses, codes,
 * telecoms and extensions go to the datatype extractor and creator classes. Several methods return
 * null when the source component is empty, so callers must check for null before using the result.
 */
package com.lanbelor.hl7.mapping.segments;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.fhir.creator.dstu3.datatype.AddressCreator;
import com.lanbelor.fhir.creator.dstu3.datatype.ExtensionCreator;
import com.lanbelor.hl7.mapping.segments.datatype.AddressExtractor;
import com.lanbelor.hl7.mapping.segments.datatype.CodeExtractor;
import com.lanbelor.hl7.mapping.segments.datatype.CodeMapping;
import com.lanbelor.hl7.mapping.segments.datatype.DateExtractor;
import com.lanbelor.hl7.mapping.segments.datatype.IdentifierExtractor;
import com.lanbelor.hl7.mapping.segments.datatype.TelecomExtractor;

import java.util.ArrayList;
import java.util.List;

import org.hl7.fhir.dstu3.model.Address;
import org.hl7.fhir.dstu3.model.BooleanType;
import org.hl7.fhir.dstu3.model.CodeableConcept;
import org.hl7.fhir.dstu3.model.ContactPoint;
import org.hl7.fhir.dstu3.model.DateTimeType;
import org.hl7.fhir.dstu3.model.DateType;
import org.hl7.fhir.dstu3.model.Enumerations;
import org.hl7.fhir.dstu3.model.Extension;
import org.hl7.fhir.dstu3.model.Identifier;
import org.hl7.fhir.dstu3.model.IntegerType;
import org.hl7.fhir.dstu3.model.Patient;

/**
 * PID Segment Extractor to convert details of PID to Proper FHIR Objects
 */
public class PIDExtractor {

    /**
     * Extracts HL7v2 Patient Identifiier (PID-3 field) as FHIR Patient Identifer
     * @param pid HL7v2 Segment
     * @return Identifiers, including MRN, Account number, maybe passport and other types of identifiers
     * @throws HL7Exception
     */
    public static List<Identifier> extractPatientIDs(Segment pid) throws HL7Exception {
        return IdentifierExtractor.extractIdentifiers(pid, 3);
    }

    /**
     * Builds an identifier from PID-18 component 1 only when that value is present, otherwise
     * returns null. The identifier domain is PID-18 component 4 subcomponent 2 when it is present,
     * and falls back to accountNumberRoot otherwise. For example, with root "R" and 18.4.2 set to
     * "H", the identifier uses "H".
     */
    public static Identifier extractPatientAccountNumber(Segment pid, String accountNumberRoot) throws HL7Exception {
        Identifier ret = null;
        if (Terser.get(pid, 18, 0, 1, 1) != null) {
            String domain = accountNumberRoot;
            if (Terser.get(pid, 18, 0, 4, 2) != null) {
                domain = Terser.get(pid, 18, 0, 4, 2);
            }
            ret = IdentifierExtractor.createIdentifier(domain, Terser.get(pid, 18, 0, 1, 1));
        }
        return ret;
    }

    /**
     * Returns null unless both PID-19 component 1 and the supplied root are non-null, so a missing
     * configuration root suppresses the SSN even when the message carries one.
     */
    public static Identifier extractSocialSecurityNumber(Segment pid, String socialSecurityNumberRoot) throws HL7Exception {
        Identifier ret = null;
        if (Terser.get(pid, 19, 0, 1, 1) != null && socialSecurityNumberRoot != null) {
            ret = IdentifierExtractor.createIdentifier(socialSecurityNumberRoot, Terser.get(pid, 19, 0, 1, 1));
        }
        return ret;
    }

    /**
     * Passes PID-6 component 1 straight through, even when it is null, so what an empty field
     * produces depends on ExtensionCreator.
     */
    public static Extension extractMothersMaidenName(Segment pid) throws HL7Exception {
        return ExtensionCreator.createStringExtension("http://hl7.org/fhir/StructureDefinition/patient-mothersMaidenName", Terser.get(pid, 6, 0, 1, 1));
    }

    public static DateType extratBirthTime(Segment pid) throws HL7Exception {
        return DateExtractor.extractDate(pid, 7, 0);
    }

    /**
     * Looks up the raw PID-8 code in CodeMapping.GENDER_MAPPING and casts the result. An empty
     * PID-8 skips the lookup and yields null.
     */
    public static Enumerations.AdministrativeGender extractGender(Segment pid) throws HL7Exception {
        Enumerations.AdministrativeGender ret = null;
        if (Terser.get(pid, 8, 0, 1, 1) != null) {
            ret = (Enumerations.AdministrativeGender) CodeMapping.GENDER_MAPPING.get(Terser.get(pid, 8, 0, 1, 1));
        }
        return ret;
    }

    public static List<Address> extractAddress(Segment pid) throws HL7Exception {
        return AddressExtractor.extractAddress(pid, 11);
    }

    /**
     * Gathers home numbers from PID-13 first and business numbers from PID-14 after them, skipping
     * a null or empty list from either source. The result is always a new list, possibly empty,
     * and never null.
     */
    public static List<ContactPoint> extractTelecom(Segment pid, boolean useMutipleFields, boolean useUnformattedTelephoneNumber) throws HL7Exception {
        List<ContactPoint> telecom = new ArrayList<>();
        List<ContactPoint> homeTelecom = TelecomExtractor.extractHomeTelecom(pid,13, useMutipleFields, useUnformattedTelephoneNumber);
        if (homeTelecom != null && homeTelecom.size() > 0) {
            telecom.addAll(homeTelecom);
        }
        List<ContactPoint> businessTelecom = TelecomExtractor.extractBusinessTelecom(pid,14, useMutipleFields, useUnformattedTelephoneNumber);
        if (businessTelecom != null && businessTelecom.size() > 0) {
            telecom.addAll(businessTelecom);
        }
        return telecom;
    }

    /**
     * Wraps the PID-15 code in a communication component only when CodeExtractor returns a code,
     * otherwise returns null.
     */
    public static Patient.PatientCommunicationComponent extractLanguage(Segment pid) throws HL7Exception {
        Patient.PatientCommunicationComponent ret = null;

        CodeableConcept code = CodeExtractor.extractCode(pid, 15, 0);
        if (code != null) {
            ret = new Patient.PatientCommunicationComponent();
            ret.setLanguage(code);
        }

        return ret;
    }

    public static CodeableConcept extractMaritalStatus(Segment pid) throws HL7Exception {
        return CodeExtractor.extractCode(pid,16, 0);
    }

    /**
     * Uses the first component of PID-17 as the code, under the v3 ReligiousAffiliation system.
     */
    public static Extension extractReligiousAffiliation(Segment pid) throws HL7Exception {
        return ExtensionCreator.createCodeableConceptExtension("http://hl7.org/fhir/StructureDefinition/patient-religion", Terser.get(pid, 17, 0, 1, 1), "http://hl7.org/fhir/v3/ReligiousAffiliation");
    }

    /**
     * Puts PID-23 component 1 in the second argument of AddressCreator.createAddress and leaves
     * every other part null. The birthPlace extension is built only when that call returns an
     * address.
     */
    public static Extension extractBirthPlace(Segment pid) throws HL7Exception {
        Extension ret = null;
        Address address = AddressCreator.createAddress(null,
                Terser.get(pid, 23, 0, 1, 1),
                null,
                null,
                null,
                null);
        if (address != null) {
            ret = new Extension();
            ret.setUrl("http://hl7.org/fhir/StructureDefinition/birthPlace");
            ret.setValue(address);
        }
        return ret;
    }

    /**
     * A present PID-24 becomes true only for "Y" in any case. So "y" gives true, "N" or any other
     * value gives false, and an empty field gives null.
     */
    public static BooleanType extractMultipleBirthIndicator(Segment pid) throws HL7Exception {
        BooleanType bl = null;
        if (Terser.get(pid, 24, 0, 1, 1) != null) {
            bl = new BooleanType();
            bl.setValue("Y".equalsIgnoreCase(Terser.get(pid, 24, 0, 1, 1)));
        }
        return bl;
    }

    /**
     * Parses PID-25 component 1 with Integer.parseInt, so "2" gives 2. A non-numeric value such as
     * "A" throws NumberFormatException, which is not an HL7Exception.
     */
    public static IntegerType extractBirthOrder(Segment pid) throws HL7Exception {
        IntegerType birthOrder = null;
        if (Terser.get(pid, 25, 0, 1, 1) != null) {
            birthOrder = new IntegerType();
            birthOrder.setValue(Integer.parseInt(Terser.get(pid, 25, 0, 1, 1)));
        }
        return birthOrder;
    }

    /**
     * Returns null when PID-26 has no repetitions. Otherwise it returns one citizenship extension
     * per repetition, each built from component 1 of that repetition with no code system, so two
     * repetitions give two extensions.
     */
    public static List<Extension> extractCitizenship(Segment pid) throws HL7Exception {
        List<Extension> ret = null;
        if (pid.getField(26).length > 0) {
            ret = new ArrayList<>();
            for (int i = 0; i < pid.getField(26).length; i++) {
                ret.add(ExtensionCreator.createCodeableConceptExtension("http://hl7.org/fhir/StructureDefinition/patient-citizenship",
                        Terser.get(pid, 26, i, 1, 1),
                        null));
            }
        }
        return ret;
    }

    /**
     * Works the same way as citizenship, but over the repetitions of PID-28 with the nationality
     * extension URL.
     */
    public static List<Extension> extractNationality(Segment pid) throws HL7Exception {
        List<Extension> ret = null;
        if (pid.getField(28).length > 0) {
            ret = new ArrayList<>();
            for (int i = 0; i < pid.getField(28).length; i++) {
                ret.add(ExtensionCreator.createCodeableConceptExtension("http://hl7.org/fhir/StructureDefinition/patient-nationality",
                        Terser.get(pid, 28, i, 1, 1),
                        null));
            }
        }
        return ret;
    }

    public static DateTimeType extractDeceasedTime(Segment pid) throws HL7Exception {
        return DateExtractor.extractDateTime(pid, 29, 0);
    }

    /**
     * Uses the same "Y"-only rule as the multiple-birth indicator, reading PID-30, and returns
     * null when that field is empty.
     */
    public static BooleanType extractDeceasedIndicator(Segment pid) throws HL7Exception {
        BooleanType bl = null;
        if (Terser.get(pid, 30, 0, 1, 1) != null) {
            bl = new BooleanType();
            bl.setValue("Y".equalsIgnoreCase(Terser.get(pid, 30, 0, 1, 1)));
        }
        return bl;
    }

}
