package com.lanbelor.xds.parser.obj;

import com.lanbelor.xds.parser.obj.values.XdsValueString;

import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;

/**
 * An association (rim:Association) of a submission or query response: its type, source and target
 * and, for an availability status update, the new and original status.
 */
public class XdsAssoc extends XdsObjBase
{
	public static final XdsTag<XdsValueString> T_ID = XdsTag.attribute("id", "id");
	public static final XdsTag<XdsValueString> T_ASSOC_TYPE = XdsTag.attribute("associationType", "associationType");
	public static final XdsTag<XdsValueString> T_SOURCE = XdsTag.attribute("sourceObject", "sourceObject");
	public static final XdsTag<XdsValueString> T_TARGET = XdsTag.attribute("targetObject", "targetObject");
	public static final XdsTag<XdsValueString> T_NEW_STATUS = XdsTag.slot("NewStatus", "NewStatus");
	public static final XdsTag<XdsValueString> T_ORIGINAL_STATUS = XdsTag.slot("OriginalStatus", "OriginalStatus");

	private static final List<XdsTag<?>> TAGS = Arrays.<XdsTag<?>>asList(T_ID, T_ASSOC_TYPE, T_SOURCE, T_TARGET, T_NEW_STATUS, T_ORIGINAL_STATUS);

	private XdsObjBase target = null;

	public XdsAssoc(Element association)
	{
		super(association, TAGS);
	}

	private String text(XdsTag<XdsValueString> tag)
	{
		XdsValueString v = (XdsValueString) getTagMap().get(tag.getId());
		return v != null ? v.value() : null;
	}

	public String associationType()
	{
		return text(T_ASSOC_TYPE);
	}

	/**
	 * The association type (as associationType).
	 */
	public String relationType()
	{
		return associationType();
	}

	public String sourceID()
	{
		return text(T_SOURCE);
	}

	public String targetID()
	{
		return text(T_TARGET);
	}

	/**
	 * The object the association points to: the submitted object of that id after the parser mapped
	 * the relations, else a reference to the registry object of that id; null before mapping.
	 */
	public XdsObjBase getTarget()
	{
		return target;
	}

	public void mapTarget(XdsObjBase target)
	{
		this.target = target;
	}

	/**
	 * A registry object known by its id only.
	 */
	public static XdsObjBase reference(String id)
	{
		XdsObjBase ref = new XdsObjBase(null, Arrays.<XdsTag<?>>asList())
		{
		};
		ref.getTagMap().put("id", new XdsValueString(id));
		return ref;
	}
}
