/*
 * Turns a queued forward message into a SOAP transaction instance backed by a new V3Service, for
 * forward types that match this creator's key. Matching, building the service and request data,
 * and setting the forward target are all delegated to the static helpers of
 * QueueSoapTransactionCreator, so only the service class differs from the plain SOAP path.
 */
package com.lanbelor.queue.processors;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.hl7.v3.service.V3Service;
import com.lanbelor.queue.QueueTransactionData;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.soap.SusiSoapTransaction;
import com.lanbelor.susi.soap.SusiSoapTransactionData;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.dto.forward.ForwardDto;

public class QueueHL7v3TransactionCreator extends SusiSoapTransaction {
	private static final long serialVersionUID = -9074692110595240214L;

	public QueueHL7v3TransactionCreator() {
		super();
	}

	/**
	 * True when the queued message's forward type matches this creator's key as a regular
	 * expression; non-queue data raises CodeSystemException.
	 */
	public boolean filterData(SusiTransactionData data, STL stl) throws CodeSystemException {
		return QueueSoapTransactionCreator.filterDataInt(data, this, stl);
	}

	@Override
	public SusiSoapTransactionInstance createTransactionInstance(SusiTransactionData data, SusiService service,
			SusiTransaction transaction, STL stl) throws SException {
		stl.debug("run QueueXdsTransactionCreator");
		QueueTransactionData d = (QueueTransactionData) data;
		// The finally block closes this log part with stopActPart, so it is closed even when a
		// helper throws.
		stl.startPart(this.getClass(), "createTransactionInstance");
		ForwardDto dto;
		try {
			// Build a V3 service from this transaction's configuration and the forwarded message
			dto = d.getActDto();
			V3Service newService = new V3Service();
			// Needs stl to be an STLSoap, and V3Service must be usable as both COB and
			// SusiSoapService by the helper.
			SusiSoapTransactionData datav2 = QueueSoapTransactionCreator.createServiceAndSoapTransactionData(dto,
					newService, this, (STLSoap) stl);

			SusiSoapTransactionInstance trans = new SusiSoapTransactionInstance(datav2, transaction,
					newService.stlInstance(dto.getForwardGroup(), dto.getTransactionID(), new STLAction("run order")),
					newService);
			QueueSoapTransactionCreator.setForwardTo(trans, dto.getDestination(), datav2, stl);
			return trans;
		} finally {
			stl.stopActPart();
		}

	}
}
