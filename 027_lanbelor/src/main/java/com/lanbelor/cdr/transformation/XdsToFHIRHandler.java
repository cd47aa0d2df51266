/*
 * Handles an XDS transaction by passing it to each child handler of type XdsFHIRBase, picking one
 * operation per child from the transaction's action. A single XdsFHIRObj is taken from the
 * transaction data cache under "XdsFHIRObj" and handed to every child. After the children run, it
 * is committed and, except for queries and retrievals, a registry success response is set.
 */
package com.lanbelor.cdr.transformation;

import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDR;
import com.lanbelor.susi.core.SusiCacheObjectHandler;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.xds.builder.XdsRegistryResponseBuilder;
import com.lanbelor.xds.handler.XdsHandler;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

public class XdsToFHIRHandler extends XdsHandler {

	/**
	 * dispatches the XDS transaction to the configured FHIR children
	 */
	@Override
	public final HandlerTerminationCondition execute(XdsTransactionInstance trans) throws SException {
		trans.stl().debug(handler().buildCfgHierarchyInfo()+" - executeSubmitRq for action :"+trans.data().soapActionRqStr());
		final XdsFHIRObj xdsFhir;
		try {
			// The callback builds the object from the transaction when the cache asks for it. Any
			// failure becomes UnableToAddChacheObject.
			xdsFhir=(XdsFHIRObj)trans.data().getCachedObject("XdsFHIRObj", new SusiCacheObjectHandler() {
				@Override
				public Object getObject4Chache(String key) throws Exception{
					return new XdsFHIRObj(trans);
				}
			});
		} catch (Exception e) {
			throw new SException(SExceptionInfoCDR.UnableToAddChacheObject,e.getMessage(),handler().buildCfgHierarchyInfo(),e);
		}
		// Only children whose class is XdsFHIRBase are visited.
		IteratorCOB<XdsFHIRBase> it= (IteratorCOB) new IteratorCOBImpl(new COBIteratorFilterClass(XdsFHIRBase.class),handler().getChilds());
		for (XdsFHIRBase fhir:it){
			// Each child's work is logged in its own log part, which the finally block closes even
			// when the child throws.
			trans.stl().startPart(this.getClass(),fhir.getKey());
			trans.stl().debug(handler().buildCfgHierarchyInfo()+" - executeSubmitRq - handle :"+fhir.buildCfgHierarchyInfo());
			try{
				// The first matching test wins, so the order decides the operation. For example, a
				// remove-document action goes to removeBinary before the other flags are checked.
				// Submit is the fallback when no test matches.
				if(trans.isRemoveDocumentAction()){
					fhir.removeBinary(trans,xdsFhir);
				}
				else if(trans.isRetrieveAction()){
					fhir.retrieve(trans,xdsFhir);
				}
				else if(trans.isQueryAction()){
					fhir.query(trans,xdsFhir);
				}
				else if(trans.isUpdateAction()){
					fhir.update(trans,xdsFhir);
				}
				else if(trans.isDeleteAction()){
					fhir.delete(trans,xdsFhir);
				}
				else if(trans.isSubmitWithAttachment()){
					fhir.submitAttachment(trans,xdsFhir);
				}
				else{
					fhir.submit(trans,xdsFhir);
				}
			}finally{trans.stl().stopActPart();}
		}
		xdsFhir.commit();
		// Query and retrieve children set their own SOAP response, so only the other actions get
		// the generic registry success response.
		if(!trans.isQueryAction()&&!trans.isRetrieveAction()){
			trans.data().createSetSoapRsp(new XdsRegistryResponseBuilder().createXdsRegistrySuccessElem(trans),trans.stl());
		}
		return HandlerTerminationCondition.CONTINUE;
	}
	

}
