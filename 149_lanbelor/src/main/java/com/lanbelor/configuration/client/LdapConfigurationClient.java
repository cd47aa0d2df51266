package com.lanbelor.configuration.client;

import com.lanbelor.configuration.Configuration;
import com.lanbelor.configuration.exception.ConfigurationAvailabilityException;
import com.lanbelor.configuration.exception.ConfigurationException;
import com.lanbelor.configuration.update.ModelChange;
import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.ldap.exception.ConcurrentModificationException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.LdapContext;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Implement the client interface for the configuration within the LDAP. Implement the public methods
 */
public class LdapConfigurationClient extends ConfigurationBase
{
	private static final long serialVersionUID = -8423181871784316153L;

	/**
	 * Constructor
	 */
	public LdapConfigurationClient()
	{
	}

	/**
	 * Constructor with connection parameter
	 * @param connection the LDAP connection for the connection
	 */
	public LdapConfigurationClient(LdapConnection connection)
	{
	    super(connection);
	}

	/**
	 * Gets a configuration from the LDAP, parameters switch from the different options for the application (e.g. Default, for organisation)
	 * 
     * @param application String for the instance
	 * @param organisation_dn String with the organisation DN
	 * @param user_dn String with the user DN
	 * @return Configuration Object
	 * @throws NamingException
	 * @throws ConfigurationException
	 * @throws ConfigurationAvailabilityException 
	 * @throws IOException 
	 */
	public Configuration getConfiguration(String application, String organisation_dn,String user_dn)
	throws NamingException, ConfigurationException, ConfigurationAvailabilityException, IOException
	{
		LdapContext dctx = null;
		try
		{
		    dctx = openConnection();
		    return getConfiguration(dctx,application,organisation_dn,user_dn);
		}
		finally
        {
            if (dctx != null)
            {
            	dctx.close();
            }
        }
	}

	/**
	 * Gets a configuration from the LDAP, parameters switch from the different options for the application (e.g. Default, for organisation)
	 *
	 * @param dctx existing directory context to use 
     * @param application String for the instance
	 * @param organisation_dn String with the organisation DN
	 * @param user_dn String with the user DN
	 * @return Configuration Object
	 * @throws NamingException
	 * @throws ConfigurationException
	 * @throws ConfigurationAvailabilityException 
	 * @throws IOException 
	 */
	private Configuration getConfiguration(LdapContext dctx,String application, String organisation_dn,String user_dn)
	throws NamingException, ConfigurationException, ConfigurationAvailabilityException, IOException
	{
		if ((organisation_dn == null) &&(user_dn == null))
		{
			return getDefaultConfiguration(dctx,application);
		}
		if (user_dn == null)
		{
			return getSiteConfiguration(dctx,application,organisation_dn);
		}
		if (organisation_dn == null)
		{
			return getUserConfiguration(dctx,application,user_dn);
		}
		return getUserSiteConfiguration(dctx,application,organisation_dn,user_dn);
	}

	/**
	 * Gets the default Configuration from the LDAP for the application in the default configuration root
	 * 
	 * @param dctx existing directory context to use
	 * @param application String with the application name
	 * @return Configuration object
	 * @throws ConfigurationAvailabilityException 
	 * @throws IOException 
	 */
	private Configuration getDefaultConfiguration(LdapContext dctx, String application) 
	throws NamingException, ConfigurationException, ConfigurationAvailabilityException, IOException
	{
		Configuration config = null;
		Hashtable<String,Attributes> entry = getLdapEntries(dctx,getTianiDefaultConfigurationRootDN(dctx),"(tianiApplicationName="+escapeFilterValue(application)+")");
		config = read(application,null, null, entry);
		return config;
	}

	/**
	 * Gets the Configuration from the LDAP for the application stored for the organisation
	 * 
	 * @param dctx existing directory context to use
	 * @param application String with the application name
	 * @param organisation_dn 
	 * @return Configuration object
	 * @throws NamingException
	 * @throws ConfigurationAvailabilityException
	 * @throws ConfigurationException
	 * @throws IOException 
	 */
	private Configuration getSiteConfiguration(LdapContext dctx,String application,String organisation_dn) 
	throws NamingException, ConfigurationException, ConfigurationAvailabilityException, IOException
	{
		// check if organisation exist
		getLdapEntry(dctx,organisation_dn);
		
		Hashtable<String,Attributes> entry = getLdapEntries(dctx,getTianiSiteConfigurationRootDN(dctx,organisation_dn),"(tianiApplicationName="+escapeFilterValue(application)+")");
		if (entry.size()==0)
		{
			throw new ConfigurationAvailabilityException("Configuration "+application+" not stored in organisation "+organisation_dn);
		}
		return read(application,organisation_dn, null, entry);
	}

	/**
	 * Gets the Configuration from the LDAP for the application stored for the user
	 * 
	 * @param dctx existing directory context to use
	 * @param application String with the application name
	 * @param user_dn 
	 * @return Configuration object
	 * @throws NamingException
	 * @throws ConfigurationAvailabilityException
	 * @throws ConfigurationException
	 * @throws IOException 
	 */
	private Configuration getUserConfiguration(LdapContext dctx,String application,String user_dn) 
	throws NamingException, ConfigurationException, ConfigurationAvailabilityException, IOException
	{
		// check if user exist
		getLdapEntry(dctx,user_dn);
		
		Hashtable<String,Attributes> entry = getLdapEntries(dctx,getTianiUserConfigurationRootDN(dctx,user_dn),"(tianiApplicationName="+escapeFilterValue(application)+")", SearchControls.ONELEVEL_SCOPE);
		if (entry.size()==0)
		{
			throw new ConfigurationAvailabilityException("Configuration "+application+" not stored for user "+user_dn);
		}
		return read(application,null, user_dn, entry);
	}

	/**
	 * Gets the Configuration from the LDAP for the application stored for the user within the organisation
	 * 
	 * @param dctx existing directory context to use
	 * @param application String with the application name
	 * @param organisation_dn 
	 * @param user_dn 
	 * @return Configuration object
	 * @throws NamingException
	 * @throws ConfigurationAvailabilityException
	 * @throws ConfigurationException
	 * @throws IOException 
	 */
	private Configuration getUserSiteConfiguration(LdapContext dctx,String application,String organisation_dn,String user_dn) 
	throws NamingException, ConfigurationException, ConfigurationAvailabilityException, IOException
	{
		// check if user exist
		getLdapEntry(dctx,user_dn);
		
		Hashtable<String,Attributes> entry = getLdapEntries(dctx,getTianiUserSiteConfigurationRootDN(dctx,organisation_dn,user_dn),"(tianiApplicationName="+escapeFilterValue(application)+")");
		if (entry.size()==0)
		{
			throw new ConfigurationAvailabilityException("There is no organisational configuration "+application+" for user "+user_dn+" and organisation "+organisation_dn);
		}
		return read(application,organisation_dn, user_dn, entry);
	}

	/**
	 * Reads a Configuration from an LDAP data object
	 * 
	 * @param application String with the application name
	 * @param organisation_dn 
	 * @param user_dn 
	 * @param entry LDAP Entry information
	 * @return Configuration object from LDAP
	 * @throws ConfigurationAvailabilityException 
	 * @throws ConfigurationException 
	 * @throws NamingException 
	 */
	private Configuration read(String application, String organisation_dn, String user_dn,Hashtable<String,Attributes> entry) 
	throws ConfigurationException, ConfigurationAvailabilityException, NamingException
	{
		if (entry.size()==0)
		{
			throw new ConfigurationAvailabilityException("No LDAP entry available");
		}
		Configuration config = null;
		String dn = entry.keys().nextElement();
		Attributes attrs = entry.get(dn);
		byte[] config_data = (byte[])attrs.get("tianiConfigurationData").get();
		InputStream in = new ByteArrayInputStream(config_data); 
		try
		{
			config = new Configuration(application,organisation_dn, user_dn, in);
			// check if old model available
			if (isOldConfigurationModell(config))
			{
				// convert to new model with all values
				config = convertConfiguration(new ByteArrayInputStream(config_data));
				// set name and document
				config.setInstanceName(application);
				config.setOrganisationDN(organisation_dn);
				config.setUserDN(user_dn);
				// write it back to LDAP
				System.out.println("Write it to LDAP");
				writeConfiguration(config,false);
			}
			else
			{
			// set modification information
			if (attrs.get("entryCSN")!=null)
				config.setEntryCSN(attrs.get("entryCSN").get().toString());
			
			if (attrs.get("modifiersName")!=null)
				config.setModifiersName(attrs.get("modifiersName").get().toString());
			
			if (attrs.get("modifyTimestamp")!=null)
				config.setModifyTimestamp(attrs.get("modifyTimestamp").get().toString());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new ConfigurationException(e.getMessage());
		}
		finally
		{
			try
			{
				in.close();
			}
			catch (IOException e)
			{}
		}
		config.setDN(dn);
		return config;
	}

	/**
	 * Compare the xml structure of the Configuration with the old one
	 * @param config to compare
	 * @return true if it is an old one, else false
	 * @throws IOException 
	 */
	private boolean isOldConfigurationModell(Configuration config)
	throws IOException
	{
		Node root = config.getNode();
		if (root.getNodeName().equals("Configuration"))
		{
			NodeList list = config.getDocument().getElementsByTagName("Version");
			if (list.getLength() != 0)
			{
				System.out.println("Old configuration model on LDAP!");
				saveOldConfigurationModell(config);
				return true;
			}
		}
		return false;
	}

	/**
	 * Save one old configuration in a local directory
	 * 
	 * @param config Configuration Object
	 * @throws IOException 
	 */
	private void saveOldConfigurationModell(Configuration config)
	throws IOException
	{
		File f = new File("oldConfiguration");
		if (!f.isDirectory())
		{
			f.mkdir();
		}
		System.out.println("Make backup to "+f.getAbsolutePath()+File.separator+config.getInstanceName());
		FileOutputStream fout = new FileOutputStream("oldConfiguration"+File.separator+config.getInstanceName());
		try
		{
			config.writeXML(fout);
		}
		finally
		{
			fout.close();
		}
	}
	
	/**
	 * Change the configuration to the latest Model
	 * 
	 * @param old_config 
	 * @return Configuration Object
	 * @throws ParserConfigurationException
	 * @throws FactoryConfigurationError
	 * @throws SAXException
	 * @throws IOException
	 */
	private Configuration convertConfiguration(InputStream old_config) 
	throws ParserConfigurationException, FactoryConfigurationError, SAXException, IOException
	{
		System.out.println("Convert configuration to new model");
		ModelChange change = new ModelChange(old_config);
		return change.change();
	}
	
    /**
     * Writes a Configuration to the LDAP
     * 
     * @param config Configuration to write the LDAP
     * @param check_concurrency true to check for a concurrent modification, else false
     * 
     * @return Configuration with the modification attributes of the write
     * @throws NamingException
     * @throws IOException
     * @throws ConcurrentModificationException 
     * @throws ConfigurationException 
     */
    public Configuration writeConfiguration(Configuration config, boolean check_concurrency)
    throws NamingException, IOException, ConcurrentModificationException, ConfigurationException 
	{
		LdapContext dctx = null;
		try
		{
		    dctx = openConnection();
			if ((config.getOrganisationDN() == null) &&(config.getUserDN() == null))
			{
				return writeDefaultConfiguration(dctx, config, check_concurrency);
			}
			if (config.getUserDN() == null)
			{
				return writeSiteConfiguration(dctx, config, check_concurrency);
			}
			if (config.getOrganisationDN() == null)
			{
				return writeUserConfiguration(dctx, config, check_concurrency);
			}
			return writeUserSiteConfiguration(dctx, config, check_concurrency);
		}
		finally
        {
            if (dctx != null)
            {
            	dctx.close();
            }
        }
	}

	/**
	 * Writes a default-Configuration to the LDAP
	 * 
	 * @param dctx existing directory context to use
	 * @param config Configuration to write the LDAP
     * @param check_concurrency true to check for a concurrent modification, else false
	 * @return Configuration with the modification attributes of the write
	 * @throws NamingException
	 * @throws IOException
	 * @throws ConcurrentModificationException 
	 * @throws ConfigurationException 
	 */
	private Configuration writeDefaultConfiguration(LdapContext dctx, Configuration config, boolean check_concurrency)
	throws NamingException, IOException, ConcurrentModificationException, ConfigurationException 
	{
		String configuration_root = getTianiDefaultConfigurationRootDN(dctx);
		return writeConfiguration(dctx,configuration_root,config, check_concurrency);
	}

	/**
	 * Writes a site specific Configuration to the LDAP
	 * 
	 * @param dctx existing directory context to use
	 * @param config Configuration to write the LDAP
     * @param check_concurrency true to check for a concurrent modification, else false
	 * @return Configuration with the modification attributes of the write
	 * @throws NamingException
	 * @throws IOException
	 * @throws ConcurrentModificationException 
     * @throws ConfigurationException 
	 */
	private Configuration writeSiteConfiguration(LdapContext dctx, Configuration config, boolean check_concurrency)
	throws NamingException, IOException, ConcurrentModificationException, ConfigurationException 
	{
		String configuration_root = getTianiSiteConfigurationRootDN(dctx,config.getOrganisationDN());
		return writeConfiguration(dctx,configuration_root,config, check_concurrency);
	}

	/**
	 * Writes a user specific Configuration to the LDAP
	 * 
	 * @param dctx existing directory context to use
	 * @param config Configuration to write the LDAP
     * @param check_concurrency true to check for a concurrent modification, else false
	 * @return Configuration with the modification attributes of the write
	 * @throws NamingException
	 * @throws IOException
	 * @throws ConcurrentModificationException 
     * @throws ConfigurationException 
	 */
	private Configuration writeUserConfiguration(LdapContext dctx, Configuration config, boolean check_concurrency)
	throws NamingException, IOException, ConcurrentModificationException, ConfigurationException 
	{
		String configuration_root = getTianiUserConfigurationRootDN(dctx,config.getUserDN());
		return writeConfiguration(dctx,configuration_root,config, check_concurrency);
	}

	/**
	 * Writes a user and site specific Configuration to the LDAP
	 * 
	 * @param dctx existing directory context to use
	 * @param config Configuration to write the LDAP
     * @param check_concurrency true to check for a concurrent modification, else false
	 * @return Configuration with the modification attributes of the write
	 * @throws NamingException
	 * @throws IOException
	 * @throws ConcurrentModificationException 
     * @throws ConfigurationException 
	 */
	private Configuration writeUserSiteConfiguration(LdapContext dctx, Configuration config, boolean check_concurrency)
	throws NamingException, IOException, ConcurrentModificationException, ConfigurationException 
	{
		String configuration_root = getTianiUserSiteConfigurationRootDN(dctx,config.getOrganisationDN(),config.getUserDN());
		return writeConfiguration(dctx,configuration_root,config,check_concurrency);
	}
	
	/**
	 * Writes a Configuration to the LDAP
	 * 
	 * @param dctx existing directory context to use
	 * @param configuration_root LDAP entry
	 * @param config Configuration to write the LDAP
     * @param check_concurrency true to check for a concurrent modification, else false
	 * @return Configuration with the modification attributes of the write
	 * @throws NamingException
	 * @throws IOException
	 * @throws ConcurrentModificationException 
     * @throws ConfigurationException 
	 */
	private Configuration writeConfiguration(LdapContext dctx, String configuration_root, Configuration config, boolean check_concurrency)
	throws ConcurrentModificationException, NamingException, IOException, ConfigurationException 
	{
		if (isAttributeEntryExisting(dctx,configuration_root,"(tianiApplicationName="+escapeFilterValue(config.getInstanceName())+")"))
		{
			if (check_concurrency)
			{
				checkConcurrency(dctx,config);
			}
			Attributes modification = modifyLdapEntry(dctx,"tianiApplicationName="+config.getInstanceName()+","+configuration_root, getModificationSet(config));
			config.setModification(modification);
			return config;
	    }
		Attributes modification = addLdapEntry(dctx,"tianiApplicationName="+config.getInstanceName()+","+configuration_root, getAttributeSet(config));
		config.setModification(modification);
		return config;
	}

	/**
	 * Check if any modification after reading the actual config 
	 * 
	 * @param config Configuration for checking
	 * @throws ConcurrentModificationException 
     * @throws ConfigurationException 
	 */
	private void checkConcurrency(LdapContext dctx, Configuration config)
	throws ConcurrentModificationException, ConfigurationException
	{
		Configuration actual_config = null;
		try
		{
			actual_config = getConfiguration(dctx, config.getInstanceName(), config.getOrganisationDN(), config.getUserDN());
		} 
		catch (Exception e)
		{
			throw new ConfigurationException(e.getMessage());
		}
		if ((actual_config.getModifyTimestamp() != null) && (config.getModifyTimestamp() != null))
		{
			if( actual_config.getModifyTimestamp().equals(config.getModifyTimestamp())) 			
			{
				return;
			}
			throw new ConcurrentModificationException("In the meantime this object was modified by an other user !");
		}		
	}
	
	/**
	 * Set the entry for the modification command
	 * 
	 * @param config Configuration object
	 * @return ModificationItems which should be changed in LDAP as a list
	 * @throws NamingException
	 */
	private ModificationItem[] getModificationSet(Configuration config)
	throws NamingException
	{
		ModificationItem[] mods = new ModificationItem[3];

		// Replace the "objectclass" attribute
		BasicAttribute objectclass = new BasicAttribute("objectclass");
		objectclass.add("tianiConfigurationData");
		objectclass.add("top");
		mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, objectclass);

		// Replace the "tianiApplicationName" attribute
		mods[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,new BasicAttribute("tianiApplicationName",config.getInstanceName()));

		// Replace the "tianiConfigurationData" attribute
		mods[2] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,new BasicAttribute("tianiConfigurationData",getConfigData(config)));

		return mods;
	}
	
	/**
	 * Generate the attribute entry for the LDAP for a new entry
	 * 
	 * @param config Configuration object
	 * @return BasicAttributes for LDAP
	 * @throws NamingException
	 */
	private BasicAttributes getAttributeSet(Configuration config)
	throws NamingException
	{
		BasicAttribute objectclass = new BasicAttribute("objectclass");
		objectclass.add("tianiConfigurationData");
		objectclass.add("top");

		BasicAttributes attrs = new BasicAttributes();
		attrs.put(objectclass);
		attrs.put(new BasicAttribute("tianiApplicationName",config.getInstanceName()));
		attrs.put(new BasicAttribute("tianiConfigurationData", getConfigData(config)));

		return attrs;
	}
	
	/**
	 * The DOM is written into a ByteArrayOutputStream and transformed to a byte-style for the LDAP
	 * 
	 * @param config Configuration Object
	 * @return byte[] with the configuration data
	 */
	private byte[] getConfigData(Configuration config)
	{
		ByteArrayOutputStream out = null;
		try
		{
			out = new ByteArrayOutputStream();
			config.writeXML(out);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		return out.toByteArray();
	}

	/**
	 * Escapes the special characters of a value used inside an LDAP search filter
	 * 
	 * @param value the raw value, may be null
	 * @return the escaped value, or null if value is null
	 */
	private static String escapeFilterValue(String value)
	{
		if (value == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray())
		{
			switch (c)
			{
				case '\\': sb.append("\\5c"); break;
				case '*': sb.append("\\2a"); break;
				case '(': sb.append("\\28"); break;
				case ')': sb.append("\\29"); break;
				case '\u0000': sb.append("\\00"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
