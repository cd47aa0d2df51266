package com.lanbelor.xds.parser.obj;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The folders of a submission or query response (or a selection of them).
 */
public class XdsFolders extends ArrayList<XdsFolder>
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param objs the objects to start with, null for none
	 */
	public XdsFolders(Collection<XdsFolder> objs)
	{
		if (objs != null) addAll(objs);
	}
}
