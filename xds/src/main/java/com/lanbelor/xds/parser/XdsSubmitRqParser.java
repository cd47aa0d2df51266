package com.lanbelor.xds.parser;

import com.lanbelor.xds.parser.obj.XdsAssoc;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.values.XdsValue;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The submission of an XDS request body (Provide-and-Register, Register, Update Document Set): its
 * registry objects and the look-up of its associations by type.
 */
public class XdsSubmitRqParser extends XdsSubmitRqQueryRspParser
{
	public XdsSubmitRqParser(Element body)
	{
		super(body);
	}

	/**
	 * The associations of this type; a source or target id given (not null) must match too.
	 */
	public List<XdsAssoc> getAssocWithType(String assocType, String sourceId, String targetId)
	{
		List<XdsAssoc> list = new ArrayList<XdsAssoc>();
		for (XdsAssoc a : getAssocs())
		{
			if (!assocType.equals(a.associationType())) continue;
			if (sourceId != null && !sourceId.equals(a.sourceID())) continue;
			if (targetId != null && !targetId.equals(a.targetID())) continue;
			list.add(a);
		}
		return list;
	}

	/**
	 * Whether the submission holds an association of this type (for example a replacement, RPLC).
	 */
	public boolean assocRelationTypeExists(String assocType)
	{
		return !getAssocWithType(assocType, null, null).isEmpty();
	}

	/**
	 * The source patient id of the (first) document entry, null when there is none.
	 */
	public String getSourcePatientID()
	{
		if (getDocs().isEmpty()) return null;
		XdsValue v = getDocs().get(0).getTagMap().get(XdsDoc.T_SourcePatientId.getId());
		return v != null ? (String) v.value() : null;
	}
}
