/*
 * Turns an error message, code and location into an HL7v3 response to the transaction's own
 * request and stores it as the SOAP response, so a handler can answer a refused request in
 * protocol form.
 */
package com.lanbelor.uk.nhs.goldenrecord.exception;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Server;
import com.lanbelor.hl7v3.datatype.creators.CodeCreator;
import com.lanbelor.hl7v3.messages.creators.ResponseMessageCreator;
import com.lanbelor.hl7v3.util.MessageMarshaller;
import com.lanbelor.hl7v3.util.MessageUnmarshaller;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.interfaces.Message;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;

/**
 * Builds an HL7v3 error response for the request of a transaction and sets it as SOAP response.
 */
public class GoldenRecordErrorResponse {

    public static void createSetErrorV3Response(SusiSoapTransactionInstance trans, String errMsg, String errCode, String errLoc, boolean logErrContnt) throws SException {
        try {
            // logErrContnt only decides whether errMsg is also logged at error level; the response
            // is built either way.
            if (logErrContnt) {
                trans.stl().error(errMsg);
            }
            // The request body is parsed again so the response is created from the incoming
            // message. A failure in parsing, building, marshalling or setting the response is
            // rethrown as an SException with UnexpectedError, keeping the cause.
            Message message = MessageUnmarshaller.unmarshall(trans.data().soapRqBodyRootElem());
            Message outBound = ResponseMessageCreator.createResponseMessage(message, errMsg, CodeCreator.createCode(errCode, CE.class), errLoc);
            trans.data().createSetSoapRsp(MessageMarshaller.toDocument(outBound).getDocumentElement(), trans.stl());
        } catch (Exception e) {
            throw new SException(SExceptionInfoHl7V3Server.UnexpectedError, e.getMessage(), trans.location(), e);
        }
    }
}
