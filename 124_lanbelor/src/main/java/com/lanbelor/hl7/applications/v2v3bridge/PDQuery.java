/*
 * Bridges an HL7 v2 patient demographics query to an HL7 v3 service and back. execute fills QPD-8
 * domains, then maps the v2 query to one of two v3 messages. When DSC-1 holds a continuation
 * pointer it builds a query-continuation message, otherwise a find-candidates query. It sends that
 * message through a PdqV3Consumer and maps the v3 reply to a v2 response. The response is then
 * adjusted: PID-3 identifier types are filled from the configured domain map, DSC is set when more
 * hits remain, and the QPD segment is replaced with the text of the incoming one.
 */
package com.lanbelor.hl7.applications.v2v3bridge;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.app.ApplicationException;
import ca.uhn.hl7v2.model.Group;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.model.Structure;
import ca.uhn.hl7v2.parser.PipeParser;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7.applications.v2v3bridge.command.MakePdqRSPError;
import com.lanbelor.hl7.server.v2v3bridge.DeviceConfiguration;
import com.lanbelor.hl7v3.clients.PdqV3Consumer;
import com.lanbelor.hl7v3.extractor.FindCandidatesResponseExtractor;
import com.lanbelor.hl7v3.mapping.Pair;
import com.lanbelor.hl7v3.mapping.v2v3.pdq.FindCandidatesQueryMapper;
import com.lanbelor.hl7v3.mapping.v2v3.pdq.QueryContinuationMapper;
import com.lanbelor.hl7v3.mapping.v3v2.pdq.FindCandidatesQueryResponseMapper;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.MCCIMT000300UV01AttentionLine;
import com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.hl7v3.ws.common.QUQIIN000003UV01Type;
import com.lanbelor.hl7v3.ws.common.SC;
import com.lanbelor.hl7v3.ws.common.ST;
import com.lanbelor.translog.log.msg.STL;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.List;

import org.w3c.dom.Element;

public class PDQuery extends BridgeApplication {

	/**
	 * Lookup from assigning authority universal ID (PID-3.4.2) to the identifier type code written
	 * into PID-3.5 of each returned patient; loaded once in the constructor and only read
	 * afterwards.
	 */
	private Hashtable<String, String> domainIdTypes;

	public PDQuery(DeviceConfiguration deviceConfiguration)
			throws ApplicationException {
		super(deviceConfiguration);
		domainIdTypes = getDomainIdTypeList(deviceConfiguration);
	}

	public Message execute(
			Message in,
			List<Pair<String, String>> updatableFields,
			STL log_message, Element[] assertions)
			throws ApplicationException {
		PipeParser pipeparser = new PipeParser();
		
		log_message.info(CommandUtils.currentTime()
				+ ":[OK]PDQuery.processMessage start");
		Message v2response = null;
		try {
			// Runs before encoding, so incomingV2Message, which is later used to restore QPD in
			// the response, reflects the message after this call.
			completeDomains(in, "QPD", 8, false, log_message);
			String incomingV2Message = pipeparser.encode(in);
			QUQIIN000003UV01Type v3message = null;
			
			PRPAIN201306UV02 v3response;

			PdqV3Consumer consumer = new PdqV3Consumer();
			
			this.setConsumerConnection(consumer, log_message, assertions);
			
			
			log_message.info(CommandUtils.currentTime()
					+ ":[OK]PDQuery.processMessage: URL Configured to:"
					+ consumer.getEndpoint().toExternalForm());
			long startTime = System.currentTimeMillis();
			
			
			
			// RCP and DSC are read from the query before mapping, because the DSC step near the
			// end needs RCP-2 and the choice of request type depends on DSC-1.
			Segment inboundRCP = (Segment) in.get("RCP");
			Segment inboundDSC = (Segment) in.get("DSC");
			
			
			// A non-null first component of DSC-1 selects the continuation path; otherwise a new
			// find-candidates query is sent.
			if (inboundDSC != null
					&& Terser.get(inboundDSC, 1, 0, 1, 1) != null) {
				/*
				 * a continuation Pointer exists in the incoming V2 message
				 */
				String continuationPointer = Terser.get(inboundDSC, 1, 0, 1, 1);
				log_message
						.info(CommandUtils.currentTime()
								+ ":[OK]PDQuery.processMessage: Continuation Query selected");
				
				if (continuationPointer == null
						|| continuationPointer.trim().length() == 0) {
					throw new Exception("Empty Continuation Pointer");
				}
				log_message
						.info(CommandUtils.currentTime()
								+ ":[OK]PDQuery.processMessage: Continuation Pointer:"
								+ continuationPointer);
				// The mapper builds the continuation message; the pointer is attached afterwards
				// because it comes from DSC-1, not from the mapping.
				v3message = map_v2v3(
						in,
						updatableFields,
						QueryContinuationMapper.class);
				// set the continuation pointer Attention Line value
				this.setContinuationPointer(continuationPointer, v3message);
				log_message
						.info(CommandUtils.currentTime()
								+ ":[OK]PDQuery.processMessage: incoming V2 message converted in "
								+ (System.currentTimeMillis() - startTime)
								+ " ms");
				startTime = System.currentTimeMillis();
				v3response = (PRPAIN201306UV02) consumer
						.activateQueryContinueSend(
						v3message);
			} else {
				/*
				 * no continuation Pointer exists in the incoming V2 message
				 */
				
				PRPAIN201305UV02 v3message2 = (PRPAIN201305UV02) map_v2v3(
						in,
						updatableFields,
						FindCandidatesQueryMapper.class);
				log_message
						.info(CommandUtils.currentTime()
								+ ":[OK]PDQuery.processMessage: incoming V2 message converted in "
								+ (System.currentTimeMillis() - startTime)
								+ " ms");
				startTime = System.currentTimeMillis();
				v3response = consumer
						.findCandidatesQuerySend(v3message2);
			}
			
			log_message.info(CommandUtils.currentTime()
					+ ":[OK]PDQuery.processMessage: V3 Pix Manager call end in "
					+ (System.currentTimeMillis() - startTime) + " ms");
			startTime = System.currentTimeMillis();

			// Both request paths return a PRPA_IN201306UV02, so one response mapper serves them.
			v2response = map_v3v2(v3response,
					FindCandidatesQueryResponseMapper.class);
			
			log_message
					.info(CommandUtils.currentTime()
							+ ":[OK]PDQuery.processMessage: outgoing V3 message converted in "
							+ (System.currentTimeMillis() - startTime) + " ms");

			log_message.info(CommandUtils.currentTime()
							+ ":[OK]PDQuery.processMessage: adapting V2 response");

			// complete the ID Type value in Patient list from the configured domains
			if (this.domainIdTypes != null && this.domainIdTypes.keySet().size() > 0) {
				log_message.info(CommandUtils.currentTime()
						+ ":[OK]PDQuery.processMessage: Completing ID Types from Configuration");
				startTime = System.currentTimeMillis();
				
				// Each QUERY_RESPONSE repetition is a group holding one PID, and every repetition
				// of its PID-3 is examined.
				Structure[] inboundPIDs = v2response.getAll("QUERY_RESPONSE");
				for (int k = 0; k < inboundPIDs.length; k++) {
					Segment pid = (Segment) ((Group) inboundPIDs[k]).get("PID");
					int IdsNumber = pid.getField(3).length;
					for (int m = 0; m < IdsNumber; m++) {
						// For example, with the map {"X" -> "PI"}, a PID-3 repetition whose 4.2 is
						// "X" gets 5.1 = "PI"; repetitions with an unknown or missing root are
						// left unchanged.
						String domainRoot = Terser.get(pid, 3, m, 4, 2);
						if (domainRoot != null
								&& this.domainIdTypes.get(domainRoot) != null) {
							Terser.set(pid, 3, m, 5, 1,
									this.domainIdTypes.get(domainRoot));
						}
					}
				}
				log_message.info(CommandUtils.currentTime()
						+ ":[OK]PDQuery.processMessage: Completing ID Types from Configuration Completed in "
						+ (System.currentTimeMillis() - startTime) + "ms");
			}

			Terser terserOUT = new Terser(v2response);
			Segment outboundQAK = (Segment) v2response.get("QAK");
			// DSC is added only when the query had a quantity limit in RCP-2 and QAK-6 (hits
			// remaining) is a positive number. For example, RCP-2 = 10 with QAK-6 = 5 sets DSC-1
			// to the v3 continuation pointer and DSC-2 to "I". A non-numeric QAK-6 makes parseInt
			// throw, which ends in the error response.
			if (inboundRCP != null
					&& Terser.get(inboundRCP, 2, 0, 1, 1) != null
					&& Terser.get(outboundQAK, 6, 0, 1, 1) != null
					&& Integer.parseInt(Terser.get(outboundQAK, 6, 0, 1, 1)) > 0) {
				terserOUT.set("/DSC-1",
						FindCandidatesResponseExtractor
								.extractContinuationPointer(v3response));
				terserOUT.set("/DSC-2", "I");
			}

			
			v2response = getPDQResponseMessage(v2response,incomingV2Message, pipeparser);
			
			return v2response;
		} catch (Throwable e) {
			log_message.error(CommandUtils.currentTime()
					+ ":[ERROR]PDQuery.processMessage", e);

			return new MakePdqRSPError(in, e).execute();
		}
	}

	/**
	 * Writes the pointer into the attention line keyed by the fixed code system and the
	 * CONTINUATION_POINTER code, changing body in place. If several lines match, the last one
	 * found is used. If none matches, a new line is appended with that key and value text
	 * SEQ_SYNCH, and its value is then set to the pointer.
	 */
	private void setContinuationPointer(String continuationPointer,
			QUQIIN000003UV01Type body) {
		MCCIMT000300UV01AttentionLine responseAttentionLine = null;
		for (int i = 0; i < body.getAttentionLine().size(); i++) {
			if (body.getAttentionLine().get(i).getKeyWordText() != null
					&& "1.3.6.1.4.1.21998.2.1.10.14"
							.equals(body.getAttentionLine().get(i)
									.getKeyWordText().getCodeSystem())
					&& "CONTINUATION_POINTER".equals(body.getAttentionLine()
							.get(i).getKeyWordText().getCode())) {
				responseAttentionLine = body.getAttentionLine().get(i);
			}
		}
		if (responseAttentionLine == null) {
			responseAttentionLine = new MCCIMT000300UV01AttentionLine();
			SC sc = new SC();
			sc.setCode("CONTINUATION_POINTER");
			sc.setCodeSystem("1.3.6.1.4.1.21998.2.1.10.14");
			sc.setValue("SEQ_SYNCH");
			responseAttentionLine.setKeyWordText(sc);
			body.getAttentionLine().add(responseAttentionLine);
		}
		ST value = new ST();
		value.setValue(continuationPointer);
		responseAttentionLine.setValue(value);
	}
	
	// replaces the QPD segment of the response with the one of the original query
	private Message getPDQResponseMessage(Message response, String pdqQueryMessage, PipeParser pipeparser) throws HL7Exception, IOException {
		String responseContent = pipeparser.encode(response);
		BufferedReader bufferedReader = new BufferedReader(new StringReader(responseContent));
		String line;
		
		StringBuffer stringBuffer = new StringBuffer();
        while((line = bufferedReader.readLine()) != null)
        {
            if(line.startsWith("QPD")){
            	
            	stringBuffer.append(getSegment(pdqQueryMessage,"QPD"));
            	stringBuffer.append("\r");
            	
            }else{
            	stringBuffer.append(line);
            	stringBuffer.append("\r");
            }
        }
        
        
        return pipeparser.parse(stringBuffer.toString());
		
	}
	
	/**
	 * Matches by prefix on each line of the encoded message and returns the first line that
	 * matches.
	 */
	private String getSegment(String msg, String segmentName) throws IOException {
	    return new BufferedReader(new StringReader(msg)).lines().filter(x -> x.startsWith(segmentName)).findFirst().orElseGet(null);
	}

	@Override
	protected String getAction() {
		return "HL7 BRIDGE PDQ QUERY";
	}

	

}
