/*
 * Reads patient data out of HL7 v3 messages and patients as plain values or as the helper types
 * EntityName, Address, Telecom and ValidTime. Most methods first call person(), which yields the
 * patient's person only when it is a PRPAMT201301UV02Person, then go through item(), code() or
 * value(), so a missing level at any depth ends in null rather than an exception. The indexed
 * readers pair with the count methods: callers loop from zero to countPatientNames or
 * countAddresses and pass the same index. Names and addresses are flattened from JAXB mixed
 * content by the concrete class of each part.
 */
package com.lanbelor.hl7v3.extractor;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;

import com.lanbelor.hl7v3.ws.common.AD;
import com.lanbelor.hl7v3.ws.common.ADXP;
import com.lanbelor.hl7v3.ws.common.AdxpAdditionalLocator;
import com.lanbelor.hl7v3.ws.common.AdxpBuildingNumberSuffix;
import com.lanbelor.hl7v3.ws.common.AdxpCareOf;
import com.lanbelor.hl7v3.ws.common.AdxpCensusTract;
import com.lanbelor.hl7v3.ws.common.AdxpCity;
import com.lanbelor.hl7v3.ws.common.AdxpCountry;
import com.lanbelor.hl7v3.ws.common.AdxpCounty;
import com.lanbelor.hl7v3.ws.common.AdxpDelimiter;
import com.lanbelor.hl7v3.ws.common.AdxpDeliveryAddressLine;
import com.lanbelor.hl7v3.ws.common.AdxpDeliveryInstallationArea;
import com.lanbelor.hl7v3.ws.common.AdxpDeliveryInstallationQualifier;
import com.lanbelor.hl7v3.ws.common.AdxpDeliveryInstallationType;
import com.lanbelor.hl7v3.ws.common.AdxpDeliveryMode;
import com.lanbelor.hl7v3.ws.common.AdxpDeliveryModeIdentifier;
import com.lanbelor.hl7v3.ws.common.AdxpDirection;
import com.lanbelor.hl7v3.ws.common.AdxpHouseNumber;
import com.lanbelor.hl7v3.ws.common.AdxpHouseNumberNumeric;
import com.lanbelor.hl7v3.ws.common.AdxpPostBox;
import com.lanbelor.hl7v3.ws.common.AdxpPostalCode;
import com.lanbelor.hl7v3.ws.common.AdxpPrecinct;
import com.lanbelor.hl7v3.ws.common.AdxpState;
import com.lanbelor.hl7v3.ws.common.AdxpStreetAddressLine;
import com.lanbelor.hl7v3.ws.common.AdxpStreetName;
import com.lanbelor.hl7v3.ws.common.AdxpStreetNameBase;
import com.lanbelor.hl7v3.ws.common.AdxpStreetNameType;
import com.lanbelor.hl7v3.ws.common.AdxpUnitID;
import com.lanbelor.hl7v3.ws.common.AdxpUnitType;
import com.lanbelor.hl7v3.ws.common.BL;
import com.lanbelor.hl7v3.ws.common.CD;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.ENXP;
import com.lanbelor.hl7v3.ws.common.EnDelimiter;
import com.lanbelor.hl7v3.ws.common.EnFamily;
import com.lanbelor.hl7v3.ws.common.EnGiven;
import com.lanbelor.hl7v3.ws.common.EnPrefix;
import com.lanbelor.hl7v3.ws.common.EnSuffix;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.IVLTS;
import com.lanbelor.hl7v3.ws.common.PN;
import com.lanbelor.hl7v3.ws.common.PRPAIN201301UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201302UV02;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Citizen;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02LanguageCommunication;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Member;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02OtherIDs;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Person;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02PersonalRelationship;
import com.lanbelor.hl7v3.ws.common.TEL;
import com.lanbelor.hl7v3.ws.common.TS;
import com.lanbelor.hl7v3.ws.interfaces.Address;
import com.lanbelor.hl7v3.ws.interfaces.EntityName;
import com.lanbelor.hl7v3.ws.interfaces.EntityNamePart;
import com.lanbelor.hl7v3.ws.interfaces.Message;
import com.lanbelor.hl7v3.ws.interfaces.Patient;
import com.lanbelor.hl7v3.ws.interfaces.Telecom;
import com.lanbelor.hl7v3.ws.interfaces.ValidTime;

/**
 * Reads the data of an HL7 v3 patient and its person. Every method gives null (or 0 for the
 * counts) where the patient lacks the data.
 */
public class PatientExtractor {

	/** Relationship code of the mother (RoleCode). */
	public static final String RELATIONSHIP_MOTHER = "MTH";
	/** Relationship code of the father (RoleCode). */
	public static final String RELATIONSHIP_FATHER = "FTH";

	/**
	 * The instanceof test also rejects a null value, so a patient with no person element, or a
	 * person of another class, gives null and each caller stops there.
	 */
	private static PRPAMT201301UV02Person person(Patient patient) {
		if (patient == null || patient.getPatientPerson() == null || !(patient.getPatientPerson().getValue() instanceof PRPAMT201301UV02Person)) {
			return null;
		}
		return (PRPAMT201301UV02Person) patient.getPatientPerson().getValue();
	}

	/**
	 * A get that does not throw: a null list or an index outside zero to size minus one gives
	 * null, e.g. index 2 of a two-name list.
	 */
	private static <T> T item(List<T> list, int index) {
		return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
	}

	/**
	 * Only the code string is taken; code system and display name are dropped, so codes from
	 * different systems cannot be told apart by callers.
	 */
	private static String code(CD cd) {
		return cd == null ? null : cd.getCode();
	}

	private static String value(TS ts) {
		return ts == null ? null : ts.getValue();
	}

	/**
	 * The result is boxed, so an absent indicator comes back as null rather than false.
	 */
	private static Boolean value(BL bl) {
		return bl == null ? null : bl.isValue();
	}

	/**
	 * The patient of a record added or revised message (of its first subject).
	 */
	public static Patient extractPatient(Message msg) {
		// Record added and record revised messages are read the same way; the branches are
		// separate only because each message type has its own nested ControlActProcess class.
		if (msg instanceof PRPAIN201301UV02) {
			PRPAIN201301UV02.ControlActProcess cap = ((PRPAIN201301UV02) msg).getControlActProcess();
			// Each level on the path to the first subject's patient is checked; any further
			// subjects of the message are ignored.
			if (cap == null || cap.getSubject().isEmpty() || cap.getSubject().get(0).getRegistrationEvent() == null
					|| cap.getSubject().get(0).getRegistrationEvent().getSubject1() == null) {
				return null;
			}
			return cap.getSubject().get(0).getRegistrationEvent().getSubject1().getPatient();
		}
		if (msg instanceof PRPAIN201302UV02) {
			PRPAIN201302UV02.ControlActProcess cap = ((PRPAIN201302UV02) msg).getControlActProcess();
			if (cap == null || cap.getSubject().isEmpty() || cap.getSubject().get(0).getRegistrationEvent() == null
					|| cap.getSubject().get(0).getRegistrationEvent().getSubject1() == null) {
				return null;
			}
			return cap.getSubject().get(0).getRegistrationEvent().getSubject1().getPatient();
		}
		// Any other message type, and a null message, gives null.
		return null;
	}

	/**
	 * All ids of the patient: its own, then those of the person's other ids (asOtherIDs). The list
	 * is new, the ids are the patient's own objects.
	 */
	public static List<II> extractGroupedIDs(Patient patient) {
		// A new list is returned even for a null patient, so callers can iterate without a null
		// check.
		List<II> ids = new ArrayList<II>();
		if (patient == null) {
			return ids;
		}
		// The patient's own ids come first, so index zero is its first own id whenever it has one.
		ids.addAll(patient.getId());
		// Other ids follow in asOtherIDs order; an id appearing in several groups is added each
		// time.
		PRPAMT201301UV02Person person = person(patient);
		if (person != null) {
			for (PRPAMT201301UV02OtherIDs otherIDs : person.getAsOtherIDs()) {
				ids.addAll(otherIDs.getId());
			}
		}
		return ids;
	}

	/**
	 * The first family part of the person's first name.
	 */
	public static String extractPatientFamilyName(Patient patient) {
		// Only the first name is looked at: if it has no family part the answer is null even when
		// a later name has one.
		EntityName name = extractPatientName(patient, 0);
		return name == null || name.getFamily().isEmpty() ? null : name.getFamily().get(0).getValue();
	}

	/**
	 * The first family part of the person's first name of the use (e.g. "B": birth name); null without one.
	 */
	public static String extractPatientFamilyName(Patient patient, String use) {
		// Names are scanned in order and the first that carries the use code and a family part
		// wins, e.g. names [use L, family A] and [use B, family C] with use "B" give C.
		for (int i = 0; i < countPatientNames(patient); i++) {
			EntityName name = extractPatientName(patient, i);
			// A name with the use but no family part does not end the search; the next name is
			// tried.
			if (name != null && name.getUse().contains(use) && !name.getFamily().isEmpty()) {
				return name.getFamily().get(0).getValue();
			}
		}
		return null;
	}

	/**
	 * The first given part of the person's first name.
	 */
	public static String extractPatientGivenName(Patient patient) {
		EntityName name = extractPatientName(patient, 0);
		return name == null || name.getGiven().isEmpty() ? null : name.getGiven().get(0).getValue();
	}

	/**
	 * Valid indexes for extractPatientName and extractRawPatientName run from zero to this count
	 * minus one.
	 */
	public static int countPatientNames(Patient patient) {
		PRPAMT201301UV02Person person = person(patient);
		return person == null ? 0 : person.getName().size();
	}

	/**
	 * The index-th name of the person as it is.
	 */
	public static EN extractRawPatientName(Patient patient, int index) {
		PRPAMT201301UV02Person person = person(patient);
		// Unlike extractPatientName, no conversion is applied; the name comes back as the JAXB
		// type.
		return person == null ? null : item(person.getName(), index);
	}

	/**
	 * The index-th name of the person with its parts grouped by type.
	 */
	public static EntityName extractPatientName(Patient patient, int index) {
		return toEntityName(extractRawPatientName(patient, index));
	}

	/**
	 * A name's content mixes text with JAXBElement wrappers; only wrapped elements are used, so
	 * text between parts is dropped.
	 */
	private static EntityName toEntityName(EN name) {
		if (name == null) {
			return null;
		}
		EntityName entityName = new EntityName();
		for (Serializable item : name.getContent()) {
			if (!(item instanceof JAXBElement)) {
				continue;
			}
			Object value = ((JAXBElement<?>) item).getValue();
			// The validTime element arrives as an IVLTS; if it appears more than once, the last
			// one read is kept.
			if (value instanceof IVLTS) {
				entityName.setValidTime(toValidTime((IVLTS) value));
				continue;
			}
			if (!(value instanceof ENXP)) {
				continue;
			}
			ENXP part = (ENXP) value;
			// Qualifiers go into a new list so the EntityNamePart holds its own list rather than
			// the JAXB part's.
			EntityNamePart namePart = new EntityNamePart(part.getValue(), new ArrayList<String>(part.getQualifier()));
			// Parts keep document order within their group, e.g. family Smith, given Ann, given
			// Marie give family [Smith] and given [Ann, Marie]; an ENXP of any other class is
			// skipped.
			if (part instanceof EnFamily) {
				entityName.getFamily().add(namePart);
			} else if (part instanceof EnGiven) {
				entityName.getGiven().add(namePart);
			} else if (part instanceof EnPrefix) {
				entityName.getPrefix().add(namePart);
			} else if (part instanceof EnSuffix) {
				entityName.getSuffix().add(namePart);
			} else if (part instanceof EnDelimiter) {
				entityName.getDelimiter().add(namePart);
			}
		}
		// Use codes are copied after all parts are read.
		entityName.setUse(new ArrayList<String>(name.getUse()));
		return entityName;
	}

	/**
	 * Bounds are told apart by element name, since low and high both arrive as JAXBElement of TS;
	 * elements with other names are ignored, a missing bound stays null and a repeated one keeps
	 * the last value.
	 */
	private static ValidTime toValidTime(IVLTS interval) {
		String low = null;
		String high = null;
		for (JAXBElement<? extends TS> bound : interval.getRest()) {
			if ("low".equals(bound.getName().getLocalPart())) {
				low = value(bound.getValue());
			} else if ("high".equals(bound.getName().getLocalPart())) {
				high = value(bound.getValue());
			}
		}
		return new ValidTime(low, high);
	}

	/**
	 * Valid indexes for extractPatientAddress run from zero to this count minus one.
	 */
	public static int countAddresses(Patient patient) {
		PRPAMT201301UV02Person person = person(patient);
		return person == null ? 0 : person.getAddr().size();
	}

	public static Address extractPatientAddress(Patient patient, int index) {
		PRPAMT201301UV02Person person = person(patient);
		// An index out of range gives null through item, which toAddress passes on as null.
		return person == null ? null : toAddress(item(person.getAddr(), index));
	}

	/**
	 * The address with the text of the first part of each type.
	 */
	private static Address toAddress(AD ad) {
		if (ad == null) {
			return null;
		}
		Address address = new Address();
		// Same mixed-content walk as for names, but an address keeps only the first part of each
		// type: each setter runs only while its field is still null, so of two streetAddressLine
		// parts only the first is kept.
		for (Serializable item : ad.getContent()) {
			if (!(item instanceof JAXBElement)) {
				continue;
			}
			Object value = ((JAXBElement<?>) item).getValue();
			if (value instanceof IVLTS) {
				address.setValidTime(toValidTime((IVLTS) value));
				continue;
			}
			if (!(value instanceof ADXP)) {
				continue;
			}
			ADXP part = (ADXP) value;
			// Parts are matched by concrete class one by one; an ADXP of a class not listed here
			// is dropped.
			if (part instanceof AdxpAdditionalLocator) {
				// A first part whose value is null leaves the field empty, so the next part of the
				// same type can still fill it.
				if (address.getAdditionalLocator() == null) {
					address.setAdditionalLocator(part.getValue());
				}
			} else if (part instanceof AdxpBuildingNumberSuffix) {
				if (address.getBuildingNumberSuffix() == null) {
					address.setBuildingNumberSuffix(part.getValue());
				}
			} else if (part instanceof AdxpCareOf) {
				if (address.getCareOf() == null) {
					address.setCareOf(part.getValue());
				}
			} else if (part instanceof AdxpCensusTract) {
				if (address.getCensusTract() == null) {
					address.setCensusTract(part.getValue());
				}
			} else if (part instanceof AdxpCity) {
				if (address.getCity() == null) {
					address.setCity(part.getValue());
				}
			} else if (part instanceof AdxpCountry) {
				if (address.getCountry() == null) {
					address.setCountry(part.getValue());
				}
			} else if (part instanceof AdxpCounty) {
				if (address.getCounty() == null) {
					address.setCounty(part.getValue());
				}
			} else if (part instanceof AdxpDelimiter) {
				if (address.getDelimiter() == null) {
					address.setDelimiter(part.getValue());
				}
			} else if (part instanceof AdxpDeliveryAddressLine) {
				if (address.getDeliveryAddressLine() == null) {
					address.setDeliveryAddressLine(part.getValue());
				}
			} else if (part instanceof AdxpDeliveryInstallationArea) {
				if (address.getDeliveryInstallationArea() == null) {
					address.setDeliveryInstallationArea(part.getValue());
				}
			} else if (part instanceof AdxpDeliveryInstallationQualifier) {
				if (address.getDeliveryInstallationQualifier() == null) {
					address.setDeliveryInstallationQualifier(part.getValue());
				}
			} else if (part instanceof AdxpDeliveryInstallationType) {
				if (address.getDeliveryInstallationType() == null) {
					address.setDeliveryInstallationType(part.getValue());
				}
			} else if (part instanceof AdxpDeliveryMode) {
				if (address.getDeliveryMode() == null) {
					address.setDeliveryMode(part.getValue());
				}
			} else if (part instanceof AdxpDeliveryModeIdentifier) {
				if (address.getDeliveryModeIdentifier() == null) {
					address.setDeliveryModeIdentifier(part.getValue());
				}
			} else if (part instanceof AdxpDirection) {
				if (address.getDirection() == null) {
					address.setDirection(part.getValue());
				}
			} else if (part instanceof AdxpHouseNumber) {
				if (address.getHouseNumber() == null) {
					address.setHouseNumber(part.getValue());
				}
			} else if (part instanceof AdxpHouseNumberNumeric) {
				if (address.getHouseNumberNumeric() == null) {
					address.setHouseNumberNumeric(part.getValue());
				}
			} else if (part instanceof AdxpPostBox) {
				if (address.getPostBox() == null) {
					address.setPostBox(part.getValue());
				}
			} else if (part instanceof AdxpPostalCode) {
				if (address.getPostalCode() == null) {
					address.setPostalCode(part.getValue());
				}
			} else if (part instanceof AdxpPrecinct) {
				if (address.getPrecinct() == null) {
					address.setPrecinct(part.getValue());
				}
			} else if (part instanceof AdxpState) {
				if (address.getState() == null) {
					address.setState(part.getValue());
				}
			} else if (part instanceof AdxpStreetAddressLine) {
				if (address.getStreetAddressLine() == null) {
					address.setStreetAddressLine(part.getValue());
				}
			} else if (part instanceof AdxpStreetName) {
				if (address.getStreetName() == null) {
					address.setStreetName(part.getValue());
				}
			} else if (part instanceof AdxpStreetNameBase) {
				if (address.getStreetNameBase() == null) {
					address.setStreetNameBase(part.getValue());
				}
			} else if (part instanceof AdxpStreetNameType) {
				if (address.getStreetNameType() == null) {
					address.setStreetNameType(part.getValue());
				}
			} else if (part instanceof AdxpUnitID) {
				if (address.getUnitID() == null) {
					address.setUnitID(part.getValue());
				}
			} else if (part instanceof AdxpUnitType) {
				if (address.getUnitType() == null) {
					address.setUnitType(part.getValue());
				}
			}
		}
		// Use codes are copied into a new list once all parts are read.
		address.setUse(new ArrayList<String>(ad.getUse()));
		return address;
	}

	/**
	 * Only the first relationship with the code and a holder is used; its index-th name is
	 * returned, and a later relationship with the same code is never checked even when the first
	 * lacks that name.
	 */
	private static PN relativeName(Patient patient, String relationshipCode, int index) {
		PRPAMT201301UV02Person person = person(patient);
		if (person == null) {
			return null;
		}
		for (PRPAMT201301UV02PersonalRelationship relationship : person.getPersonalRelationship()) {
			// equals is called on relationshipCode, so a relationship without a code is skipped
			// instead of failing; relationshipCode itself must not be null.
			if (relationshipCode.equals(code(relationship.getCode())) && relationship.getRelationshipHolder1() != null) {
				return item(relationship.getRelationshipHolder1().getName(), index);
			}
		}
		return null;
	}

	/**
	 * The index-th name of the person's mother (personal relationship MTH).
	 */
	public static EN extractRawMotherName(Patient patient, int index) {
		return relativeName(patient, RELATIONSHIP_MOTHER, index);
	}

	/**
	 * The index-th name of the person's father (personal relationship FTH).
	 */
	public static EN extractRawFatherName(Patient patient, int index) {
		return relativeName(patient, RELATIONSHIP_FATHER, index);
	}

	/**
	 * The first home and business phone and email of the person: a telecom used H or HP is home,
	 * WP business; "tel:" values are phones, "mailto:" values emails, the scheme is cut off.
	 */
	public static Telecom extractTelecom(Patient patient) {
		// No telecoms at all gives null, whereas telecoms that match nothing give an empty
		// Telecom.
		PRPAMT201301UV02Person person = person(patient);
		if (person == null || person.getTelecom().isEmpty()) {
			return null;
		}
		Telecom telecom = new Telecom();
		for (TEL tel : person.getTelecom()) {
			String value = tel.getValue();
			if (value == null) {
				continue;
			}
			// A telecom used both home and business fills the home slot if it is free, else the
			// business slot, e.g. a second phone used [H, WP] after a home phone becomes the
			// business phone.
			boolean home = tel.getUse().contains("H") || tel.getUse().contains("HP");
			boolean business = tel.getUse().contains("WP");
			// Schemes are compared case-sensitively; values with another or no scheme are skipped,
			// and "tel:123" stores 123.
			if (value.startsWith("tel:")) {
				value = value.substring("tel:".length());
				if (home && telecom.getHomePhone() == null) {
					telecom.setHomePhone(value);
				} else if (business && telecom.getBusinessPhone() == null) {
					telecom.setBusinessPhone(value);
				}
			} else if (value.startsWith("mailto:")) {
				value = value.substring("mailto:".length());
				if (home && telecom.getHomeEmail() == null) {
					telecom.setHomeEmail(value);
				} else if (business && telecom.getBusinessEmail() == null) {
					telecom.setBusinessEmail(value);
				}
			}
		}
		return telecom;
	}

	public static String extractAdministrativeGenderCode(Patient patient) {
		PRPAMT201301UV02Person person = person(patient);
		return person == null ? null : code(person.getAdministrativeGenderCode());
	}

	public static String extractHL7BirthTime(Patient patient) {
		PRPAMT201301UV02Person person = person(patient);
		// The raw HL7 timestamp string is returned without parsing.
		return person == null ? null : value(person.getBirthTime());
	}

	/**
	 * The city of the person's birth place.
	 */
	public static String extractBirthCity(Patient patient) {
		PRPAMT201301UV02Person person = person(patient);
		if (person == null || person.getBirthPlace() == null) {
			return null;
		}
		// The birth place address goes through toAddress, so only its first city part counts.
		Address address = toAddress(person.getBirthPlace().getAddr());
		return address == null ? null : address.getCity();
	}

	public static Boolean extractMultipleBirthInd(Patient patient) {
		PRPAMT201301UV02Person person = person(patient);
		return person == null ? null : value(person.getMultipleBirthInd());
	}

	public static Integer extractMultipleBirthOrderNumber(Patient patient) {
		PRPAMT201301UV02Person person = person(patient);
		if (person == null || person.getMultipleBirthOrderNumber() == null) {
			return null;
		}
		// An order number element without a value also gives null.
		BigInteger order = person.getMultipleBirthOrderNumber().getValue();
		return order == null ? null : order.intValue();
	}

	public static String extractHL7DeceasedTime(Patient patient) {
		PRPAMT201301UV02Person person = person(patient);
		return person == null ? null : value(person.getDeceasedTime());
	}

	public static Boolean extractDeceasedInd(Patient patient) {
		PRPAMT201301UV02Person person = person(patient);
		return person == null ? null : value(person.getDeceasedInd());
	}

	public static String extractEthnicGroupCode(Patient patient, int index) {
		PRPAMT201301UV02Person person = person(patient);
		// index picks among the person's ethnic group codes; out of range gives null.
		return person == null ? null : code(item(person.getEthnicGroupCode(), index));
	}

	public static String extractMaritalStatusCode(Patient patient) {
		PRPAMT201301UV02Person person = person(patient);
		return person == null ? null : code(person.getMaritalStatusCode());
	}

	public static String extractRaceCode(Patient patient, int index) {
		PRPAMT201301UV02Person person = person(patient);
		// index picks among the person's race codes; out of range gives null.
		return person == null ? null : code(item(person.getRaceCode(), index));
	}

	public static String extractReligiousAffiliationCode(Patient patient) {
		PRPAMT201301UV02Person person = person(patient);
		return person == null ? null : code(person.getReligiousAffiliationCode());
	}

	/**
	 * The code of the nation of the index-th citizenship.
	 */
	public static String extractCitizenship(Patient patient, int index) {
		PRPAMT201301UV02Person person = person(patient);
		// The index-th citizenship, then its nation's code; a citizenship without a nation gives
		// null.
		PRPAMT201301UV02Citizen citizen = person == null ? null : item(person.getAsCitizen(), index);
		return citizen == null || citizen.getPoliticalNation() == null ? null : code(citizen.getPoliticalNation().getCode());
	}

	/**
	 * The group code of the first membership of the given kind (as NAT for the nationality).
	 */
	public static String extractMembership(Patient patient, String membershipCode) {
		PRPAMT201301UV02Person person = person(patient);
		if (person == null) {
			return null;
		}
		// Only the first membership with the code and a group is used; membershipCode must not be
		// null, since equals is called on it.
		for (PRPAMT201301UV02Member member : person.getAsMember()) {
			if (membershipCode.equals(code(member.getCode())) && member.getGroup() != null) {
				return code(member.getGroup().getCode());
			}
		}
		return null;
	}

	public static String extractLanguageCommunication(Patient patient, int index) {
		PRPAMT201301UV02Person person = person(patient);
		// The index-th language communication's language code; out of range or without a code
		// gives null.
		PRPAMT201301UV02LanguageCommunication language = person == null ? null : item(person.getLanguageCommunication(), index);
		return language == null ? null : code(language.getLanguageCode());
	}

	/**
	 * The time of the patient record's last update: the value, else the low bound, of the patient's
	 * effectiveTime.
	 */
	public static String extractHL7LastUpdateTime(Patient patient) {
		// Read from the patient itself, not the person, so no person element is needed.
		if (patient == null || patient.getEffectiveTime() == null) {
			return null;
		}
		IVLTS effectiveTime = patient.getEffectiveTime();
		// A single value wins over the interval; otherwise the low bound is read through
		// toValidTime, and an interval without one gives null.
		return effectiveTime.getValue() != null ? effectiveTime.getValue() : toValidTime(effectiveTime).getLow();
	}

	/**
	 * The code is read from the patient role, so it is available even when the person is missing.
	 */
	public static String extractVIPCode(Patient patient) {
		return patient == null ? null : code(patient.getVeryImportantPersonCode());
	}

	/**
	 * The base64 photo of the person (its desc).
	 */
	public static String extractPhoto(Patient patient) {
		PRPAMT201301UV02Person person = person(patient);
		// The desc value is returned as stored; no base64 decoding is done here.
		return person == null || person.getDesc() == null ? null : person.getDesc().getValue();
	}
}
