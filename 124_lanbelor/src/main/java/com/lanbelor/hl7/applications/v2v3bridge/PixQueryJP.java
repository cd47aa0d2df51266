/*
 * Answers an HL7 v2 PIX query by turning it into a PDQ query for a V3 supplier and turning the
 * answer back into a PIX response. execute fills in identifier domains on QPD and rebuilds the
 * message with getPDQQueryMessage. It then maps that message to PRPA_IN201305UV02 and sends it
 * through a PdqV3Consumer. The PRPA_IN201306UV02 reply is mapped back to v2 and reshaped by
 * getPIXResponseMessage, which echoes the QPD line as it was received. Any Throwable yields a PIX
 * error response rather than an exception.
 */
package com.lanbelor.hl7.applications.v2v3bridge;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.app.ApplicationException;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.parser.PipeParser;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7.applications.v2v3bridge.command.MakePixRSPError;
import com.lanbelor.hl7.server.v2v3bridge.DeviceConfiguration;
import com.lanbelor.hl7v3.clients.PdqV3Consumer;
import com.lanbelor.hl7v3.clients.V3Client;
import com.lanbelor.hl7v3.mapping.Pair;
import com.lanbelor.hl7v3.mapping.v2v3.pdq.FindCandidatesQueryMapper;
import com.lanbelor.hl7v3.mapping.v3v2.pdq.FindCandidatesQueryResponseMapper;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.translog.log.msg.STL;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

public class PixQueryJP extends BridgeApplication {

	public PixQueryJP(DeviceConfiguration deviceConfiguration)
			throws ApplicationException {
		super(deviceConfiguration);
	}

	@Override
	public Message execute(Message in, List<Pair<String, String>> updatableFields, STL log_message, Element[] assertions) throws ApplicationException {
		Message processMessage;
		PipeParser pipeparser = new PipeParser();
		try {
			PdqV3Consumer consumer = new PdqV3Consumer();
			setConsumerConnection((V3Client) consumer, log_message,
					assertions);
			log_message.info(CommandUtils.currentTime()
					+ ":[OK]PixQueryJP.processMessage start");
			// Encoded before completeDomains runs, so the QPD echoed in the response is the one
			// received, not the completed one.
			String incomingV2Message = pipeparser.encode(in);
			completeDomains(in, "QPD", 3, true, log_message);
			completeDomains(in, "QPD", 4, false, log_message);
			Message pdqQuery = getPDQQueryMessage(in, pipeparser);
			long startTime = System.currentTimeMillis();
			PRPAIN201305UV02 v3message = map_v2v3(pdqQuery, updatableFields,
					FindCandidatesQueryMapper.class);
			log_message.info(CommandUtils.currentTime()
					+ ":[OK]PixQueryJP.processMessage: incoming V2 message converted in "
					+ (System.currentTimeMillis() - startTime) + " ms");
			startTime = System.currentTimeMillis();
			PRPAIN201306UV02 v3response = consumer
					.findCandidatesQuerySend(v3message);
			log_message
					.info(CommandUtils.currentTime()
							+ ":[OK]PixQueryJP.processMessage: V3 Pix Manager call end in "
							+ (System.currentTimeMillis() - startTime) + " ms");
			Message v2response = map_v3v2(v3response,
					FindCandidatesQueryResponseMapper.class);
			v2response = getPIXResponseMessage(v2response, incomingV2Message,
					pipeparser);
			processMessage = v2response;
		} catch (Throwable e1) {
			log_message.error(CommandUtils.currentTime()
					+ ":[ERROR]PixQueryJP.processMessage", e1);
			MakePixRSPError makeACKError = new MakePixRSPError(in,e1);
			processMessage = makeACKError.execute();
		}
		return processMessage;
	}

	/**
	 * Keeps only the MSH, QPD and RCP lines of the encoded message, drops all other segments, and
	 * reparses the kept lines joined by "\r". In MSH every "Q23" becomes "Q22". QPD is rewritten
	 * by getPDQQuery, which takes its values from the parsed QPD segment rather than from the
	 * text.
	 */
	private Message getPDQQueryMessage(Message pixMessage,
			PipeParser pipeparser) throws HL7Exception, IOException {
		String incomingV2Message = pipeparser.encode(pixMessage);
		Segment QPD = (Segment) pixMessage.get("QPD");
		BufferedReader bufferedReader = new BufferedReader(new StringReader(
				incomingV2Message));
		StringBuffer stringBuffer = new StringBuffer();
		String line;
		while ((line = bufferedReader.readLine()) != null) {
			if (line.startsWith("MSH")) {
				stringBuffer.append(line.replace("Q23", "Q22"));
				stringBuffer.append("\r");
			} else if (line.startsWith("QPD")) {
				stringBuffer.append(getPDQQuery(QPD, line, pixMessage
						.getFieldSeparatorValue().toString()));
				stringBuffer.append("\r");
			} else if (line.startsWith("RCP")) {
				stringBuffer.append(line);
				stringBuffer.append("\r");
			}
		}
		return pipeparser.parse(stringBuffer.toString());
	}

	/**
	 * In MSH "RSP_K21" becomes "RSP_K23" and then any "K22" becomes "K23", so "RSP^K22^RSP_K21"
	 * ends as "RSP^K23^RSP_K23". QPD is replaced by the first QPD line of pixQueryMessage. MSA,
	 * QAK and PID lines keep their order, and all other segments are dropped.
	 */
	private Message getPIXResponseMessage(Message pdqResponse,
			String pixQueryMessage, PipeParser pipeparser)
			throws HL7Exception, IOException {
		String incomingV2Message = pipeparser.encode(pdqResponse);
		BufferedReader bufferedReader = new BufferedReader(new StringReader(
				incomingV2Message));
		StringBuffer stringBuffer = new StringBuffer();
		String line;
		while ((line = bufferedReader.readLine()) != null) {
			if (line.startsWith("MSH")) {
				stringBuffer.append(line.replace("RSP_K21", "RSP_K23").replace(
						"K22", "K23"));
				stringBuffer.append("\r");
			} else if (line.startsWith("QPD")) {
				stringBuffer.append(getSegment(pixQueryMessage, "QPD"));
				stringBuffer.append("\r");
			} else if (line.startsWith("PID") || line.startsWith("QAK")
					|| line.startsWith("MSA")) {
				stringBuffer.append(line);
				stringBuffer.append("\r");
			}
		}
		return pipeparser.parse(stringBuffer.toString());
	}

	/**
	 * Matches on the line prefix only and returns null when no line matches.
	 */
	private String getSegment(String msg, String segmentName)
			throws IOException {
		BufferedReader bufferedReader = new BufferedReader(new StringReader(msg));
		String line;
		while ((line = bufferedReader.readLine()) != null) {
			if (line.startsWith(segmentName)) {
				return line;
			}
		}
		return null;
	}

	private String getPDQQuery(Segment QPD, String QPDContent, String seperator)
			throws HL7Exception {
		List<String> fields = new ArrayList<String>();
		// Limit -1 keeps empty and trailing fields, so the rebuilt line has the same field count.
		// Index 0 is the segment name, which makes index 1 QPD-1 and index 3 QPD-3. With fewer
		// than four fields, set throws and execute sends an error response.
		for (String token : QPDContent.split(Pattern.quote(seperator), -1)) {
			fields.add(token);
		}

		// IHE PDQ Query
		fields.set(1, "IHE PDQ Query");

		// Reads the first repetition of QPD-3: component 1, and subcomponents 1 and 2 of component
		// 4. With id 123, name HOSP and root 1.2.3, the new QPD-3 is
		// "@PID.3.1^123~@PID.3.4.1^HOSP~@PID.3.4.2^1.2.3". A null name or root drops its
		// repetition.
		String patientId = Terser.get(QPD, 3, 0, 1, 1);
		String assigningAuthName = Terser.get(QPD, 3, 0, 4, 1);
		String domainRootOID = Terser.get(QPD, 3, 0, 4, 2);
		StringBuffer QPD3 = new StringBuffer();
		QPD3.append("@PID.3.1^" + patientId);
		if (assigningAuthName != null) {
			QPD3.append("~@PID.3.4.1^" + assigningAuthName);
		}
		if (domainRootOID != null) {
			QPD3.append("~@PID.3.4.2^" + domainRootOID);
		}
		fields.set(3, QPD3.toString());
		StringBuffer ret = new StringBuffer();
		ret.append(fields.get(0));
		for (int i = 1; i < fields.size(); i++) {
			ret.append(seperator + fields.get(i));
		}
		return ret.toString();
	}

	@Override
	protected String getAction() {
		return "HL7 BRIDGE PIX QUERY";
	}
}
