/*
 * Runs one TRS request on top of the secured SOAP transaction instance. It lazily builds a
 * WS-Trust request reader and a TRSDBAccess, then caches both for its own lifetime. The DB access
 * combines the service's datasource, id generator and contact handling with scheme sets that the
 * transaction may override.
 */
package com.lanbelor.trs.transaction;

import com.lanbelor.dto.trs.access.TRSDBAccess;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoWST;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.trs.TRSService;
import com.lanbelor.trs.reader.TrsWstRstReader;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.melvitro.dto.db.DtoConnect;

public class TRSTransactionInstance extends SusiSoapSecurityTransactionInstance
{
	private TrsWstRstReader 	wstReader = null;
 
	private TRSDBAccess 		dbAccess = null;
	
	public TRSTransactionInstance(SusiTransactionData data,
			TRSTransaction transaction, STL log, TRSService wstService) throws SException
	{
		super(data, transaction, log, wstService);
	}

	@Override
	public TRSService service()
	{
		return (TRSService) super.service();
	}

	public TrsWstRstReader getWSTReader() throws SException
	{
		// A cached reader is reused. If the constructor throws, the field stays null and the next
		// call tries again.
		if (wstReader != null)
			return wstReader;

		stl().startPart(this.getClass(), "createWsTrustReader");
		try
		{
			wstReader = new TrsWstRstReader(data(), stl(), location());
		} finally
		{
			// Runs in finally so the log part opened above is closed even when building the reader
			// fails.
			stl().stopActPart();
		}
		return wstReader;
	}
	
	public TRSDBAccess getDBAccess() throws SException
	{
		try
		{
			if (dbAccess == null)
			{
				TRSTransaction trans = (TRSTransaction) transaction();
				TRSService service = (TRSService)service();
				SchemeSet trsContactTypes = null;
				
				// scheme sets configured on the transaction take precedence over the service's
				if(trans.getTrsContactTypes() != null)
				{
					stl().debug("Using trsContactTypes of transaction");
					trsContactTypes = trans.getTrsContactTypes();
				}
				else
				{
					trsContactTypes = service.getTrsContactTypes();
				}

				SchemeSet trsIdentityMethods = null;
				
				// Chosen independently of the contact types, so a transaction may override one set
				// and inherit the other from the service.
				if(trans.getTrsIdentityMethods() != null)
				{
					stl().debug("Using trsIdentityMethods of transaction");
					trsIdentityMethods = trans.getTrsIdentityMethods();
				}
				else
				{
					trsIdentityMethods = service.getTrsIdentityMethods();
				}
				
				// Built only on the first call; later calls return the same object together with
				// the connection wrapper it was given.
				dbAccess = new TRSDBAccess(
						new DtoConnect(service.getDatasource(), stl()), 
						service.getIdGenerator(),
						trsContactTypes,
						trsIdentityMethods,
						service.getLastActiveContactHandling());
			}
			return dbAccess;
		}
		catch (SException se)
		{
			// The failure is logged with its cause and rethrown as a WST_RequestFailed SException
			// that keeps the original as its cause.
			stl().error("Unable to create TRSDBAccess");
			se.log(stl());
			throw new SException(SExceptionInfoWST.WST_RequestFailed, location(), se);
		}
	}
	
}
