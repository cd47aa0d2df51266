package com.lanbelor.xds.parser.obj;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds ebXML registry metadata elements.
 */
public class XdsMetadataBuilder
{
	/**
	 * A rim:Slot of this name with the values (rim:ValueList/rim:Value), in order.
	 */
	public static Element createSlot(Document doc, String name, List<String> values)
	{
		Element slot = doc.createElementNS(XdsTag.RIM_NS, "rim:Slot");
		slot.setAttribute("name", name);
		Element valueList = doc.createElementNS(XdsTag.RIM_NS, "rim:ValueList");
		slot.appendChild(valueList);
		for (String v : values)
		{
			Element value = doc.createElementNS(XdsTag.RIM_NS, "rim:Value");
			value.setTextContent(v);
			valueList.appendChild(value);
		}
		return slot;
	}
}
