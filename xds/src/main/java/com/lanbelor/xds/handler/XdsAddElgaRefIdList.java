package com.lanbelor.xds.handler;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsDoc;

public class XdsAddElgaRefIdList
{
	public static void validateRefId(String refId, String refIdIdentifierType, String homeCommunityID, String hcIDReplacer, STL stl) throws Exception
	{
	}

	public static void checkreferenceIDList(XdsDoc doc, int minRefIdTokenSize, String homeCommunityID, String refIdIdentifierType, String hcIDReplacer, STL stl) throws Exception
	{
	}
}
