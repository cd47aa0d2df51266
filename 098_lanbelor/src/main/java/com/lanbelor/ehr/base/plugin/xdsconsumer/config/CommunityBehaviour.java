package com.lanbelor.ehr.base.plugin.xdsconsumer.config;

import com.lanbelor.codesystem.model.CI;

/**
 * The behaviour of one community (attribute homeCommunityId): its type (communityType PUBLIC,
 * PRIVATE or OTHER) and who may delete (deletePermission) or update (updatePermission) its
 * documents.
 */
public class CommunityBehaviour extends CI
{
	private static final long serialVersionUID = 1L;

	public String getHomeCommunityId()
	{
		return getAttrVal("homeCommunityId");
	}

	public String getCommunityType()
	{
		return getAttrVal("communityType");
	}

	public String getDeletePermission()
	{
		return getAttrVal("deletePermission");
	}

	public String getUpdatePermission()
	{
		return getAttrVal("updatePermission");
	}
}
