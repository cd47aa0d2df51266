/*
 * Parses one hard-coded FHIR DSTU3 HealthcareService resource from XML and prints it back as
 * pretty-printed XML. main creates an instance and calls queryHealthcareService. That method
 * builds the FHIR context, gets an XML parser from it, parses the string and encodes the result
 * with the same parser, so the output shows how the parser reads and rewrites that resource.
 */
package com.lanbelor.ehr.base.plugin;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.context.FhirVersionEnum;
import ca.uhn.fhir.parser.IParser;

import java.io.StringReader;

import org.hl7.fhir.instance.model.api.IBaseResource;

public class FhirOrganizationQueryTest{

	
	public FhirOrganizationQueryTest() {
		
	}
	/**
	 * Entry point that ignores its arguments and lets any parse or encode exception propagate,
	 * which ends the program.
	 */
	public static void main(String[] args) throws Exception{

		new FhirOrganizationQueryTest().queryHealthcareService();
	}
	
	/**
	 * Reading and writing both go through the one parser, so the pretty-print setting made before
	 * parsing also shapes the printed output.
	 */
	private void queryHealthcareService() throws Exception {

		// The context fixes the FHIR version, so the XML is read into DSTU3 model classes, and the
		// parser created below works against that version.
		FhirContext ctx = new FhirContext(FhirVersionEnum.DSTU3); 


		IParser xmlParser = ctx.newXmlParser();
		xmlParser.setPrettyPrint(true);

		IBaseResource hsParsed = null;

		String x = "<HealthcareService xmlns=\"http://hl7.org/fhir\"><id value=\"\"/><meta><versionId value=\"\"/><lastUpdated value=\"\"/></meta><identifier><use value=\"usual\"/><type><text value=\"LANR\"/></type><system value=\"\"/><value value=\"\"/><period><start value=\"\"/><end value=\"\"/></period><assigner><reference value=\"\"/><display value=\"\"/></assigner></identifier><active value=\"true\"/><providedBy><reference value=\"Organization/1528807259204\"/><display value=\"\"/></providedBy><category><coding><system value=\"2.16.840.1.113883.5.11\"/><code value=\"ACC\"/><display value=\"Accident Site\"/><version value=\"\"/><userSelected value=\"\"/></coding><text value=\"\"/></category><type><coding><system value=\"\"/><code value=\"\"/><display value=\"\"/><version value=\"\"/><userSelected value=\"\"/></coding><text value=\"\"/></type><specialty><coding><system value=\"\"/><code value=\"\"/><display value=\"\"/><version value=\"\"/><userSelected value=\"\"/></coding><text value=\"\"/></specialty><location><reference value=\"\"/><display value=\"\"/></location><name value=\"asasasasasaas\"/><comment value=\"\"/><extraDetails value=\"\"/><photo><contentType value=\"image/jpeg\"/><data value=\"\"/><title value=\"\"/></photo><telecom><system value=\"phone\"/><value value=\"\"/><use value=\"work\"/><rank value=\"\"/><period><start value=\"\"/><end value=\"\"/></period></telecom><coverageArea><reference value=\"\"/><display value=\"\"/></coverageArea><serviceProvisionCode><coding><system value=\"\"/><code value=\"\"/><display value=\"\"/><version value=\"\"/><userSelected value=\"\"/></coding><text value=\"\"/></serviceProvisionCode><eligibility><coding><system value=\"\"/><code value=\"\"/><display value=\"\"/><version value=\"\"/><userSelected value=\"\"/></coding><text value=\"\"/></eligibility><eligibilityNote value=\"\"/><programName value=\"\"/><characteristic><coding><system value=\"\"/><code value=\"\"/><display value=\"\"/><version value=\"\"/><userSelected value=\"\"/></coding><text value=\"\"/></characteristic><referralMethod><coding><system value=\"\"/><code value=\"\"/><display value=\"\"/><version value=\"\"/><userSelected value=\"\"/></coding><text value=\"\"/></referralMethod><appointmentRequired value=\"\"/><availableTime><daysOfWeek value=\"\"/><allDay value=\"\"/><availableStartTime value=\"\"/><availableEndTime value=\"\"/></availableTime><notAvailable><description value=\"\"/><during><start value=\"\"/><end value=\"\"/></during></notAvailable><availabilityExceptions value=\"\"/></HealthcareService>";
		// Parsing happens only when the text opens with the HealthcareService element; otherwise
		// hsParsed keeps its null starting value.
		if(x.startsWith("<HealthcareService")) {
			hsParsed = xmlParser.parseResource(new StringReader(x));
		}
		
		// Encoding turns the parsed model back into an XML string, indented because pretty
		// printing was switched on.
		System.out.println(xmlParser.encodeResourceToString(hsParsed));
	
	}
}
