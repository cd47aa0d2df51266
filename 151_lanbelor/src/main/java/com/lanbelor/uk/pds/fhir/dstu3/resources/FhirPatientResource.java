/*
 * Converts three kinds of PDS HL7 v3 response (patient details, get NHS number and verify NHS
 * number) into FHIR DSTU3 Patient resources tagged with the CareConnect Patient profile. Each
 * public method builds the identifier first through buildVerfiedNhsId, which also stores the NHS
 * number in the nhsNumber field. buildResourceId then reads that field, so the identifier must be
 * built before the id, and the field carries the number from one call to the next. Only the
 * patient-details path maps name, gender, birth date, telecom, address and the GP organisation
 * reference.
 */
package com.lanbelor.uk.pds.fhir.dstu3.resources;

import com.lanbelor.fhir.mapping.FhirUtils;
import com.lanbelor.generalpurpose.utils.hl7.datetime.CommonTS;
import com.lanbelor.generalpurpose.utils.hl7.datetime.DataTypeException;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.uk.pds.holders.PdsAddressHolder;
import com.lanbelor.uk.pds.holders.PdsEntityNameHolder;
import com.lanbelor.uk.pds.holders.PdsTelecomHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.JAXBElement;

import org.hl7.fhir.dstu3.model.CodeableConcept;
import org.hl7.fhir.dstu3.model.Coding;
import org.hl7.fhir.dstu3.model.Extension;
import org.hl7.fhir.dstu3.model.Identifier;
import org.hl7.fhir.dstu3.model.Meta;
import org.hl7.fhir.dstu3.model.Organization;
import org.hl7.fhir.dstu3.model.Patient;
import org.hl7.fhir.dstu3.model.Period;
import org.hl7.fhir.dstu3.model.Reference;
import org.hl7.fhir.dstu3.model.StringType;

import pds.interactions.getNHSNumberResponse.COMTMT000014GB01GetNHSNumberResponseV10;
import pds.interactions.getNHSNumberResponse.COMTMT000014GB01Patient;
import pds.interactions.getNHSNumberResponse.COMTMT000014GB01Subject;
import pds.interactions.getPatientDetailsResponse.ADNHSAddressType2;
import pds.interactions.getPatientDetailsResponse.COMTMT000016GB01GetPatientDetailsResponseV10;
import pds.interactions.getPatientDetailsResponse.COMTMT000016GB01Patient;
import pds.interactions.getPatientDetailsResponse.COMTMT000016GB01Person;
import pds.interactions.getPatientDetailsResponse.COMTMT000016GB01Subject;
import pds.interactions.getPatientDetailsResponse.PNNHSPersonNameType2;
import pds.interactions.getPatientDetailsResponse.TEL;
import pds.interactions.verifyNhsNumberRespose.COMTMT000013GB01Component;
import pds.interactions.verifyNhsNumberRespose.COMTMT000013GB01VerifyNHSNumberResponseV10;

public class FhirPatientResource {

	//to pass the verified NHSId
	private String nhsNumber;
	
	/**
	 *  Creates a Patient resource.
	 *  @param getPatientDetailsResponse
	 *  @param organisation - the organisation resource which we are attached to
	 *  @param stl
	 *  @return The Patient resource
	 */
	public Patient createPatientResourceFromGetPatientDetails(JAXBElement<COMTMT000016GB01GetPatientDetailsResponseV10> getPatientDetailsResponse, Organization organisation, STL stl) {


		// Name comes from the patient, gender and birth date from its person, and telecom and
		// address from the patient's own lists.
		Patient patient = new Patient();

		JAXBElement<COMTMT000016GB01Subject> subject = getPatientDetailsResponse.getValue().getSubject();

		COMTMT000016GB01Patient pat = subject.getValue().getPatient();

		PNNHSPersonNameType2 name = pat.getName();
		patient.setName(buildHumanName(name));

		JAXBElement<COMTMT000016GB01Person> person = pat.getPatientPerson();
		patient.setGender(buildGender(person));

		patient.setBirthDate(buildBirthdate(person, stl));

		patient.setTelecom(buildTelecom(pat, stl));

		patient.setAddress(buildAddress(pat));
		
		// Must run before buildResourceId below, because it sets the nhsNumber that the id is
		// derived from.
		patient.setIdentifier(buildVerfiedNhsId(pat));

		// The organisation object itself is set on the reference rather than a reference string,
		// and a practitioner entry is added even when that organisation is empty.
		Reference reference = new Reference();
		reference.setResource(organisation);
		patient.addGeneralPractitioner(reference);
		
		patient.setId(buildResourceId());
		
		patient.setMeta(buildMeta());
		
		return patient;
	}

	/**
	 *  Creates a Patient resource.
	 *  @param getNhsNumberResponse
	 *  @param stl
	 *  @return The Patient resource
	 */
	public Patient createPatientResourceFromGetNhsNumber(JAXBElement<COMTMT000014GB01GetNHSNumberResponseV10> getNhsNumberResponse, STL stl) {


		// Only the identifier, id and profile are set; no demographics are mapped from this
		// response.
		Patient patient = new Patient();

		JAXBElement<COMTMT000014GB01Subject> subject = getNhsNumberResponse.getValue().getSubject();

		COMTMT000014GB01Patient pat = subject.getValue().getPatient();

		patient.setIdentifier(buildVerfiedNhsId(pat));
		
		patient.setId(buildResourceId());
		
		patient.setMeta(buildMeta());
		
		return patient;
	}
	
	/**
	 *  Creates a Patient resource.
	 *  @param verifyNhsNumberResponse
	 *  @param stl
	 *  @return The Patient resource
	 */
	public Patient createPatientResourceFromVerifyNhs(JAXBElement<COMTMT000013GB01VerifyNHSNumberResponseV10> verifyNhsNumberResponse, STL stl) {


		Patient patient = new Patient();

		// The NHS number is the extension of the patient id nested under the component's valid
		// identifier subject, and it is passed as a String so buildVerfiedNhsId stores it
		// directly.
		patient.setIdentifier(buildVerfiedNhsId(verifyNhsNumberResponse.getValue().getComponent().getValue().getValidIdentifier().getSubject().getPatient().getId().getExtension()));
		
		patient.setId(buildResourceId());
		
		patient.setMeta(buildMeta());
		
		return patient;
	}
	
	/**
	 * Each call gives a new Meta holding only the CareConnect Patient profile.
	 */
	private Meta buildMeta() {
		
		Meta meta = new Meta();
		meta.addProfile("https://fhir.hl7.org.uk/STU3/StructureDefinition/CareConnect-Patient-1");
		
		return meta;
	}
	
	/**
	 * Puts the stored nhsNumber as extension with a fixed root into an II and lets FhirUtils
	 * encode that as the resource id; if no identifier has been built yet, the extension is null.
	 */
	private String buildResourceId() {
		II ii = new II();

		ii.setExtension(nhsNumber);
		ii.setRoot("2.16.840.1.113883.2.1.4.1");

		return FhirUtils.encodeResourceId(ii);
	}
	
	/**
	 * Returns a single HumanName built from the holder, with the family name, then given names and
	 * prefixes copied in the holder's order; an empty given or prefix list gives an empty FHIR
	 * list.
	 */
	private List<org.hl7.fhir.dstu3.model.HumanName> buildHumanName(PNNHSPersonNameType2 name){

		List<org.hl7.fhir.dstu3.model.HumanName> humanNameList = new ArrayList<org.hl7.fhir.dstu3.model.HumanName>();
		org.hl7.fhir.dstu3.model.HumanName humanName = new org.hl7.fhir.dstu3.model.HumanName();
		PdsEntityNameHolder pdsEntityNameHolder = new PdsEntityNameHolder(name);

		humanName.setFamily(pdsEntityNameHolder.getFamily());

		List<StringType> givenList = new ArrayList<StringType>();
		StringType st = null;
		for(int i=0;i< pdsEntityNameHolder.getGiven().size();i++){
			st = new StringType();
			st.setValue(pdsEntityNameHolder.getGiven().get(i));
			givenList.add(st);
		}
		humanName.setGiven(givenList);

		List<org.hl7.fhir.dstu3.model.StringType> prefixList = new ArrayList<org.hl7.fhir.dstu3.model.StringType>();
		for(int i=0;i< pdsEntityNameHolder.getPrefix().size();i++){
			st = new StringType();
			st.setValue(pdsEntityNameHolder.getPrefix().get(i));
			prefixList.add(st);
		}
		humanName.setPrefix(prefixList);

		humanNameList.add(humanName);

		return humanNameList;
	}

	private org.hl7.fhir.dstu3.model.Enumerations.AdministrativeGender buildGender(JAXBElement<COMTMT000016GB01Person> person){
		// Compares the gender code text: "1" gives MALE, "2" FEMALE, "0" UNKNOWN and "9" OTHER,
		// and any other code falls back to UNKNOWN.
		if(person.getValue().getAdministrativeGenderCode().getCode().equals("1"))
			return org.hl7.fhir.dstu3.model.Enumerations.AdministrativeGender.MALE;
		else if(person.getValue().getAdministrativeGenderCode().getCode().equals("2"))
			return org.hl7.fhir.dstu3.model.Enumerations.AdministrativeGender.FEMALE;
		else if(person.getValue().getAdministrativeGenderCode().getCode().equals("0"))
			return org.hl7.fhir.dstu3.model.Enumerations.AdministrativeGender.UNKNOWN;
		else if(person.getValue().getAdministrativeGenderCode().getCode().equals("9"))
			return org.hl7.fhir.dstu3.model.Enumerations.AdministrativeGender.OTHER;
		else return org.hl7.fhir.dstu3.model.Enumerations.AdministrativeGender.UNKNOWN;
	}

	/**
	 * A birth time that the HL7 timestamp parser rejects is logged through stl and leaves the
	 * birth date null instead of failing the whole conversion.
	 */
	private Date buildBirthdate(JAXBElement<COMTMT000016GB01Person> person, STL stl){
		try{
			return CommonTS.fromHl7TSFormat(person.getValue().getBirthTime().getValue());
		} catch (DataTypeException e) {
			stl.error(e.getMessage());
			return null;
		}
	}

	/**
	 * Produces exactly one ContactPoint per telecom entry, so the output list has the same size as
	 * the input list.
	 */
	private List<org.hl7.fhir.dstu3.model.ContactPoint> buildTelecom(COMTMT000016GB01Patient pat, STL stl){

		List<org.hl7.fhir.dstu3.model.ContactPoint> contactPoints = new ArrayList<org.hl7.fhir.dstu3.model.ContactPoint>();

		List<TEL> telecomList = pat.getTelecom();
		for(int i=0; i<telecomList.size(); i++) {
			PdsTelecomHolder pdsTelecomHolder = new PdsTelecomHolder(telecomList.get(i));
			org.hl7.fhir.dstu3.model.ContactPoint contactPoint = new org.hl7.fhir.dstu3.model.ContactPoint();

			// Only the first non-null of home phone, home email, business phone and business email
			// is used; for example, an entry with both a home phone and a home email becomes a
			// HOME PHONE point. If all four are null, the point keeps only its period.
			if(pdsTelecomHolder.getHomePhone() != null) {
				contactPoint.setUse(org.hl7.fhir.dstu3.model.ContactPoint.ContactPointUse.HOME);
				contactPoint.setSystem(org.hl7.fhir.dstu3.model.ContactPoint.ContactPointSystem.PHONE);
				contactPoint.setValue(pdsTelecomHolder.getHomePhone());
			} else if(pdsTelecomHolder.getHomeEmail() != null) {
				contactPoint.setUse(org.hl7.fhir.dstu3.model.ContactPoint.ContactPointUse.HOME);
				contactPoint.setSystem(org.hl7.fhir.dstu3.model.ContactPoint.ContactPointSystem.EMAIL);
				contactPoint.setValue(pdsTelecomHolder.getHomeEmail());
			} else if(pdsTelecomHolder.getBusinessPhone() != null) {
				contactPoint.setUse(org.hl7.fhir.dstu3.model.ContactPoint.ContactPointUse.WORK);
				contactPoint.setSystem(org.hl7.fhir.dstu3.model.ContactPoint.ContactPointSystem.PHONE);
				contactPoint.setValue(pdsTelecomHolder.getBusinessPhone());
			} else if(pdsTelecomHolder.getBusinessEmail() != null) {
				contactPoint.setUse(org.hl7.fhir.dstu3.model.ContactPoint.ContactPointUse.WORK);
				contactPoint.setSystem(org.hl7.fhir.dstu3.model.ContactPoint.ContactPointSystem.EMAIL);
				contactPoint.setValue(pdsTelecomHolder.getBusinessEmail());
			}

			// A Period is always attached, possibly with neither bound set; a bound whose
			// timestamp fails to parse is logged and left unset, and the other bound is still
			// tried.
			Period period = new Period();
			if(pdsTelecomHolder.hasLow()) {
				try {
					period.setStart(CommonTS.fromHl7TSFormat(pdsTelecomHolder.getUseableLow()));
				} catch(DataTypeException e) {
					stl.error(e.getMessage());
				}
			}
			if(pdsTelecomHolder.hasHigh()) {
				try {
					period.setEnd(CommonTS.fromHl7TSFormat(pdsTelecomHolder.getUseableHigh()));
				} catch(DataTypeException e) {
					stl.error(e.getMessage());
				}

			}
			contactPoint.setPeriod(period);

			contactPoints.add(contactPoint);
		}

		return contactPoints;
	}

	private List<org.hl7.fhir.dstu3.model.Address> buildAddress(COMTMT000016GB01Patient pat){

		List<org.hl7.fhir.dstu3.model.Address> addressList = new ArrayList<org.hl7.fhir.dstu3.model.Address>();

		// Each PDS address gives one FHIR address with its postcode and its street lines in order.
		List<ADNHSAddressType2> addrList = pat.getAddr();
		for(int i=0;i<addrList.size();i++) {
			PdsAddressHolder address = new PdsAddressHolder(addrList.get(i));

			org.hl7.fhir.dstu3.model.Address fhirAddress = new org.hl7.fhir.dstu3.model.Address();

			fhirAddress.setPostalCode(address.getPostalCode());

			List<StringType> lineList = new ArrayList<StringType>();
			StringType st = null;
			for(int j=0;j<address.getStreetAddressLine().size();j++) {
				st = new StringType();
				st.setValue(address.getStreetAddressLine().get(j));
				lineList.add(st);
			}

			fhirAddress.setLine(lineList);
			// The use code is upper-cased first, so "h" and "H" both set HOME; any other code
			// leaves the use unset.
			switch (address.getAddressUse().toUpperCase()){
				case "H": fhirAddress.setUse(org.hl7.fhir.dstu3.model.Address.AddressUse.HOME); break;
			}
			addressList.add(fhirAddress);
		}
		return addressList;
	}

	/**
	 * Accepts either a plain NHS number String or one of two patient types, and for a patient
	 * takes the value from the extension of its first id. Every identifier it returns carries the
	 * nhs-number system and one verification-status extension fixed at code 01, "Number present
	 * and verified".
	 */
	private List<Identifier> buildVerfiedNhsId(Object nhs){
		List<Extension> extList = new ArrayList<Extension>();
		Extension ext = new Extension();
        ext.setUrl("https://fhir.hl7.org.uk/STU3/StructureDefinition/Extension-CareConnect-NHSNumberVerificationStatus-1");
        CodeableConcept verifyStatus = new CodeableConcept();
        Coding t = new Coding();
        t.setSystem("https://fhir.hl7.org.uk/STU3/CodeSystem/CareConnect-NHSNumberVerificationStatus-1");
        t.setCode("01");
        t.setDisplay("Number present and verified");
        verifyStatus.addCoding(t);
        ext.setValue(verifyStatus);
        extList.add(ext);
        
		List<Identifier> identifierList = new ArrayList<Identifier>();

			Identifier iden = new Identifier();
			// Each branch also stores the number in nhsNumber for buildResourceId; an argument of
			// any other type leaves the identifier without a value and nhsNumber unchanged.
			if(nhs instanceof String) {
				iden.setValue((String) nhs);
				nhsNumber = (String) nhs;
			}
			else if(nhs instanceof COMTMT000014GB01Patient) {
				COMTMT000014GB01Patient pat = (COMTMT000014GB01Patient) nhs;
				// The two patient classes come from separate generated packages, so each branch
				// casts the id to its own package's II to read the extension.
				iden.setValue(((pds.interactions.getNHSNumberResponse.II)pat.getId().get(0)).getExtension());
				nhsNumber = ((pds.interactions.getNHSNumberResponse.II)pat.getId().get(0)).getExtension();
			} else if(nhs instanceof COMTMT000016GB01Patient) {
				COMTMT000016GB01Patient pat = (COMTMT000016GB01Patient) nhs;
				iden.setValue(((pds.interactions.getPatientDetailsResponse.II)pat.getId().get(0)).getExtension());
				nhsNumber = ((pds.interactions.getPatientDetailsResponse.II)pat.getId().get(0)).getExtension();
			}

			iden.setSystem("https://fhir.nhs.uk/Id/nhs-number");
			iden.setExtension(extList);
			identifierList.add(iden);

		return identifierList;
	}

}
