package com.lanbelor.soap.fault;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A SOAP fault read from its element (SOAP 1.2: Code/Value, Reason/Text, Detail; SOAP 1.1:
 * faultcode, faultstring, detail).
 */
public class Fault
{
	private final Element fault;

	public Fault(Element fault)
	{
		this.fault = fault;
	}

	/**
	 * The fault code.
	 */
	public Value getCode()
	{
		Element code = child(fault, "Code");
		return new Value(code != null ? text(child(code, "Value")) : text(child(fault, "faultcode")));
	}

	/**
	 * The detail of the fault, null when it has none; its reason is the fault's reason text.
	 */
	public Detail getDetail()
	{
		if (child(fault, "Detail") == null && child(fault, "detail") == null)
			return null;
		Element reason = child(fault, "Reason");
		return new Detail(new Value(reason != null ? text(child(reason, "Text")) : text(child(fault, "faultstring"))));
	}

	private static Element child(Element parent, String localName)
	{
		for (Node n = parent != null ? parent.getFirstChild() : null; n != null; n = n.getNextSibling())
			if (n instanceof Element && localName.equals(n.getLocalName() != null ? n.getLocalName() : n.getNodeName()))
				return (Element) n;
		return null;
	}

	private static String text(Element e)
	{
		return e != null ? e.getTextContent().trim() : null;
	}

	/**
	 * A text value of the fault.
	 */
	public static class Value
	{
		private final String value;

		Value(String value)
		{
			this.value = value;
		}

		public String getValue()
		{
			return value;
		}
	}

	/**
	 * The detail of the fault.
	 */
	public static class Detail
	{
		private final Value reason;

		Detail(Value reason)
		{
			this.reason = reason;
		}

		public Value getReason()
		{
			return reason;
		}
	}
}
