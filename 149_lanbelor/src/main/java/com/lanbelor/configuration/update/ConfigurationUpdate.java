package com.lanbelor.configuration.update;

import com.lanbelor.configuration.Configuration;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Brings stored configurations up to date with the configuration packaged with the application.
 */
public class ConfigurationUpdate
{
	/**
	 * Adds every node, entry and value element of the packaged configuration that the stored one
	 * lacks; stored values stay as they are. The stored configuration is changed in place and
	 * marked as updated when anything was added.
	 *
	 * @param config the stored configuration
	 * @param jar_config the packaged configuration, or null
	 * @return the stored configuration
	 */
	public Configuration update(Configuration config, Configuration jar_config)
	{
		if (jar_config == null)
		{
			return config;
		}
		if (addMissing(jar_config.getDocument().getDocumentElement(), config.getDocument().getDocumentElement()))
		{
			config.setUpdated(true);
		}
		return config;
	}

	/**
	 * Takes the values of the configuration onto the structure of the target configuration.
	 *
	 * @param config the configuration whose values are kept
	 * @param target the configuration giving the structure
	 * @return a new configuration with the names and DNs of config
	 */
	public Configuration move(Configuration config, Configuration target)
	{
		Document document = (Document) target.getDocument().cloneNode(true);
		takeValues(config.getDocument().getDocumentElement(), document.getDocumentElement());
		Configuration moved = new Configuration(config.getInstanceName(), config.getOrganisationDN(), config.getUserDN(), document);
		moved.setObjectName(config.getObjectName());
		moved.setDN(config.getDN());
		moved.setModifyTimestamp(config.getModifyTimestamp());
		return moved;
	}

	private boolean addMissing(Node from, Node to)
	{
		boolean changed = false;
		for (Node child = from.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() != Node.ELEMENT_NODE)
			{
				continue;
			}
			Element counterpart = findCounterpart(to, (Element) child);
			if (counterpart == null)
			{
				to.appendChild(to.getOwnerDocument().importNode(child, true));
				changed = true;
			}
			else if (addMissing(child, counterpart))
			{
				changed = true;
			}
		}
		return changed;
	}

	private void takeValues(Node from, Node to)
	{
		for (Node child = from.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() != Node.ELEMENT_NODE)
			{
				continue;
			}
			Element counterpart = findCounterpart(to, (Element) child);
			if (counterpart == null)
			{
				continue;
			}
			if (((Element) child).hasAttribute("key"))
			{
				copyValue((Element) child, counterpart, "value");
				copyValue((Element) child, counterpart, "value2");
			}
			takeValues(child, counterpart);
		}
	}

	private void copyValue(Element from, Element to, String attribute)
	{
		if (from.hasAttribute(attribute))
		{
			to.setAttribute(attribute, from.getAttribute(attribute));
		}
	}

	/**
	 * Finds the child of the parent that stands for the element: same name and the same uid (for
	 * entries), name (for nodes) or key (for value elements).
	 */
	static Element findCounterpart(Node parent, Element element)
	{
		String attribute = getIdAttribute(element);
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(element.getNodeName()))
			{
				if (attribute == null || element.getAttribute(attribute).equals(((Element) child).getAttribute(attribute)))
				{
					return (Element) child;
				}
			}
		}
		return null;
	}

	private static String getIdAttribute(Element element)
	{
		if (element.hasAttribute("uid"))
			return "uid";
		if (element.hasAttribute("key"))
			return "key";
		if (element.hasAttribute("name"))
			return "name";
		return null;
	}
}
