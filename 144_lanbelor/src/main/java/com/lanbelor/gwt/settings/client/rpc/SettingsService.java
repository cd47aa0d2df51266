package com.lanbelor.gwt.settings.client.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;
import com.lanbelor.gwt.settings.client.dataobject.SettingProperties;

import java.util.List;

public interface SettingsService extends RemoteService
{
    /**
     * Read settings
     * @return
     * @throws Exception
     */
	public SettingProperties readSettings() throws Exception;
	
	/**
     * Read all settings files in specified directory
     * @param path if null an empty list is returned, e.g. {user-id} && {module-id, e.g. screener -> screener/settings.properties} -> {module-id, e.g. screener -> screener/security.properties}
     * @return
     * @throws Exception
     */
	public List<SettingProperties> readSettings(String[] path) throws Exception;
	
	/**
     * Read settings in specified directory and filename vs. user-id
     * @param path if null the directory of the user-id is used
     * @param filename name of the settings file; if path and filename are both null empty settings are returned
     * @return
     * @throws Exception
     */
	public SettingProperties readSettings(String[] path, String filename) throws Exception;
	
	/**
	 * Write settings
	 * @param settings
	 * @return
	 * @throws Exception
	 */
	public SettingProperties writeSettings(SettingProperties settings) throws Exception;
	
	/**
	 * Write settings
	 * @param settings
	 * @param path used if the settings object has no path
	 * @param filename used if the settings object has no file; if path and filename are both null the user settings are written
	 * @return
	 * @throws Exception
	 */
	public SettingProperties writeSettings(SettingProperties settings, String[] path, String filename) throws Exception;
	
    public static class Util
    {
        private static SettingsServiceAsync instance;
        public static SettingsServiceAsync getInstance()
        {
            if (instance == null)
            {
                instance = GWT.create(SettingsService.class);
                ServiceDefTarget target = (ServiceDefTarget) instance;
                target.setServiceEntryPoint(GWT.getModuleBaseURL() + "SettingsService");
            }
            return instance;
        }
    }
}
