/*
 * Maps prefixes to namespace URIs in a HashMap for XPath. An unmapped prefix resolves to the empty
 * namespace, and reverse lookups scan every entry.
 */
package com.lanbelor.xml.xpath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * Namespace context for XPath expressions: maps the prefixes put into it to namespace URIs.
 */
public class XMLNamespaceResolver implements NamespaceContext
{
	/**
	 * Putting a prefix again replaces its earlier URI.
	 */
	private Map<String, String> namespaces = new HashMap<String, String>();

	/**
	 * Maps the prefix to the namespace URI.
	 */
	public void put(String prefix, String namespace_uri)
	{
		namespaces.put(prefix, namespace_uri);
	}

	@Override
	public String getNamespaceURI(String prefix)
	{
		String uri = namespaces.get(prefix);
		// An unknown prefix gives the empty namespace URI, not null, so its names are looked up
		// without a namespace.
		return uri == null ? XMLConstants.NULL_NS_URI : uri;
	}

	@Override
	public String getPrefix(String namespace_uri)
	{
		for (Map.Entry<String, String> entry : namespaces.entrySet())
		{
			// HashMap order is not fixed, so which prefix is returned when two share a URI can
			// vary.
			if (entry.getValue().equals(namespace_uri))
				return entry.getKey();
		}
		return null;
	}

	@Override
	public Iterator<String> getPrefixes(String namespace_uri)
	{
		List<String> prefixes = new ArrayList<String>();
		for (Map.Entry<String, String> entry : namespaces.entrySet())
		{
			if (entry.getValue().equals(namespace_uri))
				prefixes.add(entry.getKey());
		}
		// A new list, so changes to the map do not affect the iterator.
		return prefixes.iterator();
	}
}
