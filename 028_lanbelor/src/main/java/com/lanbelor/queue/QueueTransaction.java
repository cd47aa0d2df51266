/*
 * Acts as the transaction definition for the queue daemon. Its factory method builds one
 * QueueTransactionInstance per run and casts the generic transaction to QueueTransaction and the
 * service to SpiritQueue, so it belongs under a SpiritQueue.
 */
package com.lanbelor.queue;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionImpl;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.translog.log.msg.STL;

public class QueueTransaction extends SusiTransactionImpl {


	public QueueTransaction() {

	}
	
	private static final long serialVersionUID = 1L;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
	}	
	
	@Override
	public SusiTransactionInstance createTransactionInstance(SusiTransactionData data, SusiService service, SusiTransaction transaction, STL stl) throws SException {
		// Either cast throws ClassCastException when the framework passes a different transaction
		// or service type.
		QueueTransactionInstance xdsTrans = new QueueTransactionInstance(data, (QueueTransaction)transaction, stl,(SpiritQueue)service);
		return xdsTrans;
	}



	
}
