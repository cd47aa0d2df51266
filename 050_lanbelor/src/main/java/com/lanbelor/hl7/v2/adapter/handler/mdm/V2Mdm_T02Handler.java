/*
 * Handles the T02 message: it first stores or updates the patient through PIX, then requires a
 * patient id, then extracts the payload file and submits it to XDS. The success response is set
 * only after all of these steps pass.
 */
package com.lanbelor.hl7.v2.adapter.handler.mdm;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V2Adapters;
import com.lanbelor.hl7.v2.adapter.transaction.V2AdpTransactionInstance;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;

/**
 * MDM_T02 specific handler
 *
 */

public class V2Mdm_T02Handler extends V2MdmBaseHandler {
    
    /**
     * Evaluate obligatory configuration
     */
    @Override
    public void classLoaded() throws CodeSystemException
    {
        super.classLoaded();
    }
    
    /* Main method of this handler */
    @Override
    public HandlerTerminationCondition execute(V2AdpTransactionInstance trans) throws SException
    {
        // Reset first so no file or patient state from earlier message handling leaks into this
        // one.
        this.clearValues(trans);
        
        // The patient is inserted or updated using an ADT_A28 built from this message; a false
        // result stops processing before any file is created.
        if(!this.doPixInsertOrUpdate(this.extractPatientId(trans), this.createAdt_A28Msg(trans, true), trans)) {
            throw new SException(SExceptionInfoHl7V2Adapters.PatientUpdateOrInsertFailed, 
                                               this.getName());
        }
        
        // The PIX step must have left a patient id in the container, or the document cannot be
        // submitted.
        if(this.getPatientIdContainer(trans).getPatientId() == null) {
            throw new SException(SExceptionInfoHl7V2Adapters.PatientIdentifierIsNull, 
                                               this.getName());
        }
        
        // Extraction must finish before the submit, since the submit takes its source document
        // from the temp file written here.
        this.extractAdditionalDocumentData(trans);
        this.doXdsSubmit(trans, this.useParentDocumentFallback());
        
        //Message accepted
        trans.data().setSuccessRsp();
        
        //continue pipeline or exit(continue means return success)  
        return HandlerTerminationCondition.CONTINUE;
    }
}
