package com.lanbelor.hl7.v2.adapter.handler.mdm;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V2Adapters;
import com.lanbelor.hl7.v2.adapter.transaction.V2AdpTransactionInstance;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.xds.query.metadata.DocumentItem;

/**
 * MDM_T06 specific handler
 *
 */
public class V2Mdm_T06Handler extends V2MdmBaseHandler {
    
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
        this.clearValues(trans);
        
        /*
         * Is referenced document fallback allowed?
         * If not and no ParentDocumentId, then fail
         */
        String parentDocId = this.getParentDocumnentUID(trans, this.useParentDocumentFallback());
        if(parentDocId == null) {
            throw new SException(SExceptionInfoHl7V2Adapters.NoParentDocumentIdAvailable, 
                                               this.getName());
        }
        
        DocumentItem docItem = this.documentExists(trans, parentDocId);
        if(docItem != null) {
            //append only if document already registered !
            //init patientId on trans.data based on existing PAT-ID within current document
            this.getPatientIdContainer(trans).setPatientId(this.createPatIDfromXdsPatID(docItem.getPatientID()));
            
            if(this.extractPatientId(trans) != null) {
                this.extractAdditionalDocumentData(trans);
                
                /*
                 * submit this document and add it as addendum to its parent
                 */
                this.doXdsSubmit(trans, this.useParentDocumentFallback(), docItem.getUUID());
                trans.data().setSuccessRsp();
                return HandlerTerminationCondition.CONTINUE;
            } 
            throw new SException(SExceptionInfoHl7V2Adapters.PatientIdentifierIsNull, this.getName());
        }
        throw new SException(SExceptionInfoHl7V2Adapters.ParentDocumentNotFound, 
                                        "Unable to locate ParentDocument with ID='"+parentDocId+"' " +
                                        "for Document with ID='"+this.getUniqueId(trans)+"' and action 'addendum' (MDM_T06)", 
                                        this.getName());
    }
}
