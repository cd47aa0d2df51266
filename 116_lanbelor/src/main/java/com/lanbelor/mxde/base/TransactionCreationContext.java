/*
 * Holds what is needed to create a transaction: a data context, the transaction, the service, two
 * exception lists, a context id and an STL factory. It is either filled field by field or built
 * from an XdsTransactionInstance, and each field can later be read or replaced through its getter
 * and setter.
 */
package com.lanbelor.mxde.base;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.translog.xds.STLFacSoapXds;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.List;

public class TransactionCreationContext 
{
	private TransactionDataCreationContext data;
	private SusiTransaction transaction;
	private SusiService service;
	private List<SException> exceptions;
	private List<SException> partialExceptions;
	private STLFacSoapXds stlFactory;
	private String contextId;
	
	/**
	 * Stores each argument as given, without copying, so the exception lists here are the same
	 * objects the caller holds, and entries added through either reference are seen by both.
	 */
	public TransactionCreationContext(
			TransactionDataCreationContext data, SusiTransaction transaction, 
				SusiService service, List<SException> exceptions, 
					List<SException> partialExceptions, String contextId, STLFacSoapXds stlFactory)
	{
		this.data = data;
		this.transaction = transaction;
		this.service = service;
		this.exceptions = exceptions;
		this.partialExceptions = partialExceptions;
		this.contextId = contextId;
		this.stlFactory = stlFactory;
	}
	
	/**
	 * Takes every value except the factory from trans: its data is wrapped in a new
	 * TransactionDataCreationContext, and the context id comes from trans's stl object rather than
	 * from the transaction itself.
	 */
	public TransactionCreationContext(XdsTransactionInstance trans, STLFacSoapXds stlFactory)
	{
		this(
			new TransactionDataCreationContext(trans.data()), // invoke delegated constructor
			trans.transaction(), trans.service(), 
				trans.exceptions(), trans.partialExceptions(), trans.stl().contextID(),
					stlFactory);
	}

	/**
	 * The setters assign without any checks, so null or a different list can replace a field at
	 * any time.
	 */
	public TransactionDataCreationContext getData() {	return data; }
	public void setData(TransactionDataCreationContext data) {	this.data = data; }
	
	public SusiTransaction getTransaction() { return transaction; }
	public void setTransaction(SusiTransaction transaction) { this.transaction = transaction; }
	
	public SusiService getService() { return service; }
	public void setService(SusiService service) { this.service = service; }
	
	public List<SException> getExceptions() { return exceptions; }
	public void setExceptions(List<SException> exceptions) { this.exceptions = exceptions; }
	
	public List<SException> getPartialExceptions() { return partialExceptions; }
	public void setPartialExceptions(List<SException> partialExceptions) { this.partialExceptions = partialExceptions; }
	
	public STLFacSoapXds getStlFactory() { return stlFactory; }
	public void setStlFactory(STLFacSoapXds stlFactory) { this.stlFactory = stlFactory; }
	
	public String getContextId() { return contextId; }
	public void setContextId(String contextId) { this.contextId = contextId; }		
}
