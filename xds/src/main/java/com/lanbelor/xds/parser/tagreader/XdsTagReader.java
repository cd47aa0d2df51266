package com.lanbelor.xds.parser.tagreader;

import com.lanbelor.xds.parser.obj.values.XdsValue;

import org.w3c.dom.Element;

/**
 * Reads the value of a named metadata attribute from an ebXML registry object (null when it has
 * none).
 */
public interface XdsTagReader<V extends XdsValue>
{
	V read(Element registryObject, String name);
}
