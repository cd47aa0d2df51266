/*
 * Writes a backup of each received request to a BufferFileWriter as one metadata line plus the
 * serialized JSON body. The writer is resolved once in classLoaded and shared by every transaction
 * this handler serves. execute builds both byte arrays up front. It then either stores them at
 * once or, when a commitStep is configured, registers a callback that stores them when that
 * handler step finishes, skipping transactions with exceptions by default.
 */
package com.lanbelor.cdr.handler;

import com.lanbelor.cdr.transaction.CDRHttpTransactionInstance;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDR;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.core.BufferFileWriter;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.ManualHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.handler.stack.SusiHandlerStep;
import com.lanbelor.translog.log.msg.STL;

public class CDRJsonBackupHandler extends SusiHandlerExecutionCallBack<CDRHttpTransactionInstance>
{
	/**
	 * Set in classLoaded; execute relies on it being there.
	 */
	private BufferFileWriter backupBufferFileWriter = null;

	static
	{
		// Registers the class with the config class model under its simple name when the class is
		// first initialized.
		COBClassModel.instance().addClassDef(CDRJsonBackupHandler.class.getSimpleName(), CDRJsonBackupHandler.class, "");
	}
	
	@Override
	public void classLoaded() throws CodeSystemException
	{
		super.classLoaded();
		// Searches this config object and its parents for a BufferFileWriter entry.
		backupBufferFileWriter = (BufferFileWriter) new COBCfg(new COBIteratorFilterClass(BufferFileWriter.class), CDRJsonBackupHandler.class, COBCfgValueBase.COBCfgValueResolver.COB_AND_PARENTS, BufferFileWriter.class, null, true, "BufferFileWriter to backup received request").value(object());
		
	}
	
	@Override
	public HandlerTerminationCondition execute(CDRHttpTransactionInstance trans) throws SException
	{
		trans.stl().debug("backup JSON rq using " + backupBufferFileWriter.buildCfgHierarchyInfo());
		
		final JSONObject rq = trans.createRq(true);
		
		final byte []data;
		final byte []meta;
		try
		{
			if (rq != null)
			{
				// indent defaults to 0, which gives compact JSON; the body is UTF-8 encoded and a
				// null request is stored as an empty body.
				data = rq.toString(handler().getAttrValInt("indent", 0)).getBytes("UTF-8");
			}
			else
			{
				data = "".getBytes();
			}
			// The metadata line is epoch milliseconds, the HTTP method and the request URL with
			// its query string, comma separated and ended by a newline.
			meta = (System.currentTimeMillis() + "," + trans.rqInfo().method() + "," + trans.data().httpRq().getRequestURL() + "?" + trans.data().httpRq().getQueryString() + "\n").getBytes("UTF-8");
		}
		catch (Exception e)
		{
			throw new SException(SExceptionInfoCDR.EncodingException, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
		}
		
		String commitStep = handler().getAttrVal("commitStep");
		//default write to file immediately
		if (commitStep == null)
		{
			trans.stl().debug("request stored to file - data :" + SUtil.toSizeUnitString(data != null ? data.length : 0L) + ", header :" + new String(meta));
			store(backupBufferFileWriter, meta, data, trans.stl());
		}
		else
		{
			//write to file at end of given handler step.
			final SusiHandlerStep step = trans.transaction().handlerStack().stepForName(commitStep);
			
			trans.stl().debug("commitStep is :" + commitStep + " add addAdditionalCallBack");
			// meta and data are final so the anonymous callback can capture them; they are written
			// exactly as built here, even if the request changes later.
			trans.addAdditionalCallBack(new ManualHandlerExecutionCallBack<CDRHttpTransactionInstance>() {

				// ignoreErrorTransaction defaults to true, so a transaction with exceptions is not
				// backed up unless that attribute is set to false.
				@Override
				public HandlerTerminationCondition execute(CDRHttpTransactionInstance trans) throws SException
				{
					//don't write request if we have exceptions during transaction
					if (CDRJsonBackupHandler.this.handler().getAttrValBool("ignoreErrorTransaction", true) && trans.hasExceptions())
					{
						trans.stl().notice("hasExceptions is true - do not backup received request ");
					}
					else
					{
						CDRJsonBackupHandler.this.store(CDRJsonBackupHandler.this.backupBufferFileWriter, meta, data, trans.stl());
					}
					
					return HandlerTerminationCondition.CONTINUE;
				}
				
			}, step);
		}

		return HandlerTerminationCondition.CONTINUE;
	}

	private void store(BufferFileWriter backupBufferFileWriter, byte[] meta, byte[] data, STL stl) throws SException
	{
		try
		{
			// A null body is written as zero bytes; any write failure becomes
			// UnableToStoreRqBackup.
			backupBufferFileWriter.write(meta, data == null? "".getBytes() : data);
			stl.debug("request stored to file - data :" + SUtil.toSizeUnitString(data != null ? data.length : 0L) + ", header :" + new String(meta));
		}
		catch (Exception e1)
		{
			throw new SException(SExceptionInfoCDR.UnableToStoreRqBackup, e1.getMessage(), handler().buildCfgHierarchyInfo(), e1);
		}
	}


}
