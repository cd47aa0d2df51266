/*
 * Holds what is needed to rebuild an XDS transaction later: the request data, the transaction and
 * service, two exception lists, a log factory and the log context ID. The first constructor
 * captures these from a live transaction, and MDRTask.createTransaction reads them back through
 * the getters.
 */
package com.lanbelor.mdr.common;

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
	/**
	 * Both lists are stored by reference, not copied, and are merged into one exceptions list in
	 * the rebuilt transaction.
	 */
	private List<SException> exceptions;
	private List<SException> partialExceptions;
	private STLFacSoapXds stlFactory;
	private String contextId;
	
	/**
	 * trans must not be null and must have a log, because its data, log context ID and other parts
	 * are read at once.
	 */
	public TransactionCreationContext (XdsTransactionInstance trans, STLFacSoapXds stlFactory)
	{
		this (new TransactionDataCreationContext (trans.data ()), trans.transaction (), trans.service (), trans.exceptions (), 
				 trans.partialExceptions (), trans.stl ().contextID (), stlFactory);
	}
	
	/**
	 * contextId comes before stlFactory here, unlike the field order, so check argument order when
	 * calling.
	 */
	public TransactionCreationContext (TransactionDataCreationContext data, SusiTransaction transaction, SusiService service, List<SException> exceptions, 
			List<SException> partialExceptions, String contextId, STLFacSoapXds stlFactory)
	{
		super ();
		this.data = data;
		this.transaction = transaction;
		this.service = service;
		this.exceptions = exceptions;
		this.partialExceptions = partialExceptions;
		this.contextId = contextId;
		this.stlFactory = stlFactory;
	}
	
	public TransactionDataCreationContext getData ()
	{
		return data;
	}
	
	public void setData (TransactionDataCreationContext data)
	{
		this.data = data;
	}
	
	public SusiTransaction getTransaction ()
	{
		return transaction;
	}
	
	public void setTransaction (SusiTransaction transaction)
	{
		this.transaction = transaction;
	}
	
	public SusiService getService ()
	{
		return service;
	}
	
	public void setService (SusiService service)
	{
		this.service = service;
	}
	
	public List<SException> getExceptions ()
	{
		return exceptions;
	}
	
	public void setExceptions (List<SException> exceptions)
	{
		this.exceptions = exceptions;
	}
	
	public List<SException> getPartialExceptions ()
	{
		return partialExceptions;
	}
	
	public void setPartialExceptions (List<SException> partialExceptions)
	{
		this.partialExceptions = partialExceptions;
	}
	
	public STLFacSoapXds getStlFactory ()
	{
		return stlFactory;
	}
	
	public void setStlFactory (STLFacSoapXds stlFactory)
	{
		this.stlFactory = stlFactory;
	}
	
	public String getContextId ()
	{
		return contextId;
	}
	
	public void setContextId (String contextId)
	{
		this.contextId = contextId;
	}
	
}
