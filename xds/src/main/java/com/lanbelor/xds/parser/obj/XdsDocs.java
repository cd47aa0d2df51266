package com.lanbelor.xds.parser.obj;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The document entries of a query response (or a selection of them).
 */
public class XdsDocs extends ArrayList<XdsDoc>
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param docs the entries to start with, null for none
	 */
	public XdsDocs(Collection<XdsDoc> docs)
	{
		if (docs != null) addAll(docs);
	}
}
