/*
 * Replaces a successful PIX response with an informational HL7 v3 acknowledgement when the
 * transaction cache holds a golden record result; otherwise it leaves the response untouched. The
 * handler runs only in the response phase. It unmarshals the PIX reply and stops with
 * ERROR_HANDLING_DONE if the acknowledgement is not a success. On success it looks up
 * GOLDEN_RECORD_TRANS_CACHE, builds an INFO acknowledgement from the cached code and message,
 * addresses it back to the original requester, and sets it as the new SOAP response.
 */
package com.lanbelor.uk.nhs.goldenrecord.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Server;
import com.lanbelor.hl7v3.datatype.creators.CodeCreator;
import com.lanbelor.hl7v3.extractor.AcknowledgementExtractor;
import com.lanbelor.hl7v3.extractor.RecordRevisedExtractor;
import com.lanbelor.hl7v3.messages.creators.AcknowledgementCreator;
import com.lanbelor.hl7v3.util.MarshallerProvider;
import com.lanbelor.hl7v3.util.MessageMarshaller;
import com.lanbelor.hl7v3.util.MessageUnmarshaller;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.interfaces.Message;
import com.lanbelor.hl7v3.ws.interfaces.ResponseMessage;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.handler.SOAPExecutionHandler;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.uk.nhs.goldenrecord.processing.GoldenRecordResponseBuilder;

import javax.xml.bind.JAXBException;

public class PIXv3GoldenRecordResponseHandler extends SOAPExecutionHandler<SusiSoapTransactionInstance> {

    static {
        try {
            // Runs once at class load; a JAXBException here fails class initialisation, so the
            // handler cannot be loaded at all.
            MarshallerProvider.getPixManagerMarshaller();
        } catch (JAXBException e) {
            throw new RuntimeException("Unable to create Marshaller", e);
        }
    }

    @Override
    public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException {

        // This check sits before the try block, so its exception is neither logged nor wrapped,
        // and no part is started that would need stopping.
        if (!trans.isResponsePhase()) {
            throw new SException(SExceptionInfoHl7V3Server.ProcessingFailed, "This is a response handler", trans.location());
        }

        try {
            trans.stl().startPart(this.getClass(), "execute");
            trans.stl().info("Begin Golden Record repsonse handler processing");

            // The cast to ResponseMessage can fail, and that failure is caught below and reported
            // as ProcessingFailed.
            ResponseMessage msg = (ResponseMessage) MessageUnmarshaller.unmarshall(trans.data().soapRspBodyRootElem());

            trans.stl().debug("Checking if Response message from PIX is a success...");
            if (!AcknowledgementExtractor.isSuccess(msg)) {
                trans.stl().debug("Response from PIX has an unsuccessful AcknowledgmentCode");
                // The PIX response is left as received, and any golden record result in the cache
                // is not applied.
                return HandlerTerminationCondition.ERROR_HANDLING_DONE;
            }

            trans.stl().debug("PIX Response is successful!");
            trans.stl().info("Checking transaction cache for any GoldenRecord warnings...");

            // Without a cached object the handler returns CONTINUE, so the original PIX response
            // passes through unchanged.
            if (trans.data().getCachedObject("GOLDEN_RECORD_TRANS_CACHE") != null) {

                trans.stl().info("Found trans cache object, building new V3 response");
                // The cached value must be a GoldenRecordResponseBuilder; anything else raises a
                // ClassCastException, which becomes ProcessingFailed.
                GoldenRecordResponseBuilder gb = (GoldenRecordResponseBuilder) trans.data().getCachedObject("GOLDEN_RECORD_TRANS_CACHE");
                trans.stl().trace("Response object: " + gb.toString());

                // The request is read again so its id can be acknowledged and its addressing
                // reversed.
                Message rq = MessageUnmarshaller.unmarshall(trans.data().soapRqBodyRootElem());
                AcknowledgementCreator creator = new AcknowledgementCreator();
                creator.addINFOAcknowledgement(rq.getId(),
                        gb.getMsg(),
                        CodeCreator.createCode(gb.getCode(), CE.class),
                        trans.location());

                // The request's receiver becomes the acknowledgement's sender, and the request's
                // sender becomes its receiver, so the reply goes back to the caller.
                creator.setSender(RecordRevisedExtractor.extractReceiverID(rq), RecordRevisedExtractor.extractReceiverOrganizationID(rq));
                creator.addReceiver(RecordRevisedExtractor.extractSenderID(rq), RecordRevisedExtractor.extractSenderOrganizationID(rq));

                trans.stl().debug("Setting new response in transaction");
                // The marshalled acknowledgement's root element replaces the SOAP response body.
                trans.data().createSetSoapRsp(MessageMarshaller.toDocument(creator.getMessage()).getDocumentElement(), trans.stl());
            }

            return HandlerTerminationCondition.CONTINUE;
        } catch (Exception e) {
            trans.stl().error(e.getMessage(), e);
            // Every failure in the try block, including cast and marshalling errors, is logged and
            // rethrown as ProcessingFailed with the same message.
            throw new SException(SExceptionInfoHl7V3Server.ProcessingFailed, e.getMessage(), trans.location());
        } finally {
            // Closes the part opened at the start of the try on every exit, including both return
            // paths.
            trans.stl().stopActPart();
        }
    }
}
