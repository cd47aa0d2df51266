/*
 * Reads the QPD segment of a v2 query and builds a v3 query by parameter from it. Every QPD-3
 * repetition is first gathered into a map from field path to value. Each demographic parameter
 * then looks up its preferred paths in that map, so a parameter appears only when one of its paths
 * carried a value. Domains come straight from the QPD-8 repetitions and the quantity limit from
 * RCP-2. The parameter list goes into the query, the query into a control act process, and that
 * into the message headed by the base class.
 */
package com.lanbelor.hl7v3.mapping.v2v3.pdq;

import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.Map;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.datatype.creators.NameCreator;
import com.lanbelor.hl7v3.mapping.AbstractV2V3Mapper;
import com.lanbelor.hl7v3.messages.ObjectFactories;
import com.lanbelor.hl7v3.ws.common.AD;
import com.lanbelor.hl7v3.ws.common.AdxpCity;
import com.lanbelor.hl7v3.ws.common.AdxpCountry;
import com.lanbelor.hl7v3.ws.common.AdxpPostalCode;
import com.lanbelor.hl7v3.ws.common.AdxpState;
import com.lanbelor.hl7v3.ws.common.AdxpStreetAddressLine;
import com.lanbelor.hl7v3.ws.common.CD;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.INT;
import com.lanbelor.hl7v3.ws.common.IVLTS;
import com.lanbelor.hl7v3.ws.common.PN;
import com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02;
import com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02QueryByParameter;
import com.lanbelor.hl7v3.ws.common.ST;
import com.lanbelor.hl7v3.ws.common.TEL;

/**
 * Maps a PDQ query (QBP^Q22) to a find candidates query (PRPA_IN201305UV02): the query tag
 * (QPD-2) as query id, the demographics fields of QPD-3 ("@PID.5.1^Muster~@PID.8^F": patient id
 * PID.3, name PID.5, mother's maiden name PID.6, birth date PID.7, gender PID.8, address PID.11,
 * phone PID.13) as parameters, the domains asked for (QPD-8) as other ids scoping organizations
 * and the quantity limit (RCP-2) as initial quantity.
 */
public class FindCandidatesQueryMapper extends AbstractV2V3Mapper<PRPAIN201305UV02> {

	private static ST semanticsText(String text) {
		ST st = new ST();
		st.setValue(text);
		return st;
	}

	private static CS cs(String code) {
		CS cs = new CS();
		cs.setCode(code);
		return cs;
	}

	/**
	 * The value of the first parameter of the names, null when the query has none of them.
	 */
	private static String value(Map<String, String> parameters, String... names) {
		// Tries the names in the order given and returns the first whose mapped value is not null,
		// so a path that was present with a null value counts as absent. For the names
		// "@PID.5.1.1" and "@PID.5.1", with only "@PID.5.1"="Muster" mapped, the result is
		// "Muster".
		for (String name : names) {
			if (parameters.get(name) != null) {
				return parameters.get(name);
			}
		}
		return null;
	}

	@Override
	protected PRPAIN201305UV02 map(Message in, Terser terser) throws Exception {
		PRPAIN201305UV02 message = header(new PRPAIN201305UV02(), terser, "PRPA_IN201305UV02");
		// A separate Terser on the input finds the QPD segment wherever it sits in the structure;
		// the terser parameter is still used for the MSH and RCP paths.
		Segment qpd = new Terser(in).getSegment("/.QPD");
		Map<String, String> fields = new LinkedHashMap<String, String>();
		// Each QPD-3 repetition holds a field path in component 1 and its value in component 2, so
		// "@PID.5.1^Muster~@PID.8^F" gives {"@PID.5.1"="Muster", "@PID.8"="F"}. A repetition
		// without a path is skipped. A repeated path overwrites the earlier value but keeps its
		// first position.
		for (int i = 0; i < qpd.getField(3).length; i++) {
			String name = Terser.get(qpd, 3, i, 1, 1);
			if (name != null) {
				fields.put(name.trim(), Terser.get(qpd, 3, i, 2, 1));
			}
		}
		PRPAMT201306UV02QueryByParameter query = new PRPAMT201306UV02QueryByParameter();
		// The query id is built from MSH-3-2 together with the query tag, which is component 1 of
		// the first QPD-2 repetition.
		query.setQueryId(IdentifierCreator.createIdentifier(terser.get("/MSH-3-2"), Terser.get(qpd, 2, 0, 1, 1), null));
		query.setStatusCode(cs("new"));
		query.setResponseModalityCode(cs("R"));
		query.setResponsePriorityCode(cs("I"));
		// RCP-2 is optional: a null or blank value leaves the initial quantity unset. Otherwise
		// the trimmed text is parsed as a BigInteger, so "10 " gives 10, and a non-numeric value
		// throws NumberFormatException out of map.
		String quantity = terser.get("/RCP-2-1");
		if (quantity != null && quantity.trim().length() > 0) {
			INT initialQuantity = new INT();
			initialQuantity.setValue(new BigInteger(quantity.trim()));
			query.setInitialQuantity(initialQuantity);
		}
		PRPAMT201306UV02QueryByParameter.ParameterList parameters = new PRPAMT201306UV02QueryByParameter.ParameterList();

		// Each parameter below is added only when its lookup found a value, so an empty QPD-3
		// yields no demographic parameters. For gender, the whole field path is preferred over its
		// first component.
		String gender = value(fields, "@PID.8", "@PID.8.1");
		if (gender != null) {
			PRPAMT201306UV02QueryByParameter.LivingSubjectAdministrativeGender parameter = new PRPAMT201306UV02QueryByParameter.LivingSubjectAdministrativeGender();
			CE code = new CE();
			code.setCode(gender);
			code.setCodeSystem("2.16.840.1.113883.5.1");
			parameter.getValue().add(code);
			parameter.setSemanticsText(semanticsText("LivingSubject.administrativeGender"));
			parameters.getLivingSubjectAdministrativeGender().add(parameter);
		}
		String birth = value(fields, "@PID.7", "@PID.7.1");
		if (birth != null) {
			PRPAMT201306UV02QueryByParameter.LivingSubjectBirthTime parameter = new PRPAMT201306UV02QueryByParameter.LivingSubjectBirthTime();
			IVLTS time = new IVLTS();
			time.setValue(birth);
			parameter.getValue().add(time);
			parameter.setSemanticsText(semanticsText("LivingSubject.birthTime"));
			parameters.getLivingSubjectBirthTime().add(parameter);
		}
		// The id value comes from the first component or, failing that, the whole field. Its two
		// other parts come from component 4 subcomponent 2 and from component 4 subcomponent 1 (or
		// the whole of component 4), and each is null when not asked for.
		String id = value(fields, "@PID.3.1", "@PID.3");
		if (id != null) {
			PRPAMT201306UV02QueryByParameter.LivingSubjectId parameter = new PRPAMT201306UV02QueryByParameter.LivingSubjectId();
			parameter.getValue().add(IdentifierCreator.createIdentifier(value(fields, "@PID.3.4.2"), id, value(fields, "@PID.3.4.1", "@PID.3.4")));
			parameter.setSemanticsText(semanticsText("LivingSubject.id"));
			parameters.getLivingSubjectId().add(parameter);
		}
		// The family name tries the most specific path first. The name parameter is added when
		// either the family or the given name is present. The remaining name parts and the
		// configuration's academic degree settings go to NameCreator, which is asked for an EN
		// here.
		String family = value(fields, "@PID.5.1.1", "@PID.5.1", "@PID.5");
		String given = value(fields, "@PID.5.2");
		if (family != null || given != null) {
			PRPAMT201306UV02QueryByParameter.LivingSubjectName parameter = new PRPAMT201306UV02QueryByParameter.LivingSubjectName();
			parameter.getValue().add(NameCreator.createName(family, given, value(fields, "@PID.5.3"), value(fields, "@PID.5.4"), value(fields, "@PID.5.5"),
					value(fields, "@PID.5.6"), null, null, getMapperConfiguration().isAcademicDegreeAsSuffixQualifierMappingEnabled(),
					getMapperConfiguration().getAcDegreePrefixValues(), EN.class));
			parameter.setSemanticsText(semanticsText("LivingSubject.name"));
			parameters.getLivingSubjectName().add(parameter);
		}
		String mother = value(fields, "@PID.6.1.1", "@PID.6.1", "@PID.6");
		if (mother != null) {
			PRPAMT201306UV02QueryByParameter.MothersMaidenName parameter = new PRPAMT201306UV02QueryByParameter.MothersMaidenName();
			// The mother's maiden name uses only the family and given parts, with academic degree
			// handling off, and asks NameCreator for a PN, hence the cast.
			parameter.getValue().add((PN) NameCreator.createName(mother, value(fields, "@PID.6.2"), null, null, null, null, null, null, false, null, PN.class));
			parameter.setSemanticsText(semanticsText("Person.MothersMaidenName"));
			parameters.getMothersMaidenName().add(parameter);
		}
		// Domains are read from QPD-8 directly, not from the QPD-3 map. A repetition adds a
		// scoping organization only when component 4 subcomponent 2 is present, with subcomponent
		// 1 passed alongside it, so a repetition holding only subcomponent 1 is dropped.
		for (int i = 0; i < qpd.getField(8).length; i++) {
			String root = Terser.get(qpd, 8, i, 4, 2);
			if (root != null) {
				PRPAMT201306UV02QueryByParameter.OtherIDsScopingOrganization parameter = new PRPAMT201306UV02QueryByParameter.OtherIDsScopingOrganization();
				parameter.getValue().add(IdentifierCreator.createIdentifier(root, null, Terser.get(qpd, 8, i, 4, 1)));
				parameter.setSemanticsText(semanticsText("OtherIDs.scopingOrganization.id"));
				parameters.getOtherIDsScopingOrganization().add(parameter);
			}
		}
		// The address is built only when at least one part was asked for, and only the present
		// parts are added, in the order street, city, state, postal code, country. With just
		// "@PID.11.3"="Bern", the address holds a single city part.
		String street = value(fields, "@PID.11.1.1", "@PID.11.1");
		String city = value(fields, "@PID.11.3");
		String state = value(fields, "@PID.11.4");
		String postalCode = value(fields, "@PID.11.5");
		String country = value(fields, "@PID.11.6");
		if (street != null || city != null || state != null || postalCode != null || country != null) {
			AD address = new AD();
			if (street != null) {
				AdxpStreetAddressLine part = new AdxpStreetAddressLine();
				part.setValue(street);
				address.getContent().add(ObjectFactories.pixmanagerObjectFactory.createADStreetAddressLine(part));
			}
			if (city != null) {
				AdxpCity part = new AdxpCity();
				part.setValue(city);
				address.getContent().add(ObjectFactories.pixmanagerObjectFactory.createADCity(part));
			}
			if (state != null) {
				AdxpState part = new AdxpState();
				part.setValue(state);
				address.getContent().add(ObjectFactories.pixmanagerObjectFactory.createADState(part));
			}
			if (postalCode != null) {
				AdxpPostalCode part = new AdxpPostalCode();
				part.setValue(postalCode);
				address.getContent().add(ObjectFactories.pixmanagerObjectFactory.createADPostalCode(part));
			}
			if (country != null) {
				AdxpCountry part = new AdxpCountry();
				part.setValue(country);
				address.getContent().add(ObjectFactories.pixmanagerObjectFactory.createADCountry(part));
			}
			PRPAMT201306UV02QueryByParameter.PatientAddress parameter = new PRPAMT201306UV02QueryByParameter.PatientAddress();
			parameter.getValue().add(address);
			parameter.setSemanticsText(semanticsText("Patient.addr"));
			parameters.getPatientAddress().add(parameter);
		}
		String phone = value(fields, "@PID.13.1", "@PID.13");
		if (phone != null) {
			PRPAMT201306UV02QueryByParameter.PatientTelecom parameter = new PRPAMT201306UV02QueryByParameter.PatientTelecom();
			TEL tel = new TEL();
			// The number becomes a telecom URL by prefixing "tel:", so "0311234567" becomes
			// "tel:0311234567".
			tel.setValue("tel:" + phone);
			parameter.getValue().add(tel);
			parameter.setSemanticsText(semanticsText("Patient.telecom"));
			parameters.getPatientTelecom().add(parameter);
		}
		query.setParameterList(parameters);
		// The control act process is coded with the find candidates trigger event under the base
		// class's interaction id root, and it carries the finished query.
		PRPAIN201305UV02.ControlActProcess controlActProcess = new PRPAIN201305UV02.ControlActProcess();
		CD code = new CD();
		code.setCode("PRPA_TE201305UV02");
		code.setCodeSystem(INTERACTION_ID_ROOT);
		controlActProcess.setCode(code);
		controlActProcess.setQueryByParameter(query);
		message.setControlActProcess(controlActProcess);
		return message;
	}
}
