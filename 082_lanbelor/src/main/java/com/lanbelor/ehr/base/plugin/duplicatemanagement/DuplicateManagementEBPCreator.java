package com.lanbelor.ehr.base.plugin.duplicatemanagement;

/**
 * The duplicate management plugin: the clearing manager reaches it through its session by this
 * name. The plugin itself is deployed beside the ehr base and found there by its PluginCfg; this
 * program does not hold it.
 */
public final class DuplicateManagementEBPCreator
{
	public static final String PLUGIN_NAME = "DuplicateManagementEBP";

	private DuplicateManagementEBPCreator()
	{
	}
}
