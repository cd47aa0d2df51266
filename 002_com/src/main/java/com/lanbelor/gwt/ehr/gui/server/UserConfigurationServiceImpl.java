/*
 * Keeps per-user configuration as properties files under the JVM user's home directory, in the
 * fileshare subpath followed by uid and dir. Reading turns each file into one map inside a
 * UserConfiguration, and the file's name is placed in that map under "propertyFileName". Writing
 * and deleting use that key to reach the same file again. Every path built from client values goes
 * through resolveInside, which rejects any path that lands outside its base directory.
 */
package com.lanbelor.gwt.ehr.gui.server;

import com.lanbelor.gwt.ehr.gui.client.rpc.UserConfiguration;
import com.lanbelor.gwt.ehr.gui.client.rpc.UserConfigurationService;
import com.lanbelor.gwt.rpc.server.VerboseRemoteServiceServlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class UserConfigurationServiceImpl extends VerboseRemoteServiceServlet implements UserConfigurationService
{
	private static final long serialVersionUID = 2617943574949928984L;
	
	private String home = null;
	private String fileshare = ".Example-Vendor" + File.separator + "ehr" + File.separator + "configuration";
	
	public UserConfigurationServiceImpl()
	{
		home = (String)System.getProperties().get("user.home");
	}
	
	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved first. The separator
	 * suffix keeps a sibling such as "configuration2" from matching the base "configuration". For
	 * example, base /h/c with path "../x" resolves to /h/x and throws an IOException.
	 */
	private static File resolveInside(File base, String path) throws IOException
	{
		File f = new File(base, path);
		String basePath = base.getCanonicalPath();
		String filePath = f.getCanonicalPath();
		if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator))
		{
			throw new IOException("Invalid path: " + path);
		}
		return f;
	}
	
	public UserConfiguration requestUserConfiguration(String uid, String dir) throws Exception
	{
		UserConfiguration userConfiguration = new UserConfiguration(uid, dir);
		
		// If the directory does not exist, or the path is not a directory, an empty configuration
		// is returned rather than an error.
		File f = resolveInside(new File(home + File.separator + fileshare), uid + File.separator + dir);
		if (f.isDirectory() == true)
		{
			File[] files = f.listFiles();
			if (files != null)
			{
				for (int i=0; i<files.length; i++)
				{
					Properties properties = new Properties();
					FileInputStream fin = new FileInputStream(files[i]);
					try
					{
						properties.load(fin);
					}
					finally
					{
						fin.close();
					}
                                        // The name is set after loading, so it replaces any key of
                                        // that name stored inside the file.
                                        properties.setProperty("propertyFileName", files[i].getName());
					
					Map map = new HashMap();
					map.putAll(properties);
					
					userConfiguration.add(map);
				}
			}
		}
		
		return userConfiguration;
	}
	
	@SuppressWarnings("unchecked")
	public void writeUserConfiguration(UserConfiguration userConfiguration) throws Exception
	{
		File f = resolveInside(new File(home + File.separator + fileshare), userConfiguration.getUID() + File.separator + userConfiguration.getDir());
		if (f.exists() == false)
		{
			f.mkdirs();
		}
		
		// Each map becomes one file, and because the map is copied whole, "propertyFileName" is
		// written into the file as well. An entry without a name gets a random UUID, so it goes to
		// a new file on every write, while a named entry overwrites its file.
		for (Map<String, String> properties : userConfiguration)
		{
			Properties storeProperties = new Properties();
			storeProperties.putAll(properties);
			
                        String fname = storeProperties.getProperty("propertyFileName");
                        if (fname == null || fname.length() == 0)
                        {
                            fname = UUID.randomUUID().toString();
                        }
                        
			FileOutputStream fout = new FileOutputStream(resolveInside(f, fname));
			try
			{
				storeProperties.store(fout, null);
			}
			finally
			{
				fout.close();
			}
		}
	}

	public void deleteUserConfiguration(UserConfiguration userConfiguration) throws Exception
	{
		File f = resolveInside(new File(home + File.separator + fileshare), userConfiguration.getUID() + File.separator + userConfiguration.getDir());
		if (f.exists() == false)
		{
			f.mkdirs();
		}
		
		for (Map<String, String> properties : userConfiguration)
		{
                        // Entries without a file name are skipped. File.delete reports a missing
                        // file by returning false rather than throwing, so a file that is already
                        // gone causes no error.
                        String fname = properties.get("propertyFileName");
                        if (fname != null && fname.length() != 0)
                        {
                            File toDelete = resolveInside(f, fname);
                            toDelete.delete();
                        }
		}
	}
}
