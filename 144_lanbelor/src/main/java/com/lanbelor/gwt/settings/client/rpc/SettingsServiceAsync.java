package com.lanbelor.gwt.settings.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.settings.client.dataobject.SettingProperties;

import java.util.List;

public interface SettingsServiceAsync
{
    /**
     * Read settings
     */
	public void readSettings(AsyncCallback<SettingProperties> callback);
	
	/**
     * Read all settings files in specified directory
     * @param path if null an empty list is returned, e.g. {user-id} && {module-id, e.g. screener -> screener/settings.properties} -> {module-id, e.g. screener -> screener/security.properties}
     */
	public void readSettings(String[] path, AsyncCallback<List<SettingProperties>> callback);
	
	/**
     * Read settings in specified directory and filename vs. user-id
     * @param path if null the directory of the user-id is used
     * @param filename name of the settings file; if path and filename are both null empty settings are returned
     */
	public void readSettings(String[] path, String filename, AsyncCallback<SettingProperties> callback);
	
	/**
	 * Write settings
	 */
	public void writeSettings(SettingProperties settings, AsyncCallback<SettingProperties> callback);
	
	/**
	 * Write settings
	 * @param path used if the settings object has no path
	 * @param filename used if the settings object has no file; if path and filename are both null the user settings are written
	 */
	public void writeSettings(SettingProperties settings, String[] path, String filename, AsyncCallback<SettingProperties> callback);
}
