package com.lanbelor.configuration.update;

import com.lanbelor.configuration.Configuration;
import com.lanbelor.xml.creation.XmlCreator;
import com.lanbelor.xml.reader.XmlReader;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Converts a configuration of the old model (root "Configuration" with "Version" elements, values
 * as attributes of nested elements) to the current model: every element becomes a
 * configurationNode of its name holding one entry, whose attributes become textField elements
 * with key and value.
 */
public class ModelChange
{
	private Document old_model = null;

	public ModelChange(InputStream old_config) throws ParserConfigurationException, FactoryConfigurationError, SAXException, IOException
	{
		old_model = new XmlReader().read(old_config);
	}

	/**
	 * @return the configuration in the current model, without names
	 */
	public Configuration change() throws ParserConfigurationException
	{
		Document document = XmlCreator.createDocument("configuration");
		convertChildren(old_model.getDocumentElement(), document.getDocumentElement());
		return new Configuration(null, null, null, document);
	}

	private void convertChildren(Node old_parent, Element new_parent)
	{
		for (Node child = old_parent.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() != Node.ELEMENT_NODE || child.getNodeName().equals("Version"))
			{
				continue;
			}
			Element node = (Element) XmlCreator.appendElement(new_parent, "configurationNode");
			node.setAttribute("name", child.getNodeName());
			NamedNodeMap attributes = child.getAttributes();
			if (attributes.getLength() != 0)
			{
				Element entry = (Element) XmlCreator.appendElement(node, "entry");
				entry.setAttribute("name", child.getNodeName());
				entry.setAttribute("uid", child.getNodeName());
				for (int i = 0; i < attributes.getLength(); i++)
				{
					Element element = (Element) XmlCreator.appendElement(entry, "textField");
					element.setAttribute("key", attributes.item(i).getNodeName());
					element.setAttribute("value", attributes.item(i).getNodeValue());
				}
			}
			convertChildren(child, node);
		}
	}
}
