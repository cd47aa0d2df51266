/*
 * Holds the TRS-specific configuration of a SOAP transaction. After the base initialization, it
 * resolves two optional scheme sets, for contact types and identity methods, from the
 * transaction's attributes. It also creates the TRSTransactionInstance objects that later read
 * these sets through the getters.
 */
package com.lanbelor.trs.transaction;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.soap.SusiSoapTransaction;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.trs.TRSService;
import com.lanbelor.valueset.model.interfaces.SchemeSet;

public class TRSTransaction extends SusiSoapTransaction
{

	private static final long serialVersionUID = 1L;

	/**
	 * Skipped by Java serialization. It is set only in afterInitCS and stays null when the
	 * attribute is missing, in which case the instance falls back to the service's set.
	 */
	transient private SchemeSet trsContactTypes; 
	
	transient private SchemeSet trsIdentityMethods; 

	public TRSTransaction()
	{

	}

	@Override
	public void afterInitCS() throws CodeSystemException
	{
		super.afterInitCS();

		String trsContactTypesSet = getAttrVal("contactTypeSchemeSet");
		if(trsContactTypesSet != null)
		{
			trsContactTypes = susiCfg().schemeSetNN(trsContactTypesSet);
		}
		
		String identityMethodSchemeSet = getAttrVal("identityMethodSchemeSet");
		if(identityMethodSchemeSet != null)
		{
			trsIdentityMethods = susiCfg().schemeSetNN(identityMethodSchemeSet);
		}
	}

	@Override
	public TRSTransactionInstance createTransactionInstance(
			SusiTransactionData data, SusiService service,
			SusiTransaction transaction, STL stl) throws SException 
	{
		// Both arguments are cast, so a non-TRS transaction or service fails here with a
		// ClassCastException.
		return new TRSTransactionInstance(data, (TRSTransaction) transaction, stl, (TRSService) service);
	}
	
	public SchemeSet getTrsContactTypes()
	{
		return trsContactTypes;
	}
	
	public SchemeSet getTrsIdentityMethods()
	{
		return trsIdentityMethods;
	}

}
