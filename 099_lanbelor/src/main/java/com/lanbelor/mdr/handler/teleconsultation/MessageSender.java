/*
 * Sends one HL7 v2 message through an HL7V2Client and checks the acknowledgement. The message is
 * pipe-encoded, may have whole segments replaced, and is sent; the response is then parsed. MSA-1
 * decides success, and only after a success can an extractor pull a value from the parsed
 * response.
 */
package com.lanbelor.mdr.handler.teleconsultation;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.parser.PipeParser;
import ca.uhn.hl7v2.util.SegmentFinder;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.susi.hl7.v2.client.HL7V2Client;
import com.lanbelor.translog.log.msg.STL;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MessageSender 
{
	/**
	 * Only AE, AR, CE and CR count as failures. Any other acknowledgement code is accepted.
	 */
	private static final Set<String> HL7v2_ERROR_CODES = new HashSet<>(Arrays.asList("AE", "AR", "CE", "CR")); 
	
	private HL7V2Client client = null;
	
	public MessageSender(HL7V2Client client)
	{
		this.client = client;
	}
	
	public String sendMessage (Message msg, Map<String, String> fullSegments, STL stl, Function<SegmentFinder, String> inforExtractor) 
			throws Exception
	{		
		stl.info(CommandUtils.currentTime() + ": Sending HL7v2 Message");
		
		String ret = null;
		
		PipeParser parser = new PipeParser();

		String request = parser.encode(msg);	
		request = changeContent(request, fullSegments);

		String response = client.send(stl, request, true);			
		
		if (response == null)
		{
			throw new Exception("Response message can not be null!");
		}
		
		Message responseMessage = parser.parse(response);

		SegmentFinder finder = new SegmentFinder(responseMessage);
		
		String ackCode = Terser.get(finder.findSegment("MSA", 0), 1, 0, 1, 1);
		
		if (HL7v2_ERROR_CODES.contains(ackCode))
		{
			throw new Exception("The HL7v2 Recipient Returned an Error!");
		}
		
		// Without an extractor, the method returns null after a successful acknowledgement.
		if (inforExtractor != null)
		{
			ret = inforExtractor.apply(finder);
		}

		return ret;
	}
	
	// Replaces whole segments of the encoded message by the given ones, keyed by segment name
	private String changeContent (String message, Map<String, String> fullSegments)
	{
		String ret = message;
		
		if (fullSegments != null)
		{
			// The pipe encoding separates segments with carriage returns. Each segment must be at
			// least three characters long for the name lookup. For example, the map {"PID":
			// "PID|1||X"} turns the request's PID segment into "PID|1||X" and leaves all other
			// segments as they are.
			String[] segments = message.split("\r");
			
			for (int i = 0; i < segments.length; i++)
			{
				String segmentName = segments[i].substring(0, 3);
				
				if (fullSegments.containsKey(segmentName))
				{
					segments[i] = fullSegments.get(segmentName);
				}
			}
			
			ret = Stream.of(segments).collect(Collectors.joining("\r"));
		}
		
		return ret;
	}
}
