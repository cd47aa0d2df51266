/*
 * Builds a createPatient input with one patient id, one name, a gender, a social security number
 * and a patient class, and marshals it to a DOM Document through MarshallerUtil. It checks the
 * root element's namespace and local name, unmarshals that root back and compares each field with
 * what was set. The ObjectFactory call wraps the input in a JAXBElement that carries the root
 * element's name.
 */
package com.lanbelor.ipack.ws.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanbelor.ipack.ws.document.CreatePatientInputCT;
import com.lanbelor.ipack.ws.document.Gender;
import com.lanbelor.ipack.ws.document.ObjectFactory;
import com.lanbelor.ipack.ws.document.PatientCT;
import com.lanbelor.ipack.ws.document.PatientClass;
import com.lanbelor.ipack.ws.document.PatientIdCT;
import com.lanbelor.ipack.ws.document.PersonNameCT;

import javax.xml.bind.JAXBElement;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/** Job: patient create message of the older API, written and read back through MarshallerUtil. */
class PatientMessagesTest {

	@Test
	void createPatientRoundTrip() throws Exception {
		PatientIdCT id = new PatientIdCT();
		id.setIdValue("P-7");
		id.setOid("1.2.3.5");
		PersonNameCT name = new PersonNameCT();
		name.setFamilyName("Muster");
		name.setGivenName("Eva");
		PatientCT patient = new PatientCT();
		patient.getPatientIds().add(id);
		patient.getPersonNames().add(name);
		patient.setGender(Gender.F);
		patient.setSocialSecurityNumber("1234010180");
		CreatePatientInputCT input = new CreatePatientInputCT();
		input.setSessionId("S1");
		input.setPatient(patient);
		input.setPatientClass(PatientClass.I);

		// The root element's name comes from the factory's wrapper; marshalling only the bare
		// input would leave the name to the type alone.
		Document xml = MarshallerUtil.marshalDocumentContext(new ObjectFactory().createCreatePatientInput(input));
		assertEquals("http://www.cgm.com/types/com/cg/ihe/ws/patientSchema", xml.getDocumentElement().getNamespaceURI());
		assertEquals("createPatient_Input", xml.getDocumentElement().getLocalName());

		// With JAXBElement.class as the target the result is the wrapper again, and getValue
		// yields the CreatePatientInputCT.
		JAXBElement<CreatePatientInputCT> back = MarshallerUtil.unmarshalDocumentContext(xml.getDocumentElement(), JAXBElement.class);
		CreatePatientInputCT read = back.getValue();
		assertEquals("S1", read.getSessionId());
		assertEquals(PatientClass.I, read.getPatientClass());
		// get(0) relies on the single id and single name added above, which the lists keep in
		// order.
		assertEquals("P-7", read.getPatient().getPatientIds().get(0).getIdValue());
		assertEquals("1.2.3.5", read.getPatient().getPatientIds().get(0).getOid());
		assertEquals("Muster", read.getPatient().getPersonNames().get(0).getFamilyName());
		assertEquals(Gender.F, read.getPatient().getGender());
		assertEquals("1234010180", read.getPatient().getSocialSecurityNumber());
	}
}
