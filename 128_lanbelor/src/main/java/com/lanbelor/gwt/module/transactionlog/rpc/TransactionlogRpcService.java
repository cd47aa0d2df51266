package com.lanbelor.gwt.module.transactionlog.rpc;

import com.lanbelor.ehr.base.plugin.transactionlog.gwt.remoting.client.EhrRS_TransactionlogAsync;

/**
 * This rpc service
 * 
 *
 */
public interface TransactionlogRpcService extends EhrRS_TransactionlogAsync {

}
