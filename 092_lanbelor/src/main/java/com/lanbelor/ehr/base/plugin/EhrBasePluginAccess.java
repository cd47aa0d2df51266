package com.lanbelor.ehr.base.plugin;

/**
 * What every plugin offers through its session: its name, vendor and version. A plugin's own access
 * interface extends this one; callers get it with EhrSessionBase.getPluginAccess(pluginName) and cast it.
 */
public interface EhrBasePluginAccess {

	public String getPluginName();

	public String getPluginVendor();

	public String getPluginVersion();
}
