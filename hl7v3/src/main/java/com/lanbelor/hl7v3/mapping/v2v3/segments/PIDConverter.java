package com.lanbelor.hl7v3.mapping.v2v3.segments;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7v3.interfaces.configuration.mapping.HL7v2MapperConfiguration;
import com.lanbelor.hl7v3.mapping.AbstractV2V3Mapper;
import com.lanbelor.hl7v3.mapping.MappingException;
import com.lanbelor.hl7v3.messages.creators.interfaces.PatientCreator;
import com.lanbelor.hl7v3.ws.interfaces.Message;

/**
 * Converts an HL7 v2 PID segment into the patient of an HL7 v3 patient creator, as the v2 to v3
 * mappers do.
 */
public class PIDConverter extends AbstractV2V3Mapper<Message> {

	/**
	 * Fills the creator's patient from the PID segment with the mapper configuration.
	 */
	public static void convertPID(Segment pid, PatientCreator<?> creator, HL7v2MapperConfiguration mapperConfiguration)
			throws HL7Exception, MappingException {
		PIDConverter converter = new PIDConverter();
		converter.setMapperConfiguration(mapperConfiguration);
		try {
			converter.patient(creator, pid);
		} catch (HL7Exception | MappingException e) {
			throw e;
		} catch (Exception e) {
			throw new MappingException("unable to convert the PID segment: " + e.getMessage(), e);
		}
	}

	@Override
	protected Message map(ca.uhn.hl7v2.model.Message in, Terser terser) {
		throw new UnsupportedOperationException("converts PID segments only");
	}
}
