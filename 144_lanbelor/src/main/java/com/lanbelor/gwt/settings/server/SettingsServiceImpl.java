/*
 * Stores and serves settings for GWT-RPC clients as Java properties files below the "settings"
 * configuration directory. Per-user calls use a folder named by the "applicationName" servlet init
 * parameter and a file named by the user ID, which is the part of the session's "xcn" attribute
 * before "^", or "general" when that attribute is absent. Path-based calls walk the path elements
 * down from the settings root. They reject ".." segments and paths whose first element is not the
 * logged-in user's ID. File names are made filesystem-safe by replacing disallowed characters with
 * "#", and writes store the caller's own name under the key "filename" so that reads can give it
 * back.
 */
package com.lanbelor.gwt.settings.server;

import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.gwt.rpc.server.VerboseRemoteServiceServlet;
import com.lanbelor.gwt.settings.client.dataobject.SettingProperties;
import com.lanbelor.gwt.settings.client.rpc.SettingsService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SettingsServiceImpl extends VerboseRemoteServiceServlet implements SettingsService
{
	private static final long serialVersionUID = 971795416776175520L;
	protected static final Logger LOGGER = LogManager.getLogger(SettingsServiceImpl.class);
	
	// The folowing characters are not allowed within a filename: 
	// egypt all letters and 0-9 . , ; ' + - _
	// In the filename can't be this character: /  \  <  >  :  "  |  ?  *  #
	private static final String svaeFilenameRegex = "[^a-zA-Z0-9.,;'+\\-_]";
	
	@Override
	public SettingProperties readSettings() throws Exception
	{
		// The user ID is the text before the first "^" of the "xcn" attribute, e.g. "u17^x^y"
		// gives "u17"; an attribute with no "^" makes substring throw.
		String userXCN = (String)this.getThreadLocalRequest().getSession().getAttribute("xcn");
		
		LOGGER.debug("Read settings with applicationName (" + this.getApplicationName() + "), for userXCN (" + userXCN + ")");
		
		String userID = "general";
		
		if (userXCN != null)
		{
			String ID = userXCN.substring(0, userXCN.indexOf("^"));
			
			LOGGER.debug("Read settings with applicationName (" + this.getApplicationName() + "), for user (" + ID + ")");
			
			if (ID != null)
				userID = ID;
		}
		
		// Root directory for all settings; every file and folder this class touches is resolved
		// beneath it.
		File settingsDir = SSysCfgImpl.instance().getCfgDirFor("settings", "settings");
		
		File settingsApplicationDir = new File(settingsDir, this.getApplicationName());
		
		if (!settingsApplicationDir.exists())
			settingsApplicationDir.mkdirs();
		
		File settingsFile = new File(settingsApplicationDir, userID + ".properties");
		
		// Creating an empty file on first access makes the load below return an empty map instead
		// of failing to open.
		if (!settingsFile.exists())
			settingsFile.createNewFile();
		
		FileInputStream fis = new FileInputStream(settingsFile);
		Properties properties = new Properties();
		properties.load(fis);
		fis.close();
		
		Map<String, String> map = new HashMap<String, String>();
		// Properties is a Hashtable<Object,Object>, so the double cast is what lets putAll copy it
		// into a String map; load only yields String keys and values.
		map.putAll((Map<String, String>)(Object)properties);
		
		SettingProperties settings = new SettingProperties();
		settings.setInternalMap(map);
		
		return settings;
	}
	
	@Override
	public SettingProperties readSettings(String[] path, String filename) throws Exception
	{
		// A null filename returns an object with no map, path or file; its getInternalMap then
		// creates an empty map on demand.
		if(filename == null)
			return new SettingProperties();
		
		// Without a path, the user's ID becomes the single path element; with no "xcn" attribute
		// the path stays null and the file is looked up directly in the settings root.
		if(path == null)
		{
			String userXCN = (String)this.getThreadLocalRequest().getSession().getAttribute("xcn");
			
			LOGGER.debug("Read settings with applicationName (" + this.getApplicationName() + "), for userXCN (" + userXCN + ")");
			
			String userID = "general";
			
			if (userXCN != null)
			{
				String ID = userXCN.substring(0, userXCN.indexOf("^"));
				
				LOGGER.debug("Read settings with applicationName (" + this.getApplicationName() + "), for user (" + ID + ")");
				
				if (ID != null)
					path = new String[]{ID};
			}
		}
		
		File settingsDir = SSysCfgImpl.instance().getCfgDirFor("settings", "settings");
		
		if(path != null)
		{
			// isOtherUsersPath looks only at path[0], so it gives the same answer on every pass.
			// Reading never creates directories: a missing one yields empty settings.
			for(String p : path)
			{
				if(isUnsafePathElement(p) || isOtherUsersPath(path))
				{
					SettingProperties settings = new SettingProperties();
					settings.setInternalMap(new HashMap<String, String>());
					return settings;
				}
				settingsDir = new File(settingsDir, p);
				if(!settingsDir.exists())
				{
					SettingProperties settings = new SettingProperties();
					settings.setInternalMap(new HashMap<String, String>());
					return settings;
				}
			}
		}
		
		// Example: "my list/2" becomes "my#list#2"; different names can therefore map to the same
		// file.
		String saveFilename = filename.replaceAll(SettingsServiceImpl.svaeFilenameRegex, "#");
		
		File settingPropertiesFile = new File(settingsDir, saveFilename + ".properties");
		
		if(!settingPropertiesFile.exists())
		{
			SettingProperties settings = new SettingProperties();
			settings.setInternalMap(new HashMap<String, String>());
			return settings;
		}
		
		FileInputStream fis = new FileInputStream(settingPropertiesFile);
		Properties properties = new Properties();
		properties.load(fis);
		fis.close();
		
		Map<String, String> map = new HashMap<String, String>();
		map.putAll((Map<String, String>)(Object)properties);
		
		// The returned file name is the stored "filename" entry when present, otherwise the
		// sanitised name; the entry is removed so it does not appear among the setting values.
		filename = saveFilename;
		
		if(map.get("filename") != null && !map.get("filename").isEmpty())
		{
			filename = map.get("filename");
			map.remove("filename");
		}
		
		SettingProperties settings = new SettingProperties();
		settings.setInternalMap(map);
		settings.setPath(path);
		settings.setFile(filename);
		
		return settings;
	}

	@Override
	public List<SettingProperties> readSettings(String[] path) throws Exception
	{
		if(path == null)
			return new ArrayList<SettingProperties>();
			
		File settingsDir = SSysCfgImpl.instance().getCfgDirFor("settings", "settings");
		
		// Same element checks as the single-file read; any rejected or missing directory gives an
		// empty list.
		for(String p : path)
		{
			if(isUnsafePathElement(p) || isOtherUsersPath(path))
			{
				return new ArrayList<SettingProperties>();
			}
			
			settingsDir = new File(settingsDir, p);
			
			if(!settingsDir.exists())
			{
				return new ArrayList<SettingProperties>();
			}
		}
		
		List<SettingProperties> settingPropertiesList = new ArrayList<SettingProperties>();
		
		// listFiles returns null when the path cannot be listed. Subdirectories are skipped, and
		// every other file is loaded whatever its extension.
		File[] settingsList = settingsDir.listFiles();
		
		if(settingsList != null)
		{
			for(File file : settingsList)
			{
				if(file.isDirectory())
					continue;
				
				FileInputStream fis = new FileInputStream(file);
				Properties properties = new Properties();
				properties.load(fis);
				fis.close();
				
				Map<String, String> map = new HashMap<String, String>();
				map.putAll((Map<String, String>)(Object)properties);
				
				// replace drops every ".properties" occurrence in the name, not only a trailing
				// one.
				String filename = file.getName().replace(".properties", "");
				
				if(map.get("filename") != null && !map.get("filename").isEmpty())
				{
					filename = map.get("filename");
					map.remove("filename");
				}
				
				SettingProperties settings = new SettingProperties();
				settings.setInternalMap(map);
				settings.setPath(path);
				settings.setFile(filename);
				
				settingPropertiesList.add(settings);
			}
		}
		
		// Orders the list by display name, ascending.
		Collections.sort(settingPropertiesList, new Comparator<SettingProperties>()
		{
            @Override
            public int compare(SettingProperties o1, SettingProperties o2) 
            {
            	if(o1.getFile() != null && o2.getFile() != null)
            		return o1.getFile().compareTo(o2.getFile());
            	
            	return 0;
            }
        });
		
		return settingPropertiesList;
	}

	@Override
	public SettingProperties writeSettings(SettingProperties settings) throws Exception
	{
		// Overwrites the whole per-user file with the map as given; no "filename" entry is added,
		// matching readSettings(), which does not strip one.
		String userXCN = (String)this.getThreadLocalRequest().getSession().getAttribute("xcn");
		
		String userID = "general";
		
		if (userXCN != null)
		{
			String ID = userXCN.substring(0, userXCN.indexOf("^"));
			
			LOGGER.debug("Read settings with applicationName (" + this.getApplicationName() + "), for user (" + ID + ")");
			
			if (ID != null)
				userID = ID;
		}
		
		File settingsDir = SSysCfgImpl.instance().getCfgDirFor("settings", "settings");
		
		File settingsApplicationDir = new File(settingsDir, this.getApplicationName());
		
		if (!settingsApplicationDir.exists())
			settingsApplicationDir.mkdirs();
		
		// Opening a FileOutputStream truncates any existing file, so keys missing from the map are
		// lost.
		FileOutputStream fos = new FileOutputStream(new File(settingsApplicationDir, userID + ".properties"));
		Properties properties = new Properties();
		properties.putAll(settings.getInternalMap());
		properties.store(fos, null);
		fos.close();
		
		return settings;
	}

	@Override
	public SettingProperties writeSettings(SettingProperties settings, String[] path, String filename) throws Exception
	{
		File settingsDir = SSysCfgImpl.instance().getCfgDirFor("settings", "settings");
		
		// The object's own path and file take precedence over the arguments.
		if(settings.getPath() != null)
			path = settings.getPath();
		
		if(settings.getFile() != null)
			filename = settings.getFile();
		
		// Neither a path nor a name falls back to the per-user file.
		if(path == null && filename == null)
		{
			return this.writeSettings(settings);
		}
		
		if(path != null)
		{
			// Unlike reads, missing directories are created. Logged in as "u2", the path
			// {"u1","favorites"} is allowed and {"u1","notes"} throws.
			for(String p : path)
			{
				// another user's folder only for a worklist shared into their favorites
				if(isUnsafePathElement(p) || (isOtherUsersPath(path) && !(path.length == 2 && "favorites".equals(path[1]))))
				{
					throw new IllegalArgumentException("Invalid settings path element");
				}
				settingsDir = new File(settingsDir, p);
				if(!settingsDir.exists())
				{
					settingsDir.mkdirs();
				}
			}
		}
		
		// make a save filename and set the user defined filename in store for conection to the real filename
		String saveFilename = filename.replaceAll(SettingsServiceImpl.svaeFilenameRegex, "#");
		
		// The empty file created first lets the recursive walk find the target folder too. Then
		// every file with the same sanitised name anywhere under the settings root is overwritten,
		// or deleted if the map is empty.
		if(settings.isGlobalShared())
		{
			new File(settingsDir, saveFilename + ".properties").createNewFile();
			this.writeGlobal(SSysCfgImpl.instance().getCfgDirFor("settings", "settings").listFiles(), settings, filename, saveFilename);
		}
		else
		{
			// An empty map deletes the file instead of writing one, so reads then return empty
			// settings.
			if(settings.getInternalMap() == null || settings.getInternalMap().isEmpty())
			{
				new File(settingsDir, saveFilename + ".properties").delete();
				return settings;
			}
				
			FileOutputStream fos = new FileOutputStream(new File(settingsDir, saveFilename + ".properties"));
			Properties properties = new Properties();
			properties.putAll(settings.getInternalMap());
			
			// set the user defined filename in store for conection to the real filename
			properties.setProperty("filename", filename);
			properties.store(fos, null);
			fos.close();
		}
		
		return settings;
	}
	
	/**
	 * Depth-first walk over a directory listing; a null listing ends that branch.
	 */
	private void writeGlobal(File[] fileList, SettingProperties settings, String realFilename, String saveFilename) throws Exception
	{
		if(fileList == null)
			return;
		
		for(File file : fileList)
		{
			if(file.isDirectory())
				this.writeGlobal(file.listFiles(), settings, realFilename, saveFilename);
			else
			{
				String filename = file.getName().replace(".properties", "");
				
				// Only exact matches with the sanitised name are written; other files in the tree
				// are left untouched.
				if(filename == null || !filename.equals(saveFilename))
					continue;
				
				if(settings.getInternalMap() == null || settings.getInternalMap().isEmpty())
				{
					file.delete();
					continue;
				}
					
				FileOutputStream fos = new FileOutputStream(file);
				Properties properties = new Properties();
				properties.putAll(settings.getInternalMap());
				
				// set the user defined filename in store for conection to the real filename
				properties.setProperty("filename", realFilename);
				properties.store(fos, null);
				fos.close();
			}
		}
	}
	
	// A path element must not lead out of the settings directory
	private static boolean isUnsafePathElement(String p)
	{
		// A null element is not reported as unsafe.
		if(p == null)
			return false;
		
		// Splits on both "/" and "\", so "a/../b" and "..\x" are rejected; only a segment that is
		// exactly ".." counts.
		for(String segment : p.split("[/\\\\]"))
		{
			if("..".equals(segment))
				return true;
		}
		
		return false;
	}

	// A path begins with the folder of the user it belongs to, the one logged in to this session
	private boolean isOtherUsersPath(String[] path)
	{
		String userXCN = (String)this.getThreadLocalRequest().getSession().getAttribute("xcn");
		
		// True when no user is logged in, so path-based access then always fails the check. The
		// path must have at least one element, since path[0] is read.
		return userXCN == null || !userXCN.substring(0, userXCN.indexOf("^")).equals(path[0]);
	}

	/**
	 * Falls back to "all" when there is no servlet context; a missing init parameter gives null.
	 */
	protected String getApplicationName() throws Exception
	{
		if(this.getServletContext() != null)
			return this.getServletContext().getInitParameter("applicationName");
		else
			return "all";
	}
	
	/**
	 * Prints the sanitised form of a sample name, for checking the regex by hand.
	 */
	public static void main(String[] args)
	{
		String filename = "a-Z+./,;:'";
		
		String saveFilename = filename.replaceAll(SettingsServiceImpl.svaeFilenameRegex, "#");
		
		System.out.println(saveFilename);
	}
}
