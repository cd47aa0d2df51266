/*
 * Bridges an HL7 v2.x PIX query to a PIX V3 get identifiers query (PRPA_IN201309UV02) and turns
 * the V3 response (PRPA_IN201310UV02) into a v2 response. execute keeps a pipe-encoded copy of the
 * query, completes domains on QPD-3 and QPD-4, maps and sends the query, and maps the reply with
 * GetIdentifiersQueryResponseMapper. It then fills PID-3 identifier type codes from a configured
 * domain table. Finally it swaps the response's QPD segment for the query's own QPD line, taken
 * from the saved copy, by re-encoding and re-parsing. Failures are logged and answered with an RSP
 * error from MakePixRSPError.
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

import com.lanbelor.hl7.applications.v2v3bridge.command.MakePixRSPError;
import com.lanbelor.hl7.server.v2v3bridge.DeviceConfiguration;
import com.lanbelor.hl7v3.clients.PixV3Consumer;
import com.lanbelor.hl7v3.mapping.Pair;
import com.lanbelor.hl7v3.mapping.v2v3.pix.GetIdentifiersQueryMapper;
import com.lanbelor.hl7v3.mapping.v3v2.pix.GetIdentifiersQueryResponseMapper;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.PRPAIN201309UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201310UV02;
import com.lanbelor.translog.log.msg.STL;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Receives an HL7 v2.x PIX query and sends a PIX V3 get identifiers query.
 */

public class PixQuery extends BridgeApplication {

	/**
	 * Maps an assigning authority universal ID (PID-3.4.2) to the identifier type code written
	 * into PID-3.5 of the response; null or empty disables that step.
	 */
	private Hashtable<String, String> domainIdTypes;
    public PixQuery(DeviceConfiguration deviceConfiguration) throws ApplicationException {
        super(deviceConfiguration);
		// The table is read once here and only read afterwards, so each instance keeps the
		// configuration it was built with.
		domainIdTypes = getDomainIdTypeList(deviceConfiguration);
    }

    /**
     * The query is pipe-encoded into incomingV2Message before any completeDomains call, so that
     * string holds the query as received; the QPD returned to the sender comes from it, not from
     * the possibly altered incoming.
     */
    public Message execute(Message incoming, List<Pair<String, String>> parameters, STL log_message, Element[] tlsInfo) throws ApplicationException {
    	//making sure it is the pipe parser
    	PipeParser pipeparser = new PipeParser();

        try {
            log_message.info(CommandUtils.currentTime() +":[OK]PixQuery.processMessage start");
			log_message.info(CommandUtils.currentTime() +":[OK]PixQuery.processMessage: normalize domains");

			//keep the incoming message on a string variable
			String incomingV2Message=pipeparser.encode(incoming);
			
			//on QPD, manage all possibilities
			completeDomains(incoming, "QPD",3,true, log_message);
			// QPD-3 and QPD-4 are completed with opposite boolean flags.
			completeDomains(incoming, "QPD",4,false, log_message);

            long cto = System.currentTimeMillis();

            PixV3Consumer v3consumer = new PixV3Consumer();
            setConsumerConnection(v3consumer,log_message,tlsInfo);

            log_message.info(CommandUtils.currentTime() +":[OK]PixQuery.processMessage: sending message to:" + v3consumer.getEndpoint().toExternalForm());

            // The cast holds only if GetIdentifiersQueryMapper yields PRPA_IN201309UV02; otherwise
            // the catch produces an RSP error.
            PRPAIN201309UV02 inv3 = (PRPAIN201309UV02)super.map_v2v3(incoming, parameters, GetIdentifiersQueryMapper.class);
            log_message.info(CommandUtils.currentTime() +":[OK]PixQuery.processMessage: incoming V2 message converted in "+(System.currentTimeMillis()-cto)+" ms");

            cto = System.currentTimeMillis();
            PRPAIN201310UV02 outv3 = v3consumer.getIdentifiersQuerySend(inv3);
            log_message.info(CommandUtils.currentTime() +":[OK]PixQuery.processMessage: V3 Pix Manager call end in "+(System.currentTimeMillis()-cto)+" ms");

            cto = System.currentTimeMillis();
            Message outv2 = super.map_v3v2(outv3, GetIdentifiersQueryResponseMapper.class);
            log_message.info(CommandUtils.currentTime() +":[OK]PixQuery.processMessage: outgoing V3 message converted in "+(System.currentTimeMillis()-cto)+" ms");

            //Adapt to V2 RSP the Response
            log_message.info(CommandUtils.currentTime() +":[OK]PixQuery.processMessage: adapting V2 response");
			
			// Skipped when no table was configured or it has no entries, leaving the identifier
			// types as the response mapper set them.
			if(domainIdTypes != null && domainIdTypes.keySet().size()>0){

				log_message.info(CommandUtils.currentTime() +":[OK]PDQuery.processMessage: Completing ID Types from Configuration");
					cto = System.currentTimeMillis();
					// Each QUERY_RESPONSE repetition is treated as a group holding one PID; a
					// structure that does not fit throws and ends in the RSP error.
					Structure[] inboundPIDs = outv2.getAll("QUERY_RESPONSE");
					for(int k=0; k<inboundPIDs.length; k++){
						Segment pid = (Segment) ((Group) inboundPIDs[k]).get("PID");
						// The length of field 3 is the number of PID-3 repetitions, that is, how
						// many identifiers this patient has.
						int IdsNumber = pid.getField(3).length;
						for(int m=0; m<IdsNumber; m++){
								// Reads field 3, repetition m, component 4, subcomponent 2, the
								// universal ID of the identifier's assigning authority.
								String domainRoot = Terser.get(pid, 3, m, 4, 2);  
								// Only identifiers whose root is in the table are changed; if the
								// table maps a root "1.2.3" to "PI", an identifier with PID-3.4.2
								// "1.2.3" gets PID-3.5 "PI" and the others keep their value.
								if(domainRoot != null && domainIdTypes.get(domainRoot)!=null){
									Terser.set(pid, 3, m, 5, 1, domainIdTypes.get(domainRoot));
								}
						}	
					}
					log_message.info(CommandUtils.currentTime() +":[OK]PixQuery.processMessage: Completing ID Types from Configuration Completed in "+(System.currentTimeMillis()-cto)+"ms");
			}
			
			//fix the QPD-1 (msgQueryTag)
			//QPD segment is cloned from the incoming V2 query message
			//Get QPD from the incoming raw message
			
			Message inboundMsg = pipeparser.parse(incomingV2Message);
			// Parsing the saved string yields the QPD as the sender sent it, independent of
			// anything completeDomains changed.
			Segment inboundQPD = (Segment) inboundMsg.get("QPD");

			//Copy QPD-1 from the incoming query into the response
			Terser terserOUT = new Terser(outv2);
			
			// Sets the first component of the response's QPD-1 from the first component of the
			// received query's QPD-1.
			terserOUT.set("/QPD-1", Terser.get(inboundQPD, 1, 0, 1, 1 ));

			// Then the whole response QPD segment is replaced with the query's QPD line from the
			// saved string.
			outv2=getPIXResponseMessage( outv2, incomingV2Message, pipeparser );

            return outv2;

        } catch (Throwable e) {
            log_message.error(CommandUtils.currentTime() +":[ERROR]PixQuery.processMessage", e);
            // A query failure is answered with an RSP-style error instead of the plain error ACK
            // the update handlers return.
            return new MakePixRSPError(incoming, e).execute();
        }
    }
	
	/**
	 * Encodes the response, copies it segment by segment and re-parses it, so the returned message
	 * is built from the edited text.
	 */
	private Message getPIXResponseMessage(Message response, String pixQueryMessage, PipeParser pipeparser) throws HL7Exception, IOException{
		//Replace the response QPD segment with the one of the query
		String responseContent = pipeparser.encode(response);
		String line = null;
		BufferedReader bufferedReader = new BufferedReader(new StringReader(responseContent));
		StringBuffer stringBuffer=new StringBuffer();
		// readLine splits on carriage returns, which separate segments in the pipe encoding, so
		// each line is one segment.
		while ((line = bufferedReader.readLine()) != null) {
			// Every response line starting with QPD is replaced by the same query QPD line; the
			// other segments are kept unchanged.
			if(line.startsWith("QPD")){
				stringBuffer.append(getSegment(pixQueryMessage,"QPD"));
				// Each segment is written back ending in a carriage return so the re-parse sees
				// standard segment separators.
				stringBuffer.append("\r");
			}else{
				stringBuffer.append(line);
				stringBuffer.append("\r");
			}
		}
		return pipeparser.parse(stringBuffer.toString());
	}

	/**
	 * Returns the first line of the encoded message that starts with segmentName, matched as a
	 * plain text prefix.
	 */
	private String getSegment(String msg, String segmentName) throws IOException{
		return new BufferedReader( new StringReader(msg)).lines()
				.filter(x -> x.startsWith(segmentName))
				.findFirst()
				.orElseGet(null);
	}

    /**
     * Fixed action label naming this handler as the PIX query operation.
     */
    protected String getAction() {
        return "HL7 BRIDGE PIX QUERY";
    }
}
