package com.lanbelor.ehr.base.plugin.forwardqueue;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.melvitro.dto.susi.COBClassModelDTO;

/**
 * <!--Creator managing the initializing of the {@link ForwardQueueEBP}-->
 * 
 *
 */
public class ForwardQueueEBPCreator extends EhrBasePluginCreator
{
	/**
	 * <!--The creator uses this name.-->
	 */
	public static final String PLUGIN_NAME = ForwardQueueEBP.class.getSimpleName();

	@Override
	protected ForwardQueueEBP createPlugin(EhrSessionBase session) throws EhrException, Exception
	{
		// A new plugin is built per session. The constructor also registers the servlet executer
		// on that session.
		return new ForwardQueueEBP(session);
	}

	public void initCOB()
	{
		// Calling init() forces ForwardQueueEBPCfg to load, so its static block registers the
		// class definition before any configuration is read.
		ForwardQueueEBPCfg.init();
		// the DtoDatasource "FQDatasource" the handler reads the queue through
		COBClassModelDTO.init();
	}
}
