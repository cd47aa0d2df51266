/*
 * Answers a request with a fixed JSON document read from the config file named by the handler's
 * file attribute, resolved through the service's core config location.
 */
package com.lanbelor.cdr.handler;

import com.lanbelor.cdr.transaction.CDRHttpTransactionInstance;
import com.lanbelor.cdr.util.CDRUtil;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDR;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.json.JSONException;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;

public class CDRHttpFileHandler extends CDRHttpHandler
{
	
	@Override
	public void classLoaded() throws CodeSystemException
	{
		super.classLoaded();
	}

	@Override
	public HandlerTerminationCondition execute(CDRHttpTransactionInstance trans) throws SException
	{
		trans.stl().debug("start processing :" + handler().buildCfgHierarchyInfo());

		byte[] file;
		try
		{
			// Any exception from resolving or reading the file is reported as UnableToCreateFile.
			file = FileSystemUtil.readFromFile(trans.service().cfgFileCore(handler().getAttrValNotNull("file")));
		}
		catch (Exception e)
		{
			throw new SException(SExceptionInfoCDR.UnableToCreateFile, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
		}
		try
		{
			// The bytes are decoded with the platform default charset and must parse as one JSON
			// object; a parse error becomes UnableTOWriteJSONObjectToOutputStream.
			CDRUtil.writeServerResponseData(trans, new JSONObject(new String(file)), handler().buildCfgHierarchyInfo());
		}
		catch (JSONException e)
		{
			throw new SException(SExceptionInfoCDR.UnableTOWriteJSONObjectToOutputStream, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
		}
		return HandlerTerminationCondition.CONTINUE;
	}

}
