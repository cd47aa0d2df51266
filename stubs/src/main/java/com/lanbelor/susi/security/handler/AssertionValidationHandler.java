/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.security.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;

/**
 * Validates the transaction's assertion of the type the handler names (attribute "assertionType";
 * without it the first assertion): a subclass adds its checks in extendedValidation. The stand-in
 * host checks no signatures.
 */
public abstract class AssertionValidationHandler extends SOAPExecutionHandler<SusiTransactionInstance> {

	@Override
	public HandlerTerminationCondition execute(SusiTransactionInstance trans) throws SException {
		SAMLAssertionContainer container = assertionContainerNN(trans);
		String type = handler().getAttrVal("assertionType");
		extendedValidation(trans, type != null ? container.assertionNN(type) : container.singleAssertion());
		return HandlerTerminationCondition.CONTINUE;
	}

	/**
	 * The checks of the assertion beyond the host's own (none here).
	 */
	protected void extendedValidation(SusiTransactionInstance trans, WrappedSAMLAssertion wAssertion) throws SException {
	}

	/**
	 * The assertions of the transaction (cached object "SAMLAssertionContainer").
	 */
	protected SAMLAssertionContainer assertionContainerNN(SusiTransactionInstance trans) throws SException {
		Object container = trans.data().getCachedObject(SAMLAssertionContainer.CACHE_KEY);
		if (!(container instanceof SAMLAssertionContainer)) {
			throw new SException(SExceptionInfoWSSE.WSSE_InvalidSecurityToken, "no assertions in the transaction", handler().buildCfgHierarchyInfo());
		}
		return (SAMLAssertionContainer) container;
	}
}
