/*
 * Checks the delegating organisation id taken from the TRS request through the inherited
 * checkGDAviaGDAIndex, then lets the handler chain continue.
 */
package com.lanbelor.trs.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.hpd.susi.VerifyHPDHasHCPRole;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;
import com.lanbelor.trs.transaction.TRSTransactionInstance;

/**
 * 
 * Checks the delegated gda (the delegate organisation id of the RST) via checkGDAviaGDAIndex.
 *
 */
public class VerifyDelegatedGDAHasELGARole extends VerifyHPDHasHCPRole {
	
	@Override
	public HandlerTerminationCondition execute(SusiSoapSecurityTransactionInstance transBase) throws SException {
		final TRSTransactionInstance trans = transBase.isInstanceOf(TRSTransactionInstance.class);
			
		// The issuing-authority OID is looked up only when orgIssuingAuthorityAttribute() is set;
		// otherwise null is passed.
		checkGDAviaGDAIndex(
				trans, 
				orgIssuingAuthorityAttribute() != null ? oidIssuingAuthority(trans) : null, 
				trans.getWSTReader().getOrganisationIDDelegate(),
				null);

		// This is the only return value, so a failed check can stop the transaction only by
		// throwing.
		return HandlerTerminationCondition.CONTINUE;
	}
}
