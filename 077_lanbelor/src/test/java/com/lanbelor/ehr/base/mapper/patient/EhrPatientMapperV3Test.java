/*
 * Converts client patient DTOs into HL7 v3 PRPAMT201301UV02 patients, marshals them to XML with
 * JAXB, reads them back and maps them to DTOs again. One round trip uses the flat name and address
 * fields, and one uses the structured v3 name and address parts. A validator built over a shared
 * list records each callback the mapper makes, so a test can check their order and arguments.
 * Further tests check that mixing the two styles or omitting the PIDs is refused, that an XCPD
 * patient passes on its home community ID, and how acknowledgement details are mapped.
 */
package com.lanbelor.ehr.base.mapper.patient;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.ehr.base.mapper.patient.interfaces.EhrPatValidatorI;
import com.lanbelor.hl7v3.clients.response.AcknowledgementDetail;
import com.lanbelor.hl7v3.ws.common.AcknowledgementDetailType;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.ObjectFactory;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Patient;
import com.lanbelor.hl7v3.ws.interfaces.XCPDPatient;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldtoehr.pat.AddressPartClientDto;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.pat.EntityNameClientDto;
import com.melvitro.cldtoehr.pat.EntityNamePartClientDto;
import com.melvitro.cldtoehr.pat.PostalAddressClientDto;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;

class EhrPatientMapperV3Test {

	/**
	 * Qualified name of the JAXBElement that wraps the patient, so that it can be marshalled as
	 * the root of the XML text.
	 */
	private static final QName PATIENT = new QName("urn:hl7-org:v3", "patient");

	/**
	 * Builds a patient with only the flat fields set: one PID with root and namespace, plus name,
	 * address, contact, birth, nationality and protection data. Each call returns a fresh object,
	 * so one test can set fields such as the PID list to null without affecting another.
	 */
	private static EhrPatientClientDto legacyPatient() {
		EhrPatientClientDto dto = new EhrPatientClientDto();
		EhrPIDClientDto pid = new EhrPIDClientDto();
		pid.setPatientID("4711");
		EhrDomainClientDto dom = new EhrDomainClientDto();
		dom.setAuthUniversalID("1.2.3.4");
		dom.setAuthNamespaceID("HOSP");
		pid.setDomain(dom);
		dto.setPid(new ArrayList<EhrPIDClientDto>(Arrays.asList(pid)));
		dto.setFamilyName("Muster");
		dto.setGivenName("Anna");
		dto.setMiddleName("Maria");
		dto.setDegree("Dr.");
		// The name type code is written unchanged into the name's use attribute, including the
		// space between the two codes.
		dto.setNameTypeCode("L SRCH");
		dto.setCity("Wien");
		dto.setZip("1010");
		dto.setStreetAddress("Ring 1");
		dto.setMotherFamilyName("Huber");
		dto.setHomePhone("0123");
		dto.setEmailBusiness("anna@example.org");
		dto.setSex("F");
		dto.setBirthdate("19800102");
		dto.setBirthPlace("Graz");
		dto.setNationality("AT");
		dto.setProtectionIndicator("BOARD_MEMBER");
		return dto;
	}

	/**
	 * Marshals and then unmarshals, so the reverse mapping works on what the XML actually holds
	 * rather than on the in-memory object. The writer is filled as a side effect, so the caller
	 * can assert on the XML text.
	 */
	private static PRPAMT201301UV02Patient marshalAndRead(PRPAMT201301UV02Patient patient, StringWriter xml) throws Exception {
		JAXBContext ctx = JAXBContext.newInstance(ObjectFactory.class);
		Marshaller m = ctx.createMarshaller();
		m.marshal(new JAXBElement<PRPAMT201301UV02Patient>(PATIENT, PRPAMT201301UV02Patient.class, patient), xml);
		// Unmarshalling with the declared type binds the root element to the patient class
		// whatever the element's name is.
		return ctx.createUnmarshaller().unmarshal(new StreamSource(new StringReader(xml.toString())), PRPAMT201301UV02Patient.class).getValue();
	}

	@Test
	void clientDtoToV3MessageAndBack() throws Exception {
		// The final false selects the flat-field style, which the refusal message in a later test
		// calls useHL7v3Style.
		PRPAMT201301UV02Patient patient = EhrPatientMapperV3.convertEhrPatientClientDto2PRPAMT201301UV02Patient(legacyPatient(), false);
		StringWriter xml = new StringWriter();
		PRPAMT201301UV02Patient read = marshalAndRead(patient, xml);

		String text = xml.toString();
		// The domain root becomes the id root, the patient ID becomes the extension, and the
		// namespace becomes assigningAuthorityName.
		assertTrue(text.contains("<id root=\"1.2.3.4\" extension=\"4711\" assigningAuthorityName=\"HOSP\"/>"), text);
		// The middle name is written as a second given element, and the degree is written as a
		// prefix with qualifier AC.
		assertTrue(text.contains("<name use=\"L SRCH\"><family>Muster</family><given>Anna</given><given>Maria</given><prefix qualifier=\"AC\">Dr.</prefix></name>"), text);
		assertTrue(text.contains("<addr><streetAddressLine>Ring 1</streetAddressLine><city>Wien</city><postalCode>1010</postalCode></addr>"), text);
		assertTrue(text.contains("<telecom use=\"H\" value=\"tel:0123\"/>"), text);
		// Protection indicator BOARD_MEMBER is written as code BM and is read back as BOARD_MEMBER
		// further down.
		assertTrue(text.contains("<veryImportantPersonCode code=\"BM\"/>"), text);

		List<String> flagged = new ArrayList<String>();
		// The fifth argument false reads the patient back into the flat fields, matching the style
		// used for the conversion.
		EhrPatientClientDto dto = EhrPatientMapperV3.mapV3Pat(read, validator(flagged), null, new STLSoap(), false, false);
		assertEquals("Muster", dto.getFamilyName());
		assertEquals("Anna", dto.getGivenName());
		assertEquals("Maria", dto.getMiddleName());
		assertEquals("Dr.", dto.getDegree());
		assertEquals("L SRCH", dto.getNameTypeCode());
		assertEquals("Wien", dto.getCity());
		assertEquals("Ring 1", dto.getStreetAddress());
		assertEquals("Huber", dto.getMotherFamilyName());
		assertEquals("0123", dto.getHomePhone());
		assertEquals("anna@example.org", dto.getEmailBusiness());
		assertEquals("F", dto.getSex());
		assertEquals("19800102", dto.getBirthdate());
		assertEquals("Graz", dto.getBirthPlace());
		assertEquals("AT", dto.getNationality());
		assertEquals("BOARD_MEMBER", dto.getProtectionIndicator());
		assertEquals("4711", dto.getPid().get(0).getPatientID());
		assertEquals("1.2.3.4", dto.getPid().get(0).getDomain().getAuthUniversalID());
		// The domain type ISO appears on reading, although the DTO that was sent set no type.
		assertEquals("ISO", dto.getPid().get(0).getDomain().getAuthUniversalIDType());
		// The list order shows that the validator is called for the PID before it is called for
		// the patient.
		assertEquals(Arrays.asList("pid:4711", "patient:Muster"), flagged);
		// The subset behaviour value is taken from the validator, which always returns 2.
		assertEquals(2, dto.getSubsetPatIdBehaviorIntValue());
	}

	@Test
	void v3StyleNamesAndAddressesKeepPartsQualifiersAndValidTime() throws Exception {
		EhrPatientClientDto dto = new EhrPatientClientDto();
		EhrPIDClientDto pid = new EhrPIDClientDto();
		pid.setPatientID("1");
		EhrDomainClientDto dom = new EhrDomainClientDto();
		dom.setAuthUniversalID("1.2.3");
		pid.setDomain(dom);
		dto.setPid(new ArrayList<EhrPIDClientDto>(Arrays.asList(pid)));
		EntityNameClientDto name = new EntityNameClientDto();
		// The name's start of validity must survive the round trip; the address below checks the
		// end of validity instead.
		name.setValidTimeLow("20200101");
		name.setUse(new ArrayList<EntityNameClientDto.EntityNameUse>(Arrays.asList(EntityNameClientDto.EntityNameUse.L)));
		EntityNamePartClientDto fam = new EntityNamePartClientDto();
		fam.setPartType(EntityNamePartClientDto.EntityNamePartType.FAM);
		fam.setData("Berg");
		fam.setQualifier(new ArrayList<EntityNamePartClientDto.EntityNamePartQualifier>(Arrays.asList(EntityNamePartClientDto.EntityNamePartQualifier.BR)));
		name.addEntityNamePart(fam);
		dto.addEntityName(name);
		PostalAddressClientDto addr = new PostalAddressClientDto();
		addr.setValidTimeHigh("20301231");
		AddressPartClientDto house = new AddressPartClientDto();
		house.setPartType(AddressPartClientDto.AddressPartType.BNR);
		house.setData("12a");
		addr.addAddressPart(house);
		dto.addPostalAddres(addr);

		StringWriter xml = new StringWriter();
		// Here true selects the v3 style, so the name and address parts are mapped rather than the
		// flat fields.
		PRPAMT201301UV02Patient read = marshalAndRead(EhrPatientMapperV3.convertEhrPatientClientDto2PRPAMT201301UV02Patient(dto, true), xml);
		// The fifth argument true reads back into entity names and postal addresses, and a null
		// validator is accepted.
		EhrPatientClientDto back = EhrPatientMapperV3.mapV3Pat(read, null, null, new STLSoap(), true, false);

		EntityNameClientDto backName = back.getEntityName().get(0);
		assertEquals("20200101", backName.getValidTimeLow());
		assertEquals(Arrays.asList(EntityNameClientDto.EntityNameUse.L), backName.getUse());
		assertEquals("Berg", backName.getEntityNamePart().get(0).getData());
		assertEquals(Arrays.asList(EntityNamePartClientDto.EntityNamePartQualifier.BR), backName.getEntityNamePart().get(0).getQualifier());
		PostalAddressClientDto backAddr = back.getPostalAddress().get(0);
		assertEquals("20301231", backAddr.getValidTimeHigh());
		assertEquals(AddressPartClientDto.AddressPartType.BNR, backAddr.getAddressPart().get(0).getPartType());
		assertEquals("12a", backAddr.getAddressPart().get(0).getData());
	}

	@Test
	void mixedStylesAndInvalidPatientsAreRejected() {
		EhrPatientClientDto legacy = legacyPatient();
		// When the v3 style is requested, populated flat name fields are refused with exactly this
		// message by the 201302 conversion.
		Exception styles = assertThrows(Exception.class, () -> EhrPatientMapperV3.convertEhrPatientClientDto2PRPAMT201302UV02Patient(legacy, true));
		assertEquals("useHL7v3Style= true, but old NameFields are populated", styles.getMessage());

		EhrPatientClientDto noPid = legacyPatient();
		noPid.setPid(null);
		// A patient without any PID fails validation in the 201303 conversion with this message.
		Exception invalid = assertThrows(Exception.class, () -> EhrPatientMapperV3.convertEhrPatientClientDto2PRPAMT201303UV02Patient(noPid, false));
		assertEquals("Patient is not Valid!", invalid.getMessage());
	}

	@Test
	void xcpdPatientGetsHomeCommunityAndAcknowledgementDetailsAreMapped() throws Exception {
		PRPAMT201301UV02Patient patient = EhrPatientMapperV3.convertEhrPatientClientDto2PRPAMT201301UV02Patient(legacyPatient(), false);
		List<String> flagged = new ArrayList<String>();
		// The home community ID carried by the XCPD wrapper ends up on the DTO, and it is the
		// first value handed to the validator, before the PID and patient callbacks.
		EhrPatientClientDto dto = EhrPatientMapperV3.mapV3XCPDPat(new XCPDPatient(patient, "urn:oid:1.9.9"), validator(flagged), null, new STLSoap(), false);
		assertEquals("urn:oid:1.9.9", dto.getHomeCommunityId());
		assertEquals("home:urn:oid:1.9.9", flagged.get(0));

		CE code = new CE();
		code.setCode("204");
		code.setDisplayName("Unknown key identifier");
		List<com.lanbelor.ehr.base.common.patient.AcknowledgementDetail> ads = EhrPatientMapperV3.mapAcknowledgementDetail(
				Arrays.asList(new AcknowledgementDetail(AcknowledgementDetailType.E, code, "no such patient", "/id")));
		assertEquals("E", ads.get(0).getTypeCode());
		assertEquals("no such patient", ads.get(0).getText());
		// An empty list of details maps to null, not to an empty list.
		assertNull(EhrPatientMapperV3.mapAcknowledgementDetail(new ArrayList<AcknowledgementDetail>()));
	}

	/**
	 * Returns a validator that adds each callback as a prefixed string to the given list, reports
	 * subset behaviour 2 and allows remote submit.
	 */
	private static EhrPatValidatorI validator(List<String> flagged) {
		return new EhrPatValidatorI() {
			public void flagPatient(EhrPatientClientDto pat, STLSoap nfo) {
				flagged.add("patient:" + pat.getFamilyName());
			}

			public void flagEhrPidType(EhrPIDClientDto pid, STLSoap nfo) {
				flagged.add("pid:" + pid.getPatientID());
			}

			public int getSubSetPatIdBehavior() {
				return 2;
			}

			public boolean isAllowRemoteSubmit() {
				return true;
			}

			public void setHomeCommunityID(String homCmyId) {
				flagged.add("home:" + homCmyId);
			}
		};
	}
}
