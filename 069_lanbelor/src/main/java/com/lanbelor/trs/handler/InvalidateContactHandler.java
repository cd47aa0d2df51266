/*
 * Marks a stored TRS contact as invalid in answer to a WS-Trust cancel request, then replies with
 * a cancel RSTR. At class load, the configuration fills in the two flags, the optional provider
 * resource and the contact types. For each request, execute reads the cancel ID from the RST
 * reader and, if configured, resolves the provider from the assertion. It then runs the
 * invalidation inside a database transaction and sets the SOAP response on the transaction data.
 * The response is built only after the database step has succeeded.
 */
package com.lanbelor.trs.handler;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.dto.trs.access.TRSDBAccess;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoWST;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.cfg.SAMLAttributeResource;
import com.lanbelor.trs.reader.TrsWstRstReader;
import com.lanbelor.trs.transaction.TRSTransactionInstance;
import com.lanbelor.trs.writer.TRSWSTRSTRBuilder;

import org.w3c.dom.Element;

public class InvalidateContactHandler extends BaseContactHandler {

	/** SusiComponentConfig attrname=ignoreNotExistingContact|component */
	private boolean ignoreNotExistingContact = false;
	
	/** SusiComponentConfig attrname=invalidateDelegatedContacts|component */
	private boolean invalidateDelegatedContacts = true;
	
	/** 
	 * SusiComponentConfig attrname=checkProvider|component|cardinality=0-1
	 * When configured, the value resolved from the assertion is passed to the database
	 * access to be compared with the providerID of the stored contact.
	 */	
	private SAMLAttributeResource checkProvider = null;
	
	/**
	 * SusiComponentConfig attrname=invalidateableTypes
	 * Contact types passed to the database access when invalidating a contact.
	 */
	private CodeObject invalidateableTypes = null;
	
	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		this.ignoreNotExistingContact = this.handler().getAttrValBool("ignoreNotExistingContact", false);
		// Reads the configured value with a default of false, so when the attribute is absent the
		// field's initializer value of true is replaced by false.
		this.invalidateDelegatedContacts = this.handler().getAttrValBool("invalidateDelegatedContacts", false);
		this.checkProvider = this.handler().filter().<SAMLAttributeResource>resource("checkProvider", false);
		this.invalidateableTypes = this.handler().getCI("invalidateableTypes");
	}
	
	@Override
	public HandlerTerminationCondition execute(TRSTransactionInstance trans)
			throws SException {
		
		TrsWstRstReader rstReader = trans.getWSTReader();
		
		String updatingProvider = null;
		// When no checkProvider resource is configured, updatingProvider stays null and is passed
		// to invalidateContact as null.
		if(this.checkProvider != null){
			updatingProvider = this.checkProvider.resolveValue(trans.data(), trans.stl());
			trans.stl().debug("checkProvider is true - check the organizationID from the assertion '" + updatingProvider + "' against the already stored providerID of the contact");
		}else{
			if(trans.stl().shouldLog().trace()){
				trans.stl().notice("checkProvider is null - do NOT check the organizationID from the assertion against the already stored providerID of the contact");
			}
		}
		
		TRSDBAccess dbAccess = trans.getDBAccess();
		String location = trans.location() + "/" + this.getName();
		
		String trsID = rstReader.getTRSCancelID();
		
		try{
			dbAccess.getConnection().openTransaction();		
			try{
				// The cancel ID from the RST selects the contact; the two flags and the types come
				// from classLoaded.
				dbAccess.invalidateContact(trsID, updatingProvider, this.ignoreNotExistingContact, this.invalidateDelegatedContacts, this.invalidateableTypes);
			}catch(InternalExternalException e){
				throw e;
			}catch(SException e){
				trans.stl().error("Unable to invalidate the TRS in the database");
				dbAccess.getConnection().rollback();
				throw new InternalExternalException(e,SExceptionInfoWST.WST_RequestFailed);
				
			}
		}finally{
			// Runs on every path, including after the rollback above or a rethrown exception, so
			// the connection is committed and closed each time.
			dbAccess.getConnection().closeAndCommit();
		}
		
		Element elem = 
			(new TRSWSTRSTRBuilder(trans.stl(),location)).
				createCancelTrsRSTR(
						rstReader.getTokenType().toString(),
						location	
				);
		trans.data().createSetSoapRsp(elem,trans.stl());
		return HandlerTerminationCondition.CONTINUE;
	}

}
