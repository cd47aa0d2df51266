/*
 * Attaches a SAML assertion for the transaction's organisation id, reusing one assertion cached
 * per id across transactions. execute resolves the id through the configured resolver. It then
 * creates an assertion when none is cached, renews one that validFromNow(5000, ...) rejects, or
 * adds the cached one to the transaction's assertion container. Creation fills the transaction's
 * SAML attribute container with the id, runs the inherited issue handler and picks the resulting
 * assertion from the assertion container. classLoaded must run before execute, since it sets up
 * both the resolver and the cache.
 */
package com.lanbelor.hl7.v2.adapter.handler.assertions;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.SAMLAttributeValueResourceContainer;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransaction;
import com.lanbelor.wst.client.sts.IssueAssertionRSTHandler;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class AssertionOrgId extends IssueAssertionRSTHandler {
	
	/**
	 * Cache keyed by resolved organisation id and shared by every transaction this handler
	 * instance runs; the ConcurrentHashMap allows the unlocked lookup in execute.
	 */
	private ConcurrentHashMap<String, WrappedSAMLAssertion>assertions = null;	
	private ValueResolverBase<?> orgIDVR = null;
		
	public AssertionOrgId() {
		super();
	}
	
	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		// The resolver comes from the handler's configuration property orgIdResolver, and execute
		// casts its result to String.
		orgIDVR = (ValueResolverBase<?>) handler().getCP("orgIdResolver");		
		assertions = new ConcurrentHashMap<String, WrappedSAMLAssertion>();
	}
	 
	@Override
	public HandlerTerminationCondition execute(final SusiTransactionInstance trans) throws SException {
		trans.stl().startPart(this.getClass(), "start OrgID Assertion handling");
		try {
			String orgID = (String)orgIDVR.resolveValue(trans.data(), null, trans.stl());
			// The name sent with the assertion is the id itself, so both organisation attributes
			// carry the same value.
			String orgName = orgID;
			
			WrappedSAMLAssertion ass = assertions.get(orgID);
			trans.stl().debug("Asserrtion ["+ass+"] for orgID ["+ orgID+"] ");
			
			// This lookup takes no lock, so two transactions may both see null or an expired
			// entry; the synchronized helpers serialise the rebuild.
			if (ass == null) {	
				_create(trans, orgID, orgName);
			} else if (ass.validFromNow(5000, trans.stl()) == false){
				_renew(trans, orgID, orgName);
			} else {
				SAMLAssertionContainer cont = SusiSoapSecurityTransaction.assertionContainer(false, true, trans);
				cont.add(ass);
			}
			return HandlerTerminationCondition.CONTINUE;
		} finally {
			trans.stl().stopActPart();
		}
	}
	
	private synchronized WrappedSAMLAssertion _renew(SusiTransactionInstance trans, String orgID, String orgName) throws SException {
		trans.stl().startPart(this.getClass(), "_renew OrgID Assertion handling");
		try {
			// Removing first means a concurrent execute finds no entry and goes to _create, which
			// waits on the same lock and then reuses the fresh assertion.
			assertions.remove(orgID);
			
			WrappedSAMLAssertion ass = _createAss(trans, orgID, orgName);
			
			return assertions.put(orgID, ass);
		} finally {
			trans.stl().stopActPart();
		}
	}
	
	private synchronized WrappedSAMLAssertion _create(SusiTransactionInstance trans, String orgID, String orgName) throws SException {
		trans.stl().startPart(this.getClass(), "_create OrgID Assertion handling");
		try {
			// Checked again under the lock: if another transaction cached one meanwhile, it is
			// added to this transaction's container instead of a second one being issued.
			WrappedSAMLAssertion ass = assertions.get(orgID);
			
			if (ass == null) {
				ass = _createAss(trans, orgID, orgName);
				
				return assertions.put(orgID, ass);
			} else {
				SAMLAssertionContainer cont = SusiSoapSecurityTransaction.assertionContainer(false, true, trans);
				cont.add(ass);
				return ass;
			}
		} finally {
			trans.stl().stopActPart();
		}
	}
	
	private WrappedSAMLAssertion _createAss(SusiTransactionInstance trans, String orgID, String orgName) throws SException {
		trans.stl().startPart(this.getClass(), "_createAss for OrgID:" + orgID);
		try {
			// Reuses the attribute container cached in the transaction data under
			// SAMLAttributeResourceContainer, creating and caching one when absent, so later steps
			// of the same transaction see the organisation attributes.
			SAMLAttributeValueResourceContainer container = (SAMLAttributeValueResourceContainer)trans.data().getCachedObject("SAMLAttributeResourceContainer");
			
			if(container == null) {
				container = new SAMLAttributeValueResourceContainer();
				trans.data().storeCachedObject("SAMLAttributeResourceContainer", container);
			}
			
			container.put("LocalOrganisationId", orgID);
			container.put("LocalOrganisationName", orgName);
			
			// Runs the inherited request handling for this transaction; the issued assertion is
			// then read back from the transaction's assertion container.
			super.execute(trans);
			
			SAMLAssertionContainer cont = SusiSoapSecurityTransaction.assertionContainer(true, false, trans);
			List<WrappedSAMLAssertion> assertionList = cont.list();
			// An empty list also takes the else branch, finds nothing in the loop and ends in the
			// fallback.
			if(assertionList.size() == 1){
				return (WrappedSAMLAssertion) cont.singleAssertion();
			}else{
				// multiple Assertion
				// only use assertion where receivedFromSTS flag is true
				trans.stl().debug("have more than 1 Assertion -> check for receivedFromSTS");
				for(WrappedSAMLAssertion wrappedSAMLAssertion : assertionList){
					if(wrappedSAMLAssertion.receivedFromSTS()){
						trans.stl().debug("found one receivedFromSTS use it");
						return wrappedSAMLAssertion;
					}
				}
				// none received from STS: fall back to the single assertion
				return (WrappedSAMLAssertion) cont.singleAssertion();
			}
		} finally {
			trans.stl().stopActPart();
		}
	}	
}
