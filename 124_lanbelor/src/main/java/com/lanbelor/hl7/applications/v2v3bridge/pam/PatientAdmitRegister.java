/*
 * Turns an incoming HL7 v2 admit or registration message into an encounter-started HL7 v3
 * interaction and answers with a v2 acknowledgement. execute first completes identifier domains in
 * PID-3 and PV1-19 and sets the visit identifier. It then forwards the v2 message to a listener at
 * localhost port 2900 and reads the MSA-1 code of the reply. Only when that reply is not an error
 * or reject does it pick a v3 mapper and send method by the PV1 patient class. The v3
 * acknowledgement is mapped back into a v2 message, and any Throwable instead yields an error ACK.
 */
package com.lanbelor.hl7.applications.v2v3bridge.pam;

import ca.uhn.hl7v2.app.ApplicationException;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7.applications.v2v3bridge.BridgeApplication;
import com.lanbelor.hl7.applications.v2v3bridge.Util;
import com.lanbelor.hl7.applications.v2v3bridge.command.GetPV1PatientClass;
import com.lanbelor.hl7.applications.v2v3bridge.command.MakeACKError;
import com.lanbelor.hl7.applications.v2v3bridge.command.NoPatientClassFoundException;
import com.lanbelor.hl7.server.v2v3bridge.DeviceConfiguration;
import com.lanbelor.hl7v3.clients.PamV3Consumer;
import com.lanbelor.hl7v3.mapping.Pair;
import com.lanbelor.hl7v3.mapping.v2v3.pam.AmbulatoryEncounterStartedMapper;
import com.lanbelor.hl7v3.mapping.v2v3.pam.EmergencyEncounterStartedMapper;
import com.lanbelor.hl7v3.mapping.v2v3.pam.InpatientEncounterStartedMapper;
import com.lanbelor.hl7v3.mapping.v3v2.pix.AcknowledgementMapper;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.common.PRPAIN401001UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN402001UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN403001UV02;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

import org.w3c.dom.Element;

public class PatientAdmitRegister extends BridgeApplication {

	public PatientAdmitRegister(DeviceConfiguration deviceConfiguration) throws ApplicationException {
		super(deviceConfiguration);
	}


	@Override
	public Message execute(Message in, List<Pair<String, String>> updatableFields, STL log_message,
			Element[] assertions) throws ApplicationException {
		try {
			// PID-3 is completed with true and PV1-19 with false as the fourth argument. Both
			// calls, with setVisitIdentifier between them, run before the message is forwarded or
			// mapped.
			completeDomains(in, "PID", 3, true, log_message);
			setVisitIdentifier(in);
			completeDomains(in, "PV1", 19, false, log_message);
			log_message.info(CommandUtils.currentTime()+":[OK]PatientAdmitRegister.processMessage start");	
			log_message.info(CommandUtils.currentTime()+":[OK]PatientAdmitRegister.processMessage: Forwarding the V2 Message to the PIX Manager");
			// The clock starts before the consumer is built and configured, so the forward time
			// logged below includes that setup as well as the round trip.
			long startTime = System.currentTimeMillis();
			PamV3Consumer pamConsumer = new PamV3Consumer();
			setConsumerConnection(pamConsumer, log_message, assertions);
			log_message.info(CommandUtils.currentTime()+":[OK]PatientAdmitRegister.processMessage: URL Configured to:"+pamConsumer.getEndpoint().toExternalForm());
			Message v2MessageResponse = Util.sendAndReceiveV2Message(in, "localhost", 2900, log_message);
			log_message.info(CommandUtils.currentTime()+":[OK]PatientAdmitRegister.processMessage: Forward to PIX ends in "+(System.currentTimeMillis()-startTime)+" ms");
			// MSA-1 is the acknowledgment code of the forwarded reply. An error or reject code (AE,
			// AR, CE or CR) stops processing here; any other code goes on to the V3 send.
			String msaCode = Terser.get((Segment) v2MessageResponse.get("MSA"), 1, 0, 1, 1);
			if ("AE".equals(msaCode) || "AR".equals(msaCode) || "CE".equals(msaCode) || "CR".equals(msaCode))
				throw new Exception("An error occured when forwarding the encounter message to the PIX Manager");
			// The class is read only after a successful forward. For example, class O maps with
			// AmbulatoryEncounterStartedMapper into a PRPAIN401001UV02 and calls
			// ambulatoryEncounterStartedSend.
			String patientClass = new GetPV1PatientClass(in, log_message).execute();
			PRPAIN402001UV02 pamInput = null;
			MCCIIN000002UV01 pamOutput = null;
			// The clock is reset so the conversion time logged in each branch covers only the
			// mapping, and each branch resets it again before its send.
			startTime = System.currentTimeMillis();
			if ("I".equals(patientClass)) {
				pamInput = map_v2v3(in, updatableFields, InpatientEncounterStartedMapper.class);
				log_message.info(CommandUtils.currentTime()+":[OK]PatientAdmitRegister.processMessage: incoming V2 message converted in "+(System.currentTimeMillis()-startTime)+" ms");	
				startTime = System.currentTimeMillis();
				pamOutput = pamConsumer.inpatientEncounterStartedSend(pamInput);
			} else if ("O".equals(patientClass)) {
				PRPAIN401001UV02 pamInput2 = map_v2v3(in, updatableFields, AmbulatoryEncounterStartedMapper.class);
				log_message.info(CommandUtils.currentTime()+":[OK]PatientAdmitRegister.processMessage: incoming V2 message converted in "+(System.currentTimeMillis()-startTime)+" ms");	
				startTime = System.currentTimeMillis();
				pamOutput = pamConsumer.ambulatoryEncounterStartedSend(pamInput2);
			} else if ("E".equals(patientClass)) {
				PRPAIN403001UV02 pamInput3 = map_v2v3(in, updatableFields, EmergencyEncounterStartedMapper.class);
				log_message.info(CommandUtils.currentTime()+":[OK]PatientAdmitRegister.processMessage: incoming V2 message converted in "+(System.currentTimeMillis()-startTime)+" ms");	
				startTime = System.currentTimeMillis();
				pamOutput = pamConsumer.emergencyEncounterStartedSend(pamInput3);
			} else if (!"P".equals(patientClass)) {
				throw new NoPatientClassFoundException("NO VALID PATIENT CLASS FOUND");
			}
			log_message.info(CommandUtils.currentTime()+":[OK]PatientAdmitRegister.processMessage: V3 Patient Encounter Consumer call end in "+(System.currentTimeMillis()-startTime)+" ms");
			startTime = System.currentTimeMillis();
			// The incoming message's version string is passed to the acknowledgement mapper along
			// with the v3 response.
			Message v2Response = AcknowledgementMapper.map_v3v2(pamOutput, in.getVersion());
			log_message.info(CommandUtils.currentTime()+":[OK]PatientAdmitRegister.processMessage: outgoing V3 message converted in "+(System.currentTimeMillis()-startTime)+" ms");	
			log_message.info(CommandUtils.currentTime()+":[OK]PatientAdmitRegister.processMessage: adapting V2 response");			
			return v2Response;
		} catch (Throwable th) {
			log_message.error(CommandUtils.currentTime()+":[ERROR]PatientAdmitRegister.processMessage", th);
			// Built from the original message, this covers a refused forward, an unknown patient class
			// and transport failures alike.
			return new MakeACKError(in, th).execute();
		}
	}


	@Override
	protected String getAction() {
		return "HL7 BRIDGE ADMIT REGISTER";
	}

}
