package com.lanbelor.fhir.mapping.r4;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.hl7.fhir.r4.model.Address;
import org.hl7.fhir.r4.model.ContactPoint;
import org.hl7.fhir.r4.model.HumanName;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.Patient;
import org.hl7.fhir.r4.model.StringType;

import com.lanbelor.hl7v3.datatype.creators.NameCreator;
import com.lanbelor.hl7v3.messages.creators.BasicFeedMessageCreator;
import com.lanbelor.hl7v3.messages.creators.interfaces.PatientCreator;
import com.lanbelor.hl7v3.ws.common.PN;

/**
 * Maps FHIR R4 patients to HL7 v3 patients.
 */
public class FhirPatientMapper {

	/**
	 * Fills the patient of the feed creator from the FHIR patient: each identifier (its system as
	 * root, "urn:oid:" cut off, its value as extension), each name (family, first and second given,
	 * first prefix and suffix, the name use), the gender (M, F, else UN), the birth date, each
	 * address (first line, city, state, postal code, country), each phone or email (home unless its
	 * use is work) and the deceased flag or time.
	 */
	public static void convertFhirPatient(Patient fhirPatient, BasicFeedMessageCreator<?, ?> creator) throws Exception {
		PatientCreator<?> patient = creator.patientCreator();
		for (Identifier identifier : fhirPatient.getIdentifier()) {
			String root = identifier.getSystem();
			if (root != null && root.startsWith("urn:oid:")) {
				root = root.substring("urn:oid:".length());
			}
			patient.addPatientId(identifier.getValue(), root, null);
		}
		for (HumanName name : fhirPatient.getName()) {
			List<StringType> given = name.getGiven();
			List<String> use = null;
			if (name.getUse() == HumanName.NameUse.OFFICIAL) {
				use = new ArrayList<String>();
				use.add("L");
			} else if (name.getUse() == HumanName.NameUse.NICKNAME) {
				use = new ArrayList<String>();
				use.add("P");
			}
			patient.addPersonName((PN) NameCreator.createName(name.getFamily(), given.size() > 0 ? given.get(0).getValue() : null,
					given.size() > 1 ? given.get(1).getValue() : null, name.hasSuffix() ? name.getSuffix().get(0).getValue() : null,
					name.hasPrefix() ? name.getPrefix().get(0).getValue() : null, null, use, null, false, null, PN.class));
		}
		if (fhirPatient.hasGender()) {
			switch (fhirPatient.getGender()) {
			case MALE:
				patient.setPersonAdministrativeGender("M");
				break;
			case FEMALE:
				patient.setPersonAdministrativeGender("F");
				break;
			default:
				patient.setPersonAdministrativeGender("UN");
			}
		}
		if (fhirPatient.hasBirthDate()) {
			patient.setPersonBirthTime(new SimpleDateFormat("yyyyMMdd").format(fhirPatient.getBirthDate()));
		}
		for (Address address : fhirPatient.getAddress()) {
			patient.addPersonAddress(address.hasLine() ? address.getLine().get(0).getValue() : null, address.getCity(), address.getState(),
					address.getPostalCode(), address.getCountry());
		}
		for (ContactPoint telecom : fhirPatient.getTelecom()) {
			String value;
			if (telecom.getSystem() == ContactPoint.ContactPointSystem.PHONE) {
				value = "tel:" + telecom.getValue();
			} else if (telecom.getSystem() == ContactPoint.ContactPointSystem.EMAIL) {
				value = "mailto:" + telecom.getValue();
			} else {
				continue;
			}
			if (telecom.getUse() == ContactPoint.ContactPointUse.WORK) {
				patient.addPersonBusinessTelecom(value);
			} else {
				patient.addPersonHomeTelecom(value);
			}
		}
		if (fhirPatient.hasDeceasedDateTimeType()) {
			patient.setPersonDeceasedInd(true);
			patient.setPersonDeceasedTime(new SimpleDateFormat("yyyyMMddHHmmss").format(fhirPatient.getDeceasedDateTimeType().getValue()));
		} else if (fhirPatient.hasDeceasedBooleanType()) {
			patient.setPersonDeceasedInd(fhirPatient.getDeceasedBooleanType().booleanValue());
		}
	}
}
