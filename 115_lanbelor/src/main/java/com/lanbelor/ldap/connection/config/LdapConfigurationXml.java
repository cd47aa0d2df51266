/*
 * Keeps LDAP connection settings in a DOM document whose first localLdap element holds the child
 * elements connection, authentication, ssl and passwordQuality, with values stored as attributes.
 * Local setters and getters reach these children through helper methods that append a child when
 * it is missing, so even a read can add an empty element. Each remoteLdap element is read by index
 * and copied into a fresh instance built with the no-argument constructor. The document comes from
 * an empty skeleton, an existing Document, a file or a stream, and XmlSerializer writes it back to
 * its source file or to a given stream.
 */
package com.lanbelor.ldap.connection.config;

import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.security.auth.Subject;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * This class represents LDAP connection data.
 * Contains all necessary information to access the LDAP Server.
 * Reads and writes xml config.
 * 
 * With this class you can make several connection nodes (local and
 * remote connection nodes). The default node is referred to as <code>localLdap</code>.
 * Any number of remote nodes referred to as <code>remoteLdap</code> can be created.  
  */
public class LdapConfigurationXml implements LdapConfiguration {

	private static final long serialVersionUID = 6380728119705175863L;

	/**
	 * Set only by the File constructor; writeConfig() without a stream needs it and throws
	 * IOException otherwise.
	 */
	private File resource = null;
	private Document xml = null;
	private XmlReader reader = new XmlReader();
	private XmlSerializer serializer = new XmlSerializer();

	/**
	 * Only stored and returned; nothing else in this class reads it.
	 */
	private Subject subject = null;
	
	/**
	 * Constructor for class LdapConfigurationXml. 
	 * @throws ParserConfigurationException -
	 */
	public LdapConfigurationXml() throws ParserConfigurationException {
		// The new document holds only the ldapConfiguration root with an empty localLdap child, to
		// which the local helpers add children on first use.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		xml = factory.newDocumentBuilder().newDocument();
		
		// create root element and an empty default connection
		Element root = xml.createElement("ldapConfiguration");
		xml.appendChild(root);
		root.appendChild(xml.createElement("localLdap"));
	}

	/**
	 * Builds all getters and setters of this class with this document.
	 * 
	 * @param xml - xml document containing data about an ldap connection
	 */
	public LdapConfigurationXml(Document xml) {
		// The document is taken as it is; the local accessors expect a localLdap element, since
		// they cast item(0) of that tag without a check.
		this.xml = xml;
	}
	
	/**
	 * This is a xml file or resource containing all data about
	 * an ldap connection to read from or write to.
	 * 
	 * @param in -
	 * @throws SAXException -
	 * @throws IOException -
	 * @throws ParserConfigurationException -
	 */
	public LdapConfigurationXml(File in) throws SAXException, IOException, ParserConfigurationException {
		// The stream is opened and parsed first, and the file is recorded afterwards so that
		// writeConfig() can write back to it.
		this(new FileInputStream(in));
		this.resource = in;
	}

	/**
	 * This is a inputstream to read in the data about
	 * an ldap connection.
	 * 
	 * @param in -
	 * @throws SAXException -
	 * @throws IOException -
	 * @throws ParserConfigurationException -
	 */
	public LdapConfigurationXml(InputStream in) throws SAXException, IOException, ParserConfigurationException {
		// XmlReader parses the stream; resource stays null, so only the stream variant of
		// writeConfig can write this instance.
		xml = reader.read(in);
	}
	
	public void setSubject(Subject subject) {
		this.subject = subject;
	}
	
	public Subject getSubject() {
		return subject;
	}

	@Override
	public void setHost( String host ) {
		getLocalConnection().setAttribute("host", host);
	}
	
	@Override
	public String getHost() {
		if (getLocalConnection().getAttributes().getNamedItem("host") == null) {
			return null;
		} else {
			return getLocalConnection().getAttributes().getNamedItem("host").getNodeValue();
		}
	}
		
	@Override
	public void setPort( int port ) {
		getLocalConnection().setAttribute("port", ""+port);
	}

	@Override
	public int getPort() {
		// A missing port attribute gives -1; a present one must be decimal digits, otherwise new
		// Integer throws NumberFormatException.
		if (getLocalConnection().getAttributes().getNamedItem("port") == null) {
			return -1;
		} else {
			return new Integer(getLocalConnection().getAttributes().getNamedItem("port").getNodeValue());
		}
	}

	/**
	 * Steps past commas from the left and returns the text after the second-to-last comma, i.e.
	 * the last two DN components: "ou=a,o=b,c=at" gives "o=b,c=at", while a DN with at most one
	 * comma comes back whole. A base DN must be set, since contains is called on the value of
	 * getBaseDN.
	 */
	@Override
	public String getRootDN() {
		String base = getBaseDN();
		String before_substring = base;
		while (base.contains(",")) {
			before_substring = base;
			// just after the first comma
			base = base.substring(base.indexOf(",") + 1, base.length());
		}
		return before_substring;
	}

	@Override
	public void setBaseDN( String baseDN ) {
		getLocalConnection().setAttribute("baseDN", baseDN);
	}

	@Override
	public String getBaseDN() {
		if (getLocalConnection().getAttributes().getNamedItem("baseDN") == null) {
			return null;
		} else {
			return getLocalConnection().getAttributes().getNamedItem("baseDN").getNodeValue();
		}
	}

	@Override
	public void setPrincipal( String principal ) {
		getLocalAuthentication().setAttribute("principal", principal);
	}

	@Override
	public String getPrincipal() {
		if (getLocalAuthentication().getAttributes().getNamedItem("principal") == null) {
			return null;
		} else {
			return getLocalAuthentication().getAttributes().getNamedItem("principal").getNodeValue();
		}
	}

	/**
	 * A null value is ignored, so the previous credentials attribute stays in place.
	 */
	@Override 
	public void setCredentials( String credentials ) {
		if (credentials != null) {
			getLocalAuthentication().setAttribute("credentials", credentials);
		}
	}

	@Override
	public String getCredentials() {
		if (getLocalAuthentication().getAttributes().getNamedItem("credentials") == null) {
			return null;
		} else {
			String credentials = getLocalAuthentication().getAttributes().getNamedItem("credentials").getNodeValue();
			
			return credentials;
		}
	}
	
	/**
	 * Returns the same raw attribute value as getCredentials; neither method transforms it.
	 */
	@Override
	public String getCredentialsPlain() {
		if (getLocalAuthentication().getAttributes().getNamedItem("credentials") == null) {
			return null;
		} else {
			return getLocalAuthentication().getAttributes().getNamedItem("credentials").getNodeValue();
		}
	}
	
	@Override
	public void setAuthenticationMethod( String authentication_method ) {
		getLocalAuthentication().setAttribute("method", authentication_method);
	}

	@Override
	public String getAuthenticationMethod() {
		if (getLocalAuthentication().getAttributes().getNamedItem("method") == null) {
			return null;
		} else {
			return getLocalAuthentication().getAttributes().getNamedItem("method").getNodeValue();
		}
	}

	@Override
	public void setIsSSL( boolean isSSL ) {
		getLocalSSL().setAttribute("isSSL", ""+isSSL);
	}

	/**
	 * A missing attribute means false; otherwise only "true", in any letter case, counts as true.
	 */
	@Override
	public boolean isSSL() {
		if (getLocalSSL().getAttributes().getNamedItem("isSSL") == null) {
			return false;
		} else {
			return getLocalSSL().getAttributes().getNamedItem("isSSL").getNodeValue().equalsIgnoreCase("true");
		}
	}
	
	@Override
	public void setPasswordQualityImplementation( String impl ) {
		getLocalPasswordQuality().setAttribute("implementation", impl);
	}
	
	@Override
	public String getPasswordQualityImplementation() {
		if (getLocalPasswordQuality().getAttributes().getNamedItem("implementation") == null) {
			return null;
		} else {
			return getLocalPasswordQuality().getAttributes().getNamedItem("implementation").getNodeValue();
		}
	}

	/**
	 * node_count is a zero-based index into all remoteLdap elements in document order and must be
	 * below getRemoteNodesLength(). The remote connection and authentication children must exist,
	 * while a missing ssl child is appended to this document. The remote authentication method
	 * comes from the "authentication" attribute, while the local one is stored as "method".
	 */
	@Override
	public LdapConfiguration getRemoteNode( int node_count ) {		
		Element remoteLdap = (Element)xml.getElementsByTagName("remoteLdap").item(node_count);

		LdapConfigurationXml ldap_configuration = null;
		
		try {
			// The copy starts as an empty skeleton and gets its values through the local setters,
			// so it has no file and can only be written to a stream.
			ldap_configuration = new LdapConfigurationXml();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return null;
		}
		
		ldap_configuration.setHost( getRemoteConnection(remoteLdap).getAttribute("host") );
		// The remote port attribute must parse as an int, otherwise NumberFormatException is
		// thrown.
		ldap_configuration.setPort( new Integer(getRemoteConnection(remoteLdap).getAttribute("port")) );
		ldap_configuration.setBaseDN( getRemoteConnection(remoteLdap).getAttribute("baseDN") );
		ldap_configuration.setAuthenticationMethod( getRemoteAuthentication(remoteLdap).getAttribute("authentication") );
		if (getRemoteAuthentication(remoteLdap).getAttribute("principal") != null) {
			ldap_configuration.setPrincipal( getRemoteAuthentication(remoteLdap).getAttribute("principal") );			
		}
		if (getRemoteAuthentication(remoteLdap).getAttribute("credentials") != null) {
			ldap_configuration.setCredentials( getRemoteAuthentication(remoteLdap).getAttribute("credentials") );
		}
		if (getRemoteSSL(remoteLdap).getAttribute("isSSL") != null) {
			ldap_configuration.setIsSSL( getRemoteSSL(remoteLdap).getAttribute("isSSL").equalsIgnoreCase("true") );			
		}
		
		return ldap_configuration;
	}

	@Override
	public int getRemoteNodesLength() {
		return xml.getElementsByTagName("remoteLdap").getLength();
	}

	@Override
	public boolean hasRemoteNodes() {
		return xml.getElementsByTagName("remoteLdap").getLength() > 0;
	}
	
	@Override
	public void writeConfig() throws FileNotFoundException, IOException {
		if ( resource == null) {
			throw new IOException("File resource is null, cannot write xml. Use 'writeConfig( OutputStream stream )'");
		} else {
			// The file overload closes its stream once the document is written.
			serializer.serialize(xml, resource);
		}
	}

	@Override
	public void writeConfig( OutputStream stream ) throws FileNotFoundException, IOException {
		serializer.serialize(xml, stream);
	}

	/**
	 * 
	 * @return connection element of the local node, created if missing
	 */
	private Element getLocalConnection() {
		// getElementsByTagName searches all descendants, so the first connection element anywhere
		// below localLdap is used; the other local helpers work the same way.
		Element localLdap = (Element)xml.getElementsByTagName("localLdap").item(0);
		if (localLdap.getElementsByTagName("connection") == null || localLdap.getElementsByTagName("connection").getLength() == 0) {
			return (Element)localLdap.appendChild(xml.createElement("connection"));
		} else {
			return (Element)localLdap.getElementsByTagName("connection").item(0); 
		}
	}

	/**
	 * Unlike the local helpers, the remote helpers for connection and authentication never create
	 * elements and return null when the child is absent.
	 */
	private Element getRemoteConnection(Element remoteLdap) {
		return (Element)remoteLdap.getElementsByTagName("connection").item(0); 
	}

	private Element getLocalAuthentication() {
		Element localLdap = (Element)xml.getElementsByTagName("localLdap").item(0);
		if (localLdap.getElementsByTagName("authentication") == null 
				|| localLdap.getElementsByTagName("authentication").getLength() == 0) {
			return (Element)localLdap.appendChild(xml.createElement("authentication"));
		} else {
			return (Element)localLdap.getElementsByTagName("authentication").item(0);
		}
	}

	private Element getRemoteAuthentication(Element remoteLdap) {
		return (Element)remoteLdap.getElementsByTagName("authentication").item(0);
	}

	private Element getLocalSSL() {
		Element localLdap = (Element)xml.getElementsByTagName("localLdap").item(0);
		if (localLdap.getElementsByTagName("ssl") == null 
				|| localLdap.getElementsByTagName("ssl").getLength() == 0) {
			return (Element)localLdap.appendChild(xml.createElement("ssl"));
		} else {
			return (Element)localLdap.getElementsByTagName("ssl").item(0);
		}
	}
	
	/**
	 * Appends a missing ssl element to the remote node, so reading remote settings can change this
	 * document and what a later writeConfig writes.
	 */
	private Element getRemoteSSL(Element remoteLdap) {
		if (remoteLdap.getElementsByTagName("ssl") == null 
				|| remoteLdap.getElementsByTagName("ssl").getLength() == 0) {
			return (Element)remoteLdap.appendChild(xml.createElement("ssl"));
		} else {
			return (Element)remoteLdap.getElementsByTagName("ssl").item(0);
		}
	}

	private Element getLocalPasswordQuality() {
		Element localLdap = (Element)xml.getElementsByTagName("localLdap").item(0);
		if (localLdap.getElementsByTagName("passwordQuality") == null 
				|| localLdap.getElementsByTagName("passwordQuality").getLength() == 0) {
			return (Element)localLdap.appendChild(xml.createElement("passwordQuality"));
		} else {
			return (Element)localLdap.getElementsByTagName("passwordQuality").item(0);
		}
	}
	
	/**
	 * Pool settings are fixed: pooling is always reported as on, and every size, the timeout and
	 * the debug level are null.
	 */
	@Override
	public boolean isConnectionPool() {
		return true;
	}
	
	@Override
	public String getConnectionPoolDebugLevel() {
		return null;
	}
	
	@Override
	public Integer getConnectionPoolInitialSize() {
		return null;
	}

	@Override
	public Integer getConnectionPoolMaximumSize() {
		return null;
	}

	@Override
	public Integer getConnectionPoolPreferedSize() {
		return null;
	}

	@Override
	public Integer getConnectionPoolTimeout() {
		return null;
	}
}
