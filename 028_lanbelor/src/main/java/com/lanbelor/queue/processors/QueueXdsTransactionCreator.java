/*
 * Turns a queued forward message into an XDS transaction instance backed by a new XdsService, for
 * forward types that match this creator's key. It follows the same steps as the SOAP creator and
 * reuses its static helpers for matching, building the service and request data, and setting the
 * WSE forward target.
 */
package com.lanbelor.queue.processors;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.queue.QueueTransactionData;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.soap.SusiSoapTransactionData;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.service.XdsService;
import com.lanbelor.xds.transaction.XdsTransaction;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.melvitro.dto.forward.ForwardDto;

public class QueueXdsTransactionCreator extends XdsTransaction {
	private static final long serialVersionUID = -9074692110595240214L;

	public QueueXdsTransactionCreator() {
		super();
	}

	public boolean filterData(SusiTransactionData data, STL stl) throws CodeSystemException {
		return QueueSoapTransactionCreator.filterDataInt(data, this, stl);
	}

	@Override
	public XdsTransactionInstance createTransactionInstance(SusiTransactionData data, SusiService service,
			SusiTransaction transaction, STL stl) throws SException {
		stl.debug("run QueueXdsTransactionCreator");
		QueueTransactionData d = (QueueTransactionData) data;
		// The finally block closes this log part with stopActPart even when a helper throws.
		stl.startPart(this.getClass(), "createTransactionInstance");
		ForwardDto dto;
		try {
			// Build an XDS service from this transaction's configuration and the forwarded message
			dto = d.getActDto();
			XdsService newService = new XdsService();
			// XdsService must be usable as both COB and SusiSoapService by the helper, and stl
			// must be an STLSoap.
			SusiSoapTransactionData datav2 = QueueSoapTransactionCreator.createServiceAndSoapTransactionData(dto,
					newService, this, (STLSoap) stl);

			XdsTransactionInstance trans = new XdsTransactionInstance(datav2, transaction,
					newService.stlInstance(dto.getForwardGroup(), dto.getTransactionID(), new STLAction("run order")),
					newService);
			// The forward target is set once the instance exists and can be switched off with the
			// setForwardToWse attribute.
			QueueSoapTransactionCreator.setForwardTo(trans, dto.getDestination(), datav2, stl);
			return trans;
		} finally {
			stl.stopActPart();
		}

	}

}
