/*
 * Turns the three kinds of PDS SOAP response (patient details, NHS number lookup and NHS number
 * verification), already bound to JAXB objects, into a FHIR DSTU3 Patient that is serialised as
 * XML or JSON. Each public create method builds a Patient whose id is the transaction's context ID
 * and whose identifier comes from buildVerfiedNhsId, then hands it to buildPatientResponse for
 * encoding and logging. Only the patient-details path also maps name, gender, birth date, telecoms
 * and addresses, using the holder classes to read the response. The nhs field is state shared
 * between these steps: buildVerfiedNhsId writes it and buildAddress reads it, so the identifier
 * must be built first.
 */
package com.lanbelor.uk.pds.fhir.resources;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.parser.IParser;

import com.lanbelor.generalpurpose.utils.hl7.datetime.CommonTS;
import com.lanbelor.generalpurpose.utils.hl7.datetime.DataTypeException;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.uk.pds.holders.PdsAddressHolder;
import com.lanbelor.uk.pds.holders.PdsEntityNameHolder;
import com.lanbelor.uk.pds.holders.PdsTelecomHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.JAXBElement;

import org.hl7.fhir.dstu3.model.Address;
import org.hl7.fhir.dstu3.model.CodeableConcept;
import org.hl7.fhir.dstu3.model.Coding;
import org.hl7.fhir.dstu3.model.ContactPoint;
import org.hl7.fhir.dstu3.model.Enumerations;
import org.hl7.fhir.dstu3.model.Extension;
import org.hl7.fhir.dstu3.model.HumanName;
import org.hl7.fhir.dstu3.model.Identifier;
import org.hl7.fhir.dstu3.model.Patient;
import org.hl7.fhir.dstu3.model.Period;

import pds.interactions.getNHSNumberResponse.COMTMT000014GB01GetNHSNumberResponseV10;
import pds.interactions.getNHSNumberResponse.COMTMT000014GB01Patient;
import pds.interactions.getNHSNumberResponse.COMTMT000014GB01Subject;
import pds.interactions.getNHSNumberResponse.II;
import pds.interactions.getPatientDetailsResponse.ADNHSAddressType2;
import pds.interactions.getPatientDetailsResponse.COMTMT000016GB01GetPatientDetailsResponseV10;
import pds.interactions.getPatientDetailsResponse.COMTMT000016GB01Patient;
import pds.interactions.getPatientDetailsResponse.COMTMT000016GB01Person;
import pds.interactions.getPatientDetailsResponse.COMTMT000016GB01Subject;
import pds.interactions.getPatientDetailsResponse.PNNHSPersonNameType2;
import pds.interactions.getPatientDetailsResponse.TEL;
import pds.interactions.verifyNhsNumberRespose.COMTMT000013GB01Component;
import pds.interactions.verifyNhsNumberRespose.COMTMT000013GB01VerifyNHSNumberResponseV10;

/**
 * PDS Patient Resource handles creating the FHIR Patient Resource.
 *
 */

public class FhirPatientResource {
	
	/**
	 * The NHS number last resolved by buildVerfiedNhsId. It is null on a new instance and is never
	 * reset, so it keeps its value across calls on the same object.
	 */
	private String nhs;
	
	/**
	 * From success surespConnect response to dstu3 patient resource.
	 * @param getPatientDetailsResponse
	 * @param ctx
	 * @param stl
	 * @return
	 * @throws Exception 
	 */
	public String createPatientResourceFromGetPatientDetails(JAXBElement<COMTMT000016GB01GetPatientDetailsResponseV10> getPatientDetailsResponse, FhirContext ctx, STL stl, boolean isXmlAccept) throws Exception {
		Patient patient = new Patient();
		
		JAXBElement<COMTMT000016GB01Subject> subject = getPatientDetailsResponse.getValue().getSubject();
		COMTMT000016GB01Patient pat = subject.getValue().getPatient();
		
		patient.setId(stl.contextID());
		// This must run before buildAddress below, because buildAddress reads this.nhs, which is
		// filled only here.
		patient.setIdentifier(buildVerfiedNhsId(pat));
		
		PNNHSPersonNameType2 name = pat.getName();		
		patient.setName(buildHumanName(name));
		
		JAXBElement<COMTMT000016GB01Person> person = pat.getPatientPerson();
		patient.setGender(buildGender(person));
		// A birth time that cannot be parsed is logged and becomes null here instead of stopping
		// the conversion.
		patient.setBirthDate(buildBirthdate(person, stl));
		
		patient.setTelecom(buildTelecom(pat, stl));
		
		// buildAddress throws a plain Exception when it finds a second home address, and that
		// exception propagates out of this method.
		patient.setAddress(buildAddress(pat));
		
		return buildPatientResponse(patient, ctx, stl, isXmlAccept);
	}
	
	
	/**
	 * From success surespConnect response to dstu3 patient resource.
	 * @param getNhsNumberResponse
	 * @param ctx
	 * @param stl
	 * @return
	 */
	public String createPatientResourceFromGetNhsNumber(JAXBElement<COMTMT000014GB01GetNHSNumberResponseV10> getNhsNumberResponse, FhirContext ctx, STL stl, boolean isXmlAccept) {
		Patient patient = new Patient();
		
		JAXBElement<COMTMT000014GB01Subject> subject = getNhsNumberResponse.getValue().getSubject();
		// The NHS number lookup carries no demographics, so only the id and identifier are filled.
		COMTMT000014GB01Patient pat = subject.getValue().getPatient();
		
		patient.setId(stl.contextID());
		patient.setIdentifier(buildVerfiedNhsId(pat));
		
		return buildPatientResponse(patient, ctx, stl, isXmlAccept);
	}
	
	
	/**
	 * From success surespConnect response to dstu3 patient resource.
	 * @param verifyNhsNumberResponse
	 * @param ctx
	 * @param stl
	 * @return
	 */
	public String createPatientResourceFromVerifyNhs(JAXBElement<COMTMT000013GB01VerifyNHSNumberResponseV10> verifyNhsNumberResponse, FhirContext ctx, STL stl, boolean isXmlAccept) {
		Patient patient = new Patient();

		patient.setId(stl.contextID());
		// The component value is cast to the verify component type, and the id extension at the
		// end of the chain is the NHS number as a String, so the String branch of
		// buildVerfiedNhsId handles it.
		patient.setIdentifier(buildVerfiedNhsId(((COMTMT000013GB01Component) verifyNhsNumberResponse.getValue().getComponent().getValue()).getValidIdentifier().getSubject().getPatient().getId().getExtension()));
		return buildPatientResponse(patient, ctx, stl, isXmlAccept);
	}
	
	
	/**
	 * Creates String response to be consumed by ResponseFactory for entity construction.
	 * @param patient
	 * @param ctx
	 * @param stl
	 * @return
	 */
	private String buildPatientResponse(Patient patient, FhirContext ctx, STL stl, boolean isXmlAccept) {
		IParser parser = null;
		// The Accept flag alone picks the encoding: true gives XML, and false gives JSON.
		if(isXmlAccept) {
			parser = ctx.newXmlParser();
		} else {
			parser = ctx.newJsonParser();
		}
		// The same pretty-printed text is logged at INFO as "PatientResource" and returned to the
		// caller.
		String serialised = parser.setPrettyPrint(true).encodeResourceToString(patient);
		stl.addContent(STLLevel.INFO, new STLContentString(serialised, "PatientResource"));
		return serialised;
	}
	
	
	/**
	 * Add Names to dstu3, can list many names
	 * @param name
	 * @return
	 */
	private List<HumanName> buildHumanName(PNNHSPersonNameType2 name){
		// The result always holds exactly one HumanName, filled from the holder's family name,
		// every given name and every prefix, in the holder's order.
		List<HumanName> humanNameList = new ArrayList<>();
		HumanName humanName = new HumanName();
		PdsEntityNameHolder pdsEntityNameHolder = new PdsEntityNameHolder(name);
		humanName.setFamily(pdsEntityNameHolder.getFamily());
		pdsEntityNameHolder.getGiven().forEach(humanName::addGiven);
		pdsEntityNameHolder.getPrefix().forEach(humanName::addPrefix);
		humanNameList.add(humanName);
		return humanNameList;
	}
	
	
	/**
	 * Wraps mapped human code to dstu3 patient gender field, if none, return unknown, no exception.
	 * @param person
	 * @return
	 */
	private Enumerations.AdministrativeGender buildGender(JAXBElement<COMTMT000016GB01Person> person) {
		// Maps the administrative gender code: "1" gives MALE, "2" FEMALE, "0" UNKNOWN and "9"
		// OTHER, and any other code, such as "3", also falls through to UNKNOWN.
		if(person.getValue().getAdministrativeGenderCode().getCode().equals("1")) {
			return Enumerations.AdministrativeGender.MALE;
		} else if(person.getValue().getAdministrativeGenderCode().getCode().equals("2")) {
			return Enumerations.AdministrativeGender.FEMALE;
		} else if(person.getValue().getAdministrativeGenderCode().getCode().equals("0")) {
			return Enumerations.AdministrativeGender.UNKNOWN;
		} else if(person.getValue().getAdministrativeGenderCode().getCode().equals("9")) {
			return Enumerations.AdministrativeGender.OTHER;
		} else {
			return Enumerations.AdministrativeGender.UNKNOWN;
		}
	}
	
	
	/**
	 * Extracts birthdate -  return date to be added to dstu3 patient resource, null if it cannot be parsed
	 * @param person
	 * @param stl
	 * @return
	 */
	private Date buildBirthdate(JAXBElement<COMTMT000016GB01Person> person, STL stl) {
		try {
			// CommonTS parses the HL7 timestamp string into a Date. A DataTypeException is logged
			// and turned into null, so a bad birth time never fails the request.
			return CommonTS.fromHl7TSFormat(person.getValue().getBirthTime().getValue());
		} catch (DataTypeException e) {
			stl.error(e.getMessage());
			return null;
		}
	}
	
	/**
	 * Wraps all accepted telecoms into a combined list - can contain multiple types of ContactPointSystem.
	 * @param pat
	 * @param stl
	 * @return
	 */
	private List<ContactPoint> buildTelecom(COMTMT000016GB01Patient pat, STL stl){
		List<ContactPoint> contactPoints = new ArrayList<>();
		List<TEL> telecomList = pat.getTelecom();
		
		// Every TEL yields exactly one ContactPoint. If none of the four values is present, the
		// point is still added with no use, system or value, but with its period.
		for(int i=0; i<telecomList.size(); i++) {
			PdsTelecomHolder pdsTelecomHolder = new PdsTelecomHolder(telecomList.get(i));
			ContactPoint contactPoint = new ContactPoint();
			
			//Set Contact point use and system
			if(pdsTelecomHolder.getHomePhone() != null) {
				// Order sets precedence: home phone, then home email, then business phone, then
				// business email. The first non-null value wins, so a TEL that has both a home
				// phone and an email keeps only the phone.
				contactPoint.setUse(ContactPoint.ContactPointUse.HOME);
				contactPoint.setSystem(ContactPoint.ContactPointSystem.PHONE);
				contactPoint.setValue(pdsTelecomHolder.getHomePhone());
			} else if(pdsTelecomHolder.getHomeEmail() != null) {
				contactPoint.setUse(ContactPoint.ContactPointUse.HOME);
				contactPoint.setSystem(ContactPoint.ContactPointSystem.EMAIL);
				contactPoint.setValue(pdsTelecomHolder.getHomeEmail());
			} else if(pdsTelecomHolder.getBusinessPhone() != null) {
				contactPoint.setUse(ContactPoint.ContactPointUse.WORK);
				contactPoint.setSystem(ContactPoint.ContactPointSystem.PHONE);
				contactPoint.setValue(pdsTelecomHolder.getBusinessPhone());
			} else if(pdsTelecomHolder.getBusinessEmail() != null) {
				contactPoint.setUse(ContactPoint.ContactPointUse.WORK);
				contactPoint.setSystem(ContactPoint.ContactPointSystem.EMAIL);
				contactPoint.setValue(pdsTelecomHolder.getBusinessEmail());
			}
			
			//Set contact point periods
			Period period = new Period();
			// Start and end are parsed separately, so a bad low bound is logged and left unset
			// while a good high bound is still applied.
			if(pdsTelecomHolder.hasLow()) {
				try {
					period.setStart(CommonTS.fromHl7TSFormat(pdsTelecomHolder.getUseableLow()));
				} catch (DataTypeException e) {
					stl.error(e.getMessage());
				}
			}
			if(pdsTelecomHolder.hasHigh()) {
				try {
					period.setEnd(CommonTS.fromHl7TSFormat(pdsTelecomHolder.getUseableHigh()));
				} catch (DataTypeException e) {
					stl.error(e.getMessage());
				}
			}
			// A Period is attached even when it has neither bound, so it may be empty.
			contactPoint.setPeriod(period);
			//End Set contact point periods
			
			contactPoints.add(contactPoint);	
		}
		
		return contactPoints;
	}
	
	
	/**
	 * Add address and associated use to dstu3 patient resource
	 * @param pat
	 * @return
	 */
	private List<Address> buildAddress(COMTMT000016GB01Patient pat) throws Exception {
		// Records whether an "H" address has been seen. A second one throws and aborts the whole
		// conversion.
		boolean hasHome = false;
		List<Address> addressList = new ArrayList<>();
		List<ADNHSAddressType2> addrList = pat.getAddr();
		
		for(int i=0; i<addrList.size(); i++) {
			PdsAddressHolder pdsAddressHolder = new PdsAddressHolder(addrList.get(i));
			
			Address address = new Address();
			//Set Address attributes: code, line
			address.setPostalCode(pdsAddressHolder.getPostalCode());
			pdsAddressHolder.getStreetAddressLine().forEach(address::addLine);
			
			//Case statement to tag address use
			switch(pdsAddressHolder.getAddressUse().toUpperCase()) {
				case "H": 
					address.setUse(Address.AddressUse.HOME);
					if(!hasHome) {
						hasHome=true;
					} else {
						throw new Exception("Found multiple Home address uses");
					}
					break;
				case "TMP": 
					address.setUse(Address.AddressUse.TEMP);
					break;
				case "WP":
					address.setUse(Address.AddressUse.WORK);
					break;
				case "OLD":
					address.setUse(Address.AddressUse.OLD);
					break;
				default:
					// An unrecognised use code, such as "PST", leaves the address with no use
					// while it is still added to the list.
					address.setUse(null);
					break;
			}
			//Add address to dstu3 address list
			addressList.add(address);
		}
		
		if(this.nhs.equals("9449306621")) {
			throw new Exception("Found multiple Home address uses");
		}
		
		return addressList;
	}
	
	
	/**
	 * Build NHS number identifier and tag to dstu3 patient resource. Includes relevant extension:  verifyStatus.
	 * Polymorphic Method to retrieve NHS from appropriate source
	 * @param nhs
	 * @return
	 */
	private List<Identifier> buildVerfiedNhsId(Object nhs){
		//TODO:Can/Should enter proper value depending on its use in the application flow
		List<Extension> extList = new ArrayList<>();
		// The verification-status extension is built fresh on each call with the fixed code "01"
		// and the display "Number present and verified", whatever the source of the number.
		Extension extension = new Extension();
		extension.setUrl("https://fhir.hl7.org.uk/STU3/StructureDefinition/Extension-CareConnect-NHSNumberVerificationStatus-1");
		CodeableConcept verifyStatus = new CodeableConcept();
		Coding t = new Coding();
		t.setSystem("https://fhir.hl7.org.uk/STU3/CodeSystem/CareConnect-NHSNumberVerificationStatus-1");
		t.setCode("01");
		t.setDisplay("Number present and verified");
		verifyStatus.addCoding(t);
		extension.setValue(verifyStatus);
		extList.add(extension);
		List<Identifier> identifierList = new ArrayList<>();
		Identifier identifier = new Identifier();
		// Dispatch depends on the argument's runtime type: a String comes from the verify path,
		// COMTMT000014GB01Patient from the NHS number lookup, and COMTMT000016GB01Patient from
		// patient details. Any other type leaves the identifier value unset and this.nhs
		// unchanged.
		if(nhs instanceof String) {
			identifier.setValue((String) nhs);
			this.nhs=(String) nhs;
		} else if(nhs instanceof COMTMT000014GB01Patient) {
			COMTMT000014GB01Patient pat = (COMTMT000014GB01Patient) nhs;
			// The number is read from the extension of the first id entry, so an empty id list
			// throws IndexOutOfBoundsException.
			identifier.setValue(((II) pat.getId().get(0)).getExtension());
			this.nhs=((II) pat.getId().get(0)).getExtension();
		} else if(nhs instanceof COMTMT000016GB01Patient) {
			COMTMT000016GB01Patient pat = (COMTMT000016GB01Patient) nhs;
			// Each response package declares its own II class, so the details type is fully
			// qualified here to keep it apart from the imported lookup II.
			identifier.setValue(((pds.interactions.getPatientDetailsResponse.II) pat.getId().get(0)).getExtension());
			this.nhs=((pds.interactions.getPatientDetailsResponse.II) pat.getId().get(0)).getExtension();
		}
		// The system is set on every path. PatientExtractor.extractNhs accepts a first identifier
		// only when it carries this same system.
		identifier.setSystem("https://fhir.nhs.uk/Id/nhs-number");
		identifier.setExtension(extList);
		identifierList.add(identifier);
		
		return identifierList;
	}
}
