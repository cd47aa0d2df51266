/*
 * Builds a layered set of configurations from a root and up to three optional parts, each layer
 * merged over the nearest lower layer that exists. The constructor loads a default configuration
 * named by update_with from the class path, brings the root and every merged layer up to date
 * against it, and writes any layer whose update flagged a change through a ConfigurationClient.
 * The setChangesTo methods apply an entry to both a stored part and its merged view, and writeAll
 * stores the root and the parts, not the merged views.
 */
package com.lanbelor.configuration;

import com.lanbelor.configuration.client.ConfigurationClient;
import com.lanbelor.configuration.dataobjects.ConfigEntry;
import com.lanbelor.configuration.exception.ConfigurationException;
import com.lanbelor.configuration.update.ConfigurationMerge;
import com.lanbelor.configuration.update.ConfigurationUpdate;
import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.ldap.exception.ConcurrentModificationException;

import java.io.IOException;
import java.io.InputStream;

import javax.naming.NamingException;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HirachicalConfiguration
{
	/**
	 * Merged views returned by the getters; only the root one is set when no parts are given.
	 */
	private Configuration root_configuration = null;
	private Configuration site_configuration = null;
	private Configuration user_configuration = null;
	private Configuration user_site_configuration = null;
	
	/**
	 * The parts as passed in, holding only each layer's own settings; these, with root, are what
	 * writeAll stores.
	 */
	private Configuration site_part = null;
	private Configuration user_part = null;
	private Configuration user_site_part = null;
	
	public HirachicalConfiguration(String update_with, Configuration root_configuration, Configuration site_part, Configuration user_part, Configuration user_site_part)throws ParserConfigurationException,FactoryConfigurationError, ConfigurationException
	{
		this.root_configuration = root_configuration;
		this.site_part = site_part;
		this.user_part = user_part;
		this.user_site_part = user_site_part;

		ConfigurationMerge merger = new ConfigurationMerge();
		ConfigurationUpdate updater = new ConfigurationUpdate();
		
		// The default is loaded once and reused for the update of every layer.
		Configuration jar_config = getDefault(update_with);
		
		// The local parameter is reassigned here, and the field is set to the updated configuration.
		root_configuration = updater.update(root_configuration, jar_config);
		this.root_configuration = root_configuration;
		if(root_configuration.isUpdated())
		{
			writeUpdate(root_configuration, "root_configuration");
		}
		
		// Example: with only a user part, the user layer is merged over root; with site and user
		// parts, it is merged over the merged site layer.
		if(site_part != null)
		{
			site_configuration = merger.merge(root_configuration, site_part);
			site_configuration = updater.update(site_configuration, jar_config);
			// The merged result takes the part's DN before any write of it happens.
			site_configuration.setDN(site_part.getDN());
			if(site_configuration.isUpdated())
			{
				writeUpdate(site_configuration, "site_configuration");
			}
		}
		if(user_part != null)
		{
			if(site_configuration != null)
			{
				user_configuration = merger.merge(site_configuration, user_part);
			}
			else
			{
				user_configuration = merger.merge(root_configuration, user_part);
			}
			user_configuration = updater.update(user_configuration, jar_config);
			user_configuration.setDN(user_part.getDN());
			if(user_configuration.isUpdated())
			{
				writeUpdate(user_configuration, "user_configuration");
			}
		}
		// The user-site layer takes the user layer as base if present, then the site layer, then
		// root.
		if(user_site_part != null)
		{
			if(user_configuration != null)
			{
				user_site_configuration = merger.merge(user_configuration, user_site_part);
			}
			else if(site_configuration != null)
			{
				user_site_configuration = merger.merge(site_configuration, user_site_part);
			}
			else
			{
				user_site_configuration = merger.merge(root_configuration, user_site_part);
			}
			user_site_configuration = updater.update(user_site_configuration, jar_config);
			user_site_configuration.setDN(user_site_part.getDN());
			if(user_site_configuration.isUpdated())
			{
				writeUpdate(user_site_configuration, "user_site_configuration");
			}
		}
	}
	
	/**
	 * A field initialiser runs before the constructor body, so this client is ready when the
	 * constructor calls writeUpdate.
	 */
	ConfigurationClient update_client = new ConfigurationClient();
	/**
	 * Errors from the write are printed and swallowed, so a failed write does not stop
	 * construction; type only appears in the log line.
	 */
	private void writeUpdate(Configuration configuration, String type)
	{
		System.out.println("Write updated "+type+" to ldap");
		try
		{
			update_client.writeConfiguration(configuration, false);
		}
		catch ( NamingException e )
		{
			e.printStackTrace();
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
		catch ( ConcurrentModificationException e )
		{
			e.printStackTrace();
		}
		catch ( ConfigurationException e )
		{
			e.printStackTrace();
		}
		
		
	}

	
	public Configuration getRootConfiguration()
	{
		return root_configuration;
	}
	public Configuration getSiteConfiguration()
	{
		return site_configuration;
	}
	public Configuration getUserConfiguration()
	{
		return user_configuration;
	}
	public Configuration getUserSiteConfiguration()
	{
		return user_site_configuration;
	}
	
	public void setChangesToRootConfiguration(ConfigEntry entry)throws ConfigurationException
	{
		if(root_configuration == null)
		{
			throw new ConfigurationException("Access to non existing root configuration");
		}
		setConfigEntry(root_configuration.getDocument(), entry);
	}
	
	public void setChangesToSiteConfiguration(ConfigEntry entry)throws ConfigurationException
	{
		// A site part with the same organisation DN as root is treated as root itself, so the
		// change goes to the root document.
		if(site_part != null && site_part.getOrganisationDN().equals(root_configuration.getOrganisationDN()))
		{
			setChangesToRootConfiguration(entry);
			return;
		}
		if(site_part == null)
		{
			throw new ConfigurationException("Access to non existing site configuration");
		}
		// Both the part and its merged view are changed, so the view shows the change without
		// re-merging while the part carries it to writeAll.
		setConfigEntry(site_part.getDocument(), entry);
		setConfigEntry(site_configuration.getDocument(), entry);
	}
	public void setChangesToUserConfiguration(ConfigEntry entry)throws ConfigurationException
	{
		if(user_part == null)
		{
			throw new ConfigurationException("Access to non existing user configuration");
		}
		setConfigEntry(user_part.getDocument(), entry);
		setConfigEntry(user_configuration.getDocument(), entry);
	}
	public void setChangesToUserSiteConfiguration(ConfigEntry entry)throws ConfigurationException
	{
		if(user_site_part == null)
		{
			throw new ConfigurationException("Access to non existing user site configuration");
		}
		setConfigEntry(user_site_part.getDocument(), entry);
		setConfigEntry(user_site_configuration.getDocument(), entry);
	}
	
	/**
	 * Replaces the entry with the same uid in the document, or appends it if none exists.
	 */
	private void setConfigEntry(Document document, ConfigEntry entry)
	{
		// getElementsByTagName searches all descendants; every entry element must carry a uid
		// attribute, since it is read without a check.
		NodeList list = document.getDocumentElement().getElementsByTagName("entry");
		// A deep copy is imported because a DOM node cannot be inserted into a document other than
		// its owner.
		Node import_node = document.importNode(entry.getNode(), true);
		Node to_replace = null;
		Node node = null;
		int length = list.getLength();
		// The loop does not stop at a match, so with duplicate uids the last one is the one
		// replaced.
		for(int i = 0;i<length;i++)
		{
			node = list.item(i);
			if(node.getAttributes().getNamedItem("uid").getNodeValue().equals(entry.getUID()))
			{
				to_replace = node;
			}
		}
		// Example: with entries uid a and b, an incoming uid b replaces b in place, while an
		// incoming uid c is appended to the document element.
		if(to_replace != null)
		{
			to_replace.getParentNode().replaceChild(import_node, to_replace);
		}
		else
		{
			document.getDocumentElement().appendChild(import_node);
		}
	}
	
	public void writeAll(LdapConnection connection)throws NamingException, IOException, ConcurrentModificationException, ConfigurationException
	{
		ConfigurationClient client = null;
		// A null connection makes the client use its no-argument constructor.
		if(connection == null)
		{
			client = new ConfigurationClient();
		}
		else
		{
			client = new ConfigurationClient(connection);
		}
		client.writeConfiguration(root_configuration, false);
		// The site part is skipped when it shares root's organisation DN, matching
		// setChangesToSiteConfiguration.
		if(site_part != null && !site_part.getOrganisationDN().equals(root_configuration.getOrganisationDN()))
		{
			// Each part takes its merged view's instance name before being written.
			site_part.setInstanceName(site_configuration.getInstanceName());
			client.writeConfiguration(site_part, false);
		}
		// User and user-site parts are written when present.
		if(user_part != null)
		{
			user_part.setInstanceName(user_configuration.getInstanceName());
			client.writeConfiguration(user_part, false);
		}
		if(user_site_part != null)
		{
			user_site_part.setInstanceName(user_site_configuration.getInstanceName());
			client.writeConfiguration(user_site_part, false);
		}
	}
	
	/**
	 * Example: "pacs" loads config/pacs.xml and names the result "pacs" as both object and
	 * instance; any exception is printed and null is returned.
	 */
	private Configuration getDefault(String object_name)
	{
		InputStream in = null;
		Configuration config = null;
		try
		{
			in = getInputStream("config/"+object_name+".xml");
			config = new Configuration(object_name, null, null, in);
			config.setObjectName(object_name);
			config.setInstanceName(object_name);
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			config = null;
		}
		
		return config;
	}
	
	private InputStream getInputStream(String path)
	{
		InputStream in = null;
		// Without a class loader the class's own getResourceAsStream is used; otherwise the
		// class's loader is tried first and the system class loader second.
		if(HirachicalConfiguration.class.getClassLoader() == null)
		{
			in = HirachicalConfiguration.class.getResourceAsStream(path);
		}
		else
		{
			in = HirachicalConfiguration.class.getClassLoader().getResourceAsStream(path);
			if(in == null)
			{
				in = ClassLoader.getSystemResourceAsStream(path);
			}
		}
		return in;
	}
}
