/*
 * Error handler for the SOAP XPID service. For a SOAP transaction it takes the first pending
 * exception. It either turns that into an external exception and answers with a duplicates
 * resolved error acknowledgement built from the request body, or leaves the response to the base
 * class. Other transactions are passed on, and getDefaultExternalableException supplies the
 * fallback info for the conversion.
 */
package com.lanbelor.hl7.v3.xpid.service;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoBase;
import com.lanbelor.exception.info.SExceptionInfoXPID;
import com.lanbelor.hl7.v3.service.V3Service;
import com.lanbelor.hl7.v3.xpid.parser.DuplicatesResolvedACKCreator;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.soap.STLSoap;

import java.util.List;

import org.w3c.dom.Document;

/**
 * SOAP service for XPID messages. Protocol specific errors are answered
 * with an error acknowledgement, all others with a SOAP fault.
 */
public class V3XPIDService extends V3Service {
    private static final long serialVersionUID = 7324201767678016066L;

    @Override
    public HandlerTerminationCondition handleExceptions(final SusiTransactionInstance trans, final boolean partialErrors) throws SException {
        // Nothing is left to do once both the full and the partial exceptions are handled.
        if(trans.exceptionsHandled() && trans.partialExceptionsHandled()) {
            return HandlerTerminationCondition.ERROR_HANDLING_DONE;
        }
        if(trans instanceof SusiSoapTransactionInstance) {
            SusiSoapTransactionInstance transe = (SusiSoapTransactionInstance)trans;
            STLSoap stl = transe.stl();
            stl.startPart(getClass(), "createXPIDErrorRsp");
            try {
                // partialErrors picks which list is answered; only its first exception goes into
                // the response.
                List<SException> liste = partialErrors ? trans.partialExceptions() : trans.exceptions();
                SException ex = liste.get(0);
                if(ex.getInfo().protokollSpecificError() == SExceptionInfo.ProtocolSpecificError.YES) {
                    // The converted exception supplies the code, text and location written into
                    // the acknowledgement's error part.
                    ex = ex.toExternalException(returnInternalExceptionInfo(), getDefaultExternalableException(ex), stl);
                    try{
                        Document outBound = DuplicatesResolvedACKCreator.createErrorAcknowledgement(
                                transe.data().soapRqBodyRootElem(), 
                                ex.getInfo().getCode(), ex.getInfo().getText(), ex.getLocation()
                        );
                        transe.data().createSetSoapRsp(outBound.getDocumentElement(), stl);
                    }catch (Exception e) {
                        // Any failure while building or setting the acknowledgement is rethrown as
                        // UNABLE_TO_CREATE_XPID_ERROR_RSP with the cause attached.
                        throw new SException(SExceptionInfoXPID.UNABLE_TO_CREATE_XPID_ERROR_RSP, e.getMessage(), buildCfgHierarchyInfo(), e);
                    }                    
                }
                else {
                    trans.stl().debug("The Exception is NOT protocol specific -> return Soap Fault");
                    super.handleExceptions(transe, partialErrors);
                }
            }
            finally {
                // Closes the log part opened by startPart, also when an exception leaves the
                // block.
                stl.stopActPart();
            }
            return HandlerTerminationCondition.ERROR_HANDLING_DONE;
        }
        else {
            // CONTINUE lets other handlers deal with non-SOAP transactions.
            return HandlerTerminationCondition.CONTINUE;
        }
    }
    
    /**
     * XPID exception infos name their own externally returnable info; any other info falls back to
     * XPID_PROC_FAILED.
     */
    public SExceptionInfoBase getDefaultExternalableException(final SException e) {
        if(e.getInfo() instanceof SExceptionInfoXPID) {
            return ((SExceptionInfoXPID)e.getInfo()).getExternalReturnableInfo();
        }
        else {
            return SExceptionInfoXPID.XPID_PROC_FAILED;
        }
    }
}
