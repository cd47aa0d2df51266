package com.lanbelor.hl7.applications.v2v3bridge.command;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.app.DefaultApplication;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.SegmentFinder;
import ca.uhn.hl7v2.util.Terser;

import java.io.IOException;
import java.util.Arrays;

/**
 * Builds an error acknowledgment (MSA-1 "AE") for the inbound message. Where the error details go
 * depends on the inbound version.
 */
public class MakeACKError {

	private Message _message = null;
	private Throwable _error = null;
	
	public MakeACKError(Message message, Throwable error) {
		_message = message;
		_error = error;
	}
	
	@SuppressWarnings("deprecation")
	public Message execute() {
		try {
			SegmentFinder finder = new SegmentFinder(_message);
			Segment msh = finder.findSegment("MSH", 0);
			
			// The ACK is derived from the inbound MSH. The sets below then overwrite its routing
			// and type fields.
			Message ack = DefaultApplication.makeACK(msh); 
			
			Terser terserACK = new Terser(ack);
			Terser terserIN = new Terser(_message);
			
			// Swap sender and receiver
			terserACK.set("/MSH-3-1", terserIN.get("/MSH-5-1"));     // Sending application
			terserACK.set("/MSH-3-2", terserIN.get("/MSH-5-2"));     // Sending application universal ID
			terserACK.set("/MSH-3-3", terserIN.get("/MSH-5-3"));     // Sending application universal ID type
			terserACK.set("/MSH-4-1", terserIN.get("/MSH-6-1"));     // Sending facility
			terserACK.set("/MSH-4-2", terserIN.get("/MSH-6-2"));     // Sending facility universal ID
			terserACK.set("/MSH-4-3", terserIN.get("/MSH-6-3"));     // Sending facility universal ID type
			terserACK.set("/MSH-5-1", terserIN.get("/MSH-3-1"));     // Receiving application
			terserACK.set("/MSH-5-2", terserIN.get("/MSH-3-2"));     // Receiving application universal ID
			terserACK.set("/MSH-5-3", terserIN.get("/MSH-3-3"));     // Receiving application universal ID type
			terserACK.set("/MSH-6-1", terserIN.get("/MSH-4-1"));     // Receiving facility
			terserACK.set("/MSH-6-2", terserIN.get("/MSH-4-2"));     // Receiving facility universal ID
			terserACK.set("/MSH-6-3", terserIN.get("/MSH-4-3"));     // Receiving facility universal ID type
			// Code and structure are forced to ACK, while MSH-9-2 keeps the inbound trigger event.
			terserACK.set("/MSH-9-1", "ACK");
			terserACK.set("/MSH-9-2", terserIN.get("/MSH-9-2"));
			terserACK.set("/MSH-9-3", "ACK");
					
			terserACK.set("/MSA-1-1", "AE");           // Acknowledgment Code 
			terserACK.set("/MSA-2-1", terserIN.get("/MSH-10-1")); // Message Control ID 
	
			// 2.1, 2.2, 2.3, 2.3.1 and 2.4 take the error location in ERR-1 and the text in MSA-3.
			// Every other version uses ERR-2/3/4/8, and so does a null version, because
			// contains(null) is false here.
			if (Arrays.asList(new String[]{"2.1", "2.2", "2.3", "2.3.1", "2.4"}).contains(_message.getVersion())) 
			{	
				if(_error instanceof HL7LogicException)
				{	
					HL7LogicException e = (HL7LogicException)_error;
					terserACK.set("/ERR-1-1",e.getSegmentName());
					terserACK.set("/ERR-1-2",Integer.toString(e.getSegmentRepetition()));
					terserACK.set("/ERR-1-3",Integer.toString(e.getFieldPosition()));
					terserACK.set("/MSA-3-1",e.getMessage());
				}
				else
				{
					terserACK.set("/MSA-3-1", _error.getMessage() != null?_error.getMessage():"Unknown Error");
				}

				// This is set in both cases, so an HL7LogicException's own error code is never
				// written for these versions.
				terserACK.set("/ERR-1-4", "207");			
			}
			else
			{
				if(_error instanceof HL7LogicException)
				{	
					HL7LogicException e = (HL7LogicException)_error;
					terserACK.set("/ERR-2-1",e.getSegmentName());
					terserACK.set("/ERR-2-2",Integer.toString(e.getSegmentRepetition()));
					terserACK.set("/ERR-2-3",Integer.toString(e.getFieldPosition()));
					terserACK.set("/ERR-2-4",Integer.toString(e.getFieldRepetition()));
					terserACK.set("/ERR-2-5",Integer.toString(e.getComponent()));
					terserACK.set("/ERR-2-6",Integer.toString(e.getSubComponent()));
					terserACK.set("/ERR-3",Integer.toString(e.getErrorCode()));
					terserACK.set("/ERR-4","E");
					terserACK.set("/ERR-8",e.getMessage());
				}
				else
				{
					terserACK.set("/ERR-3","207");
					terserACK.set("/ERR-4","E");
					terserACK.set("/ERR-8", _error.getMessage() != null?_error.getMessage():"Unknown Error");	
				}
			}
	
			return ack;
		} catch (HL7Exception | IOException e) {
			// HL7 and IO failures become unchecked, so callers need not declare them.
			throw new RuntimeException(e);
		}
	}
	
}
