/*
 * Builds an HL7 v2 RSP_K23 error response to an inbound query in the same steps as the RSP_K21
 * builder. It reads the version from MSH-12 with 2.5 as fallback and creates that version's
 * RSP_K23 class by reflection. It then fills the response header, overwrites MSH with sender and
 * receiver swapped, and sets MSA, ERR and QAK before copying in the QPD. Unlike that builder it
 * writes MSH-9 as RSP^K23^RSP_K23, sets no MSH-18 character set and fills only QAK-1 and QAK-2.
 * Any HL7Exception or IOException leaves execute as a RuntimeException.
 */
package com.lanbelor.hl7.applications.v2v3bridge.command;

import ca.uhn.hl7v2.AcknowledgmentCode;
import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.app.ApplicationException;
import ca.uhn.hl7v2.model.AbstractMessage;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.parser.DefaultModelClassFactory;
import ca.uhn.hl7v2.util.DeepCopy;
import ca.uhn.hl7v2.util.SegmentFinder;
import ca.uhn.hl7v2.util.Terser;

import java.io.IOException;

public class MakePixRSPError {

	private Message _message = null;
	private Throwable _error = null;
	
	public MakePixRSPError(Message message, Throwable error) {
		_message = message;
		_error = error;
	}
	
	@SuppressWarnings("deprecation")
	public Message execute() throws ApplicationException {
		try {
			Terser terserIN = new Terser(_message);
			
			Segment inboundMSH = (Segment) _message.get("MSH");
			SegmentFinder finder = new SegmentFinder(_message);
			Segment inboundQPD = finder.findSegment("QPD", 0);
				
			String version = null;
			
			try {
				// A failed read of MSH-12 falls back to 2.5, which in turn decides the package of
				// the RSP_K23 class loaded below.
				version = Terser.get(inboundMSH, 12, 0, 1, 1);
			} catch (HL7Exception e) {
				version = "2.5";
			}
			
			String rspClassName = DefaultModelClassFactory.getVersionPackageName(version) + "message.RSP_K23";
			Message out = null;
			try {
				Class<?> rspClass = Class.forName(rspClassName);
				// Reflection fails when the chosen version package has no RSP_K23 class; the
				// resulting HL7Exception is caught by the outer handler and rethrown as a
				// RuntimeException.
				out = (Message) rspClass.newInstance();
			}
			catch (Exception e) {
				HL7Exception eb = new HL7Exception("Can't instantiate RSP of class " + rspClassName + ": " + e.getClass().getName(), e);
				eb.setStackTrace(e.getStackTrace());
				throw eb;
			}
			
			Terser terserOUT = new Terser(out);
	
			Segment outboundMSH = (Segment) out.get("MSH");
			Segment outboundQPD = (Segment) out.get("QPD");
			
			((AbstractMessage) _message).fillResponseHeader(out, AcknowledgmentCode.AE);
			// These overwrite what fillResponseHeader wrote: the response's sending application
			// and facility come from the inbound receiving ones, and the reverse.
			terserOUT.set("/MSH-3-1", terserIN.get("/MSH-5-1"));     // Sending application
			terserOUT.set("/MSH-3-2", terserIN.get("/MSH-5-2"));     // Sending application universal ID
			terserOUT.set("/MSH-3-3", terserIN.get("/MSH-5-3"));     // Sending application universal ID type
			terserOUT.set("/MSH-4-1", terserIN.get("/MSH-6-1"));     // Sending facility
			terserOUT.set("/MSH-4-2", terserIN.get("/MSH-6-2"));     // Sending facility universal ID
			terserOUT.set("/MSH-4-3", terserIN.get("/MSH-6-3"));     // Sending facility universal ID type
			terserOUT.set("/MSH-5-1", terserIN.get("/MSH-3-1"));     // Receiving application
			terserOUT.set("/MSH-5-2", terserIN.get("/MSH-3-2"));     // Receiving application universal ID
			terserOUT.set("/MSH-5-3", terserIN.get("/MSH-3-3"));     // Receiving application universal ID type
			terserOUT.set("/MSH-6-1", terserIN.get("/MSH-4-1"));     // Receiving facility
			terserOUT.set("/MSH-6-2", terserIN.get("/MSH-4-2"));     // Receiving facility universal ID
			terserOUT.set("/MSH-6-3", terserIN.get("/MSH-4-3"));     // Receiving facility universal ID type
			terserOUT.set("/MSH-9-1", "RSP");     					// Message code    
			terserOUT.set("/MSH-9-2", "K23");     // Trigger event    
			terserOUT.set("/MSH-9-3", "RSP_K23");     // Message structure    
			
			// MSH-12 repeats the version used to choose the class, including the 2.5 fallback.
			terserOUT.set("/MSH-12", version);     
			   
			terserOUT.set("/MSA-1", "AE");           // Acknowledgment Code  
			// MSA-2 takes the inbound MSH-10 control ID, read positionally from the inbound MSH
			// segment.
			terserOUT.set("/MSA-2", Terser.get(inboundMSH, 10, 0, 1, 1)); // Message Control ID 
						
			// ERR uses the ERR-2/3/4/8 layout for every version: full location and code from an
			// HL7LogicException, otherwise the fixed code 207 with the message or Unknown Error.
			if(_error instanceof HL7LogicException)
			{	
				HL7LogicException e = (HL7LogicException)_error;
				terserOUT.set("/ERR-2-1",e.getSegmentName());
				terserOUT.set("/ERR-2-2",Integer.toString(e.getSegmentRepetition()));
				terserOUT.set("/ERR-2-3",Integer.toString(e.getFieldPosition()));
				terserOUT.set("/ERR-2-4",Integer.toString(e.getFieldRepetition()));
				terserOUT.set("/ERR-2-5",Integer.toString(e.getComponent()));
				terserOUT.set("/ERR-2-6",Integer.toString(e.getSubComponent()));
				terserOUT.set("/ERR-3",Integer.toString(e.getErrorCode()));
				terserOUT.set("/ERR-4","E");
				terserOUT.set("/ERR-8",e.getMessage());
			}
			else
			{
				terserOUT.set("/ERR-3","207");
				terserOUT.set("/ERR-4","E");
				terserOUT.set("/ERR-8", _error.getMessage() != null?_error.getMessage():"Unknown Error");	
			}

			// QAK-1 echoes QPD-2 of the first inbound QPD and QAK-2 sets the query status to AE;
			// the hit-count fields keep whatever the new message held.
			terserOUT.set("/QAK-1", Terser.get(inboundQPD, 2, 0, 1, 1));
			terserOUT.set("/QAK-2", "AE");
			// Copying the inbound QPD returns the original query parameters inside the response.
			DeepCopy.copy(inboundQPD, outboundQPD);
			
			
			return out;
		} catch (HL7Exception | IOException e) {
			throw new RuntimeException(e);
		}
	}
}
