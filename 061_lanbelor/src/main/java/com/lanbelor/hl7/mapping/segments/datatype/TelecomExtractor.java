package com.lanbelor.hl7.mapping.segments.datatype;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import java.util.ArrayList;
import java.util.List;

import org.hl7.fhir.dstu3.model.ContactPoint;

/**
 * Turns repetitions of a telecom field into ContactPoints. Phones come from components 1, 12 or 5
 * to 7, and email comes from component 4.
 */
public class TelecomExtractor {

    /**
     * Extract home telecom
     *
     * @param pid PID segment
     * @param fieldIndex the field index of interest
     * @param extractFormattedPhones extract from composite telephone fields (such as areacode or area code and extension)?
     * @param forceUnformattedPhoneNumber if true always extract unformated phone number from unformatted telephone number field (12 component)
     * @return extracted contact points
     * @throws HL7Exception
     */
    public static List<ContactPoint> extractHomeTelecom(Segment pid, int fieldIndex, boolean extractFormattedPhones, boolean forceUnformattedPhoneNumber) throws HL7Exception {
        List<ContactPoint> telecom = extractTelecom(pid, fieldIndex, extractFormattedPhones, forceUnformattedPhoneNumber);
        // Every entry gets the same use, including email entries.
        if (telecom != null) {
            telecom.forEach((x) -> x.setUse(ContactPoint.ContactPointUse.HOME));
        }
        return telecom;
    }

    /**
     * Extract business telecom
     *
     * @param pid PID segment
     * @param fieldIndex the field index of interest
     * @param extractFormattedPhones extract from composite telephone fields (such as areacode or area code and extension)?
     * @param forceUnformattedPhoneNumber if true always extract unformated phone number from unformatted telephone number field (12 component)
     * @return extracted contact points
     * @throws HL7Exception
     */
    public static List<ContactPoint> extractBusinessTelecom(Segment pid, int fieldIndex, boolean extractFormattedPhones, boolean forceUnformattedPhoneNumber) throws HL7Exception {
        List<ContactPoint> telecom = extractTelecom(pid, fieldIndex, extractFormattedPhones, forceUnformattedPhoneNumber);
        if (telecom != null) {
            telecom.forEach((x) -> x.setUse(ContactPoint.ContactPointUse.WORK));
        }
        return telecom;
    }

    private static List<ContactPoint> extractTelecom(Segment pid, int fieldIndex, boolean extractFormattedPhones, boolean forceUnformattedPhoneNumber) throws HL7Exception {
        List<ContactPoint> telecom = new ArrayList<ContactPoint>();
        // Visits every repetition of the field. Each repetition can add at most one phone and one
        // email, with the phone first.
        for (int i = 0; i < pid.getField(fieldIndex).length; i++) {
            //try to extract phones first
            String phoneNumber = null;
            //Extract from telecommunication address 
            if (forceUnformattedPhoneNumber) {
                phoneNumber = Terser.get(pid, fieldIndex, i, 12, 1);
            } else if (Terser.get(pid, fieldIndex, i, 1, 1) != null) {
                phoneNumber = Terser.get(pid, fieldIndex, i, 1, 1);
            } else //Or extract from composite
            if (extractFormattedPhones) {
                StringBuilder sb = new StringBuilder();
                if (Terser.get(pid, fieldIndex, i, 5, 1) != null) {
                    sb.append(Terser.get(pid, fieldIndex, i, 5, 1));
                }
                if (Terser.get(pid, fieldIndex, i, 6, 1) != null) {
                    if (sb.toString().length() > 0) {
                        sb.append("-");
                    }
                    sb.append(Terser.get(pid, fieldIndex, i, 6, 1));
                }
                if (Terser.get(pid, fieldIndex, i, 7, 1) != null) {
                    if (sb.toString().length() > 0) {
                        sb.append("-");
                    }
                    sb.append(Terser.get(pid, fieldIndex, i, 7, 1));
                }
                phoneNumber = sb.toString();
            }
            // Whitespace-only values are dropped. The stored value is not trimmed.
            if (phoneNumber != null && phoneNumber.trim().length() > 0) {
                ContactPoint contactPoint = new ContactPoint();
                contactPoint.setValue(phoneNumber);
                contactPoint.setSystem(ContactPoint.ContactPointSystem.PHONE);
                telecom.add(contactPoint);
            }
            //extract email after phones
            String email = Terser.get(pid, fieldIndex, i, 4, 1);
            if (email != null && email.trim().length() > 0) {
                ContactPoint contactPoint = new ContactPoint();
                contactPoint.setValue(email);
                contactPoint.setSystem(ContactPoint.ContactPointSystem.EMAIL);
                telecom.add(contactPoint);
            }
        }
        return telecom;
    }

}
