/*
 * Static helpers that pull single demographic values out of a DSTU3 Patient, each logging its own
 * name and then the value it found. Every method reads only the first identifier, name or address
 * entry. Each returns null when the Patient lacks the element its check requires. The private
 * constructor keeps the class from being instantiated.
 */
package com.lanbelor.uk.pds.fhir.dstu3.extractor;

import com.lanbelor.translog.log.msg.STL;

import java.text.SimpleDateFormat;

import org.hl7.fhir.dstu3.model.Address;
import org.hl7.fhir.dstu3.model.HumanName;
import org.hl7.fhir.dstu3.model.Identifier;
import org.hl7.fhir.dstu3.model.Patient;
import org.hl7.fhir.dstu3.model.StringType;

public class PatientExtractorDSTU3 {

    private PatientExtractorDSTU3(){}

    public static String extractNhs(Patient patient, STL stl){
        stl.info("extractNhs");

        // Only the first identifier counts. If it carries a different system URL, null is returned
        // even when a later identifier holds an NHS number.
        if(patient.hasIdentifier() && !patient.getIdentifier().isEmpty() && !((Identifier) patient.getIdentifier().get(0)).isEmpty()
                && "https://fhir.nhs.uk/Id/nhs-number".equals(((Identifier) patient.getIdentifier().get(0)).getSystem())){
            stl.info("  NHS: " + ((Identifier) patient.getIdentifier().get(0)).getValue());
            return ((Identifier) patient.getIdentifier().get(0)).getValue();
        }else{
            return null;
        }
    }

    public static String extractGivenName(Patient patient, STL stl){
        stl.info("extractGivenName");

        // Takes the first given part of the first HumanName, so any further given parts are
        // ignored.
        if(patient.hasName() && !patient.getName().isEmpty() && !((HumanName) patient.getName().get(0)).isEmpty()
                && ((HumanName) patient.getName().get(0)).hasGiven()){
            stl.info("  Given: " + ((StringType) ((HumanName) patient.getName().get(0)).getGiven().get(0)).asStringValue());
            return ((StringType) ((HumanName) patient.getName().get(0)).getGiven().get(0)).asStringValue();
        }else{
            return null;
        }
    }

    public static String extractFamilyName(Patient patient, STL stl){
        stl.info("extractFamilyName");

        // Unlike the given-name check, this does not test for a family part, so a non-empty first
        // name with only given parts returns whatever getFamily yields with no family set.
        if(patient.hasName()&& !patient.getName().isEmpty() && !((HumanName) patient.getName().get(0)).isEmpty()){
            stl.info("  Family: " + ((HumanName) patient.getName().get(0)).getFamily());
            return ((HumanName) patient.getName().get(0)).getFamily();
        }else{
            return null;
        }
    }

    public static String extractGender(Patient patient, STL stl){
        stl.info("extractGender");

        if(patient.hasGender()){
            stl.info("  Gender: " + patient.getGender().getDisplay());
            return patient.getGender().getDisplay();
        }else{
            return null;
        }
    }

    public static String extractBirthdate(Patient patient, STL stl){
        stl.info("extractBirthdate");

        if(patient.hasBirthDate()){
            stl.info("  Birthdate: " + patient.getBirthDate());

            // Formats the date as yyyyMMdd, so 17 May 1990 becomes 19900517. This is the same
            // compact form the provider builds from request dates by stripping hyphens.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            return sdf.format(patient.getBirthDate());
        }else {
            return null;
        }
    }

    public static String extractPostcode(Patient patient, STL stl){
        stl.info("extractPostcode");

        if(patient.hasAddress() && !patient.getAddress().isEmpty() && !((Address) patient.getAddress().get(0)).isEmpty()){
            stl.info("  Postcode: " + ((Address) patient.getAddress().get(0)).getPostalCode());
            return ((Address) patient.getAddress().get(0)).getPostalCode();
        }else{
            return null;
        }
    }
}
