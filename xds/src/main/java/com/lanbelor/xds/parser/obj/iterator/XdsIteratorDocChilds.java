package com.lanbelor.xds.parser.obj.iterator;

import com.lanbelor.xds.parser.obj.XdsDoc;

import java.util.Iterator;
import java.util.List;

/**
 * Iterates the child documents of a document entry (the entries that replace, append or transform it).
 */
public class XdsIteratorDocChilds
{
	private final Iterator<XdsDoc> it;

	public XdsIteratorDocChilds(List<XdsDoc> childs)
	{
		this.it = childs.iterator();
	}

	public boolean hasNext()
	{
		return it.hasNext();
	}

	public Object nextXObj()
	{
		return it.next();
	}
}
