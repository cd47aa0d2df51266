/*
 * The constructor builds the whole tree: wrapper, control act with trigger event code, and query
 * with an empty parameter list. The query and the list are kept in fields, so later add and set
 * calls reach straight into them without walking the message. Each add method wraps its value in a
 * new parameter with a fixed semantics text. The exceptions are the alternative id, which joins
 * the first id parameter, and the address parts, which share one address. getMessage returns the
 * live message, so calls made after it still change what was returned.
 */
package com.lanbelor.hl7v3.messages.creators;

import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.messages.ObjectFactories;
import com.lanbelor.hl7v3.ws.common.AD;
import com.lanbelor.hl7v3.ws.common.AdxpCity;
import com.lanbelor.hl7v3.ws.common.AdxpPostalCode;
import com.lanbelor.hl7v3.ws.common.CD;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.INT;
import com.lanbelor.hl7v3.ws.common.IVLTS;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Agent;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Device;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Organization;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Receiver;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Sender;
import com.lanbelor.hl7v3.ws.common.PN;
import com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02;
import com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02QueryByParameter;
import com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02QueryByParameter.ParameterList;
import com.lanbelor.hl7v3.ws.common.ResponseMode;
import com.lanbelor.hl7v3.ws.common.ST;
import com.lanbelor.hl7v3.ws.common.TS;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * Creates a PDQ find candidates query (PRPA_IN201305UV02): the transmission wrapper (new id, now,
 * production, accept acknowledgement always), the query (new id, status new, real time) and its
 * parameters as they are added.
 */
public class FindCandidatesCreator {

	/**
	 * The query and parameters fields point into this message's tree once the constructor has run.
	 */
	private final PRPAIN201305UV02 message = new PRPAIN201305UV02();
	private final PRPAMT201306UV02QueryByParameter query = new PRPAMT201306UV02QueryByParameter();
	private final ParameterList parameters = new ParameterList();

	public FindCandidatesCreator() {
		// The message id is a random UUID as root with no extension; the query id below is a
		// separate UUID.
		message.setId(IdentifierCreator.createIdentifier(UUID.randomUUID().toString(), null));
		TS creationTime = new TS();
		// Local time of construction at second precision, for example 20240101120000 for noon.
		creationTime.setValue(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		message.setCreationTime(creationTime);
		message.setInteractionId(IdentifierCreator.createIdentifier("2.16.840.1.113883.1.6", "PRPA_IN201305UV02"));
		message.setProcessingCode(cs("P"));
		message.setProcessingModeCode(cs("T"));
		// AL asks the receiver for an accept acknowledgement in every case.
		message.setAcceptAckCode(cs("AL"));
		query.setQueryId(IdentifierCreator.createIdentifier(UUID.randomUUID().toString(), null));
		query.setStatusCode(cs("new"));
		query.setResponseModalityCode(cs("R"));
		// The list is attached before any parameter is added; if nothing is added, the query goes
		// out with an empty list.
		query.setParameterList(parameters);
		PRPAIN201305UV02.ControlActProcess controlActProcess = new PRPAIN201305UV02.ControlActProcess();
		CD code = new CD();
		code.setCode("PRPA_TE201305UV02");
		code.setCodeSystem("2.16.840.1.113883.1.6");
		controlActProcess.setCode(code);
		controlActProcess.setQueryByParameter(query);
		message.setControlActProcess(controlActProcess);
	}

	/**
	 * The sending device: the application's and the facility's identifiers.
	 */
	public void setSender(II application, II facility) {
		MCCIMT000100UV01Sender sender = new MCCIMT000100UV01Sender();
		sender.setDevice(device(application, facility));
		// A second call replaces the sender, while addReceiver appends, so several receivers are
		// possible.
		message.setSender(sender);
	}

	/**
	 * Adds a receiving device: the application's and the facility's identifiers.
	 */
	public void addReceiver(II application, II facility) {
		MCCIMT000100UV01Receiver receiver = new MCCIMT000100UV01Receiver();
		receiver.setDevice(device(application, facility));
		message.getReceiver().add(receiver);
	}

	/**
	 * Each call builds a new device, organisation and agent, so sender and receivers share no
	 * wrapper objects; the two ids are added as the caller's own objects.
	 */
	private static MCCIMT000100UV01Device device(II application, II facility) {
		MCCIMT000100UV01Device device = new MCCIMT000100UV01Device();
		device.getId().add(application);
		MCCIMT000100UV01Organization organization = new MCCIMT000100UV01Organization();
		organization.getId().add(facility);
		MCCIMT000100UV01Agent agent = new MCCIMT000100UV01Agent();
		agent.setRepresentedOrganization(organization);
		device.setAsAgent(agent);
		return device;
	}

	/**
	 * An identifier the patient is searched by (a parameter LivingSubject.id of its own).
	 */
	public void addLivingSubjectId(II id) {
		// Each call adds a separate parameter, so two calls give two parameters with one value
		// each.
		PRPAMT201306UV02QueryByParameter.LivingSubjectId parameter = new PRPAMT201306UV02QueryByParameter.LivingSubjectId();
		parameter.getValue().add(id);
		parameter.setSemanticsText(st("LivingSubject.id"));
		parameters.getLivingSubjectId().add(parameter);
	}

	/**
	 * A further identifier of the patient: another value of the first LivingSubject.id parameter.
	 */
	public void addAlternativeLivingSubjectId(II id) {
		// Calling addLivingSubjectId(a) and then this method with b and c gives one parameter
		// holding a, b and c. With no id parameter yet, the first alternative id creates one.
		if (parameters.getLivingSubjectId().isEmpty()) {
			addLivingSubjectId(id);
		} else {
			parameters.getLivingSubjectId().get(0).getValue().add(id);
		}
	}

	/**
	 * Each name becomes its own parameter with one value.
	 */
	public void addLivingSubjectName(PN name) {
		PRPAMT201306UV02QueryByParameter.LivingSubjectName parameter = new PRPAMT201306UV02QueryByParameter.LivingSubjectName();
		parameter.getValue().add(name);
		parameter.setSemanticsText(st("LivingSubject.name"));
		parameters.getLivingSubjectName().add(parameter);
	}

	/**
	 * The birth time (HL7 TS).
	 */
	public void addLivingSubjectBirthTime(String birthTime) {
		PRPAMT201306UV02QueryByParameter.LivingSubjectBirthTime parameter = new PRPAMT201306UV02QueryByParameter.LivingSubjectBirthTime();
		IVLTS time = new IVLTS();
		// The birth time is set as the interval's single value, with no low or high bound.
		time.setValue(birthTime);
		parameter.getValue().add(time);
		parameter.setSemanticsText(st("LivingSubject.birthTime"));
		parameters.getLivingSubjectBirthTime().add(parameter);
	}

	/**
	 * The administrative gender (code of HL7 AdministrativeGender).
	 */
	public void addLivingSubjectAdministrativeGender(String gender) {
		PRPAMT201306UV02QueryByParameter.LivingSubjectAdministrativeGender parameter = new PRPAMT201306UV02QueryByParameter.LivingSubjectAdministrativeGender();
		CE code = new CE();
		code.setCode(gender);
		// The code system is fixed to the AdministrativeGender one; the gender code itself is not
		// checked.
		code.setCodeSystem("2.16.840.1.113883.5.1");
		parameter.getValue().add(code);
		parameter.setSemanticsText(st("LivingSubject.administrativeGender"));
		parameters.getLivingSubjectAdministrativeGender().add(parameter);
	}

	public void addPatientAddressCity(String city) {
		AdxpCity part = new AdxpCity();
		part.setValue(city);
		// The city is appended as a JAXB element from the shared factory to the one address that
		// patientAddress returns.
		patientAddress().getContent().add(ObjectFactories.pixmanagerObjectFactory.createADCity(part));
	}

	public void addPatientAddressPostalCode(String postalCode) {
		AdxpPostalCode part = new AdxpPostalCode();
		part.setValue(postalCode);
		patientAddress().getContent().add(ObjectFactories.pixmanagerObjectFactory.createADPostalCode(part));
	}

	/**
	 * The address of the Patient.addr parameter (city and postal code go in one address).
	 */
	private AD patientAddress() {
		// The parameter is created only on the first call. Every later call returns the first
		// value of the first parameter, so a city and then a postal code end up as two parts of
		// one AD.
		if (parameters.getPatientAddress().isEmpty()) {
			PRPAMT201306UV02QueryByParameter.PatientAddress parameter = new PRPAMT201306UV02QueryByParameter.PatientAddress();
			parameter.getValue().add(new AD());
			parameter.setSemanticsText(st("Patient.addr"));
			parameters.getPatientAddress().add(parameter);
		}
		return parameters.getPatientAddress().get(0).getValue().get(0);
	}

	public void setResponsePriorityCode(ResponseMode mode) {
		// mode must not be null, because value() is called on it.
		query.setResponsePriorityCode(cs(mode.value()));
	}

	public void setInitialQuantity(int quantity) {
		INT value = new INT();
		value.setValue(BigInteger.valueOf(quantity));
		query.setInitialQuantity(value);
	}

	public void setInitialQuantityCode(String code) {
		query.setInitialQuantityCode(cs(code));
	}

	/**
	 * This is the live message, not a copy, so later add and set calls still change it.
	 */
	public PRPAIN201305UV02 getMessage() {
		return message;
	}

	private static CS cs(String code) {
		CS cs = new CS();
		cs.setCode(code);
		return cs;
	}

	private static ST st(String text) {
		ST st = new ST();
		st.setValue(text);
		return st;
	}
}
