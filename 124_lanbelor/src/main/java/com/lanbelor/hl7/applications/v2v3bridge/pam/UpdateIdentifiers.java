/*
 * Turns an incoming message (PEConsumer routes ADT_A47 here) into two rewritten v2 messages and
 * sends them in order to localhost port 2900. The first is an A01 that keeps only the MSH, EVN and
 * PID segments. The second is an A40 that also keeps MRG. Both are built by re-encoding the input
 * to pipe text, filtering and rewriting it line by line, then parsing the result again. The second
 * message is sent whatever the first response contains, and only the second response is returned.
 * Any failure becomes an error ACK for the original message.
 */
package com.lanbelor.hl7.applications.v2v3bridge.pam;

import ca.uhn.hl7v2.app.ApplicationException;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.parser.Parser;
import ca.uhn.hl7v2.parser.PipeParser;

import com.lanbelor.hl7.applications.v2v3bridge.BridgeApplication;
import com.lanbelor.hl7.applications.v2v3bridge.Util;
import com.lanbelor.hl7.applications.v2v3bridge.command.MakeACKError;
import com.lanbelor.hl7.server.v2v3bridge.DeviceConfiguration;
import com.lanbelor.hl7v3.mapping.Pair;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.translog.log.msg.STL;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.w3c.dom.Element;

public class UpdateIdentifiers extends BridgeApplication
{
	public UpdateIdentifiers(final DeviceConfiguration deviceConfiguration) throws ApplicationException
	{
		super(deviceConfiguration);
	}

	@SuppressWarnings( "unchecked" )
	public Message execute(final Message in, final List<Pair<String, String>> updatableFields, final STL log_message, final Element[] assertions) throws ApplicationException
	{
		try
		{
			log_message.info(CommandUtils.currentTime() + ":[OK]UpdateIdentifiers.processMessage start");
			long startTime = System.currentTimeMillis();
			//first we send an A01
			Message adtMessage = createADT_A01Message( in );
			log_message.info(CommandUtils.currentTime() + ":[OK]UpdateIdentifiers.processMessage: incoming V2 message converted in " + (System.currentTimeMillis() - startTime) + " ms");
			log_message.info(CommandUtils.currentTime() + ":[OK]UpdateIdentifiers.processMessage: Patient Insert created:\n" + adtMessage);
			//Invoke to the PIX Manager
			startTime = System.currentTimeMillis();
			//send to PIX Manager
			Message v2response = Util.sendAndReceiveV2Message( adtMessage, "localhost", 2900, log_message);
			log_message.info(CommandUtils.currentTime() + ":[OK]UpdateIdentifiers.processMessage: PIX Manager call ends in " + (System.currentTimeMillis() - startTime) + " ms");
			//next we send an A40
			startTime = System.currentTimeMillis();
			// The A40 is built from the original input, not from the A01, so MRG is still
			// available even though the A01 dropped it.
			Message mrgMessage = createADT_A40Message( in );
			log_message.info(CommandUtils.currentTime() + ":[OK]UpdateIdentifiers.processMessage: incoming V2 message converted in " + (System.currentTimeMillis() - startTime) + " ms");
			log_message.info(CommandUtils.currentTime() + ":[OK]UpdateIdentifiers.processMessage: Patient Merge created:\n" + mrgMessage);
			//Invoke to the PIX Manager
			startTime = System.currentTimeMillis();
			//send to PIX Manager
			v2response = Util.sendAndReceiveV2Message( mrgMessage, "localhost", 2900, log_message);
			log_message.info(CommandUtils.currentTime() + ":[OK]UpdateIdentifiers.processMessage: PIX Manager call ends in " + (System.currentTimeMillis() - startTime) + " ms");
			
			return v2response;
		}
		catch (final Throwable e)
		{
			log_message.error(CommandUtils.currentTime() + ":[ERROR]UpdateIdentifiers.processMessage", e);
			//Return the error
			return new MakeACKError(in, e).execute();
		}
	}

	/**
	 * PipeParser separates segments with carriage returns, and BufferedReader.readLine treats a
	 * lone carriage return as a line end, so each loop pass sees exactly one segment.
	 */
	private static Message createADT_A01Message(Message inMsg) throws Exception
	{
		Parser parser = new PipeParser();
		String msgContent = parser.encode(inMsg);
		String line = null;
		StringBuffer sb = new StringBuffer();
		BufferedReader br = new BufferedReader(new StringReader(msgContent));
		while( (line = br.readLine()) != null)
		{
			String seg = null;
			if(line.startsWith("MSH"))
			{
				// String.replace changes every occurrence in the whole line. For example, MSH-9
				// "ADT^A47^ADT_A30" becomes "ADT^A01^ADT_A01", and the same text in any other MSH
				// field is changed too.
				seg = line.replace("A47", "A01");
				seg = seg.replace("A30", "A01");
			}
			if(line.startsWith("EVN"))
			{
				seg = line.replace("A47", "A01");
			}
			// Only MSH, EVN and PID survive. Every other segment, including MRG and PV1, is
			// dropped because seg stays null for it.
			if(line.startsWith("PID"))
			{
				seg = line;
			}
			if(seg != null)
			{
				sb.append(seg);
				sb.append("\r");
			}
		}
		br.close();
		// Parsing happens after MSH-9 has been rewritten, so the parser builds the structure named
		// by the new type, not the original one.
		return parser.parse(sb.toString());
	}

	private static Message createADT_A40Message(Message inMsg) throws Exception
	{
		Parser parser = new PipeParser();
		String msgContent = parser.encode(inMsg);
		String line = null;
		StringBuffer sb = new StringBuffer();
		BufferedReader br = new BufferedReader(new StringReader(msgContent));
		while( (line = br.readLine()) != null)
		{
			String seg = null;
			if(line.startsWith("MSH"))
			{
				// For example, "ADT^A47^ADT_A30" becomes "ADT^A40^ADT_A39".
				seg = line.replace("A47", "A40");
				seg = seg.replace("A30", "A39");
			}
			if(line.startsWith("EVN"))
			{
				seg = line.replace("A47", "A40");
			}
			// MRG is kept here, unlike in the A01 build, so the merge message carries the prior
			// identifiers from the input.
			if(line.startsWith("PID") || line.startsWith("MRG"))
			{
				seg = line;
			}
			if(seg != null)
			{
				sb.append(seg);
				sb.append("\r");
			}
		}
		br.close();
		return parser.parse(sb.toString());
	}

	/**
	 * Label under which the base class identifies this handler.
	 */
	@Override
	protected String getAction()
	{
		return "HL7 BRIDGE ENCOUNTER";
	}
}
