package com.lanbelor.xds.parser.obj;

import com.lanbelor.exception.SException;
import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.parser.obj.values.XdsValueString;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * A registry object of a query response: its metadata values by tag id, read from the ebXML
 * element with the tags of its kind. The values may be replaced in the tag map.
 */
public abstract class XdsObjBase
{
	private final Map<String, XdsValue> tagMap = new LinkedHashMap<String, XdsValue>();
	private final Element element;

	protected XdsObjBase(Element registryObject, List<XdsTag<?>> tags)
	{
		this.element = registryObject;
		if (registryObject != null)
		{
			for (XdsTag<?> tag : tags)
			{
				XdsValue v = tag.parse(registryObject);
				if (v != null) tagMap.put(tag.getId(), v);
			}
		}
	}

	public Map<String, XdsValue> getTagMap()
	{
		return tagMap;
	}

	/**
	 * The ebXML element the object was read from (null when it was not read from XML).
	 */
	public Element getXmlRef()
	{
		return element;
	}

	/**
	 * The object's id (entryUUID, attribute "id").
	 */
	public XdsValue getId()
	{
		return attributeValue("id");
	}

	/**
	 * The object's logical id (attribute "lid").
	 */
	public XdsValue getLid()
	{
		return attributeValue("lid");
	}

	private XdsValue attributeValue(String name)
	{
		XdsValue v = tagMap.get(name);
		if (v == null && element != null && element.hasAttribute(name)) v = new XdsValueString(element.getAttribute(name));
		return v != null ? v : new XdsValueString(null);
	}

	/**
	 * Whether the object's status (attribute "status") is Deprecated.
	 */
	public boolean isDeprecated() throws SException
	{
		String status = (String) attributeValue("status").value();
		return status != null && status.endsWith("Deprecated");
	}

	/**
	 * The value of the tag; a value holding null when the object has none.
	 */
	@SuppressWarnings("unchecked")
	public <V extends XdsValue> XdsValue getValue(XdsTag<V> tag) throws SException
	{
		V v = tag.read(this, false);
		return v != null ? v : new XdsValueString(null);
	}

	/**
	 * The value of the tag with this id, else the first value of the object's slot of this name
	 * (e.g. a custom slot); a value holding null when the object has neither.
	 */
	public XdsValue getValue(String name)
	{
		XdsValue v = tagMap.get(name);
		if (v != null) return v;
		if (element != null)
		{
			for (org.w3c.dom.Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
			{
				if (n instanceof Element && "Slot".equals(n.getLocalName()) && name.equals(((Element) n).getAttribute("name")))
				{
					org.w3c.dom.NodeList values = ((Element) n).getElementsByTagNameNS("*", "Value");
					if (values.getLength() > 0) return new XdsValueString(values.item(0).getTextContent().trim());
				}
			}
		}
		return new XdsValueString(null);
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + tagMap;
	}
}
