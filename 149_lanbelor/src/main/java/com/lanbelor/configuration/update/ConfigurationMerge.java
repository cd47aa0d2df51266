package com.lanbelor.configuration.update;

import com.lanbelor.configuration.Configuration;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Merges the stored part of a configuration level (site, user, user site) onto the configuration
 * of its parent level.
 */
public class ConfigurationMerge
{
	/**
	 * @param parent the configuration of the parent level
	 * @param part the part stored for the level
	 * @return a new configuration: the parent's document where every entry of the part replaces
	 *         the entry with the same uid and nodes or entries the parent lacks are added; names
	 *         and DNs are those of the part
	 */
	public Configuration merge(Configuration parent, Configuration part)
	{
		Document document = (Document) parent.getDocument().cloneNode(true);
		overlay(part.getDocument().getDocumentElement(), document.getDocumentElement());
		Configuration merged = new Configuration(part.getInstanceName(), part.getOrganisationDN(), part.getUserDN(), document);
		merged.setObjectName(part.getObjectName());
		merged.setDN(part.getDN());
		merged.setModifyTimestamp(part.getModifyTimestamp());
		return merged;
	}

	private void overlay(Node from, Node to)
	{
		for (Node child = from.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() != Node.ELEMENT_NODE)
			{
				continue;
			}
			Node imported = to.getOwnerDocument().importNode(child, true);
			Element counterpart = ConfigurationUpdate.findCounterpart(to, (Element) child);
			if (counterpart == null)
			{
				to.appendChild(imported);
			}
			else if (child.getNodeName().equals("entry") || ((Element) child).hasAttribute("key"))
			{
				to.replaceChild(imported, counterpart);
			}
			else
			{
				overlay(child, counterpart);
			}
		}
	}
}
