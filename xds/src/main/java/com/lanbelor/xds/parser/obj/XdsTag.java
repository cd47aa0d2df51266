package com.lanbelor.xds.parser.obj;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.parser.obj.values.XdsValueClassification;
import com.lanbelor.xds.parser.obj.values.XdsValueClassificationList;
import com.lanbelor.xds.parser.obj.values.XdsValueDate;
import com.lanbelor.xds.parser.obj.values.XdsValueObj;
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
	 * The name of the slot the tag is read from, null for a tag that is no slot.
	 */
	public String slotName()
	{
		return null;
	}

	/**
	 * The value found in the registry object, null when it has none.
	 */
	protected abstract V parse(Element registryObject);

	/**
	 * The value of this tag when the object has none (a value holding null), null by default.
	 */
	protected V empty()
	{
		return null;
	}

	/**
	 * The object's value; when it has none: an exception when mandatory, else null. A tag the
	 * object's kind does not list is read from the object's element on first use.
	 */
	@SuppressWarnings("unchecked")
	public V read(XdsObjBase obj, boolean mandatory) throws SException
	{
		XdsValue v = obj.getTagMap().get(id);
		if (v == null && obj.getXmlRef() != null)
		{
			v = parse(obj.getXmlRef());
			if (v != null) obj.getTagMap().put(id, v);
		}
		if (v == null && mandatory)
		{
			throw new SException(SExceptionInfoXDS.UnableToReadMetadataAttribute, "no '" + id + "'", obj.toString());
		}
		return (V) v;
	}

	/**
	 * The object's value; a value holding null when it has none.
	 */
	public V getXValue(XdsObjBase obj) throws SException
	{
		V v = read(obj, false);
		return v != null ? v : empty();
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

			protected XdsValueString empty()
			{
				return new XdsValueString(null);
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

			protected XdsValueString empty()
			{
				return new XdsValueString(null);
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
			public String slotName()
			{
				return name;
			}

			protected XdsValueString parse(Element ro)
			{
				List<String> values = slotValues(ro, name);
				return values != null && !values.isEmpty() ? new XdsValueString(values.get(0)) : null;
			}

			protected XdsValueString empty()
			{
				return new XdsValueString(null);
			}
		};
	}

	/**
	 * The (first) value of the slot of this name as a point in time (HL7 DTM).
	 */
	public static com.lanbelor.xds.parser.tags.XdsTagDate slotDate(String id, final String name)
	{
		return new com.lanbelor.xds.parser.tags.XdsTagDate(id, name);
	}

	/**
	 * The values of the slot of this name.
	 */
	public static XdsTag<XdsValueStringList> slotList(String id, final String name)
	{
		return new XdsTag<XdsValueStringList>(id)
		{
			public String slotName()
			{
				return name;
			}

			protected XdsValueStringList parse(Element ro)
			{
				return slotValueList(ro, name);
			}

			protected XdsValueStringList empty()
			{
				return new XdsValueStringList(null);
			}
		};
	}

	/**
	 * The values of the slot of this name of the registry object, with the slot element; null when
	 * it has no such slot.
	 */
	public static XdsValueStringList slotValueList(Element ro, String name)
	{
		Element slot = slot(ro, name);
		return slot != null ? (XdsValueStringList) new XdsValueStringList(values(slot)).setXmlRef(slot) : null;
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

			protected XdsValueStringList empty()
			{
				return new XdsValueStringList(null);
			}
		};
	}

	/**
	 * The code of the classification of this scheme: node representation, display name and the
	 * values of its slot "codingScheme".
	 */
	public static XdsTag<XdsValueClassification> classificationCode(String id, final String scheme)
	{
		return new XdsTag<XdsValueClassification>(id)
		{
			protected XdsValueClassification parse(Element ro)
			{
				for (Element c : children(ro, "Classification"))
					if (scheme.equals(c.getAttribute("classificationScheme"))) return classification(c);
				return null;
			}

			protected XdsValueClassification empty()
			{
				return new XdsValueClassification(null, null, new ArrayList<String>());
			}
		};
	}

	/**
	 * All the classifications of this scheme (authors, event codes, confidentiality codes, folder
	 * codes), each with its classification element.
	 */
	public static XdsTag<XdsValueClassificationList> classificationList(String id, final String scheme)
	{
		return new XdsTag<XdsValueClassificationList>(id)
		{
			protected XdsValueClassificationList parse(Element ro)
			{
				ArrayList<XdsValueClassification> list = new ArrayList<XdsValueClassification>();
				for (Element c : children(ro, "Classification"))
					if (scheme.equals(c.getAttribute("classificationScheme"))) list.add(classification(c));
				return list.isEmpty() ? null : new XdsValueClassificationList(list);
			}

			protected XdsValueClassificationList empty()
			{
				return new XdsValueClassificationList(null);
			}
		};
	}

	/**
	 * The (first) localized string of the child element of this name (Name, Description).
	 */
	public static XdsTag<XdsValueString> localizedString(String id, final String element)
	{
		return new XdsTag<XdsValueString>(id)
		{
			protected XdsValueString parse(Element ro)
			{
				for (Element e : children(ro, element))
					for (Element ls : children(e, "LocalizedString"))
						return new XdsValueString(ls.getAttribute("value"));
				return null;
			}

			protected XdsValueString empty()
			{
				return new XdsValueString(null);
			}
		};
	}

	/**
	 * All the slots of the registry object, each with its slot element.
	 */
	public static XdsTag<XdsValueObj<List<XdsValueStringList>>> allSlots(String id)
	{
		return new XdsTag<XdsValueObj<List<XdsValueStringList>>>(id)
		{
			protected XdsValueObj<List<XdsValueStringList>> parse(Element ro)
			{
				List<XdsValueStringList> list = new ArrayList<XdsValueStringList>();
				for (Element slot : children(ro, "Slot"))
					list.add((XdsValueStringList) new XdsValueStringList(values(slot)).setXmlRef(slot));
				return list.isEmpty() ? null : new XdsValueObj<List<XdsValueStringList>>(list);
			}
		};
	}

	/**
	 * The code of a classification element: node representation, display name and the values of
	 * its slot "codingScheme".
	 */
	static XdsValueClassification classification(Element c)
	{
		String display = null;
		for (Element name : children(c, "Name"))
			for (Element ls : children(name, "LocalizedString"))
				if (display == null) display = ls.getAttribute("value");
		List<String> schemas = slotValues(c, "codingScheme");
		XdsValueClassification v = new XdsValueClassification(c.getAttribute("nodeRepresentation"), display, schemas != null ? schemas : new ArrayList<String>());
		v.setXmlRef(c);
		return v;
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
		Element slot = slot(parent, name);
		return slot != null ? values(slot) : null;
	}

	/**
	 * The slot of this name, null when there is none.
	 */
	static Element slot(Element parent, String name)
	{
		for (Element slot : children(parent, "Slot"))
			if (name.equals(slot.getAttribute("name"))) return slot;
		return null;
	}

	/**
	 * The values of the slot element.
	 */
	static List<String> values(Element slot)
	{
		List<String> values = new ArrayList<String>();
		for (Element vl : children(slot, "ValueList"))
			for (Element v : children(vl, "Value"))
				values.add(v.getTextContent());
		return values;
	}
}
