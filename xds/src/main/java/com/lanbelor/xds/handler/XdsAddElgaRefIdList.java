package com.lanbelor.xds.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.values.XdsValueStringList;

import java.util.ArrayList;
import java.util.List;

/**
 * The ELGA reference ids of a document entry (referenceIdList, CXi values
 * "id^^^&amp;authority&amp;ISO^identifierType^&amp;homeCommunity&amp;ISO"): the id of the given identifier type
 * (e.g. urn:elga:iti:xds:2014:ownDocument_setId) names its assigning authority and, as assigning facility,
 * the home community (its id without the hcIDReplacer prefix, e.g. "urn:oid:").
 */
public class XdsAddElgaRefIdList
{
	/**
	 * Fails unless the reference id has an id, an assigning authority and the identifier type; an
	 * assigning facility it names must be the home community.
	 */
	public static void validateRefId(String refId, String refIdIdentifierType, String homeCommunityID, String hcIDReplacer, STL stl)
			throws SException
	{
		String[] cxi = refId != null ? refId.split("\\^", -1) : new String[0];
		String error = null;
		if (cxi.length < 5 || cxi[0].isEmpty() || cxi[3].isEmpty())
			error = "reference id '" + refId + "' has no id or assigning authority";
		else if (!cxi[4].equals(refIdIdentifierType))
			error = "reference id '" + refId + "' is not of type '" + refIdIdentifierType + "'";
		else if (cxi.length > 5 && !cxi[5].isEmpty() && !cxi[5].equals(homeCommunity(homeCommunityID, hcIDReplacer)))
			error = "reference id '" + refId + "' names another community than '" + homeCommunityID + "'";
		if (error != null)
		{
			stl.error(error);
			throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError, error);
		}
		stl.debug("reference id '" + refId + "' is valid");
	}

	/**
	 * Completes the entry's reference ids of the identifier type that have fewer than
	 * minRefIdTokenSize components with the home community as assigning facility (in the entry's
	 * values), then validates them; fails when the entry has none of the type.
	 */
	public static void checkreferenceIDList(XdsDoc doc, int minRefIdTokenSize, String homeCommunityID, String refIdIdentifierType,
			String hcIDReplacer, STL stl) throws SException
	{
		List<String> refIds = doc.getRefIdList(false);
		List<String> checked = new ArrayList<String>();
		boolean found = false;
		for (String refId : refIds != null ? refIds : new ArrayList<String>())
		{
			String[] cxi = refId.split("\\^", -1);
			if (cxi.length > 4 && cxi[4].equals(refIdIdentifierType))
			{
				found = true;
				if (cxi.length < minRefIdTokenSize)
				{
					String completed = String.join("^", cxi[0], cxi[1], cxi[2], cxi[3], cxi[4], homeCommunity(homeCommunityID, hcIDReplacer));
					stl.info("reference id '" + refId + "' completed to '" + completed + "'");
					refId = completed;
				}
				validateRefId(refId, refIdIdentifierType, homeCommunityID, hcIDReplacer, stl);
			}
			checked.add(refId);
		}
		if (!found)
		{
			String error = "document " + doc.getUUID(false) + " has no reference id of type '" + refIdIdentifierType + "'";
			stl.error(error);
			throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError, error);
		}
		doc.getTagMap().put(XdsDoc.T_RefIdList.getId(), new XdsValueStringList(checked));
	}

	private static String homeCommunity(String homeCommunityID, String hcIDReplacer)
	{
		return "&" + homeCommunityID.replace(hcIDReplacer, "") + "&ISO";
	}
}
