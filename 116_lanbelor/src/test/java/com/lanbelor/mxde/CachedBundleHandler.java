package com.lanbelor.mxde;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.xds.handler.XdsSubmitRqHandler;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import org.hl7.fhir.r4.model.Bundle;

/**
 * Test support: a handler after the mXDE handlers keeping the deprecation bundle they cached on the
 * transaction (FHIR_BUNDLE_RPLC), counting the transactions that reach it.
 */
public class CachedBundleHandler extends XdsSubmitRqHandler {

	public static volatile Bundle rplc;
	public static volatile int calls;

	@Override
	protected HandlerTerminationCondition executeSubmitRq(XdsTransactionInstance trans) throws SException {
		rplc = (Bundle) trans.data().getCachedObject("FHIR_BUNDLE_RPLC");
		calls++;
		return HandlerTerminationCondition.CONTINUE;
	}
}
