/*
 * Maps fields of an HL7 v2 PID segment to FHIR R4 Patient values, each static method reading one
 * PID field through the HAPI Terser or a shared datatype extractor and returning a FHIR type. Most
 * methods return null when the source field is empty, so callers are expected to null-check before
 * assigning. The methods share no state, so they can be called in any order and on any segment.
 */
package com.lanbelor.hl7.mapping.v2fhir.segments;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.fhir.creator.r4.datatype.AddressCreator;
import com.lanbelor.fhir.creator.r4.datatype.ExtensionCreator;
import com.lanbelor.hl7.mapping.v2fhir.segments.datatype.AddressExtractor;
import com.lanbelor.hl7.mapping.v2fhir.segments.datatype.CodeExtractor;
import com.lanbelor.hl7.mapping.v2fhir.segments.datatype.CodeMapping;
import com.lanbelor.hl7.mapping.v2fhir.segments.datatype.DateExtractor;
import com.lanbelor.hl7.mapping.v2fhir.segments.datatype.IdentifierExtractor;
import com.lanbelor.hl7.mapping.v2fhir.segments.datatype.TelecomExtractor;

import java.util.ArrayList;
import java.util.List;

import org.hl7.fhir.r4.model.Address;
import org.hl7.fhir.r4.model.BooleanType;
import org.hl7.fhir.r4.model.CodeableConcept;
import org.hl7.fhir.r4.model.ContactPoint;
import org.hl7.fhir.r4.model.DateTimeType;
import org.hl7.fhir.r4.model.DateType;
import org.hl7.fhir.r4.model.Enumerations;
import org.hl7.fhir.r4.model.Extension;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.IntegerType;
import org.hl7.fhir.r4.model.Patient;

public class PIDExtractor {



    public static List<Identifier> extractPatientIDs(Segment pid) throws HL7Exception {
        return IdentifierExtractor.extractIdentifiers(pid, 3);
    }


    public static Identifier extractPatientAccountNumber(Segment pid, String accountNumberRoot) throws HL7Exception {
        Identifier ret = null;
        // Only the first component of PID-18 is taken as the account number value; without it no
        // identifier is built at all.
        if (Terser.get(pid, 18, 0, 1, 1) != null) {
            String domain = accountNumberRoot;
            // Component 4, subcomponent 2 overrides the passed root, e.g. root "1.2.3" with PID-18
            // "A1^^^X&9.9" gives domain "9.9" and value "A1".
            if (Terser.get(pid, 18, 0, 4, 2) != null) {
                domain = Terser.get(pid, 18, 0, 4, 2);
            }
            ret = IdentifierExtractor.createIdentifier(domain, Terser.get(pid, 18, 0, 1, 1));
        }

        return ret;
    }


    public static Identifier extractSocialSecurityNumber(Segment pid, String socialSecurityNumberRoot) throws HL7Exception {
        Identifier ret = null;
        // Both the PID-19 value and a configured root are required; a null root suppresses the
        // identifier even when the number is present.
        if (Terser.get(pid, 19, 0, 1, 1) != null && socialSecurityNumberRoot != null) {
            ret = IdentifierExtractor.createIdentifier(socialSecurityNumberRoot, Terser.get(pid, 19, 0, 1, 1));
        }

        return ret;
    }

    public static Extension extractMothersMaidenName(Segment pid) throws HL7Exception {
        // Only the first component of the first PID-6 repetition is used as the extension's string
        // value.
        return ExtensionCreator.createStringExtension("http://hl7.org/fhir/StructureDefinition/patient-mothersMaidenName", Terser.get(pid, 6, 0, 1, 1));
    }

    public static DateType extratBirthTime(Segment pid) throws HL7Exception {
        return DateExtractor.extractDate(pid, 7, 0);
    }



    public static Enumerations.AdministrativeGender extractGender(Segment pid) throws HL7Exception {
        Enumerations.AdministrativeGender ret = null;
        if (Terser.get(pid, 8, 0, 1, 1) != null) {
            // The raw PID-8 code is translated through the shared gender lookup rather than being
            // parsed directly.
            ret = CodeMapping.GENDER_MAPPING.get(Terser.get(pid, 8, 0, 1, 1));
        }
        return ret;
    }


    public static List<Address> extractAddress(Segment pid) throws HL7Exception {
        return AddressExtractor.extractAddress(pid, 11);
    }


    public static List<ContactPoint> extractTelecom(Segment pid, boolean useMutipleFields,
                                                    boolean useUnformattedTelephoneNumber) throws HL7Exception {
        // Home entries from PID-13 come before business entries from PID-14; the returned list is
        // never null and is empty when neither field yields anything.
        List<ContactPoint> telecom = new ArrayList<>();

        List<ContactPoint> homeTelecom = TelecomExtractor.extractHomeTelecom(pid, 13, useMutipleFields, useUnformattedTelephoneNumber);
        if (homeTelecom != null && homeTelecom.size() > 0) {
            telecom.addAll(homeTelecom);
        }

        List<ContactPoint> businessTelecom = TelecomExtractor.extractBusinessTelecom(pid, 14, useMutipleFields, useUnformattedTelephoneNumber);
        if (businessTelecom != null && businessTelecom.size() > 0) {
            telecom.addAll(businessTelecom);
        }

        return telecom;
    }


    public static Patient.PatientCommunicationComponent extractLanguage(Segment pid) throws HL7Exception {
        Patient.PatientCommunicationComponent ret = null;
        CodeableConcept code = CodeExtractor.extractCode(pid, 15, 0);
        // The communication component is only created when PID-15 yields a code, so an empty field
        // returns null rather than an empty component.
        if (code != null) {
            ret = new Patient.PatientCommunicationComponent();
            ret.setLanguage(code);
        }

        return ret;
    }


    public static CodeableConcept extractMaritalStatus(Segment pid) throws HL7Exception {
        return CodeExtractor.extractCode(pid, 16, 0);
    }


    public static Extension extractReligiousAffiliation(Segment pid) throws HL7Exception {
        return ExtensionCreator.createCodeableConceptExtension("http://hl7.org/fhir/StructureDefinition/patient-religion",
                Terser.get(pid, 17, 0, 1, 1), "http://hl7.org/fhir/v3/ReligiousAffiliation");
    }

    public static Extension extractBirthPlace(Segment pid) throws HL7Exception {
        // Only the first component of PID-23 is supplied, as the second address argument with
        // every other part null, and the address is wrapped as the extension's value.
        Address address = AddressCreator.createAddress((String)null, Terser.get(pid, 23, 0, 1, 1),
                null, null, null, null);
        return ExtensionCreator.createTypeExtension("http://hl7.org/fhir/StructureDefinition/birthPlace", address);
    }


    public static BooleanType extractMultipleBirthIndicator(Segment pid) throws HL7Exception {
        BooleanType bl = null;
        if (Terser.get(pid, 24, 0, 1, 1) != null) {
            bl = new BooleanType();
            // Any non-null value other than "Y" in any letter case becomes false, e.g. "y" gives
            // true, while "N" or "1" gives false.
            bl.setValue("Y".equalsIgnoreCase(Terser.get(pid, 24, 0, 1, 1)));
        }
        return bl;
    }


    public static IntegerType extractBirthOrder(Segment pid) throws HL7Exception {
        IntegerType birthOrder = null;
        if (Terser.get(pid, 25, 0, 1, 1) != null) {
            birthOrder = new IntegerType();
            // The value must be a plain integer: "2" gives 2, while "2nd" makes parseInt throw
            // NumberFormatException to the caller.
            birthOrder.setValue(Integer.parseInt(Terser.get(pid, 25, 0, 1, 1)));
        }
        return birthOrder;
    }


    public static List<Extension> extractCitizenship(Segment pid) throws HL7Exception {
        List<Extension> ret = null;
        // Returns null when PID-26 has no repetitions; otherwise each repetition yields one
        // extension from its first component with no code system, e.g. three repetitions give
        // three extensions.
        if (pid.getField(26).length > 0) {
            ret = new ArrayList<>();
            for (int i = 0; i < pid.getField(26).length; i++) {
                ret.add(ExtensionCreator.createCodeableConceptExtension(
                        "http://hl7.org/fhir/StructureDefinition/patient-citizenship",
                        Terser.get(pid, 26, i, 1, 1), null));
            }
        }
        return ret;
    }


    public static List<Extension> extractNationality(Segment pid) throws HL7Exception {
        List<Extension> ret = null;
        // Same pattern as citizenship but over PID-28 repetitions, again with no code system
        // passed.
        if (pid.getField(28).length > 0) {
            ret = new ArrayList<>();
            for (int i = 0; i < pid.getField(28).length; i++) {
                ret.add(ExtensionCreator.createCodeableConceptExtension(
                        "http://hl7.org/fhir/StructureDefinition/patient-nationality",
                        Terser.get(pid, 28, i, 1, 1), null));
            }
        }
        return ret;
    }


    public static DateTimeType extractDeceasedTime(Segment pid) throws HL7Exception {
        // Only the first repetition of PID-29 is read.
        return DateExtractor.extractDateTime(pid, 29, 0);
    }


    public static BooleanType extractDeceasedIndicator(Segment pid) throws HL7Exception {
        BooleanType bl = null;
        // Same Y/other rule as the multiple birth indicator, applied to PID-30.
        if (Terser.get(pid, 30, 0, 1, 1) != null) {
            bl = new BooleanType();
            bl.setValue("Y".equalsIgnoreCase(Terser.get(pid, 30, 0, 1, 1)));
        }
        return bl;
    }



}
