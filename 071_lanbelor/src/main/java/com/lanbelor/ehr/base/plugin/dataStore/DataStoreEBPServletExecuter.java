/*
 * Sends a stored object to a loader request. The "SDSId" parameter carries a Base64 key that
 * getKey builds from area scope, area name, area path and store ID, optionally followed by a file
 * extension. The key is decoded into an area, the object is read through the session's plugin, and
 * its content type, file name and bytes are written to the loader output.
 */
package com.lanbelor.ehr.base.plugin.dataStore;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSServletExecStoreObjBase;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSArea;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSAreaFac;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.generalpurpose.utils.base64.Base64Util;
import com.lanbelor.translog.soap.STLSoap;

public class DataStoreEBPServletExecuter implements EhrBasePluginServletExecuter
{		
	public static final String ACTION_SDS_Load = "SDSLoad"; 
	public static final String ACTION_SDS_ID = "SDSId";
	public static final String ACTION_SDS_FILE = "SDSFile";
		
	@Override
	public void executeServletRequest(LoaderData loaderData, EhrSessionBase session, STLSoap t) throws Exception 
	{
		// The form without a connection context passes null for it; the context is not used
		// afterwards.
		executeServletRequest(loaderData, session, null, t);		
	}
	
	@Override
	public void executeServletRequest(LoaderData loaderData, EhrSessionBase session,  EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception 
	{		
		String action = loaderData.getParameter("Act");
		// Only the "SDSLoad" action is accepted; any other action, or a missing one, is logged and
		// rejected.
		if (!ACTION_SDS_Load.equals(action)) 
		{
			t.error("DataStoreServletExecuter.executeServletRequest: found ACTION= " + action + "expected ACTION= " + ACTION_SDS_Load);
			throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "DataStoreServletExecuter ACTION_MISSMATCH");
		}
		
		String key = loaderData.getParameter(ACTION_SDS_ID);
		if (key == null) 
		{
			throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "DataStoreServletExecuter ACTION_SDS_ID == NULL");
		}
		
		// Removes anything from the last dot onward before decoding, so "abc.pdf" becomes "abc".
		int i = key.lastIndexOf(".");
		if (i > -1) 
		{
			key = key.substring(0,i);
		}
		
		key = Base64Util.decodeB64(key);
		
		t.trace("DataStoreServletExecuter executeServletRequest found decoded key :" + key );
		
		// The fields come in getKey's order: scope, area name, area path, store ID. A comma inside
		// any field changes the count, and String.split drops trailing empty fields, so an empty
		// store ID gives 3 fields and is rejected.
		String[] values = key.split(",");
		if (values.length != 4) 
		{
			throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "DataStoreServletExecuter keyValues.length != 4, key :" + key);
		}
						
		SDSArea area = null;
		
		// The factory takes the path (values[2]) before the name (values[1]).
		if ("0".equals(values[0])) 
		{
			area = SDSAreaFac.getSDSArea(0, values[2], values[1], true, true);
		}
		
		// Scopes "0" and "1" share the read path below; any other scope value ends in the
		// unsupported-scope exception.
		if ("0".equals(values[0]) || "1".equals(values[0])) 
		{
			if ("1".equals(values[0])) 
			{
				area = SDSAreaFac.getSDSArea(1, values[2], values[1], true, true);
			}
			String id = values[3];
			
			t.trace("DataStoreServletExecuter executeServletRequest try to laodData with id :" + id + ", from " + area);
			
			SDSReadRq rq = new SDSReadRq(area, id);
			// Casts to the DataStoreEBP class, not to an interface, and reads with a null
			// listener.
			SDSReadRsp rsp = ((DataStoreEBP) session.getPluginAccess(DataStoreEBPCreator.PLUGIN_NAME)).readData(rq, null, t);
			
			if (rsp != null && rsp.getStoreObj() != null) 
			{
				if (rsp.getStoreObj() instanceof SDSServletExecStoreObjBase) 
				{
					SDSServletExecStoreObjBase obj = (SDSServletExecStoreObjBase) rsp.getStoreObj();
					loaderData.onSetContentType(obj.getContentType());
					
					
					// The download file name is set when "SDSFile" is missing, empty or "true" in
					// any case; any other value, such as "false", leaves it unset.
					if (loaderData.getParameter(DataStoreEBPServletExecuter.ACTION_SDS_FILE) == null ||  loaderData.getParameter(DataStoreEBPServletExecuter.ACTION_SDS_FILE).equals("") || loaderData.getParameter(DataStoreEBPServletExecuter.ACTION_SDS_FILE).equalsIgnoreCase("true"))
					{
						loaderData.onSetFileName(obj.getFilename());
					}					
					
					// Writes the raw stored bytes after the content type and file name have been
					// set.
					loaderData.getOutStream().write(obj.getData()); 
				}
				else 
				{
					throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "DataStoreServletExecuter executeServletRequest SDSReadRsp.getStoreObj NOT instanceof SDSServletExecStoreObjBase :" + rsp.getStoreObj());						
				}
			}
			else 
			{
				throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "DataStoreServletExecuter executeServletRequest SDSObj not found :" + rq);
			}										
		}		
		else 
		{
			throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "DataStoreServletExecuter unsupported SDSAreaScope" +  values[0]);
		}
	}			
	
	/**
	 * Inverse of the decoding above: a ".pdf" or similar suffix can be appended to the result and
	 * is removed again when the request is handled.
	 */
	public static String getKey(SDSArea area, String storeID) throws Exception 
	{
		String key = area.getUsedDataStoreScope() + "," + area.getAreaName() + "," +  area.getAreaPath() + "," + storeID;
		return Base64Util.encodeB64(key);		
	}
}
