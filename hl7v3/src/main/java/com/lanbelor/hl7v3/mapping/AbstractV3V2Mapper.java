package com.lanbelor.hl7v3.mapping;

import java.util.Date;
import java.util.GregorianCalendar;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.DataTypeException;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.primitive.CommonTS;
import ca.uhn.hl7v2.parser.DefaultModelClassFactory;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7v3.interfaces.configuration.mapping.HL7v2MapperConfiguration;
import com.lanbelor.hl7v3.ws.common.MCCIMT000300UV01Acknowledgement;
import com.lanbelor.hl7v3.ws.common.MCCIMT000300UV01AcknowledgementDetail;

/**
 * Base of the mappers of an HL7 v3 message to an HL7 v2 message.
 *
 * @param <T> the v3 message mapped
 */
public abstract class AbstractV3V2Mapper<T extends com.lanbelor.hl7v3.ws.interfaces.Message> extends AbstractMapper {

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

	public abstract Message map_v3v2(T in) throws Exception;

	/**
	 * A new message of the structure in the version (its HAPI model class), with the field
	 * separator, encoding characters, time (MSH-7), type (MSH-9) and version (MSH-12) set.
	 */
	protected static Message newMessage(String version, String structure, String code, String trigger) throws HL7Exception {
		String className = DefaultModelClassFactory.getVersionPackageName(version) + "message." + structure;
		Message message;
		try {
			message = (Message) Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new HL7Exception("Can't instantiate message of class " + className, e);
		}
		Terser terser = new Terser(message);
		terser.set("/MSH-1", "|");
		terser.set("/MSH-2", "^~\\&");
		terser.set("/MSH-7", now());
		terser.set("/MSH-9-1", code);
		terser.set("/MSH-9-2", trigger);
		terser.set("/MSH-9-3", structure);
		terser.set("/MSH-11", "P");
		terser.set("/MSH-12", version);
		return message;
	}

	private static String now() throws DataTypeException {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(new Date());
		return CommonTS.toHl7TSFormat(calendar);
	}

	/**
	 * Sets the acknowledgement segment (MSA) and, for an error, the error segment (ERR) from the
	 * first v3 acknowledgement: MSA-1 its code (AA, AE, AR; the accept codes CA, CE, CR as they are),
	 * MSA-2 the id (extension, else root) of the acknowledged message. The first detail gives the
	 * error: in 2.1 to 2.4 MSA-3 and ERR-1-4, else ERR-3 (code, 207 without one), ERR-4
	 * (severity, E unless the detail is a warning or information) and ERR-8 (text).
	 */
	protected static void acknowledgement(Message message, MCCIMT000300UV01Acknowledgement ack, String version) throws HL7Exception {
		Terser terser = new Terser(message);
		String code = ack != null && ack.getTypeCode() != null && ack.getTypeCode().getCode() != null ? ack.getTypeCode().getCode() : "AE";
		terser.set("/MSA-1", code);
		if (ack != null && ack.getTargetMessage() != null && ack.getTargetMessage().getId() != null) {
			String id = ack.getTargetMessage().getId().getExtension() != null ? ack.getTargetMessage().getId().getExtension() : ack.getTargetMessage().getId().getRoot();
			terser.set("/MSA-2", id);
		}
		MCCIMT000300UV01AcknowledgementDetail detail = ack != null && !ack.getAcknowledgementDetail().isEmpty() ? ack.getAcknowledgementDetail().get(0) : null;
		if (detail == null && (code.endsWith("A"))) {
			return;
		}
		String errorCode = detail != null && detail.getCode() != null && detail.getCode().getCode() != null ? detail.getCode().getCode() : "207";
		String text = detail != null && detail.getText() != null ? detail.getText().getValue() : null;
		if ("2.1".equals(version) || "2.2".equals(version) || "2.3".equals(version) || "2.3.1".equals(version) || "2.4".equals(version)) {
			terser.set("/MSA-3", text);
			terser.set("/ERR-1-4", errorCode);
		} else {
			terser.set("/ERR-3", errorCode);
			terser.set("/ERR-4", detail != null && ("W".equals(detail.getTypeCode()) || "I".equals(detail.getTypeCode())) ? detail.getTypeCode() : "E");
			terser.set("/ERR-8", text);
		}
	}
}
