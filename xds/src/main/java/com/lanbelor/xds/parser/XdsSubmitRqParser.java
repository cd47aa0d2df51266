package com.lanbelor.xds.parser;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsAssoc;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValue;

import java.util.ArrayList;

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
	 * A submission that must hold a submission set (checkSubSetExists).
	 */
	public XdsSubmitRqParser(Element body, STL log) throws SException
	{
		super(body);
		log.debug("XdsSubmitRqParser: " + getSubSets().size() + " submission sets, " + getDocs().size() + " documents, " + getFodlers().size()
				+ " folders, " + getAssocs().size() + " associations");
		checkSubSetExists();
	}

	/**
	 * An exception when the submission holds no submission set.
	 */
	public void checkSubSetExists() throws SException
	{
		if (getSubSets().isEmpty())
			throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError, "no submission set in the submission");
	}

	/**
	 * The associations of this type (the full type or its last part, for example "RPLC"); a source or
	 * target id given (not null) must match too.
	 */
	public ArrayList<XdsAssoc> getAssocWithType(String assocType, String sourceId, String targetId)
	{
		ArrayList<XdsAssoc> list = new ArrayList<XdsAssoc>();
		for (XdsAssoc a : getAssocs())
		{
			if (a.associationType() == null || !a.associationType().endsWith(assocType)) continue;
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

	/**
	 * Points each association at its target: the submitted document, submission set or folder of
	 * the target id, else (an object already in the registry) a reference of that id.
	 */
	public void mapRelations()
	{
		java.util.Map<String, XdsObjBase> objects = new java.util.HashMap<String, XdsObjBase>();
		for (XdsObjBase o : getDocs()) objects.put(String.valueOf(o.getId().value()), o);
		for (XdsObjBase o : getSubSets()) objects.put(String.valueOf(o.getId().value()), o);
		for (XdsObjBase o : getFodlers()) objects.put(String.valueOf(o.getId().value()), o);
		for (XdsAssoc assoc : getAssocs())
		{
			XdsObjBase target = objects.get(assoc.targetID());
			assoc.mapTarget(target != null ? target : XdsAssoc.reference(assoc.targetID()));
		}
	}
}
