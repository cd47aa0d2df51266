/*
 * Fills one HL7 v3 patient object and its PRPA_MT201301UV02 person for a patient registry message.
 * The constructor gives the person to the patient once, through callbacks the subclass supplies.
 * Every later call then edits either the person field or the id list it was given, both in place.
 * Most methods wrap a plain value in its data type (CE, TS, BL, INT, TEL, AD) before storing it;
 * the add methods append and the set methods replace. validate checks the filled result, and
 * getPatient hands out the same object.
 */
package com.lanbelor.hl7v3.messages.patient.creators;

import java.math.BigInteger;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.xml.bind.JAXBElement;

import com.lanbelor.hl7v3.datatype.creators.NameCreator;
import com.lanbelor.hl7v3.messages.ObjectFactories;
import com.lanbelor.hl7v3.messages.creators.interfaces.PatientCreator;
import com.lanbelor.hl7v3.ws.common.AD;
import com.lanbelor.hl7v3.ws.common.ADXP;
import com.lanbelor.hl7v3.ws.common.AdxpCity;
import com.lanbelor.hl7v3.ws.common.AdxpCountry;
import com.lanbelor.hl7v3.ws.common.AdxpPostalCode;
import com.lanbelor.hl7v3.ws.common.AdxpState;
import com.lanbelor.hl7v3.ws.common.AdxpStreetAddressLine;
import com.lanbelor.hl7v3.ws.common.BL;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.COCTMT030207UV07Person;
import com.lanbelor.hl7v3.ws.common.ED;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.INT;
import com.lanbelor.hl7v3.ws.common.ObjectFactory;
import com.lanbelor.hl7v3.ws.common.PN;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02BirthPlace;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Citizen;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Group;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02LanguageCommunication;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Member;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Nation;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Person;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02PersonalRelationship;
import com.lanbelor.hl7v3.ws.common.TEL;
import com.lanbelor.hl7v3.ws.common.TS;
import com.lanbelor.hl7v3.extractor.PatientExtractor;
import com.lanbelor.hl7v3.ws.interfaces.Patient;

/**
 * The person part of the patient creators: every patient model of this library has the same
 * person (PRPA_MT201301UV02.Person); a creator gives the patient, its id list and how its person and
 * VIP code are set.
 */
public abstract class AbstractPatientCreator<T extends Patient> implements PatientCreator<T> {

	/** Code system of the administrative gender codes. */
	public static final String CS_ADMINISTRATIVE_GENDER = "2.16.840.1.113883.5.1";
	/** Code system of the personal relationship codes. */
	public static final String CS_ROLE_CODE = "2.16.840.1.113883.5.111";

	/**
	 * Makes the JAXB elements that an AD's mixed content holds; address parts go into an address
	 * as elements made here.
	 */
	protected final ObjectFactory of = ObjectFactories.pixmanagerObjectFactory;
	/**
	 * The object under construction, the same one getPatient returns.
	 */
	protected final T patient;
	/**
	 * The constructor wraps and hands over this very instance, so person setters called after
	 * construction still change the patient's person.
	 */
	protected final PRPAMT201301UV02Person person = new PRPAMT201301UV02Person();
	/**
	 * In each subclass shown this is the patient's own id list, so addPatientId writes into the
	 * patient directly; validate reads it.
	 */
	private final List<II> ids;
	/**
	 * Called only by setPatientVIPCode; where the code ends up depends on the callback the
	 * subclass passes.
	 */
	private final Consumer<CE> vipCodeSetter;

	/**
	 * The patient gets status code active and the person.
	 */
	protected AbstractPatientCreator(T patient, List<II> ids, Consumer<CS> statusCodeSetter, Function<PRPAMT201301UV02Person, JAXBElement<PRPAMT201301UV02Person>> patientPersonFactory,
			Consumer<JAXBElement<PRPAMT201301UV02Person>> patientPersonSetter, Consumer<CE> vipCodeSetter) {
		this.patient = patient;
		this.ids = ids;
		this.vipCodeSetter = vipCodeSetter;
		// Every patient starts with status code active, a CS with no code system.
		CS statusCode = new CS();
		statusCode.setCode("active");
		statusCodeSetter.accept(statusCode);
		// The subclass's factory wraps the person in the JAXB element the patient type expects,
		// and the setter stores it on the patient; this happens only here, in the constructor.
		patientPersonSetter.accept(patientPersonFactory.apply(person));
	}

	/**
	 * A coded value holding only code and code system. The ethnic group, marital status, race,
	 * religion, nation, group, membership and language methods pass null, so their codes carry no
	 * code system.
	 */
	private static CE ce(String code, String codeSystem) {
		CE ce = new CE();
		ce.setCode(code);
		ce.setCodeSystem(codeSystem);
		return ce;
	}

	/**
	 * Sets the text of an address part and returns the same part, keeping its subtype, so it can
	 * go straight into the ObjectFactory's element methods.
	 */
	private static <P extends ADXP> P adxp(P part, String value) {
		part.setValue(value);
		return part;
	}

	/**
	 * Appends a new II on each call, even for an id already present. This II gets no nullFlavor,
	 * so a null root here makes validate return false.
	 */
	@Override
	public void addPatientId(String extension, String root, String assigningAuthorityName) {
		II id = new II();
		id.setExtension(extension);
		id.setRoot(root);
		id.setAssigningAuthorityName(assigningAuthorityName);
		ids.add(id);
	}

	/**
	 * An identifier of the patient as it is.
	 */
	public void addPatientId(II id) {
		// The given instance itself is added, so later changes to it show in the patient; its root
		// is not checked here.
		ids.add(id);
	}

	/**
	 * validate needs at least one name, added through any of the overloads.
	 */
	@Override
	public void addPersonName(PN name) {
		person.getName().add(name);
	}

	/**
	 * A name made as person name (NameCreator with PN).
	 */
	public void addPersonName(EN name) {
		// The cast throws ClassCastException unless the object really is a PN.
		addPersonName((PN) name);
	}

	/**
	 * Adds a name of the person from its parts (null parts are left out).
	 */
	public void addPersonName(String family, String given, String prefix, String suffix) {
		// Passes null for the third and sixth arguments, the middle name and degree that
		// addRelative fills. NameCreator takes the suffix before the prefix.
		addPersonName((PN) NameCreator.createName(family, given, null, suffix, prefix, null, null, null, false, null, PN.class));
	}

	@Override
	public void addPersonAddress(AD address) {
		person.getAddr().add(address);
	}

	/**
	 * Adds an address of the non-null parts, in the order street address line, city, state,
	 * postal code, country.
	 */
	@Override
	public void addPersonAddress(String streetAddressLine, String city, String state, String postalCode, String country) {
		// Parts always go in this fixed order; for example, city and country alone give content of
		// city then country. With every argument null, an empty address is still added.
		AD address = new AD();
		if (streetAddressLine != null) {
			address.getContent().add(of.createADStreetAddressLine(adxp(new AdxpStreetAddressLine(), streetAddressLine)));
		}
		if (city != null) {
			address.getContent().add(of.createADCity(adxp(new AdxpCity(), city)));
		}
		if (state != null) {
			address.getContent().add(of.createADState(adxp(new AdxpState(), state)));
		}
		if (postalCode != null) {
			address.getContent().add(of.createADPostalCode(adxp(new AdxpPostalCode(), postalCode)));
		}
		if (country != null) {
			address.getContent().add(of.createADCountry(adxp(new AdxpCountry(), country)));
		}
		person.getAddr().add(address);
	}

	/**
	 * Adds a relationship coded in the role code system, holding a new COCT_MT030207UV07 person
	 * whose single name includes middle name and degree. Nothing checks for duplicates, so two
	 * calls for the mother add two relationships. The declared Exception passes through to the
	 * mother and father methods.
	 */
	private void addRelative(String relationshipCode, String family, String given, String middle, String suffix, String prefix, String degree) throws Exception {
		PRPAMT201301UV02PersonalRelationship relationship = new PRPAMT201301UV02PersonalRelationship();
		relationship.setCode(ce(relationshipCode, CS_ROLE_CODE));
		COCTMT030207UV07Person holder = new COCTMT030207UV07Person();
		holder.getName().add((PN) NameCreator.createName(family, given, middle, suffix, prefix, degree, null, null, false, null, PN.class));
		relationship.setRelationshipHolder1(holder);
		person.getPersonalRelationship().add(relationship);
	}

	/**
	 * The relationship code is PatientExtractor's mother constant.
	 */
	@Override
	public void addPersonMotherName(String family, String given, String middle, String suffix, String prefix, String degree) throws Exception {
		addRelative(PatientExtractor.RELATIONSHIP_MOTHER, family, given, middle, suffix, prefix, degree);
	}

	/**
	 * The relationship code is PatientExtractor's father constant.
	 */
	@Override
	public void addPersonFatherName(String family, String given, String middle, String suffix, String prefix, String degree) throws Exception {
		addRelative(PatientExtractor.RELATIONSHIP_FATHER, family, given, middle, suffix, prefix, degree);
	}

	/**
	 * Each call adds a TEL with a single use code: WP for the work place, H for home.
	 */
	private void addTelecom(String value, String use) {
		TEL tel = new TEL();
		tel.setValue(value);
		tel.getUse().add(use);
		person.getTelecom().add(tel);
	}

	@Override
	public void addPersonBusinessTelecom(String value) {
		addTelecom(value, "WP");
	}

	@Override
	public void addPersonHomeTelecom(String value) {
		addTelecom(value, "H");
	}

	/**
	 * Replaces any earlier gender; for example, code F becomes code F in 2.16.840.1.113883.5.1.
	 */
	@Override
	public void setPersonAdministrativeGender(String code) {
		person.setAdministrativeGenderCode(ce(code, CS_ADMINISTRATIVE_GENDER));
	}

	/**
	 * The string is stored as the TS value without parsing or checking, so it should already be in
	 * HL7 time form, such as 19800131.
	 */
	@Override
	public void setPersonBirthTime(String hl7Time) {
		TS ts = new TS();
		ts.setValue(hl7Time);
		person.setBirthTime(ts);
	}

	/**
	 * Replaces any earlier birth place with an address whose only part is the city; a null city
	 * still adds a city part, with no value.
	 */
	@Override
	public void addPersonBirthPlaceCity(String city) {
		AD addr = new AD();
		addr.getContent().add(of.createADCity(adxp(new AdxpCity(), city)));
		PRPAMT201301UV02BirthPlace birthPlace = new PRPAMT201301UV02BirthPlace();
		birthPlace.setAddr(addr);
		person.setBirthPlace(birthPlace);
	}

	@Override
	public void setPersonMultipleBirthInd(boolean multipleBirth) {
		BL bl = new BL();
		bl.setValue(multipleBirth);
		person.setMultipleBirthInd(bl);
	}

	/**
	 * A null order still sets an INT, just with no value; 2 becomes BigInteger 2.
	 */
	@Override
	public void setPersonMultipleBirthOrder(Integer order) {
		INT value = new INT();
		value.setValue(order == null ? null : BigInteger.valueOf(order));
		person.setMultipleBirthOrderNumber(value);
	}

	@Override
	public void setPersonDeceasedInd(boolean deceased) {
		BL bl = new BL();
		bl.setValue(deceased);
		person.setDeceasedInd(bl);
	}

	@Override
	public void setPersonDeceasedTime(String hl7Time) {
		TS ts = new TS();
		ts.setValue(hl7Time);
		person.setDeceasedTime(ts);
	}

	@Override
	public void addPersonEthnicGroup(String code) {
		person.getEthnicGroupCode().add(ce(code, null));
	}

	@Override
	public void setPersonMaritalStatus(String code) {
		person.setMaritalStatusCode(ce(code, null));
	}

	@Override
	public void addPersonRace(String code) {
		person.getRaceCode().add(ce(code, null));
	}

	@Override
	public void setPersonReligion(String code) {
		person.setReligiousAffiliationCode(ce(code, null));
	}

	/**
	 * Each nation code becomes its own citizen entry, so repeated calls list several citizenships.
	 */
	@Override
	public void addPersonCitizenship(String nationCode) {
		PRPAMT201301UV02Nation nation = new PRPAMT201301UV02Nation();
		nation.setCode(ce(nationCode, null));
		PRPAMT201301UV02Citizen citizen = new PRPAMT201301UV02Citizen();
		citizen.setPoliticalNation(nation);
		person.getAsCitizen().add(citizen);
	}

	/**
	 * One member per call, holding its own group; neither code has a code system.
	 */
	@Override
	public void addPersonMembership(String groupCode, String membershipCode) {
		PRPAMT201301UV02Group group = new PRPAMT201301UV02Group();
		group.setCode(ce(groupCode, null));
		PRPAMT201301UV02Member member = new PRPAMT201301UV02Member();
		member.setCode(ce(membershipCode, null));
		member.setGroup(group);
		person.getAsMember().add(member);
	}

	@Override
	public void addPersonLanguage(String languageCode) {
		PRPAMT201301UV02LanguageCommunication language = new PRPAMT201301UV02LanguageCommunication();
		language.setLanguageCode(ce(languageCode, null));
		person.getLanguageCommunication().add(language);
	}

	/**
	 * The CE is passed on unchanged, null included.
	 */
	@Override
	public void setPatientVIPCode(CE vipCode) {
		vipCodeSetter.accept(vipCode);
	}

	/**
	 * The photo is the person's desc, base64 encoded.
	 */
	@Override
	public void setPersonPhoto(String base64Photo) {
		// Representation B64 marks the value as base64 text; the string is neither decoded nor
		// checked.
		ED desc = new ED();
		desc.setRepresentation("B64");
		desc.setValue(base64Photo);
		person.setDesc(desc);
	}

	/**
	 * Returns false when there is no id or no person name, or when any id has neither a root nor a
	 * nullFlavor. For example, an id with extension 123 and a null root fails. Nothing else about
	 * the person is checked.
	 */
	@Override
	public boolean validate() {
		if (ids.isEmpty() || person.getName().isEmpty()) {
			return false;
		}
		for (II id : ids) {
			if (id.getRoot() == null && id.getNullFlavor() == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The instance being filled, not a copy, so later calls keep changing what was returned.
	 */
	@Override
	public T getPatient() {
		return patient;
	}
}
