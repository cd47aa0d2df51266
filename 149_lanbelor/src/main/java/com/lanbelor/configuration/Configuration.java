package com.lanbelor.configuration;

import com.lanbelor.configuration.access.ConfigAccess;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * The XML document of one application configuration together with where it is stored: instance
 * and object name, the organisation and user it belongs to (null for the default one), its DN and
 * the modification information of its last read or write.
 */
public class Configuration extends ConfigAccess
{
	private Document document = null;
	private String object_name = null;
	private String instance_name = null;
	private String instance_id = null;
	private String organisation_dn = null;
	private String user_dn = null;
	private String dn = null;
	private boolean updated = false;
	private String entryCSN = null;
	private String modifiersName = null;
	private String modifyTimestamp = null;

	public Configuration(String instance_name, String organisation_dn, String user_dn, Document document)
	{
		this.instance_name = instance_name;
		this.organisation_dn = organisation_dn;
		this.user_dn = user_dn;
		this.document = document;
		setNode(document.getDocumentElement());
	}

	public Configuration(String instance_name, String organisation_dn, String user_dn, InputStream in)
	throws SAXException, IOException, ParserConfigurationException
	{
		this(instance_name, organisation_dn, user_dn, new XmlReader().read(in));
	}

	public Configuration(String instance_name, String organisation_dn, String user_dn, byte[] data)
	throws SAXException, IOException, ParserConfigurationException
	{
		this(instance_name, organisation_dn, user_dn, new XmlReader().read(data));
	}

	public Document getDocument()
	{
		return document;
	}

	/**
	 * @return the configuration document as XML text
	 */
	public String getDocumentString() throws IOException
	{
		return new XmlSerializer().serialize(document);
	}

	/**
	 * Writes the configuration document as UTF-8 XML.
	 */
	public void writeXML(OutputStream out) throws IOException
	{
		new XmlSerializer().serialize(document, out);
	}

	public String getObjectName()
	{
		return object_name;
	}

	public void setObjectName(String object_name)
	{
		this.object_name = object_name;
	}

	public String getInstanceName()
	{
		return instance_name;
	}

	public void setInstanceName(String instance_name)
	{
		this.instance_name = instance_name;
	}


	public void setInstanceID(String instance_id)
	{
		this.instance_id = instance_id;
	}

	public String getOrganisationDN()
	{
		return organisation_dn;
	}

	public void setOrganisationDN(String organisation_dn)
	{
		this.organisation_dn = organisation_dn;
	}

	public String getUserDN()
	{
		return user_dn;
	}

	public void setUserDN(String user_dn)
	{
		this.user_dn = user_dn;
	}

	public String getDN()
	{
		return dn;
	}

	public void setDN(String dn)
	{
		this.dn = dn;
	}

	/**
	 * @return true if an update with the packaged defaults changed this configuration
	 */
	public boolean isUpdated()
	{
		return updated;
	}

	public void setUpdated(boolean updated)
	{
		this.updated = updated;
	}

	public String getEntryCSN()
	{
		return entryCSN;
	}

	public void setEntryCSN(String entryCSN)
	{
		this.entryCSN = entryCSN;
	}

	public String getModifiersName()
	{
		return modifiersName;
	}

	public void setModifiersName(String modifiersName)
	{
		this.modifiersName = modifiersName;
	}

	public String getModifyTimestamp()
	{
		return modifyTimestamp;
	}

	public void setModifyTimestamp(String modifyTimestamp)
	{
		this.modifyTimestamp = modifyTimestamp;
	}

	/**
	 * Takes the modification information (entryCSN, modifiersName, modifyTimestamp) from the
	 * attributes the LDAP returned for a read or write.
	 */
	public void setModification(Attributes modification) throws NamingException
	{
		entryCSN = getValue(modification, "entryCSN");
		modifiersName = getValue(modification, "modifiersName");
		modifyTimestamp = getValue(modification, "modifyTimestamp");
	}

	private String getValue(Attributes attributes, String id) throws NamingException
	{
		Attribute attribute = attributes.get(id);
		if (attribute == null || attribute.get() == null)
			return null;
		return attribute.get().toString();
	}
}
