package com.lanbelor.ehr.base.plugin.xdsconsumer.config;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COB;

import java.util.ArrayList;
import java.util.List;

/**
 * The behaviours (rights on documents) configured per community, its CommunityBehaviour children.
 */
public class CommunityBehaviours extends CI
{
	private static final long serialVersionUID = 1L;

	/**
	 * Empty: calling it loads the class, so the static block registers the class definitions.
	 */
	public static void init() {}

	static
	{
		COBClassModel.instance().addClassDef("CommunityBehaviours", CommunityBehaviours.class, "CommunityBehaviours");
		COBClassModel.instance().addClassDef("CommunityBehaviour", CommunityBehaviour.class, "CommunityBehaviour");
	}

	public List<CommunityBehaviour> getCommunityBehaviours()
	{
		List<CommunityBehaviour> behaviours = new ArrayList<CommunityBehaviour>();
		for (COB child : getChilds())
			if (child instanceof CommunityBehaviour)
				behaviours.add((CommunityBehaviour) child);
		return behaviours;
	}
}
