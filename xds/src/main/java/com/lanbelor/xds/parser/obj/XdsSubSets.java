package com.lanbelor.xds.parser.obj;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The submission sets of a submission or query response (or a selection of them).
 */
public class XdsSubSets extends ArrayList<XdsSubSet>
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param objs the objects to start with, null for none
	 */
	public XdsSubSets(Collection<XdsSubSet> objs)
	{
		if (objs != null) addAll(objs);
	}
}
