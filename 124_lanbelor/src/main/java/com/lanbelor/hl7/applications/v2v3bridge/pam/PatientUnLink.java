/*
 * Sends two v2 patient update notifications in sequence, both built from the same incoming
 * message. Each ADT_A31 is produced by PatientLink.createADT_A31Message, with index 0 for the
 * first and index 1 for the second. Both go to a fixed host and port. The second is built and sent
 * only after the first is accepted, and the caller receives only the second response. Any failure,
 * including a rejected first notification, is turned into an error ACK for the original message.
 */
package com.lanbelor.hl7.applications.v2v3bridge.pam;

import ca.uhn.hl7v2.app.ApplicationException;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7.applications.v2v3bridge.BridgeApplication;
import com.lanbelor.hl7.applications.v2v3bridge.Util;
import com.lanbelor.hl7.applications.v2v3bridge.command.MakeACKError;
import com.lanbelor.hl7.server.v2v3bridge.DeviceConfiguration;
import com.lanbelor.hl7v3.mapping.Pair;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

import org.w3c.dom.Element;

public class PatientUnLink extends BridgeApplication
{
	public PatientUnLink(final DeviceConfiguration deviceConfiguration) throws ApplicationException
	{
		super(deviceConfiguration);
	}

	@SuppressWarnings("unchecked")
	public Message execute(final Message in, final List<Pair<String, String>> updatableFields, final STL log_message, final Element[] assertions) throws ApplicationException
	{
		try
		{
			log_message.info(CommandUtils.currentTime() + ":[OK]PatientUnLink.processMessage start");
			long startTime = System.currentTimeMillis();
			//first Patient Update notification
			Message punMessage = PatientLink.createADT_A31Message(in,0);
			log_message.info(CommandUtils.currentTime() + ":[OK]PatientUnLink.processMessage: incoming V2 message converted in " + (System.currentTimeMillis() - startTime) + " ms");
			log_message.info(CommandUtils.currentTime() + ":[OK]PatientUnLink.processMessage: Patient Update notification Message created:\n" + punMessage);
			//Invoke to the PIX Consumer
			startTime = System.currentTimeMillis();
			// The host and port are fixed here rather than read from the device configuration, so
			// changing the target means editing both send calls.
			Message v2response = Util.sendAndReceiveV2Message( punMessage, "localhost", 2902, log_message);
			log_message.info(CommandUtils.currentTime() + ":[OK]PatientUnLink.processMessage: PIX Consumer call ends in " + (System.currentTimeMillis() - startTime) + " ms");
			// Only an MSA-1 of "AA" or "CA" lets the second send go on; any other code, or an empty
			// MSA-1, stops it. The first response is discarded and only the second is returned.
			final String ackCode = Terser.get((Segment) v2response.get("MSA"), 1, 0, 1, 1);
			if ("AA".equals(ackCode) || "CA".equals(ackCode))
			{
				//second Patient Update notification
				startTime = System.currentTimeMillis();
				// The index passed here is the only difference from the first build. Both messages
				// come from the same unchanged input.
				punMessage = PatientLink.createADT_A31Message(in,1);
				log_message.info(CommandUtils.currentTime() + ":[OK]PatientUnLink.processMessage: incoming V2 message converted in " + (System.currentTimeMillis() - startTime) + " ms");
				log_message.info(CommandUtils.currentTime() + ":[OK]PatientUnLink.processMessage: 2nd Patient Update notification Message created:\n" + punMessage);
				//Invoke to the PIX Consumer
				startTime = System.currentTimeMillis();
				v2response = Util.sendAndReceiveV2Message( punMessage, "localhost", 2902, log_message);
				log_message.info(CommandUtils.currentTime() + ":[OK]PatientUnLink.processMessage: PIX Consumer call ends in " + (System.currentTimeMillis() - startTime) + " ms");
				return v2response;
			} else {
				// This exception is caught by the handler below. A rejected first notification
				// therefore reaches the caller as an error ACK built from the incoming message,
				// not as an exception.
				throw new Exception("An error occured when forwarding the message to the PIX Consumer");
			}
		}
		catch (final Throwable e)
		{
			log_message.error(CommandUtils.currentTime() + ":[ERROR]PatientUnLink.processMessage", e);
			//Return the error
			return new MakeACKError(in, e).execute();
		}
	}

	/**
	 * Label under which the base class identifies this handler.
	 */
	@Override
	protected String getAction()
	{
		return "HL7 BRIDGE PATIENT UNLINK";
	}
}
