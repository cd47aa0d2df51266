/*
 * Turns a queued forward message into an HL7 v2 transaction instance for forward types matching
 * this creator's key. The message bytes are copied into a buffer, a new V2Server is configured
 * from this creator's attributes, children and index map plus the given service's CS, and the
 * buffer and server are tied together in V2TransactionData through a Netty handler; the returned
 * instance runs against that server.
 */
package com.lanbelor.queue.processors;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHL7V2Server;
import com.lanbelor.queue.QueueTransactionData;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.hl7.v2.srv.V2NettyBaseHandler;
import com.lanbelor.susi.hl7.v2.srv.V2Server;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2Transaction;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionData;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLAction;
import com.melvitro.dto.forward.ForwardDto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class QueueV2TransactionCreator extends V2Transaction {
	private static final long serialVersionUID = -9074692110595240214L;

	public QueueV2TransactionCreator() {
		super();
	}

	/**
	 * Same regular-expression match as the SOAP creators, but the result is printed to standard
	 * output rather than the STL log.
	 */
	public boolean filterData(SusiTransactionData data, STL stl) throws CodeSystemException {
		if (!(data instanceof QueueTransactionData)) {
			throw new CodeSystemException("no QueueTransactionData instance :" + data.getClass().getName());
		}
		QueueTransactionData d = (QueueTransactionData) data;
		boolean b = d.getActDto().getForwardType().matches(getKey());
		System.out.println("QueueV2TransactionCreator filter result '" + b + "' for :" + buildCfgHierarchyInfo()
                 + " and received forwardType :" + d.getActDto().getForwardType());
		return b;
	}

	@Override
	public V2TransactionInstance createTransactionInstance(SusiTransactionData data, SusiService service,
			SusiTransaction transaction, STL stl) throws SException {
		stl.debug("run QueueV2TransactionCreator");
		QueueTransactionData d = (QueueTransactionData) data;
		ForwardDto dto = d.getActDto();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// A null data file is turned into an IOException so it shares the wrap below: both it
			// and write failures become UnableToWriteToOutputStream.
			if (dto.getDataFile() == null)
				throw new IOException("dto.getDataFile()==null");
			out.write(dto.getDataFile());
		} catch (Exception e) {
			throw new SException(SExceptionInfoHL7V2Server.UnableToWriteToOutputStream,
					e.getMessage(),
					buildCfgHierarchyInfo(), e);
		}

		// Initiate a server from this transaction's configuration
		V2Server server = new V2Server();
		V2TransactionData datav2; 
		try {
			// CS comes from the service passed in, while attributes, children and index map come
			// from this creator.
			server.setCS(service.getCS());
			// The shallow clone gives the server its own attribute map; any failure in this block,
			// such as a null map, ends as UnableToInitTransactionInstanze.
			server.setAttributes((HashMap) getAttributes().clone());
			server.setChilds(getChilds());
			CI c = new CI();
			c.setAttribute("key", "1");
			server.addChild(c);
			if (getIndexMap() != null)
				server.getIndexMap().putAll(getIndexMap());
			server.afterInitCSClient();
			datav2 = new V2TransactionData(stl, out, new V2NettyBaseHandler(server));
			datav2.storeCachedObject("fwDto", dto);
		} catch (Exception e) {
			throw new SException(SExceptionInfoHL7V2Server.UnableToInitTransactionInstanze, e.getMessage(),
					buildCfgHierarchyInfo(), e);
		} 
		// Unlike the SOAP creators, no log part is opened and no forward target is set; the logger
		// is keyed by forward group and transaction ID.
		return new V2TransactionInstance(datav2, transaction, server.stlInstance(dto.getForwardGroup(),
				dto.getTransactionID(), new STLAction("run order")), server);

	}

}
