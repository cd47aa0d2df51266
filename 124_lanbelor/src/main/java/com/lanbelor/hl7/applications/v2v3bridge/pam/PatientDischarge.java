/*
 * Turns an incoming HL7 v2 discharge message into an encounter-completed HL7 v3 interaction and
 * answers with a v2 acknowledgement. The steps run in a fixed order: complete the PID-3 and PV1-19
 * identifier domains, set the visit identifier, read the PV1 patient class and configure a
 * PamV3Consumer. It then maps and sends with the completed mapper and send method for that class.
 * The v3 acknowledgement is converted into a v2 message, and any Throwable yields an error ACK
 * built from the incoming message.
 */
package com.lanbelor.hl7.applications.v2v3bridge.pam;

import ca.uhn.hl7v2.app.ApplicationException;
import ca.uhn.hl7v2.model.Message;

import com.lanbelor.hl7.applications.v2v3bridge.BridgeApplication;
import com.lanbelor.hl7.applications.v2v3bridge.command.GetPV1PatientClass;
import com.lanbelor.hl7.applications.v2v3bridge.command.MakeACKError;
import com.lanbelor.hl7.applications.v2v3bridge.command.NoPatientClassFoundException;
import com.lanbelor.hl7.server.v2v3bridge.DeviceConfiguration;
import com.lanbelor.hl7v3.clients.PamV3Consumer;
import com.lanbelor.hl7v3.mapping.Pair;
import com.lanbelor.hl7v3.mapping.v2v3.pam.AmbulatoryEncounterCompletedMapper;
import com.lanbelor.hl7v3.mapping.v2v3.pam.EmergencyEncounterCompletedMapper;
import com.lanbelor.hl7v3.mapping.v2v3.pam.InpatientEncounterCompletedMapper;
import com.lanbelor.hl7v3.mapping.v3v2.pix.AcknowledgementMapper;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.common.PRPAIN401003UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN402003UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN403003UV02;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

import org.w3c.dom.Element;

public class PatientDischarge extends BridgeApplication {

	public PatientDischarge(DeviceConfiguration deviceConfiguration) throws ApplicationException {
		super(deviceConfiguration);
	}


	@Override
	public Message execute(Message in, List<Pair<String, String>> updatableFields, STL log_message,
			Element[] assertions) throws ApplicationException {
		try {
			completeDomains(in, "PID", 3, true, log_message);
			setVisitIdentifier(in);
			completeDomains(in, "PV1", 19, false, log_message);
			log_message.info(CommandUtils.currentTime()+":[OK]PatientDischarge.processMessage start");	
			// The class is read once, before any v3 work, and the branch chain below dispatches on
			// it.
			String patientClass = new GetPV1PatientClass(in, log_message).execute();

			PRPAIN402003UV02 pamInput = null;
			PRPAIN401003UV02 pamInput2 = null;
			PRPAIN403003UV02 pamInput3 = null;
			MCCIIN000002UV01 pamOutput = null;
	
			// This start time comes before consumer setup, so the first conversion time logged
			// covers both setup and mapping.
			long startTime = System.currentTimeMillis();
			PamV3Consumer pamConsumer = new PamV3Consumer();
			setConsumerConnection(pamConsumer, log_message, assertions);
			log_message.info(CommandUtils.currentTime()+":[OK]PatientDischarge.processMessage: URL Configured to:"+pamConsumer.getEndpoint().toExternalForm());
			if ("I".equals(patientClass)) {
				pamInput = map_v2v3(in, updatableFields, InpatientEncounterCompletedMapper.class);
				log_message.info(CommandUtils.currentTime()+":[OK]PatientDischarge.processMessage: incoming V2 message converted in "+(System.currentTimeMillis()-startTime)+" ms");
				startTime = System.currentTimeMillis();
				pamOutput = pamConsumer.inpatientEncounterCompletedSend(pamInput);
			} else if("O".equals(patientClass)) {
				pamInput2 = map_v2v3(in,updatableFields, AmbulatoryEncounterCompletedMapper.class);
				log_message.info(CommandUtils.currentTime()+":[OK]PatientDischarge.processMessage: incoming V2 message converted in "+(System.currentTimeMillis()-startTime)+" ms");
				startTime = System.currentTimeMillis();
				pamOutput = pamConsumer.ambulatoryEncounterCompletedSend(pamInput2);
			} else if("E".equals(patientClass)) {
				pamInput3 = map_v2v3(in,updatableFields, EmergencyEncounterCompletedMapper.class);
				log_message.info(CommandUtils.currentTime()+":[OK]PatientDischarge.processMessage: incoming V2 message converted in "+(System.currentTimeMillis()-startTime)+" ms");
				startTime = System.currentTimeMillis();
				pamOutput = pamConsumer.emergencyEncounterCompletedSend(pamInput3);
			} else if(!"P".equals(patientClass)) {
				throw new NoPatientClassFoundException("NO VALID PATIENT CLASS FOUND");
			}
			log_message.info(CommandUtils.currentTime()+":[OK]PatientDischarge.processMessage: V3 Patient PreAdmitPatient Consumer call end in "+(System.currentTimeMillis()-startTime)+" ms");
			startTime = System.currentTimeMillis();
			// The incoming version string is handed to the acknowledgement mapper along with the
			// v3 response.
			Message v2Response = AcknowledgementMapper.map_v3v2(pamOutput, in.getVersion());
			log_message.info(CommandUtils.currentTime()+":[OK]PatientDischarge.processMessage: outgoing V3 message converted in "+(System.currentTimeMillis()-startTime)+" ms");	
			log_message.info(CommandUtils.currentTime()+":[OK]PatientDischarge.processMessage: adapting V2 response");
			return v2Response;
		} catch (Throwable e) {
			log_message.error(CommandUtils.currentTime()+":[ERROR]PatientDischarge.processMessage", e);
			return new MakeACKError(in, e).execute();
		}
	}

	
	@Override
	protected String getAction() {
		return "HL7 BRIDGE PATIENT DISCHARGE";
	}
}
