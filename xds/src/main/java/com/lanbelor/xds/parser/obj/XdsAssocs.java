package com.lanbelor.xds.parser.obj;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The associations of a submission or query response (or a selection of them).
 */
public class XdsAssocs extends ArrayList<XdsAssoc>
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param objs the objects to start with, null for none
	 */
	public XdsAssocs(Collection<XdsAssoc> objs)
	{
		if (objs != null) addAll(objs);
	}
}
