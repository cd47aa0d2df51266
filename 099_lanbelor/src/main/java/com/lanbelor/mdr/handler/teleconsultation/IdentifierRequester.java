/*
 * Asks a remote HL7 v2 system for one identifier, either by id or by birth time, gender and svnr.
 * Both public methods put QPD values into a map and let the matching message creator build the
 * query. They then hand the query to a MessageSender, whose callback reads the field named by
 * HL7FieldIdentification from the response. queryByDemographics can also swap whole segments into
 * the outgoing query and record the answering segment. It uses one caller-owned map for both.
 */
package com.lanbelor.mdr.handler.teleconsultation;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.parser.EncodingCharacters;
import ca.uhn.hl7v2.parser.PipeParser;
import ca.uhn.hl7v2.util.SegmentFinder;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7v3.extractor.PatientExtractor;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.interfaces.Patient;
import com.lanbelor.susi.hl7.client.IIResource;
import com.lanbelor.susi.hl7.v2.client.HL7V2Client;
import com.lanbelor.translog.log.msg.STL;

import java.util.HashMap;
import java.util.Map;

public class IdentifierRequester 
{
	private RequestIdentifierMessageCreator identifierMessageCreator = null;
	private RequestDemographicsMessageCreator demographicsMessageCreator = null;
	private IIResource receivingDeviceId = null;
	private IIResource receivingOrganizationId = null;
	
	private MessageSender messageSender = null;
	
	public IdentifierRequester (HL7V2Client queryClient, RequestIdentifierMessageCreator identifierMessageCreator, 
							    RequestDemographicsMessageCreator demographicsMessageCreator, IIResource receivingDeviceId, 
							    IIResource receivingOrganizationId)
	{
		this.identifierMessageCreator = identifierMessageCreator;
		this.demographicsMessageCreator = demographicsMessageCreator;
		this.receivingDeviceId = receivingDeviceId;
		this.receivingOrganizationId = receivingOrganizationId;
		
		messageSender = new MessageSender(queryClient);
	}
	
	public String queryByID (String queryName, String queryTarget, String queryParam, HL7FieldIdentification targetField, 
							 STL stl, boolean errorIfException) throws Exception
	{		
		stl.info(CommandUtils.currentTime() + ": Querying the HIS By ID: " + queryName);
		
		Map<String, String> queryAttributes = new HashMap<>();
		
		// This query fills only QPD-3, while queryByDemographics fills QPD-4, QPD-5 and QPD-8.
		queryAttributes.put("QPD-3-1-1", queryTarget);
		queryAttributes.put("QPD-3-4-1", queryParam);	
		
		// A null fullSegments means no segment is replaced in the request and none is recorded
		// from the response.
		return queryForIdentifier(queryAttributes, identifierMessageCreator, queryName, targetField, null, stl, errorIfException);
	}
		
	public String queryByDemographics (Patient patient, String svnr, String queryName, HL7FieldIdentification targetField, 
									   Map<String, String> fullSegments, STL stl, boolean errorIfException) throws Exception
	{		
		Map<String, String> queryAttributes = new HashMap<>();
		
		queryAttributes.put("QPD-4-1-1", PatientExtractor.extractHL7BirthTime(patient));
		queryAttributes.put("QPD-5-1-1", PatientExtractor.extractAdministrativeGenderCode(patient));
		queryAttributes.put("QPD-8-1-1", svnr);	
					
		return queryForIdentifier(queryAttributes, demographicsMessageCreator, queryName, targetField, fullSegments, stl, errorIfException);
	}
		
	/**
	 * Returns the extracted field value. It returns null when the field is empty, or when reading
	 * the response fails and errorIfException is false.
	 */
	private String queryForIdentifier (Map<String, String> queryAttributes, QPDMessageCreator messageCreator, String queryName, 
								   	   HL7FieldIdentification targetField, Map<String, String> fullSegments,
								   	   STL stl, boolean errorIfException) throws Exception
	{	
		Message queryMessage = messageCreator.createMessage(receivingDeviceId, receivingOrganizationId, queryName, queryAttributes);
		
		String ret = messageSender.sendMessage(queryMessage, fullSegments, stl, x -> 
		{
			String value = null;
			
			try 
			{
				Segment seg = x.findSegment(targetField.getSegment(), targetField.getSegmentRepetition());
				value = Terser.get(seg, targetField.getField(), targetField.getFieldRepetition(), targetField.getComponent(), 
								   targetField.getSubcomponent());
				
				// Keep the whole segment so that later messages can reuse it
				if (value != null && fullSegments != null)
				{
					// The key is the segment name, such as PID, which is what
					// MessageSender.changeContent matches on. A segment captured here therefore
					// replaces the same-named segment of any later request sent with this map.
					fullSegments.put(seg.getName(), PipeParser.encode(seg, EncodingCharacters.getInstance(seg.getMessage())));
				}
			} 
			catch (HL7Exception e) 
			{
				if (errorIfException)
				{
					// A Function cannot throw the checked HL7Exception, so the error leaves the
					// lambda as an unchecked IllegalArgumentException and propagates out of
					// sendMessage.
					throw new IllegalArgumentException("An Error occured when parsing the Message", e);
				}
				
				stl.info("Unable to query the HIS", e);
			}
			
			return value;
		});
		
		stl.info(CommandUtils.currentTime() + ": Identifier found : " + ret);
		
		return ret;
	}
}
