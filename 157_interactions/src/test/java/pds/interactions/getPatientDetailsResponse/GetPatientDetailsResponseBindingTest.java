/*
 * Checks that a full getPatientDetailsResponse survives a read, a marshal and a second read, and
 * that an explicit nil on a nested element is kept. One assertPatient call walks the decoded tree
 * for both passes, and parts and text flatten the mixed name and address content into comparable
 * strings.
 */
package pds.interactions.getPatientDetailsResponse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;

/** Job: (un)marshal the PDS getPatientDetailsResponse-v1-0 message. */
class GetPatientDetailsResponseBindingTest {

	/**
	 * Covers every branch assertPatient inspects: id, name parts, home address, telecom with
	 * usable period, and a person with gender code, birth time and GP practice.
	 */
	private static final String XML = """
			<getPatientDetailsResponse-v1-0 xmlns="urn:hl7-org:v3" classCode="OBS" moodCode="EVN">
			  <value code="SMSP-0000" codeSystem="2.16.840.1.113883.2.1.3.2.4.17.285" displayName="Success"/>
			  <subject typeCode="SBJ">
			    <patient classCode="PAT">
			      <id root="2.16.840.1.113883.2.1.4.1" extension="9449306621"/>
			      <name>
			        <prefix>Mrs</prefix>
			        <given>Jane</given>
			        <given>Anne</given>
			        <family>Smith</family>
			      </name>
			      <addr use="H">
			        <streetAddressLine>1 Trevelyan Square</streetAddressLine>
			        <streetAddressLine>Leeds</streetAddressLine>
			        <postalCode>LS1 6AE</postalCode>
			      </addr>
			      <telecom use="H" value="tel:01132806000">
			        <useablePeriod>
			          <low value="20100101"/>
			          <high value="20301231"/>
			        </useablePeriod>
			      </telecom>
			      <patientPerson classCode="PSN" determinerCode="INSTANCE">
			        <administrativeGenderCode code="2"/>
			        <birthTime value="19800412"/>
			        <gPPractice classCode="SDLOC">
			          <addr>
			            <streetAddressLine>Park Surgery</streetAddressLine>
			            <postalCode>LS2 7UE</postalCode>
			          </addr>
			          <locationOrganization classCode="ORG" determinerCode="INSTANCE">
			            <id root="2.16.840.1.113883.2.1.4.3" extension="B82033"/>
			          </locationOrganization>
			        </gPPractice>
			      </patientPerson>
			    </patient>
			  </subject>
			</getPatientDetailsResponse-v1-0>
			""";

	@Test
	void patientDetailsReadAndWrittenBack() throws Exception {
		JAXBContext ctx = JAXBContext.newInstance("pds.interactions.getPatientDetailsResponse");
		JAXBElement<COMTMT000016GB01GetPatientDetailsResponseV10> rsp = read(ctx, XML);
		// The same assertions run on the first read and on the re-read output, so any field lost
		// on marshal shows here.
		assertPatient(rsp.getValue().getSubject().getValue().getPatient());

		StringWriter out = new StringWriter();
		ctx.createMarshaller().marshal(rsp, out);
		assertPatient(read(ctx, out.toString()).getValue().getSubject().getValue().getPatient());
	}

	@Test
	void nilGPPracticeComesBackNil() throws Exception {
		// The xsi prefix must be declared or the nil attribute would not parse; the patient is
		// otherwise kept minimal.
		String xml = """
				<getPatientDetailsResponse-v1-0 xmlns="urn:hl7-org:v3" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance">
				  <subject><patient><id extension="9449306621"/><patientPerson><gPPractice xsi:nil="true"/></patientPerson></patient></subject>
				</getPatientDetailsResponse-v1-0>
				""";
		JAXBContext ctx = JAXBContext.newInstance("pds.interactions.getPatientDetailsResponse");
		// patientPerson is itself a JAXBElement, so nil state can be checked at each level.
		JAXBElement<COMTMT000016GB01Person> person = read(ctx, xml).getValue().getSubject().getValue().getPatient().getPatientPerson();
		// The person element is present, so only its child should be nil.
		assertFalse(person.isNil());
		// xsi:nil="true" is reported through isNil() on the wrapper rather than as a null value.
		assertTrue(person.getValue().getGPPractice().isNil());
	}

	private static void assertPatient(COMTMT000016GB01Patient pat) {
		assertEquals("9449306621", pat.getId().get(0).getExtension());
		// Name content is mixed, so order is kept: prefix, two given, then family.
		assertEquals(List.of("prefix=Mrs", "given=Jane", "given=Anne", "family=Smith"), parts(pat.getName().getContent()));

		ADNHSAddressType2 addr = pat.getAddr().get(0);
		// The use attribute becomes a list of enum values; "H" maps to CsPostalAddressUse.H.
		assertEquals(List.of(CsPostalAddressUse.H), addr.getUse());
		assertEquals(List.of("streetAddressLine=1 Trevelyan Square", "streetAddressLine=Leeds", "postalCode=LS1 6AE"), parts(addr.getContent()));

		TEL tel = pat.getTelecom().get(0);
		assertEquals("tel:01132806000", tel.getValue());
		assertEquals(List.of(CsTelecommunicationAddressUse.H), tel.getUse());
		// Period bounds are compared as the strings written in the XML, not as parsed times.
		assertEquals("20100101", tel.getUseablePeriod().get(0).getLow().getValue());
		assertEquals("20301231", tel.getUseablePeriod().get(0).getHigh().getValue());

		COMTMT000016GB01Person person = pat.getPatientPerson().getValue();
		// The gender code is compared as the raw string from the XML.
		assertEquals("2", person.getAdministrativeGenderCode().getCode());
		assertEquals("19800412", person.getBirthTime().getValue());
		// gPPractice is wrapped in a JAXBElement here, matching the nil test above.
		COMTMT000016GB01GPPractice practice = person.getGPPractice().getValue();
		assertEquals(List.of("streetAddressLine=Park Surgery", "postalCode=LS2 7UE"), parts(practice.getAddr().getContent()));
		assertEquals("B82033", practice.getLocationOrganization().getValue().getId().getExtension());
		assertEquals("2.16.840.1.113883.2.1.4.3", practice.getLocationOrganization().getValue().getId().getRoot());
	}

	/** The element parts of a name or address as "element=text", skipping the whitespace between them. */
	private static List<String> parts(List<Serializable> content) {
		List<String> parts = new ArrayList<>();
		for (Serializable s : content) {
			if (s instanceof JAXBElement) {
				JAXBElement<?> part = (JAXBElement<?>) s;
				// Each part's value is cast to ST; for example <given>Jane</given> yields
				// "given=Jane".
				parts.add(part.getName().getLocalPart() + "=" + String.join("", text(((ST) part.getValue()).getContent())));
			}
		}
		return parts;
	}

	private static List<String> text(List<Serializable> content) {
		List<String> text = new ArrayList<>();
		for (Serializable s : content) {
			// Each item is cast to String, so a non-text item throws ClassCastException and fails
			// the test.
			text.add((String) s);
		}
		return text;
	}

	/**
	 * Unmarshalling by declared type works whatever root name the XML uses.
	 */
	private static JAXBElement<COMTMT000016GB01GetPatientDetailsResponseV10> read(JAXBContext ctx, String xml) throws Exception {
		return ctx.createUnmarshaller().unmarshal(new StreamSource(new StringReader(xml)), COMTMT000016GB01GetPatientDetailsResponseV10.class);
	}
}
