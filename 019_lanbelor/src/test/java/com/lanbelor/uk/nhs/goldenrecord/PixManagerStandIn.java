/*
 * Handles a feed by unmarshalling the SOAP body into an HL7v3 message, keeping it in the static
 * received field for the tests, and setting a SOAP response that acknowledges the message's id.
 * Sender and receiver are swapped for the reply, and any failure is rethrown as an SException with
 * UnexpectedError.
 */
package com.lanbelor.uk.nhs.goldenrecord;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Server;
import com.lanbelor.hl7v3.extractor.MessageExtractor;
import com.lanbelor.hl7v3.messages.creators.AcknowledgementCreator;
import com.lanbelor.hl7v3.util.MessageMarshaller;
import com.lanbelor.hl7v3.util.MessageUnmarshaller;
import com.lanbelor.hl7v3.ws.interfaces.Message;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;

/**
 * Test support: the PIX manager the feed goes on to. Keeps the feed it received and accepts it (AA).
 */
public class PixManagerStandIn extends SusiHandlerExecutionCallBack<SusiSoapTransactionInstance> {

	/**
	 * Volatile because the server thread writes it and the test thread reads it afterwards.
	 */
	public static volatile Message received = null;

	@Override
	public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException {
		try {
			Message rq = MessageUnmarshaller.unmarshall(trans.data().soapRqBodyRootElem());
			received = rq;
			AcknowledgementCreator ack = new AcknowledgementCreator();
			ack.addINFOAcknowledgement(rq.getId());
			// The reply's sender is the request's receiver and its receiver the request's sender.
			ack.setSender(MessageExtractor.extractReceiverID(rq), null);
			ack.addReceiver(MessageExtractor.extractSenderID(rq), null);
			trans.data().createSetSoapRsp(MessageMarshaller.toDocument(ack.getMessage()).getDocumentElement(), trans.stl());
			return HandlerTerminationCondition.CONTINUE;
		} catch (Exception e) {
			throw new SException(SExceptionInfoHl7V3Server.UnexpectedError, e.getMessage(), trans.location(), e);
		}
	}
}
