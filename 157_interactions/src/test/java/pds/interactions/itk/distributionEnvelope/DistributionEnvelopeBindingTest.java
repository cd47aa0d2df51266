/*
 * Round-trips an ITK distribution envelope: reads a fixed envelope, asserts header, manifest,
 * handling spec and payload fields, marshals it and asserts again on the re-read. The read helper
 * also checks the root element name, so both passes confirm it.
 */
package pds.interactions.itk.distributionEnvelope;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/** Job: (un)marshal the ITK distribution envelope (address list, identity, manifest, payloads, handling). */
class DistributionEnvelopeBindingTest {

	/**
	 * One address, one audit id, one manifest item and one payload, with the manifest item id
	 * matching the payload id.
	 */
	private static final String XML = """
			<itk:DistributionEnvelope xmlns:itk="urn:nhs-itk:ns:201005">
			  <itk:header service="urn:nhs-itk:services:201005:getPatientDetails-v1-0" trackingid="7D3A3E51-2F7B-4C4D-9E5A-3F3B3D2C1A00">
			    <itk:addresslist>
			      <itk:address uri="urn:nhs-uk:addressing:ods:RHM"/>
			    </itk:addresslist>
			    <itk:auditIdentity>
			      <itk:id type="2.16.840.1.113883.2.1.3.2.4.18.27" uri="urn:nhs-uk:identity:ods:RHM:user01"/>
			    </itk:auditIdentity>
			    <itk:manifest count="1">
			      <itk:manifestitem id="uuid_A1B2" mimetype="text/xml" profileid="urn:nhs-en:profile:getPatientDetailsRequest-v1-0" base64="false" compressed="false" encrypted="false"/>
			    </itk:manifest>
			    <itk:handlingSpecification>
			      <itk:spec key="urn:nhs-itk:ns:201005:interaction" value="urn:nhs-itk:interaction:getPatientDetailsRequest-v1-0"/>
			    </itk:handlingSpecification>
			  </itk:header>
			  <itk:payloads count="1">
			    <itk:payload id="uuid_A1B2"><getPatientDetailsRequest-v1-0 xmlns="urn:hl7-org:v3" classCode="CACT" moodCode="EVN"/></itk:payload>
			  </itk:payloads>
			</itk:DistributionEnvelope>
			""";

	@Test
	void envelopeReadAndWrittenBack() throws Exception {
		JAXBContext ctx = JAXBContext.newInstance("pds.interactions.itk.distributionEnvelope");
		DistributionEnvelopeType env = read(ctx, XML);
		assertEnvelope(env);

		StringWriter out = new StringWriter();
		// read returns the unwrapped value, so the factory wraps it again to supply the
		// DistributionEnvelope element name for marshalling.
		ctx.createMarshaller().marshal(new ObjectFactory().createDistributionEnvelope(env), out);
		assertEnvelope(read(ctx, out.toString()));
	}

	private static void assertEnvelope(DistributionEnvelopeType env) {
		DistributionHeaderType header = env.getHeader();
		assertEquals("urn:nhs-itk:services:201005:getPatientDetails-v1-0", header.getService());
		assertEquals("7D3A3E51-2F7B-4C4D-9E5A-3F3B3D2C1A00", header.getTrackingid());
		assertEquals("urn:nhs-uk:addressing:ods:RHM", header.getAddresslist().getAddress().get(0).getUri());
		assertEquals("urn:nhs-uk:identity:ods:RHM:user01", header.getAuditIdentity().getId().get(0).getUri());
		// count maps to BigInteger; the attribute "1" equals BigInteger.ONE by value.
		assertEquals(BigInteger.ONE, header.getManifest().getCount());
		ManifestItemType item = header.getManifest().getManifestitem().get(0);
		assertEquals("uuid_A1B2", item.getId());
		assertEquals("text/xml", item.getMimetype());
		assertEquals("urn:nhs-en:profile:getPatientDetailsRequest-v1-0", item.getProfileid());
		// The base64 attribute "false" decodes to a boolean false.
		assertFalse(item.isBase64());
		assertEquals("urn:nhs-itk:ns:201005:interaction", header.getHandlingSpecification().getSpec().get(0).getKey());
		assertEquals("urn:nhs-itk:interaction:getPatientDetailsRequest-v1-0", header.getHandlingSpecification().getSpec().get(0).getValue());

		assertEquals(BigInteger.ONE, env.getPayloads().getCount());
		PayloadType payload = env.getPayloads().getPayload().get(0);
		assertEquals("uuid_A1B2", payload.getId());
		// The payload's child is kept as a DOM Element, so the test inspects it through the DOM
		// API.
		Element doc = (Element) payload.getContent().get(0);
		// A null namespace here would mean the payload was read without namespace awareness.
		assertEquals("urn:hl7-org:v3", doc.getNamespaceURI());
		assertEquals("getPatientDetailsRequest-v1-0", doc.getLocalName());
		assertEquals("CACT", doc.getAttribute("classCode"));
	}

	private static DistributionEnvelopeType read(JAXBContext ctx, String xml) throws Exception {
		JAXBElement<DistributionEnvelopeType> env = ctx.createUnmarshaller().unmarshal(new StreamSource(new StringReader(xml)), DistributionEnvelopeType.class);
		// The root name check runs on every read, including the re-read of the marshalled output.
		assertEquals("DistributionEnvelope", env.getName().getLocalPart());
		return env.getValue();
	}
}
