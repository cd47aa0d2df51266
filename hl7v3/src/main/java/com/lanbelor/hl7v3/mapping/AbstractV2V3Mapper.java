package com.lanbelor.hl7v3.mapping;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.datatype.creators.NameCreator;
import com.lanbelor.hl7v3.interfaces.configuration.mapping.AsOtherIdDomain;
import com.lanbelor.hl7v3.interfaces.configuration.mapping.HL7v2MapperConfiguration;
import com.lanbelor.hl7v3.interfaces.configuration.mapping.StreetTag;
import com.lanbelor.hl7v3.messages.ObjectFactories;
import com.lanbelor.hl7v3.messages.creators.interfaces.PatientCreator;
import com.lanbelor.hl7v3.ws.common.AD;
import com.lanbelor.hl7v3.ws.common.AdxpCity;
import com.lanbelor.hl7v3.ws.common.AdxpCountry;
import com.lanbelor.hl7v3.ws.common.AdxpCounty;
import com.lanbelor.hl7v3.ws.common.AdxpPostalCode;
import com.lanbelor.hl7v3.ws.common.AdxpState;
import com.lanbelor.hl7v3.ws.common.AdxpStreetAddressLine;
import com.lanbelor.hl7v3.ws.common.AdxpStreetName;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.COCTMT150002UV01Organization;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Agent;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Device;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Organization;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Receiver;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Sender;
import com.lanbelor.hl7v3.ws.common.PN;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02OtherIDs;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Person;
import com.lanbelor.hl7v3.ws.common.TS;
import com.lanbelor.hl7v3.ws.common.TransmissionWrapper;
import com.lanbelor.hl7v3.ws.interfaces.Message;

/**
 * Base of the mappers of an HL7 v2 message to an HL7 v3 message: the transmission wrapper from the
 * MSH segment and the patient from the PID segment.
 *
 * @param <T> the v3 message built
 */
public abstract class AbstractV2V3Mapper<T extends Message> extends AbstractMapper {

	/** Root of the HL7 v3 interaction ids. */
	public static final String INTERACTION_ID_ROOT = "2.16.840.1.113883.1.6";

	private HL7v2MapperConfiguration mapperConfiguration;

	public void setMapperConfiguration(HL7v2MapperConfiguration mapperConfiguration) {
		this.mapperConfiguration = mapperConfiguration;
	}

	/**
	 * The configuration set, else the default one.
	 */
	public HL7v2MapperConfiguration getMapperConfiguration() {
		return mapperConfiguration != null ? mapperConfiguration : getDefaultMapperConfiguration();
	}

	/**
	 * Maps the message; each updatable field (a Terser path and its value) is first set in it.
	 */
	public T map_v2v3(ca.uhn.hl7v2.model.Message in, List<Pair<String, String>> updatableFields) throws Exception {
		Terser terser = new Terser(in);
		if (updatableFields != null) {
			for (Pair<String, String> field : updatableFields) {
				terser.set(field.getFirst(), field.getSecond());
			}
		}
		return map(in, terser);
	}

	/**
	 * Maps the message as it is.
	 */
	public T map_v2v3(ca.uhn.hl7v2.model.Message in) throws Exception {
		return map_v2v3(in, null);
	}

	protected abstract T map(ca.uhn.hl7v2.model.Message in, Terser terser) throws Exception;

	private static CS cs(String code) {
		CS cs = new CS();
		cs.setCode(code);
		return cs;
	}

	private static MCCIMT000100UV01Device device(String application, String applicationOid, String facility, String facilityOid) {
		MCCIMT000100UV01Device device = new MCCIMT000100UV01Device();
		device.getId().add(IdentifierCreator.createIdentifier(applicationOid, applicationOid == null ? application : null, application));
		if (facility != null || facilityOid != null) {
			MCCIMT000100UV01Organization organization = new MCCIMT000100UV01Organization();
			organization.getId().add(IdentifierCreator.createIdentifier(facilityOid, facilityOid == null ? facility : null, facility));
			MCCIMT000100UV01Agent agent = new MCCIMT000100UV01Agent();
			agent.setRepresentedOrganization(organization);
			device.setAsAgent(agent);
		}
		return device;
	}

	/**
	 * Fills the transmission wrapper: a new message id (UUID), the creation time (MSH-7), the
	 * interaction, the processing code (MSH-11, default P), mode T, accept acknowledgement AL, the
	 * sender (MSH-3/MSH-4: the application and facility, by their universal id where given, else
	 * their namespace) and the receiver (MSH-5/MSH-6).
	 */
	protected <M extends TransmissionWrapper> M header(M message, Terser terser, String interaction) throws HL7Exception {
		message.setId(IdentifierCreator.createIdentifier(UUID.randomUUID().toString(), null, null));
		TS creationTime = new TS();
		creationTime.setValue(terser.get("/MSH-7"));
		message.setCreationTime(creationTime);
		message.setInteractionId(IdentifierCreator.createIdentifier(INTERACTION_ID_ROOT, interaction, null));
		String processingCode = terser.get("/MSH-11");
		message.setProcessingCode(cs(processingCode != null ? processingCode : "P"));
		message.setProcessingModeCode(cs("T"));
		message.setAcceptAckCode(cs("AL"));
		MCCIMT000100UV01Receiver receiver = new MCCIMT000100UV01Receiver();
		receiver.setDevice(device(terser.get("/MSH-5-1"), terser.get("/MSH-5-2"), terser.get("/MSH-6-1"), terser.get("/MSH-6-2")));
		message.getReceiver().add(receiver);
		MCCIMT000100UV01Sender sender = new MCCIMT000100UV01Sender();
		sender.setDevice(device(terser.get("/MSH-3-1"), terser.get("/MSH-3-2"), terser.get("/MSH-4-1"), terser.get("/MSH-4-2")));
		message.setSender(sender);
		return message;
	}

	/**
	 * The identifiers of the repetitions of an identifier field (CX): component 1 the extension,
	 * 4.1 the assigning authority, 4.2 the root.
	 */
	protected static List<II> ids(Segment segment, int field) throws HL7Exception {
		List<II> ids = new ArrayList<II>();
		if (segment != null) {
			for (int i = 0; i < segment.getField(field).length; i++) {
				String extension = Terser.get(segment, field, i, 1, 1);
				if (extension != null) {
					ids.add(IdentifierCreator.createIdentifier(Terser.get(segment, field, i, 4, 2), extension, Terser.get(segment, field, i, 4, 1)));
				}
			}
		}
		return ids;
	}

	private AsOtherIdDomain asOtherIdDomain(II id) {
		if (getMapperConfiguration().getAsOtherIdDomains() != null && id.getRoot() != null) {
			for (AsOtherIdDomain domain : getMapperConfiguration().getAsOtherIdDomains()) {
				if (id.getRoot().equals(domain.getDomainRootID())) {
					return domain;
				}
			}
		}
		return null;
	}

	/**
	 * Name (XPN) repetition of a field as a v3 name: family 1.1, given 2, middle 3, suffix 4,
	 * prefix 5, degree 6, as the configuration maps academic degrees.
	 */
	protected EN name(Segment segment, int field, int repetition, Class<? extends EN> clazz) throws Exception {
		return NameCreator.createName(Terser.get(segment, field, repetition, 1, 1), Terser.get(segment, field, repetition, 2, 1),
				Terser.get(segment, field, repetition, 3, 1), Terser.get(segment, field, repetition, 4, 1), Terser.get(segment, field, repetition, 5, 1),
				Terser.get(segment, field, repetition, 6, 1), null, null, getMapperConfiguration().isAcademicDegreeAsSuffixQualifierMappingEnabled(),
				getMapperConfiguration().getAcDegreePrefixValues(), clazz);
	}

	/**
	 * Address (XAD) repetition of a field as a v3 address: the street (1.1) as the configured street
	 * part, city 3, state 4, postal code 5, country 6, county 9.
	 */
	protected AD address(Segment segment, int field, int repetition) throws HL7Exception {
		AD address = new AD();
		String street = Terser.get(segment, field, repetition, 1, 1);
		if (street != null) {
			if (getMapperConfiguration().getStreetTag() == StreetTag.STREETNAME) {
				AdxpStreetName part = new AdxpStreetName();
				part.setValue(street);
				address.getContent().add(ObjectFactories.pixmanagerObjectFactory.createADStreetName(part));
			} else {
				AdxpStreetAddressLine part = new AdxpStreetAddressLine();
				part.setValue(street);
				address.getContent().add(ObjectFactories.pixmanagerObjectFactory.createADStreetAddressLine(part));
			}
		}
		String value;
		if ((value = Terser.get(segment, field, repetition, 3, 1)) != null) {
			AdxpCity part = new AdxpCity();
			part.setValue(value);
			address.getContent().add(ObjectFactories.pixmanagerObjectFactory.createADCity(part));
		}
		if ((value = Terser.get(segment, field, repetition, 4, 1)) != null) {
			AdxpState part = new AdxpState();
			part.setValue(value);
			address.getContent().add(ObjectFactories.pixmanagerObjectFactory.createADState(part));
		}
		if ((value = Terser.get(segment, field, repetition, 5, 1)) != null) {
			AdxpPostalCode part = new AdxpPostalCode();
			part.setValue(value);
			address.getContent().add(ObjectFactories.pixmanagerObjectFactory.createADPostalCode(part));
		}
		if ((value = Terser.get(segment, field, repetition, 6, 1)) != null) {
			AdxpCountry part = new AdxpCountry();
			part.setValue(value);
			address.getContent().add(ObjectFactories.pixmanagerObjectFactory.createADCountry(part));
		}
		if ((value = Terser.get(segment, field, repetition, 9, 1)) != null) {
			AdxpCounty part = new AdxpCounty();
			part.setValue(value);
			address.getContent().add(ObjectFactories.pixmanagerObjectFactory.createADCounty(part));
		}
		return address;
	}

	/**
	 * Fills the patient of a creator from a PID segment: the ids (PID-3; those of a domain the
	 * configuration maps as other ids become further ids of the person, with their scoping
	 * organization), the names (PID-5), the mother's maiden name (PID-6), birth time (PID-7),
	 * gender (PID-8), addresses (PID-11), home (PID-13) and business (PID-14) telecoms, the
	 * marital status (PID-16) and the death indicator and time (PID-30, PID-29).
	 */
	protected void patient(PatientCreator<?> creator, Segment pid) throws Exception {
		List<PRPAMT201301UV02OtherIDs> otherIds = new ArrayList<PRPAMT201301UV02OtherIDs>();
		for (II id : ids(pid, 3)) {
			AsOtherIdDomain domain = asOtherIdDomain(id);
			if (domain == null) {
				creator.addPatientId(id.getExtension(), id.getRoot(), id.getAssigningAuthorityName());
			} else {
				PRPAMT201301UV02OtherIDs other = new PRPAMT201301UV02OtherIDs();
				other.getId().add(id);
				COCTMT150002UV01Organization organization = new COCTMT150002UV01Organization();
				organization.getId().add(IdentifierCreator.createIdentifier(domain.getScopingOrganizationRootID(), null, null));
				if (domain.getScopingOrganizationName() != null) {
					EN name = new EN();
					name.getContent().add(domain.getScopingOrganizationName());
					organization.getName().add(name);
				}
				other.setScopingOrganization(organization);
				otherIds.add(other);
			}
		}
		for (int i = 0; i < pid.getField(5).length; i++) {
			creator.addPersonName((PN) name(pid, 5, i, PN.class));
		}
		if (Terser.get(pid, 6, 0, 1, 1) != null) {
			creator.addPersonMotherName(Terser.get(pid, 6, 0, 1, 1), Terser.get(pid, 6, 0, 2, 1), Terser.get(pid, 6, 0, 3, 1), Terser.get(pid, 6, 0, 4, 1),
					Terser.get(pid, 6, 0, 5, 1), Terser.get(pid, 6, 0, 6, 1));
		}
		if (Terser.get(pid, 7, 0, 1, 1) != null) {
			creator.setPersonBirthTime(Terser.get(pid, 7, 0, 1, 1));
		}
		if (Terser.get(pid, 8, 0, 1, 1) != null) {
			creator.setPersonAdministrativeGender(Terser.get(pid, 8, 0, 1, 1));
		}
		for (int i = 0; i < pid.getField(11).length; i++) {
			creator.addPersonAddress(address(pid, 11, i));
		}
		for (int i = 0; i < pid.getField(13).length; i++) {
			String value = telecom(pid, 13, i);
			if (value != null) {
				creator.addPersonHomeTelecom(value);
			}
		}
		for (int i = 0; i < pid.getField(14).length; i++) {
			String value = telecom(pid, 14, i);
			if (value != null) {
				creator.addPersonBusinessTelecom(value);
			}
		}
		if (Terser.get(pid, 16, 0, 1, 1) != null) {
			creator.setPersonMaritalStatus(Terser.get(pid, 16, 0, 1, 1));
		}
		if ("Y".equals(Terser.get(pid, 30, 0, 1, 1))) {
			creator.setPersonDeceasedInd(true);
		}
		if (Terser.get(pid, 29, 0, 1, 1) != null) {
			creator.setPersonDeceasedTime(Terser.get(pid, 29, 0, 1, 1));
		}
		if (!otherIds.isEmpty()) {
			((PRPAMT201301UV02Person) creator.getPatient().getPatientPerson().getValue()).getAsOtherIDs().addAll(otherIds);
		}
	}

	/**
	 * A telecom (XTN) repetition as URI: an e-mail address (4) as mailto:, else the number (1) as
	 * tel:; null when it has neither.
	 */
	private static String telecom(Segment segment, int field, int repetition) throws HL7Exception {
		String email = Terser.get(segment, field, repetition, 4, 1);
		if (email != null) {
			return "mailto:" + email;
		}
		String number = Terser.get(segment, field, repetition, 1, 1);
		return number != null ? "tel:" + number : null;
	}
}
