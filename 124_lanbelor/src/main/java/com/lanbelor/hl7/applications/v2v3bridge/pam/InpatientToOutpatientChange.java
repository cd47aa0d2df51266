/*
 * Turns an HL7 v2 change from inpatient to outpatient into two V3 patient-encounter notifications,
 * sent in order over one PamV3Consumer. The first is inpatient encounter completed
 * (PRPA_IN402003UV02), then ambulatory encounter started (PRPA_IN401001UV02), both mapped from the
 * same prepared message and updatable fields. The second is sent only if MSA-1 in the v2
 * acknowledgement of the first is AA, CA or empty; otherwise that first acknowledgement is
 * returned. The acknowledgement of the second, in the received message's HL7 version, is the
 * result, and any Throwable yields a MakeACKError acknowledgement.
 */
package com.lanbelor.hl7.applications.v2v3bridge.pam;

import ca.uhn.hl7v2.app.ApplicationException;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7.applications.v2v3bridge.BridgeApplication;
import com.lanbelor.hl7.applications.v2v3bridge.command.MakeACKError;
import com.lanbelor.hl7.server.v2v3bridge.DeviceConfiguration;
import com.lanbelor.hl7v3.clients.PamV3Consumer;
import com.lanbelor.hl7v3.clients.V3Client;
import com.lanbelor.hl7v3.mapping.Pair;
import com.lanbelor.hl7v3.mapping.v2v3.pam.AmbulatoryEncounterStartedMapper;
import com.lanbelor.hl7v3.mapping.v2v3.pam.InpatientEncounterCompletedMapper;
import com.lanbelor.hl7v3.mapping.v3v2.pix.AcknowledgementMapper;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.common.PRPAIN401001UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN402003UV02;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

import org.w3c.dom.Element;

public class InpatientToOutpatientChange extends BridgeApplication {

	public InpatientToOutpatientChange(DeviceConfiguration deviceConfiguration)
			throws ApplicationException {
		super(deviceConfiguration);
	}

	@Override
	public Message execute(Message in,
			List<Pair<String, String>> updatableFields, STL log_message, Element[] assertions)
			throws ApplicationException {
		Message processMessage;
		try {
			// The received message is changed in place before any mapping: PID-3 domains first,
			// then setVisitIdentifier, then PV1-19 domains, so both mappings read the same
			// prepared message.
			completeDomains(in, "PID", 3, true, log_message);
			setVisitIdentifier(in);
			completeDomains(in, "PV1", 19, false, log_message);

			log_message.info(CommandUtils.currentTime()
					+ ":[OK]InpatientToOutpatientChange.processMessage start");
			long startTime = System.currentTimeMillis();
			PamV3Consumer consumer = new PamV3Consumer();
			setConsumerConnection((V3Client) consumer, log_message, assertions);
			log_message
					.info(CommandUtils.currentTime()
							+ ":[OK]InpatientToOutpatientChange.processMessage: URL Configured to:"
							+ consumer.getEndpoint().toExternalForm());
			log_message
					.info(CommandUtils.currentTime()
							+ ":[OK]InpatientToOutpatientChange.processMessage: sending an inpatient Encounter Completed message");
			startTime = System.currentTimeMillis();
			PRPAIN402003UV02 inpatientMessage = map_v2v3(in, updatableFields,
					InpatientEncounterCompletedMapper.class);
			log_message
					.info(CommandUtils.currentTime()
							+ ":[OK]InpatientToOutpatientChange.processMessage: incoming V2 message converted in "
							+ (System.currentTimeMillis() - startTime) + " ms");
			startTime = System.currentTimeMillis();
			MCCIIN000002UV01 v3response = consumer
					.inpatientEncounterCompletedSend(inpatientMessage);
			log_message
					.info(CommandUtils.currentTime()
							+ ":[OK]InpatientToOutpatientChange.processMessage: V3 Patient Encounter Supplier call end in "
							+ (System.currentTimeMillis() - startTime) + " ms");
			// Mapped to the received message's HL7 version so that its MSA-1 can be read with a
			// Terser.
			Message inpatientAck = AcknowledgementMapper.map_v3v2(v3response,
					in.getVersion());
			// A null MSA-1 passes this check, so the flow continues. AE, AR or any code other than
			// AA and CA stops it.
			String inpatientAckCode = new Terser(inpatientAck).get("/MSA-1");
			if (inpatientAckCode != null && !"AA".equals(inpatientAckCode)
					&& !"CA".equals(inpatientAckCode)) {
				log_message
						.error(CommandUtils.currentTime()
								+ ":[ERROR]InpatientToOutpatientChange.processMessage: inpatient Encounter Completed not accepted: "
								+ inpatientAckCode);
				// Returning here sends no ambulatory message, and the inpatient completion already
				// sent is not reversed.
				return inpatientAck;
			}
			log_message
					.info(CommandUtils.currentTime()
							+ ":[OK]InpatientToOutpatientChange.processMessage: sending an ambulatory Encounter Started message");
			PRPAIN401001UV02 outpatientMessage = map_v2v3(in, updatableFields,
					AmbulatoryEncounterStartedMapper.class);
			log_message
					.info(CommandUtils.currentTime()
							+ ":[OK]InpatientToOutpatientChange.processMessage: incoming V2 message converted in "
							+ (System.currentTimeMillis() - startTime) + " ms");
			startTime = System.currentTimeMillis();
			// The same consumer and endpoint serve both calls, and this reply replaces the first
			// acknowledgement in v3response.
			v3response = consumer
					.ambulatoryEncounterStartedSend(outpatientMessage);
			log_message
					.info(CommandUtils.currentTime()
							+ ":[OK]InpatientToOutpatientChange.processMessage: V3 Patient Encounter Supplier call end in "
							+ (System.currentTimeMillis() - startTime) + " ms");
			startTime = System.currentTimeMillis();
			Message v2response = AcknowledgementMapper.map_v3v2(v3response,
					in.getVersion());
			log_message
					.info(CommandUtils.currentTime()
							+ ":[OK]InpatientToOutpatientChange.processMessage: outgoing V3 message converted in "
							+ (System.currentTimeMillis() - startTime) + " ms");
			log_message
					.info(CommandUtils.currentTime()
							+ ":[OK]InpatientToOutpatientChange.processMessage: adapting V2 response");
			processMessage = v2response;
		} catch (Throwable e1) {
			log_message.error(CommandUtils.currentTime()
					+ ":[ERROR]InpatientToOutpatientChange.processMessage", e1);
			MakeACKError makeACKError = new MakeACKError(in, e1);
			processMessage = makeACKError.execute();
		}
		return processMessage;
	}

	@Override
	protected String getAction() {
		return "HL7 BRIDGE INPATIENT TO OUTPATIENT";
	}
}
