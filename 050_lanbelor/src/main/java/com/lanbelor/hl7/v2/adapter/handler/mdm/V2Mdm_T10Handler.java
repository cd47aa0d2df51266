/*
 * Processes a document replace message. It clears the transaction's values, resolves the parent
 * document ID, loads the stored parent, copies its patient ID into the transaction, extracts
 * further document data, records the relation to the parent, and submits the new document with the
 * parent's UUID. A missing parent ID, an unknown parent or a null patient ID each end the call
 * with an SException. Otherwise the response is set to success and the chain continues.
 */
package com.lanbelor.hl7.v2.adapter.handler.mdm;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V2Adapters;
import com.lanbelor.hl7.v2.adapter.transaction.V2AdpTransactionInstance;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.xds.handler.tools.XdsDumpSubmitDocument;
import com.lanbelor.xds.query.metadata.DocumentItem;

public class V2Mdm_T10Handler extends V2MdmBaseHandler {

	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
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
			// The patient ID comes from the stored parent document rather than from the message,
			// converted from its XDS form before it is set on the container.
			getPatientIdContainer(trans).setPatientId(createPatIDfromXdsPatID(docItem.getPatientID()));
			
			if(extractPatientId(trans)==null){
				throw new SException(SExceptionInfoHl7V2Adapters.PatientIdentifierIsNull, getName());
			}
			
			extractAdditionalDocumentData(trans);
			
			XdsDumpSubmitDocument dumper = new XdsDumpSubmitDocument();
			XdsDumpSubmitDocument.XdsDumpRelationTypEnum relType = dumper.getDumpRelationFor(getParentDocumentRelationship(trans));
			dumper.dumpRelatedDocument(trans, docItem, relType);
			
			doXdsSubmit(trans, useParentDocumentFallback(), docItem.getUUID());
		}else{
			throw new SException(SExceptionInfoHl7V2Adapters.ParentDocumentNotFound,"Unable to locate ParentDocument with ID='"+parentDocId+"' " +
					"for Document with ID='"+getUniqueId(trans)+"' and action 'replace' (MDM_T10)", getName());
		}
		
		trans.data().setSuccessRsp();
		return HandlerTerminationCondition.CONTINUE;
	}

}
