/*
 * Writes a start and a finished info entry to the transaction's log, then returns CONTINUE without
 * reading or changing the transaction.
 */
package com.lanbelor.healthportal.remoteaccess.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;

/**
 * Just do some logging
 */
public class MyRemoteTriggerHandlerA extends SusiHandlerExecutionCallBack<SusiHttpTransactionInstance> {

    @Override
    public HandlerTerminationCondition execute(SusiHttpTransactionInstance trans) throws SException {

        trans.stl().info("MyRemoteTriggerHandlerA-execute-start");

        trans.stl().info("MyRemoteTriggerHandlerA-execute-finished");

        // Returning CONTINUE instead of ending lets execution carry on past this handler.
        return HandlerTerminationCondition.CONTINUE;
    }
}
