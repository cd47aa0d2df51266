/*
 * Reads a fixed verify-NHS-number response into the generated binding classes of this package and
 * checks the patient id. It then writes the result back to text and reads that again, so the test
 * also shows that the root element name and the id survive a round trip.
 */
package pds.interactions.verifyNhsNumberRespose;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;

/** Job: (un)marshal the PDS verifyNHSNumberResponse-v1-0 message. */
class VerifyNHSNumberResponseBindingTest {

	/**
	 * Sample message. Only the root element name and the root and extension of the patient id are
	 * asserted; the other values only have to bind.
	 */
	private static final String XML = """
			<verifyNHSNumberResponse-v1-0 xmlns="urn:hl7-org:v3" classCode="OBS" moodCode="EVN">
			  <value code="SMSP-0000" codeSystem="2.16.840.1.113883.2.1.3.2.4.17.285" displayName="Success"/>
			  <component typeCode="COMP">
			    <validIdentifier classCode="OBS" moodCode="EVN">
			      <code code="VNN" codeSystem="2.16.840.1.113883.2.1.3.2.4.17.287"/>
			      <value value="true"/>
			      <subject typeCode="SBJ">
			        <patient classCode="PAT">
			          <id root="2.16.840.1.113883.2.1.4.1" extension="9449306621"/>
			        </patient>
			      </subject>
			    </validIdentifier>
			  </component>
			</verifyNHSNumberResponse-v1-0>
			""";

	@Test
	void verifiedNhsNumberReadAndWrittenBack() throws Exception {
		// A context built from a package name makes JAXB look up ObjectFactory or jaxb.index in
		// that package, so the generated classes must live there.
		JAXBContext ctx = JAXBContext.newInstance("pds.interactions.verifyNhsNumberRespose");
		JAXBElement<COMTMT000013GB01VerifyNHSNumberResponseV10> rsp = read(ctx, XML);
		assertEquals("9449306621", patientId(rsp).getExtension());
		assertEquals("2.16.840.1.113883.2.1.4.1", patientId(rsp).getRoot());

		StringWriter out = new StringWriter();
		ctx.createMarshaller().marshal(rsp, out);
		JAXBElement<COMTMT000013GB01VerifyNHSNumberResponseV10> back = read(ctx, out.toString());
		assertEquals("verifyNHSNumberResponse-v1-0", back.getName().getLocalPart());
		assertEquals("9449306621", patientId(back).getExtension());
	}

	/**
	 * Walks component, validIdentifier, subject, patient and id; a missing element on that path
	 * gives a NullPointerException and fails the test.
	 */
	private static II patientId(JAXBElement<COMTMT000013GB01VerifyNHSNumberResponseV10> rsp) {
		return rsp.getValue().getComponent().getValue().getValidIdentifier().getSubject().getPatient().getId();
	}

	private static JAXBElement<COMTMT000013GB01VerifyNHSNumberResponseV10> read(JAXBContext ctx, String xml) throws Exception {
		return ctx.createUnmarshaller().unmarshal(new StreamSource(new StringReader(xml)), COMTMT000013GB01VerifyNHSNumberResponseV10.class);
	}
}
