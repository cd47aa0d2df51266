package com.lanbelor.xds.parser.tagreader;

import com.lanbelor.xds.parser.obj.XdsTag;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.parser.obj.values.XdsValueStringList;

import org.w3c.dom.Element;

/**
 * The readers of metadata attributes by where they are found.
 */
public class XdsTagReaderFac
{
	private static final XdsTagReader<XdsValueStringList> SLOT_MULTI = new XdsTagReader<XdsValueStringList>()
	{
		public XdsValueStringList read(Element registryObject, String name)
		{
			return XdsTag.slotValueList(registryObject, name);
		}
	};

	private static final XdsTagReader<XdsValueString> SLOT = new XdsTagReader<XdsValueString>()
	{
		public XdsValueString read(Element registryObject, String name)
		{
			XdsValueStringList values = XdsTag.slotValueList(registryObject, name);
			return values != null && values.value() != null && !values.value().isEmpty() ? new XdsValueString(values.value().get(0)) : null;
		}
	};

	/**
	 * Reads the first value of the slot of the name.
	 */
	public static XdsTagReader<XdsValueString> getTagReaderSlot()
	{
		return SLOT;
	}

	/**
	 * The reader of all the values of the slot of that name.
	 */
	public static XdsTagReader<XdsValueStringList> getTagReaderSlotMulti()
	{
		return SLOT_MULTI;
	}
}
