/*
 * Builds one sample R4 patient in memory and sends it once to a FHIR server through HAPI's generic
 * REST client, as a standalone program started from main; nothing else in the plugin calls it.
 */
package com.lanbelor.ehr.base.plugin.xdssource;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.context.FhirVersionEnum;
import ca.uhn.fhir.rest.api.EncodingEnum;
import ca.uhn.fhir.rest.client.api.IGenericClient;

import java.util.Date;

import org.hl7.fhir.r4.model.Address;
import org.hl7.fhir.r4.model.Enumerations;
import org.hl7.fhir.r4.model.HumanName;
import org.hl7.fhir.r4.model.Patient;

public class FhirPatientCreator {
    public static void main(String[] args) {
        // Create a FHIR context
        FhirContext ctx = new FhirContext(FhirVersionEnum.R4);
        // Create a client
        IGenericClient iclient = ctx.newRestfulGenericClient("http://localhost:8080/hapi-fhir-jpaserver/fhir");
        // Requests go out as XML rather than the client's default encoding; pretty printing only
        // adds whitespace to the request body.
        iclient.setEncoding(EncodingEnum.XML);
        iclient.setPrettyPrint(true);
        // A create, unlike an update, lets the server assign the resource id, so each run adds one
        // more patient.
        iclient.create().resource(createPatient()).execute();
    }

    private static Patient createPatient() {
        Patient ret = new Patient();
        // Three identifiers are added, each value paired with its own system URI.
        ret.addIdentifier().setValue("1419180172").setSystem("urn:oid:1.2.40.0.10.1.4.3.1");
        ret.addIdentifier().setValue("12345").setSystem("urn:oid:1.2.3.4.0");
        ret.addIdentifier().setValue("123").setSystem("urn:oid:1.2.40.0.10.1.4.3.2");
        HumanName name = new HumanName();
        name.setFamily("family");
        name.addGiven("given");
        ret.addName(name);
        // The birth date is the moment of the run, not a fixed day.
        ret.setBirthDate(new Date());
        ret.setGender(Enumerations.AdministrativeGender.MALE);
        Address address = new Address();
        address.addLine("streetName");
        address.setCity("city");
        address.setPostalCode("postalCode");
        address.setCountry("country");
        ret.addAddress(address);
        return ret;
    }
}
