/*
 * Round-trips a client patient DTO through a FHIR R4 Patient and back, checking identifiers, name
 * parts, address, contact data and demographics. It also checks that FHIR identifier systems carry
 * the urn:oid: prefix while the DTO's domain IDs do not. Each test builds its own DTO, so the
 * tests share no state.
 */
package com.lanbelor.ehr.base.mapper.patient;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.fhir.creator.r4.PatientCreator;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;
import java.util.Arrays;

import org.hl7.fhir.r4.model.Enumerations;
import org.hl7.fhir.r4.model.HumanName;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.Patient;
import org.junit.jupiter.api.Test;

class EhrPatientMapperFhirTest {

	@Test
	void clientDtoToFhirPatientAndBack() throws Exception {
		EhrPatientClientDto dto = new EhrPatientClientDto();
		EhrPIDClientDto pid = new EhrPIDClientDto();
		pid.setPatientID("4711");
		EhrDomainClientDto dom = new EhrDomainClientDto();
		dom.setAuthUniversalID("1.2.3.4");
		pid.setDomain(dom);
		dto.setPid(new ArrayList<EhrPIDClientDto>(Arrays.asList(pid)));
		dto.setFamilyName("Muster");
		dto.setGivenName("Anna");
		dto.setMiddleName("Maria");
		dto.setDegree("MSc");
		dto.setNameTypeCode("M");
		dto.setSecondFamilyName("Berg");
		dto.setCity("Wien");
		dto.setStreetAddress("Ring 1");
		dto.setHomePhone("0123");
		dto.setEmailBusiness("anna@example.org");
		dto.setSex("F");
		dto.setBirthdate("19800102");
		dto.setMultipleBirth(true);
		dto.setBirthPlace("Graz");
		dto.setCitizenship("AT");
		dto.setReligion("CATH");
		dto.setProtectionIndicator("BOARD_MEMBER");
		dto.setLanguage("de");

		// The domain's OID gains the urn:oid: prefix in the identifier system, name type code M
		// becomes name use MAIDEN, and sex F becomes gender FEMALE.
		Patient patient = EhrPatientMapperFhir.convertEhrPatientClientDto(dto, true);
		assertEquals("urn:oid:1.2.3.4", patient.getIdentifierFirstRep().getSystem());
		assertEquals(HumanName.NameUse.MAIDEN, patient.getNameFirstRep().getUse());
		assertEquals(Enumerations.AdministrativeGender.FEMALE, patient.getGender());
		assertTrue(patient.getMultipleBirthBooleanType().booleanValue());

		// The resource ID set here comes back as the DTO's logical ID with the Patient/ prefix, so
		// 123 becomes Patient/123.
		patient.setId("123");
		EhrPatientClientDto back = EhrPatientMapperFhir.mapFhirPat(patient, null, null, new STLSoap(), false);
		assertEquals("Patient/123", back.getLogicalId());
		assertEquals("Muster", back.getFamilyName());
		assertEquals("Anna", back.getGivenName());
		assertEquals("Maria", back.getMiddleName());
		assertEquals("MSc", back.getDegree());
		// The degree returns as the degree only; the name suffix stays null.
		assertNull(back.getNameSuffix());
		assertEquals("M", back.getNameTypeCode());
		assertEquals("Berg", back.getSecondFamilyName());
		assertEquals("Wien", back.getCity());
		assertEquals("Ring 1", back.getStreetAddress());
		assertEquals("0123", back.getHomePhone());
		assertEquals("anna@example.org", back.getEmailBusiness());
		assertEquals("F", back.getSex());
		// Only the leading eight characters are compared, so any text after the date in the
		// returned birth date does not fail the check.
		assertTrue(back.getBirthdate().startsWith("19800102"));
		assertEquals(Boolean.TRUE, back.isMultipleBirth());
		assertEquals("Graz", back.getBirthPlace());
		assertEquals("AT", back.getCitizenship());
		assertEquals("CATH", back.getReligion());
		assertEquals("BOARD_MEMBER", back.getProtectionIndicator());
		assertEquals("de", back.getLanguage());
		// The identifier maps back into the PID list with its value and its domain, with the
		// prefix stripped again.
		assertEquals("4711", back.getPid().get(0).getPatientID());
		assertEquals("1.2.3.4", back.getPid().get(0).getDomain().getAuthUniversalID());
	}

	@Test
	void anEmptyNationalityAddsNoExtension() throws Exception {
		EhrPatientClientDto dto = new EhrPatientClientDto();
		dto.setFamilyName("Muster");
		dto.setNationality("");
		// An empty nationality string must not produce a nationality extension on the resource.
		Patient patient = EhrPatientMapperFhir.convertEhrPatientClientDto(dto, true);
		assertTrue(patient.getExtensionsByUrl(PatientCreator.EXT_NATIONALITY).isEmpty());
	}

	@Test
	void identifiersAndDomainsConvertTheOidPrefix() {
		Identifier identifier = new Identifier().setSystem("urn:oid:1.2.3").setValue("9");
		// Mapping an identifier strips urn:oid: from its system to get the domain's universal ID,
		// and mapping the PID back adds it again, so 1.2.3 returns as urn:oid:1.2.3.
		EhrPIDClientDto pid = EhrPatientMapperFhir.mapPatID2EhrPID(identifier);
		assertEquals("1.2.3", pid.getDomain().getAuthUniversalID());
		assertEquals("urn:oid:1.2.3", EhrPatientMapperFhir.mapEhrPID(pid).getSystem());
		assertEquals("9", EhrPatientMapperFhir.mapEhrPID(pid).getValue());
		EhrDomainClientDto dom = new EhrDomainClientDto();
		// A universal ID that already carries the prefix keeps exactly one prefix and does not get
		// it twice.
		dom.setAuthUniversalID("urn:oid:1.2.3");
		assertEquals("urn:oid:1.2.3", EhrPatientMapperFhir.mapEhrDom(dom).getSystem());
	}
}
