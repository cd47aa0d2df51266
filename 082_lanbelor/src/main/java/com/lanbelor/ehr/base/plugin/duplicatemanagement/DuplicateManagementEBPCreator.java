package com.lanbelor.ehr.base.plugin.duplicatemanagement;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * Creates the duplicate management plugin for a session; the clearing manager reaches it through its session by
 * this name.
 */
public final class DuplicateManagementEBPCreator extends EhrBasePluginCreator
{
	public static final String PLUGIN_NAME = "DuplicateManagementEBP";

	@Override
	protected DuplicateManagementEBP createPlugin(EhrSessionBase session) throws EhrException, Exception
	{
		return new DuplicateManagementEBP(session);
	}
}
