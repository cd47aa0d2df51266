package com.lanbelor.xds.parser.obj;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.parser.obj.values.XdsValueCode;
import com.lanbelor.xds.parser.obj.values.XdsValueDate;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.parser.obj.values.XdsValueStringList;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A metadata attribute of an XDS object: its id (the key in the object's tag map) and where it is
 * found in the ebXML registry object (attribute, external identifier, slot or classification).
 */
public abstract class XdsTag<V extends XdsValue>
{
	public static final String RIM_NS = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";

	private final String id;

	protected XdsTag(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return id;
	}

	/**
	 * The value found in the registry object, null when it has none.
	 */
	protected abstract V parse(Element registryObject);

	/**
	 * The object's value; when it has none: an exception when mandatory, else null.
	 */
	@SuppressWarnings("unchecked")
	public V read(XdsObjBase obj, boolean mandatory) throws SException
	{
		XdsValue v = obj.getTagMap().get(id);
		if (v == null && mandatory)
		{
			throw new SException(SExceptionInfoXDS.UnableToReadMetadataAttribute, "no '" + id + "'", obj.toString());
		}
		return (V) v;
	}

	/**
	 * The object's value; an exception when it has none.
	 */
	public V getXValue(XdsObjBase obj) throws SException
	{
		return read(obj, true);
	}

	@Override
	public String toString()
	{
		return id;
	}

	/**
	 * An attribute of the registry object element.
	 */
	public static XdsTag<XdsValueString> attribute(String id, final String name)
	{
		return new XdsTag<XdsValueString>(id)
		{
			protected XdsValueString parse(Element ro)
			{
				return ro.hasAttribute(name) ? new XdsValueString(ro.getAttribute(name)) : null;
			}
		};
	}

	/**
	 * The value of the external identifier of this scheme.
	 */
	public static XdsTag<XdsValueString> externalIdentifier(String id, final String scheme)
	{
		return new XdsTag<XdsValueString>(id)
		{
			protected XdsValueString parse(Element ro)
			{
				for (Element e : children(ro, "ExternalIdentifier"))
					if (scheme.equals(e.getAttribute("identificationScheme"))) return new XdsValueString(e.getAttribute("value"));
				return null;
			}
		};
	}

	/**
	 * The (first) value of the slot of this name.
	 */
	public static XdsTag<XdsValueString> slot(String id, final String name)
	{
		return new XdsTag<XdsValueString>(id)
		{
			protected XdsValueString parse(Element ro)
			{
				List<String> values = slotValues(ro, name);
				return values != null && !values.isEmpty() ? new XdsValueString(values.get(0)) : null;
			}
		};
	}

	/**
	 * The (first) value of the slot of this name as a point in time (HL7 DTM).
	 */
	public static XdsTag<XdsValueDate> slotDate(String id, final String name)
	{
		return new XdsTag<XdsValueDate>(id)
		{
			protected XdsValueDate parse(Element ro)
			{
				List<String> values = slotValues(ro, name);
				return values != null && !values.isEmpty() ? new XdsValueDate(values.get(0)) : null;
			}
		};
	}

	/**
	 * The values of the slot of this name.
	 */
	public static XdsTag<XdsValueStringList> slotList(String id, final String name)
	{
		return new XdsTag<XdsValueStringList>(id)
		{
			protected XdsValueStringList parse(Element ro)
			{
				List<String> values = slotValues(ro, name);
				return values != null ? new XdsValueStringList(values) : null;
			}
		};
	}

	/**
	 * The values of a slot of the (first) classification of this scheme that has it.
	 */
	public static XdsTag<XdsValueStringList> classificationSlotList(String id, final String scheme, final String name)
	{
		return new XdsTag<XdsValueStringList>(id)
		{
			protected XdsValueStringList parse(Element ro)
			{
				for (Element c : children(ro, "Classification"))
				{
					if (!scheme.equals(c.getAttribute("classificationScheme"))) continue;
					List<String> values = slotValues(c, name);
					if (values != null) return new XdsValueStringList(values);
				}
				return null;
			}
		};
	}

	/**
	 * The code of the classification of this scheme: node representation, display name and the
	 * values of its slot "codingScheme".
	 */
	public static XdsTag<XdsValueCode> classificationCode(String id, final String scheme)
	{
		return new XdsTag<XdsValueCode>(id)
		{
			protected XdsValueCode parse(Element ro)
			{
				for (Element c : children(ro, "Classification"))
				{
					if (!scheme.equals(c.getAttribute("classificationScheme"))) continue;
					String display = null;
					for (Element name : children(c, "Name"))
						for (Element ls : children(name, "LocalizedString"))
							if (display == null) display = ls.getAttribute("value");
					List<String> schemas = slotValues(c, "codingScheme");
					return new XdsValueCode(c.getAttribute("nodeRepresentation"), display, schemas != null ? schemas : new ArrayList<String>());
				}
				return null;
			}
		};
	}

	static List<Element> children(Element parent, String localName)
	{
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && RIM_NS.equals(n.getNamespaceURI()) && localName.equals(n.getLocalName())) list.add((Element) n);
		return list;
	}

	/**
	 * The values of the slot of this name, null when there is no such slot.
	 */
	static List<String> slotValues(Element parent, String name)
	{
		for (Element slot : children(parent, "Slot"))
		{
			if (!name.equals(slot.getAttribute("name"))) continue;
			List<String> values = new ArrayList<String>();
			for (Element vl : children(slot, "ValueList"))
				for (Element v : children(vl, "Value"))
					values.add(v.getTextContent());
			return values;
		}
		return null;
	}
}
