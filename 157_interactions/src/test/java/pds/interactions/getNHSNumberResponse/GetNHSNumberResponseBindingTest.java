/*
 * Reads a fixed getNHSNumberResponse message, checks the patient identifier, marshals the result
 * and reads that output again. Because the second read must yield the same root and extension, the
 * test fails if marshalling drops either attribute or changes the nesting.
 */
package pds.interactions.getNHSNumberResponse;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;

/** Job: (un)marshal the PDS getNHSNumberResponse-v1-0 message. */
class GetNHSNumberResponseBindingTest {

	/**
	 * The minimal response: a status value plus a subject whose patient carries one id.
	 */
	private static final String XML = """
			<getNHSNumberResponse-v1-0 xmlns="urn:hl7-org:v3" classCode="OBS" moodCode="EVN">
			  <value code="SMSP-0000" codeSystem="2.16.840.1.113883.2.1.3.2.4.17.285" displayName="Success"/>
			  <subject typeCode="SBJ">
			    <patient classCode="PAT">
			      <id root="2.16.840.1.113883.2.1.4.1" extension="9449306621"/>
			    </patient>
			  </subject>
			</getNHSNumberResponse-v1-0>
			""";

	@Test
	void nhsNumberReadAndWrittenBack() throws Exception {
		// Building from the package name requires the binding classes there to be registered for
		// that package.
		JAXBContext ctx = JAXBContext.newInstance("pds.interactions.getNHSNumberResponse");
		// Unmarshalling against an explicit class returns a JAXBElement, so the actual root
		// element name stays available.
		JAXBElement<COMTMT000014GB01GetNHSNumberResponseV10> rsp = read(ctx, XML);
		assertEquals("getNHSNumberResponse-v1-0", rsp.getName().getLocalPart());
		// Subject comes back wrapped in a JAXBElement and ids are a list, hence getValue() and
		// get(0).
		II id = rsp.getValue().getSubject().getValue().getPatient().getId().get(0);
		assertEquals("9449306621", id.getExtension());
		assertEquals("2.16.840.1.113883.2.1.4.1", id.getRoot());

		StringWriter out = new StringWriter();
		// Marshalling the JAXBElement, not its value, reuses the element name read earlier as the
		// output root.
		ctx.createMarshaller().marshal(rsp, out);
		II back = read(ctx, out.toString()).getValue().getSubject().getValue().getPatient().getId().get(0);
		assertEquals("9449306621", back.getExtension());
		assertEquals("2.16.840.1.113883.2.1.4.1", back.getRoot());
	}

	/**
	 * Every read goes through this helper so both passes decode the same way.
	 */
	private static JAXBElement<COMTMT000014GB01GetNHSNumberResponseV10> read(JAXBContext ctx, String xml) throws Exception {
		return ctx.createUnmarshaller().unmarshal(new StreamSource(new StringReader(xml)), COMTMT000014GB01GetNHSNumberResponseV10.class);
	}
}
