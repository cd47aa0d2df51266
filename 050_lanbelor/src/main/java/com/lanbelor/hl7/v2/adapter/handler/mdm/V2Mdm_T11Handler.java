/*
 * Processes a document cancellation (storno) message. After clearing values and resolving the
 * parent document ID, it loads the stored parent, takes its patient ID, adjusts the parent's
 * metadata and passes it to the storno step. A missing parent ID or a null patient ID throws an
 * SException. An unknown parent is only logged as a warning and is still answered with success.
 */
package com.lanbelor.hl7.v2.adapter.handler.mdm;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V2Adapters;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.hl7.v2.adapter.transaction.V2AdpTransactionInstance;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.xds.query.metadata.DocumentItem;

public class V2Mdm_T11Handler extends V2MdmBaseHandler {
	
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
	}
	
	/**
	 * Overridden as a no-op, so no visit information is moved for this message type.
	 */
	protected void doMoveVisitInformation(V2AdpTransactionInstance trans, PatID dominantPatId) throws SException{
		// Not used in T11
	}
	
	@Override
	public HandlerTerminationCondition execute(V2AdpTransactionInstance trans) throws SException {
		clearValues(trans);
		
		String parentDocId = getParentDocumnentUID(trans, useParentDocumentFallback());
		if(parentDocId==null){
			throw new SException(SExceptionInfoHl7V2Adapters.NoParentDocumentIdAvailable, getName());
		}
		
		DocumentItem docItem = documentExists(trans, parentDocId);
		
		if(docItem!=null){
			getPatientIdContainer(trans).setPatientId(createPatIDfromXdsPatID(docItem.getPatientID()));
			
			if(extractPatientId(trans)==null){
				throw new SException(SExceptionInfoHl7V2Adapters.PatientIdentifierIsNull, getName());
			}
			
			// Correct all other necessary values
			docItem.setLegalAuthenticator(correctHL7String(trans.stl(), docItem.getLegalAuthenticator()));
			docItem.setAuthor(correctAuthors(trans.stl(), docItem.getAuthor()));
			// URI, size and hash are cleared on the parent item before it is handed to
			// doXdsStorno.
			docItem.setURI(null);
			docItem.setSize(null);
			docItem.setHash(null);
					
			doXdsStorno(trans, docItem);
		}else{
			trans.stl().warn("Unable to locate ParentDocument with ID='"+parentDocId+"' " +
					"for Document with ID='"+getUniqueId(trans)+"' and action 'storno' (MDM_T11)");
		}
		
		trans.data().setSuccessRsp();
		return HandlerTerminationCondition.CONTINUE;
	}
}
