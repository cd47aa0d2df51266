/*
 * Servlet answering the configuration reader RPC calls. retrieveConfiguration builds a
 * ConfigurationData key from the request, picks one of four ConfigurationManager2 lookups and
 * passes the single result to getConfigurationMap, which copies its fields into a GwtConfiguration
 * keyed by instance name. Before the document text is taken, extractFileData decodes base64
 * payloads from the document into files under a fileshare directory in the user's home.
 * retrieveOldConfiguration instead uses ConfigurationManager and returns only the XML document.
 */
package com.lanbelor.gwt.configuration.server;

import com.google.gwt.user.server.rpc.jakarta.RemoteServiceServlet;
import com.lanbelor.configuration.Configuration;
import com.lanbelor.configuration.ConfigurationData;
import com.lanbelor.configuration.manager.ConfigurationManager;
import com.lanbelor.configuration.manager.ConfigurationManager2;
import com.lanbelor.gwt.configuration.client.dataobject.GwtConfiguration;
import com.lanbelor.gwt.configuration.client.dataobject.GwtConfigurationMap;
import com.lanbelor.gwt.configuration.client.rpc.ConfigurationReaderService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class represents the server part of the "Configuration Editor GUI" web service. <br>
 * This class is implemented by the RemoteServiceServlet of GWT. <br>
 */
public class ConfigurationReaderServiceImpl extends RemoteServiceServlet implements ConfigurationReaderService
{	// ----------------------------------------------------------------------
	private static final long serialVersionUID = 3979493500886793432L;

	// ----------------------------------------------------------------------
	
	private ConfigurationManager2 configuration_manager = new ConfigurationManager2();
	/**
	 * Read once in the constructor from the user.home system property.
	 */
	private String home = null;
	/**
	 * Relative path; extractFileData joins it to home to form the output directory.
	 */
	private String fileshare = ".Example-Vendor" + File.separator + "jboss" + File.separator +"fileshare";
	
	// ----------------------------------------------------------------------

	public ConfigurationReaderServiceImpl()
	{	super();
		home = (String)System.getProperties().get("user.home");
	}
	
	// ----------------------------------------------------------------------

	/**
	 * This function returns an Array with one entry per configuration. <br>
	 */
	public String[][] retrieveConfigurationList() throws Exception
	{	return configuration_manager.getConfigurationList();
	}
	
	/**
	 * This method deletes a Configuration where dn is the Distinguished Name inside the LDAP.<br>
	 * @param dn
	 * @throws Exception
	 */
	public void deleteConfiguration(String dn) throws Exception
	{	configuration_manager.removeLdapEntry(dn);
	}

	/**
	 * This function returns a Map with the requested configuration.<br>
	 * With a dn the configuration entry is read directly, otherwise the server, client
	 * or module configuration is loaded.<br>
	 */
	public GwtConfigurationMap retrieveConfiguration(String dn, String object_name, String channel, String organisation_dn, String user_dn, boolean getServerConfig, boolean getClientConfig) throws Exception
	{	try {
			// channel serves as the instance and, stripped of its _PluginCollection suffix, as the
			// inherit prefix; a null channel fails in getInheritPrefix and is rethrown below as a
			// plain Exception.
			ConfigurationData cd = new ConfigurationData(object_name, channel, getInheritPrefix(channel), "0");
			cd.setDN(dn);

			ConfigurationData[] configuration_data = null;
			// Precedence: a non-empty dn wins over both flags, getServerConfig wins over
			// getClientConfig, and with neither flag the module configuration is loaded; e.g. dn
			// "" with both flags true loads the server configuration.
			if (dn!=null && dn.length() != 0) {			
				ConfigurationData cfg = configuration_manager.getConfiguration(cd, organisation_dn, user_dn, false);
				configuration_data = new ConfigurationData[] {cfg};
			}
			else if(getServerConfig) {				
				ConfigurationData cfg = configuration_manager.getServerConfiguration(cd, organisation_dn, user_dn);
				configuration_data = new ConfigurationData[] {cfg};
			}
			else if (getClientConfig) {
				// For a client configuration the merged result is sent, not the raw one.
				ConfigurationData cfg = configuration_manager.getClientConfiguration(cd,organisation_dn, user_dn).getMergedConfiguration();
				configuration_data = new ConfigurationData[] {cfg};
			}
			else {					
				ConfigurationData cfg = configuration_manager.getModuleConfiguration(cd);
				configuration_data = new ConfigurationData[] {cfg};
			}
				
			// The array always holds exactly one element here, so the returned map has one entry.
			return getConfigurationMap(configuration_data);
		} catch (Exception e) {
			e.printStackTrace();
			// Only the message is passed on; the original exception type and stack trace are
			// printed on the server alone.
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Removes the "_PluginCollection" postfix from the instance name.
	 */
	private String getInheritPrefix(String instance) 
	{	if (instance.endsWith("_PluginCollection")) {
			// replaceAll removes every occurrence, not just the trailing one: "A_PluginCollection"
			// becomes "A", and "X_PluginCollectionY_PluginCollection" becomes "XY".
			return instance.replaceAll("_PluginCollection", "");
		}
		return instance;
	}

	/**
	 * This function returns just the old xml configuration<br>
	 */
	public GwtConfigurationMap retrieveOldConfiguration(String object_name) {
		
		try {

			// A fresh ConfigurationManager is created on each call.
			ConfigurationManager manager = new ConfigurationManager();
			Configuration cfg = manager.reloadConfigurationFor(object_name);

			HashMap<String, GwtConfiguration> gwt_configurations = new HashMap<String, GwtConfiguration>();
			GwtConfiguration gwt_cfg = new GwtConfiguration();

			gwt_cfg.document = cfg.getDocumentString();
			// Keyed by object_name; only the document field is set, every other field keeps its
			// default.
			gwt_configurations.put(object_name, gwt_cfg);
			return new GwtConfigurationMap().setInternalMap(gwt_configurations);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure yields null instead of an exception, so the client's onSuccess receives
			// a null map.
			return null;
		}
	}

	private GwtConfigurationMap getConfigurationMap(ConfigurationData[] configuration_data) throws Exception {
		HashMap<String, GwtConfiguration> gwt_configurations = new HashMap<String, GwtConfiguration>();

		try {
			for (int i = 0; i < configuration_data.length; i++) {
				GwtConfiguration gwt_configuration = new GwtConfiguration();
	
				gwt_configuration.dn = configuration_data[i].getDN();
				gwt_configuration.configuration_type = configuration_data[i].getConfigurationType();

				// write embedded files to the fileshare, then take the XML document
				Configuration cfg = configuration_data[i].getSpiritConfigurationData();
				// Runs before the document is read; an IO failure while writing a file aborts the
				// whole request.
				extractFileData (cfg);
				gwt_configuration.document = cfg.getDocumentString();

				gwt_configuration.object_name = configuration_data[i].getObjectName();
				gwt_configuration.instance_name = configuration_data[i].getInstanceName();
				gwt_configuration.instance_id = configuration_data[i].getInstanceID();
				gwt_configuration.reload_impl = configuration_data[i].getSpiritReloadImplementation();
				gwt_configuration.host_member = configuration_data[i].getHostMember();
				
				// the LDAP bind principal and its password are not handed to the browser
				if (configuration_data[i].getLdapConfiguration() != null) {
					gwt_configuration.ldap_host = configuration_data[i].getLdapConfiguration().getHost();
					gwt_configuration.ldap_port = configuration_data[i].getLdapConfiguration().getPort();
					gwt_configuration.ldap_base = configuration_data[i].getLdapConfiguration().getBaseDN();
					gwt_configuration.ldap_isSSL = configuration_data[i].getLdapConfiguration().isSSL();
				}
				
				gwt_configuration.organisation_dn = cfg.getOrganisationDN();
				gwt_configuration.user_dn = cfg.getUserDN();
				gwt_configuration.is_updated = cfg.isUpdated();

				gwt_configuration.entryCSN = cfg.getEntryCSN();
				gwt_configuration.modifiersName = cfg.getModifiersName();
				gwt_configuration.modifyTimestamp = cfg.getModifyTimestamp();
				
				// Entries with the same instance name overwrite earlier ones, and a null instance
				// name is allowed as a HashMap key.
				gwt_configurations.put(gwt_configuration.instance_name, gwt_configuration);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
		GwtConfigurationMap cfg_map = new GwtConfigurationMap().setInternalMap(gwt_configurations);
		return cfg_map;
	}
	
	/**
	 * For every file element anywhere in the document, each direct base64 child is decoded and
	 * written to a file named by the file element's value attribute. Existing files are
	 * overwritten, and if one file element has several base64 children, the last one written
	 * remains.
	 */
	private void extractFileData (Configuration config) throws DOMException, IOException {
		
		NodeList files= config.getDocument().getElementsByTagName("file");
		for (int i=0; i<files.getLength(); i++) {
			Element file = (Element)files.item(i);
			String filename = file.getAttribute("value");
			NodeList childs = file.getChildNodes();
			for (int x=0; x<childs.getLength(); x++) {
				Node child=childs.item(x);
				if (child.getNodeType()==Node.ELEMENT_NODE && child.getNodeName().equals("base64")) {
					String base64= ((Element) child).getAttribute("value");
				    byte[] data = Base64.decodeBase64(base64);
				    
				    // The directory is created on first use; the result of mkdirs is not checked,
				    // so a failure surfaces only when the stream opens.
				    File dir = new File (home+File.separator+fileshare);
				    if (!dir.exists())
				    	dir.mkdirs();
					    
				    File target = new File (dir, filename);
				    // Targets whose resolved path falls outside the fileshare directory are
				    // skipped without notice.
				    if (!isInsideDirectory(dir, target))
				    	continue;

				    FileOutputStream fos = new FileOutputStream(target);
					try {
						fos.write(data);
					} finally {
						// Closing in finally releases the file handle even when write throws.
						fos.close();
					}
				}				
			}
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The separator is appended
	 * so that a sibling such as /h/fs2/a does not match the directory /h/fs. An empty filename
	 * resolves to the directory itself, which lacks the trailing separator, so it returns false.
	 */
	private static boolean isInsideDirectory (File dir, File target) throws IOException {
		String dirPath = dir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
	}
}
