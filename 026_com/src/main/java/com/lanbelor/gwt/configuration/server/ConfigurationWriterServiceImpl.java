/*
 * Stores a configuration edited in the browser and then asks the running system to reload it.
 * submitConfiguration parses the submitted XML and, for each "file" element, embeds as Base64 the
 * content of the named file from a share directory under the user's home. It then builds a
 * ConfigurationData from the transferred fields and writes it, client configurations through the
 * manager's hierarchical configuration and all other types through writeConfiguration. Only after
 * the write does reloadConfiguration run, which either starts a ConfigurationReload class here or
 * resolves a URL, and broadcasts the reload to the cluster when one is used.
 */
package com.lanbelor.gwt.configuration.server;

import com.lanbelor.configuration.Configuration;
import com.lanbelor.configuration.ConfigurationData;
import com.lanbelor.configuration.HirachicalConfiguration2;
import com.lanbelor.configuration.manager.ConfigurationManager2;
import com.lanbelor.configuration.reload.ConfigurationReload;
import com.lanbelor.ehr.base.groups.EhrBaseGroupMember;
import com.lanbelor.ehr.base.groups.session.EhrBaseGroupHandler_Session;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.gwt.configuration.client.dataobject.GwtConfiguration;
import com.lanbelor.gwt.configuration.client.rpc.ConfigurationWriterService;
import com.lanbelor.gwt.rpc.server.VerboseRemoteServiceServlet;
import com.lanbelor.ldap.connection.config.LdapConfigurationProperties;
import com.lanbelor.xml.reader.XmlReader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Base64;

import jakarta.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConfigurationWriterServiceImpl extends VerboseRemoteServiceServlet implements
		ConfigurationWriterService {

	private static final long serialVersionUID = 3979493500886793432L;
	
	/**
	 * One manager instance serves every call of this servlet.
	 */
	private final ConfigurationManager2 configuration_manager = new ConfigurationManager2();

	private String home = null;
	
	/**
	 * Relative path appended to home, giving the directory that file names in submitted XML are
	 * resolved against.
	 */
	private final String fileshare =  ".Example-Vendor" + File.separator + "jboss"
			+ File.separator + "fileshare";
	
	public ConfigurationWriterServiceImpl() {
		// Read once when the servlet is constructed; getByteData builds all file paths from it.
		home = (String) System.getProperties().get("user.home");
	}

	@Override
	public void deleteConfiguration(String dn) throws Exception {
		configuration_manager.removeLdapEntry(dn);
	}

	@Override
	public void submitConfiguration(GwtConfiguration gwt_configuration) throws Exception {
		try {
			// Encoded as UTF-8 so the reader gets the text exactly as the client sent it.
			ByteArrayInputStream bais = new ByteArrayInputStream(gwt_configuration.document.getBytes("UTF-8"));
			Document xml =  new XmlReader().read(bais);
            
			NodeList files = xml.getElementsByTagName("file");			
			for (int i = 0; i < files.getLength(); i++) {							
					Node file = files.item(i);
        
	                Node n = file.getAttributes().getNamedItem("value");
	               
	                // A "file" element without a value attribute is left untouched.
	                if (n != null) {
	                	String filename = n.getNodeValue();
	                	
	                	// An empty value clears the stored data instead of reading a file.
	                	if (filename.length() == 0) {
	                		// no file given, drop the stored base64 data
	                		removeOldBase64(file);
	                		
	                	} else {
	                		byte[] data = getByteData(filename);
	                		
	                		// When the file is missing, outside the share or unreadable, the
	                		// previously embedded data stays.
	                		if (data != null) { // ignore data if not available		
	                			removeOldBase64(file);
		                		
		                		// The old base64 child is removed first so the element carries the
		                		// new content only.
		                		Element base64 = file.getOwnerDocument().createElement("base64");
		                		base64.setAttribute("value", Base64.getEncoder().encodeToString(data));
		                		file.appendChild(base64);
	                		}
	                	}
	                }
	        }
	        
				
			ConfigurationData configuration_data = new ConfigurationData(
					gwt_configuration.object_name, gwt_configuration.instance_name,
					gwt_configuration.instance_id);
			
			configuration_data.setDN(gwt_configuration.dn);
			configuration_data.setConfigurationType(gwt_configuration.configuration_type);
			configuration_data.setHostMember(gwt_configuration.host_member);		
			configuration_data.setSpiritConfigurationData(new Configuration(gwt_configuration.instance_name
					, gwt_configuration.organisation_dn, gwt_configuration.user_dn, xml));
			
			// LDAP settings are attached only when a host is given; the two remaining arguments
			// are passed as null.
			if (gwt_configuration.ldap_host != null) {
				configuration_data.setLdapConfiguration(new LdapConfigurationProperties(
						gwt_configuration.ldap_host, gwt_configuration.ldap_port, gwt_configuration.ldap_base,
						gwt_configuration.ldap_principal, gwt_configuration.ldap_cedentials, null, gwt_configuration.ldap_isSSL, null));
			}
			
			// the inherit prefix is the part of the instance name before the first '_'
			String inheritPrefix = gwt_configuration.instance_name;							
			// For example "main_cfg_2" gives "main", and a name without '_' is used whole.
			if (inheritPrefix.contains("_")) {
				inheritPrefix = inheritPrefix.substring(0, inheritPrefix.indexOf("_"));
			}
			
			// A null or any other type falls to the else branch.
			if (gwt_configuration.configuration_type != null && gwt_configuration.configuration_type.equals("client")) {
				HirachicalConfiguration2 hierachical_configuration = configuration_manager
						.getClientConfiguration(configuration_data, 
								gwt_configuration.organisation_dn, gwt_configuration.user_dn);			
				
				// writeAll is called on the object that setHierachicalData returns, with null as
				// its first argument.
				hierachical_configuration.setHierachicalData(hierachical_configuration, xml)
							.writeAll(null, inheritPrefix);
				
			} else {
				configuration_data.getSpiritConfigurationData().setOrganisationDN(gwt_configuration.organisation_dn);
				configuration_data.getSpiritConfigurationData().setUserDN(gwt_configuration.user_dn);
				
				configuration_manager.writeConfiguration(configuration_data, inheritPrefix);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Only the message is passed on, and the reload below is skipped because this rethrow
			// leaves the method.
			throw new Exception(e.getMessage());
		}
		// Runs only after the write succeeded; its failures arrive as an IOException saying the
		// configuration is saved.
		reloadConfiguration(gwt_configuration);
	}
	
	private void reloadConfiguration(GwtConfiguration gwt_configuration) throws IOException {
		try {
			String reload = gwt_configuration.reload_impl;
			System.out.println("\n\nreloadConfiguration ->" + reload + "<-");
			// A null or empty value skips both the local reload and the cluster broadcast.
			if (reload == null || reload.length() == 0) {
				return;
			}
			
			if (reload.startsWith("http")) {
				// absolute url, used as it is
			} else if (reload.startsWith("/")) {
				HttpServletRequest request = getThreadLocalRequest();
				String scheme = request.getScheme();
				int port = request.getLocalPort();
				reload = scheme + "://localhost:" + port + request.getContextPath() + reload;
								
			} else {
					// use java implementation !
				
					Class<? extends ConfigurationReload> instance = Class.forName(reload, false,
							ConfigurationWriterServiceImpl.class.getClassLoader()).asSubclass(ConfigurationReload.class); 
					ConfigurationReload reload_class = instance.newInstance();
					// The class branch runs the reload locally, and the broadcast below then
					// carries the class name.
					reload_class.reloadConfiguration();
			}
			
			EhrBaseGroupMember gm = EhrApplication.getInstance().getGroupMember();
			if (gm != null && gm.isClusterUsed()) {
				System.out.println("call cluster reload: " + reload);	
				
				// For example an organisation DN "o=a b" adds "&org_dn=o%3Da+b"; null DNs are left
				// out.
				String action = "Act=reloadCfg";
				if (gwt_configuration.organisation_dn != null) {
					action = action + "&org_dn=" + URLEncoder.encode(gwt_configuration.organisation_dn, "UTF-8"); 
				}
				if (gwt_configuration.user_dn != null) {
					action = action + "&usr_dn=" + URLEncoder.encode(gwt_configuration.user_dn, "UTF-8"); 
				}
				System.out.println("reload post value: " + action);
				
				((EhrBaseGroupHandler_Session) gm.getHandler())
					.broadcastReload(reload, action);
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure, including one from the class lookup, is wrapped with this message.
			throw new IOException("Configuration is saved, but reloading failed " + e.getMessage());
		}
	}
    
    /**
     * removes the base64 child elements of the given file node
     * @param file
     */
    private void removeOldBase64(Node file) {
    	if (file.getFirstChild() != null) {
    		NodeList childs = file.getChildNodes();
        	
    		for (int x = 0; x < childs.getLength(); x++) {
    			Node child = childs.item(x);
    			
    			if (child.getNodeType() == Node.ELEMENT_NODE) {
                    if (child.getNodeName().equals("base64")) {
                    	file.removeChild(child);
                	}
                }
    		}
    	}
    }

	/**
	 * Returns the whole file content, or null when the path leaves the share, the file is missing
	 * or reading fails.
	 */
	private byte[] getByteData(String the_file) {
		byte[] data_in = null;
		try {
			File f = new File(home + File.separator + fileshare + File.separator
					+ the_file);
			
			// only files inside the fileshare directory may be read
			String share_path = new File(home + File.separator + fileshare).getCanonicalPath() + File.separator;
			// For example a name "../other.txt" resolves outside the share, so null is returned
			// before any read.
			if (!f.getCanonicalPath().startsWith(share_path)) {
				return null;
			}
			
			if (!f.exists()) {
				return null;
			}
			
			int file_length = (int) f.length();

			data_in = new byte[file_length];

			try (FileInputStream fin = new FileInputStream(f)) {
				int offset = 0;
				// A single read may return fewer bytes than asked, so reading repeats until the
				// array is full.
				while (offset < file_length) {
					int read = fin.read(data_in, offset, file_length - offset);
					// A negative count means the file ended before its reported length.
					if (read < 0) {
						throw new IOException("unexpected end of file " + the_file);
					}
					offset += read;
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Errors become null so submitConfiguration keeps the previously stored data.
			data_in = null;
		} catch (IOException e) {
			e.printStackTrace();
			data_in = null;
		}
		return data_in;
	}

}
