package com.lanbelor.configuration.client;

import com.lanbelor.configuration.Configuration;
import com.lanbelor.configuration.exception.ConfigurationAvailabilityException;
import com.lanbelor.configuration.exception.ConfigurationException;
import com.lanbelor.configuration.update.ConfigurationUpdate;
import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.ldap.exception.ConcurrentModificationException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.naming.NamingException;

/**
 * Implement the client public methods.
 */
public class ConfigurationClient
{
	/** the client to use the LDAP */
	private LdapConfigurationClient ldap_client = null;
	
	/** the merge functionality for different configuration versions */
	private ConfigurationUpdate merger = null;

	/**
	 * Constructor
	 */
	public ConfigurationClient()
	{
		 ldap_client = new LdapConfigurationClient();
		 merger = new ConfigurationUpdate();
	}

	/**
	 * Constructor with connection parameter
	 * @param connection the LDAP connection for the connection
	 */
	public ConfigurationClient(LdapConnection connection)
	{
		 ldap_client = new LdapConfigurationClient(connection);
		 merger = new ConfigurationUpdate();
	}

	/**
	 * Returns the stored configuration of the application for the organisation and user
	 * 
	 * @param module_name name of the instance to get
	 * @param organisation_dn from the organisation
	 * @param user_dn from the user
	 * @return the stored configuration, if no configuration is stored a default one from the jar
	 * @throws ConfigurationException
	 * @throws ConcurrentModificationException 
	 */	
	protected Configuration getConfiguration(String module_name, String organisation_dn, String user_dn) 
	throws ConfigurationException, NamingException, IOException, ConcurrentModificationException
	{
		// The jar default is loaded before the LDAP lookup because it is both the merge source for
		// the default tree and the fallback when nothing is stored.
		Configuration jar_config = getDefault(module_name);
		try 
		{
			return  getConfiguration(module_name, organisation_dn, user_dn, jar_config);
		} 
		catch (ConfigurationAvailabilityException e) 
		{
			// A missing stored configuration is expected here and is answered with the jar
			// default, not an error.
			e.printStackTrace();
			if (jar_config == null)
			{
				throw new ConfigurationException("Cannot get Configuration for application "+module_name);
			}
			// Only a configuration without a user is written back to LDAP; a user fallback stays
			// in memory until written explicitly.
			if (user_dn == null)
			{
				writeDefaultConfiguration(jar_config);
			}
			// The names are set after the write, so the entry written is the one named by
			// getDefault, not the organisation or user scope.
			jar_config.setInstanceName(module_name);
			jar_config.setOrganisationDN(organisation_dn);
			jar_config.setUserDN(user_dn);
			return jar_config;
		}
	}
	
	/**
	 * Returns the stored value configuration or the configuration from the jar-archive
	 * @param module_name name of the instance to get
	 * @return the stored configuration, if no configuration is stored a default one from the jar
	 * @throws ConfigurationException 
	 * @throws ConfigurationAvailabilityException 
	 * @throws IOException 
	 * @throws NamingException 
	 * @throws ConcurrentModificationException 
	 */
	protected Configuration getRootConfiguration(String module_name) 
	throws NamingException, ConfigurationException, ConfigurationAvailabilityException, IOException, ConcurrentModificationException
	{
		Configuration jar_config = getDefault(module_name);
		try 
		{
			// This bypasses the private merge method, so the root configuration is never merged
			// with the jar default on read.
			return ldap_client.getConfiguration(module_name, null,null);
		} 
		catch (ConfigurationAvailabilityException e) 
		{
			if (jar_config == null)
			{
				throw new ConfigurationException("Cannot get Configuration for application "+module_name);
			}
			writeDefaultConfiguration(jar_config);
			jar_config.setInstanceName(module_name);
			// The fallback is tagged with the base DN as organisation, so a later write from it
			// targets the site tree under that DN, not the default tree.
			jar_config.setOrganisationDN(ldap_client.getBaseDN());
			jar_config.setUserDN(null);
			return jar_config;
		}
	}
	
	/**
	 * Returns the stored configuration for the application and organisation/user
	 * 
	 * @param module_name name of the instance to get
 	 * @param organisation_dn String with the organisation DN or null
	 * @param user_dn String with the user DN or null
	 * @return the stored configuration
	 * @throws ConfigurationAvailabilityException 
	 */
	protected Configuration getConfigurationPart(String module_name, String organisation_dn,String user_dn)
	throws ConfigurationAvailabilityException
	{
		try
		{
			return ldap_client.getConfiguration(module_name,organisation_dn,user_dn);
		}
		catch (NamingException e)
		{
			e.printStackTrace();
		}
		catch (ConfigurationException e)
		{
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Any LDAP, configuration or IO failure ends in null, so callers must check for null
		// rather than rely on an exception.
		return null;
	}
	
	/**
	 * Returns the Application Entity configuration with the AE title 
	 * @param ae_title gets and sets the configuration for an AE title
	 * @return the stored configuration, if no configuration is stored a default one from the jar
	 * @throws ConfigurationException
	 * @throws ConcurrentModificationException 
	 * @throws IOException 
	 * @throws NamingException 
	 */
	protected Configuration getAdditionalAEConfiguration(String ae_title)
	throws ConfigurationException, NamingException, IOException, ConcurrentModificationException
	{
		// Every AE title shares the single AE_default template from the jar.
		Configuration jar_config = getDefault("AE_default");

		try 
		{
			Configuration config = getConfiguration(ae_title, null,null, jar_config);
			return config;
		} 
		catch (ConfigurationAvailabilityException e) 
		{
			if (jar_config == null)
			{
				throw new ConfigurationException("Cannot get Configuration for application "+ae_title);
			}
			// The name is set before the write so the new LDAP entry is keyed by the AE title, not
			// by AE_default.
			jar_config.setObjectName(ae_title);
			jar_config.setInstanceName(ae_title);
			writeDefaultConfiguration(jar_config);
			return jar_config;
		}
	}
	
	/**
	 * Returns the Device configuration with the device name 
	 * @param device name of the configuration
	 * @param host host name appended to the device name, or null
	 * @return the modified configuration
	 * @throws ConfigurationException
	 * @throws ConcurrentModificationException 
	 * @throws IOException 
	 * @throws NamingException 
	 */
	protected Configuration getAdditionalDeviceConfiguration(String device, String host)
	throws ConfigurationException, NamingException, IOException, ConcurrentModificationException
	{
		Configuration jar_config = getDefault(device);
		if (jar_config == null)
		{
			// Devices without their own default file fall back to the generic OtherDicomDevice
			// template.
			jar_config = getDefault("OtherDicomDevice");
		}
		if (host != null)
		{
			// For device "Store" and host "pc1" the stored name becomes "Store_pc1"; the jar
			// default was still looked up by the plain device name.
			device += "_"+host;
		}

		try 
		{
			Configuration config = getConfiguration(device,null,null, jar_config);
			return config;
		} 
		catch (ConfigurationAvailabilityException e) 
		{
			if (jar_config == null)
			{
				throw new ConfigurationException("Cannot get Configuration for application "+device);
			}
			jar_config.setObjectName(device);
			jar_config.setInstanceName(device);
			writeDefaultConfiguration(jar_config);
			return jar_config;
		}
	}
	
	/**
	 * Returns the connection configuration with the Application Entity title
	 * @param device name of the DICOM device configurationFile
	 * @param ae_title gets and sets the configuration for an AE title
	 * @return the modified configuration
	 * @throws ConfigurationException
	 * @throws ConcurrentModificationException 
	 * @throws IOException 
	 * @throws NamingException 
	 */
	protected Configuration getAdditionalNetworkAEConfiguration(String device, String ae_title)
	throws ConfigurationException, NamingException, IOException, ConcurrentModificationException
	{
		// For device "Store" and AE "A1" the template is Store_AE_default and the stored entry
		// Store_AE_A1.
		Configuration jar_config = getDefault(device+"_AE_default");

		try 
		{
			Configuration config = getConfiguration(device+"_AE_"+ae_title, null,null, jar_config);
			return config;
		} 
		catch (ConfigurationAvailabilityException e) 
		{
			if (jar_config == null)
			{
				throw new ConfigurationException("Cannot get Configuration for application "+device+"_AE_"+ae_title);
			}
			jar_config.setObjectName(device+"_AE_"+ae_title);
			jar_config.setInstanceName(device+"_AE_"+ae_title);
			writeDefaultConfiguration(jar_config);
			return jar_config;
		}
	}
	
	/**
	 * Returns the connection configuration with the connection name
	 * @param device name of the DICOM device configurationFile
	 * @param connection gets and sets the configuration for the connection name
	 * @return the modified configuration
	 * @throws ConfigurationException
	 * @throws ConcurrentModificationException 
	 * @throws IOException 
	 * @throws NamingException 
	 */
	protected Configuration getAdditionalConnectionConfiguration(String device,String connection)
	throws ConfigurationException, NamingException, IOException, ConcurrentModificationException
	{
		// Connections use the _NC_ infix in the stored name but _Connection_default for the
		// template, e.g. Store_NC_c1 from Store_Connection_default.
		Configuration jar_config = getDefault(device+"_Connection_default");

		try 
		{
			Configuration config = getConfiguration(device+"_NC_"+connection,null,null, jar_config);
			return config;
		} 
		catch (ConfigurationAvailabilityException e) 
		{
			if (jar_config == null)
			{
				throw new ConfigurationException("Cannot get Configuration for application "+device+"_NC_"+connection);
			}
			jar_config.setObjectName(device+"_NC_"+connection);
			jar_config.setInstanceName(device+"_NC_"+connection);
			writeDefaultConfiguration(jar_config);
			return jar_config;
		}
	}
	
	/**
	 * Returns the stored configuration of the application for the organisation and user
	 * Take care of the merging between the jar configuration and the ldap tree configuration.
	 * 
	 * @param module_name String for the instance
 	 * @param organisation_dn String with the organisation DN
	 * @param user_dn String with the user DN
	 * @param jar_config Configuration for the merging
	 * @return modified configuration object
	 * @throws ConfigurationException
	 * @throws ConfigurationAvailabilityException
	 * @throws NamingException
	 * @throws IOException
	 * @throws ConcurrentModificationException 
	 */
	private Configuration getConfiguration(String module_name, String organisation_dn,String user_dn, Configuration jar_config)
	throws ConfigurationException, ConfigurationAvailabilityException, NamingException, IOException, ConcurrentModificationException
	{
		Configuration config = ldap_client.getConfiguration(module_name,organisation_dn,user_dn);
		// Only default-tree configurations are merged with the jar version; organisation and user
		// copies are returned as stored.
		if ((organisation_dn == null) && (user_dn ==null))
		{
			config = merger.update(config, jar_config);
			// The merged result is written back only when the merge reported a change, without a
			// concurrency check.
			if (config.isUpdated())
			{
				System.out.println("Write updated version to ldap");
				writeConfiguration(config,false);
			}
		}
		return config;
	}

	/**
	 * Reads the default configuration of the application from the local config directory or the jar-archive
	 * @param module_name name of the instance
	 * @return the default configuration, or null if none is available
	 */
	private Configuration getDefault(String module_name)
	{
		try
		{
			// A file under the working directory's config folder takes precedence over the same
			// name packaged on the classpath.
			InputStream in = readConfigurationFromDisc("config/"+module_name+".xml");
			if (in == null)
			{
				in = getInputStream("config/"+module_name+".xml");
			}
			if (in == null)
			{
				return null;
			}
			Configuration config = new Configuration(module_name, null, null, in);
			config.setInstanceName(module_name);
			return config;			
		} 
		catch (Exception e) 
		{
			// Any read or parse failure is treated like a missing default and yields null.
			e.printStackTrace();
			return null;
		}
	}	
	
	/**
	 * Reads an input stream from the jar-archive
	 * 
	 * @param path String with the filename
	 * @return InputStream 
	 */
	private InputStream getInputStream(String path)
	{
		InputStream in = null;
		// A null class loader means the bootstrap loader, so the lookup goes through
		// Class.getResourceAsStream instead.
		if (ConfigurationClient.class.getClassLoader() == null)
		{
			in = ConfigurationClient.class.getResourceAsStream(path);
		}
		else
		{
		    in = ConfigurationClient.class.getClassLoader().getResourceAsStream(path);

		    // The system class loader is a second chance when the class's own loader does not see
		    // the resource.
		    if (in == null)
		    	in = ClassLoader.getSystemResourceAsStream(path);
		}
		return in;
	}
	
	/**
	 * Read InputStream from local file system
	 * @param config_file String with the filename
	 * @return InputStream, or null
	 */
	private InputStream readConfigurationFromDisc(String config_file)
	{
		File f = new File(config_file);
		try
		{
			return new FileInputStream(f);
		} 
		catch (FileNotFoundException e)
		{
			// A missing file is not an error; the caller then tries the classpath.
			return null;
		}
	}

	/**
	 * Writes a configuration into as actual state (with all updates)
	 * @param config the changed configuration
	 * @param check_concurrency true to check for a concurrent modification, else false
	 * @return back the changed configuration
	 * @throws NamingException
	 * @throws IOException
	 * @throws ConcurrentModificationException 
	 * @throws ConfigurationException 
	 */
	public Configuration writeConfiguration(Configuration config, boolean check_concurrency)
	throws NamingException, IOException, ConcurrentModificationException, ConfigurationException 
	{
		return ldap_client.writeConfiguration(config, check_concurrency);
	}
	
	/**
	 * Writes a default configuration into as actual state (with all updates)
	 * @param config the changed configuration
	 * @return back the changed configuration
	 * @throws NamingException
	 * @throws IOException
	 * @throws ConcurrentModificationException 
	 * @throws ConfigurationException 
	 */
	public Configuration writeDefaultConfiguration(Configuration config)
	throws NamingException, IOException, ConcurrentModificationException, ConfigurationException
	{
		// The configuration is moved onto itself before writing, and the write never checks for
		// concurrent modification.
		Configuration merged = merger.move(config,config);
		return ldap_client.writeConfiguration(merged, false);
	}

	/**
	 * Removes an existing configuration
	 * 
	 * @param rdn the entry to remove, nothing is done if null
	 * @throws NamingException
	 * @throws IOException
	 */
    protected void removeConfiguration(String rdn)
    throws NamingException, IOException
    {
    	// A null name is ignored so callers can pass an unset entry name without checking it
    	// first.
    	if (rdn == null)
    		return;
		ldap_client.removeLdapEntry(rdn);
	}
}
