package com.lanbelor.xds.parser.obj;

import com.lanbelor.exception.SException;
import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.parser.obj.values.XdsValueCode;
import com.lanbelor.xds.parser.obj.values.XdsValueDate;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.parser.obj.values.XdsValueStringList;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A document entry (ExtrinsicObject) of a registry query response.
 */
public class XdsDoc extends XdsObjBase
{
	public static final XdsTag<XdsValueString> T_ID = XdsTag.attribute("id", "id");
	public static final XdsTag<XdsValueString> T_LID = XdsTag.attribute("lid", "lid");
	public static final XdsTag<XdsValueString> T_Status = XdsTag.attribute("status", "status");
	public static final XdsTag<XdsValueString> T_PatId = XdsTag.externalIdentifier("patientId", "urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427");
	public static final XdsTag<XdsValueString> T_UniqueID = XdsTag.externalIdentifier("uniqueId", "urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab");
	public static final XdsTag<XdsValueString> T_SourcePatientId = XdsTag.slot("sourcePatientId", "sourcePatientId");
	public static final XdsTag<XdsValueDate> T_CreationTime = XdsTag.slotDate("creationTime", "creationTime");
	public static final XdsTag<XdsValueString> T_MimeType = XdsTag.attribute("mimeType", "mimeType");
	public static final XdsTag<XdsValueString> T_Hash = XdsTag.slot("hash", "hash");
	public static final XdsTag<XdsValueString> T_Size = XdsTag.slot("size", "size");
	public static final XdsTag<XdsValueStringList> T_ReferenceIdList = XdsTag.slotList("referenceIdList", "urn:ihe:iti:xds:2013:referenceIdList");
	public static final XdsTag<XdsValueString> T_ElgaHash = XdsTag.slot("ElgaHash", "urn:elga:hash");
	public static final XdsTag<XdsValueString> T_ElgaFlag = XdsTag.slot("ElgaFlag", "urn:elga:flag");
	public static final XdsTag<XdsValueStringList> T_AuthorInstitution = XdsTag.classificationSlotList("authorInstitution",
			"urn:uuid:93606bcf-9494-43ec-9b4e-a7748d1a838d", "authorInstitution");
	public static final XdsTag<XdsValueCode> T_TypeCode = XdsTag.classificationCode("typeCode", "urn:uuid:f0306f51-975f-434e-a61c-c59651d9da31");

	private static final List<XdsTag<?>> TAGS = Arrays.<XdsTag<?>>asList(T_ID, T_LID, T_Status, T_PatId, T_UniqueID, T_SourcePatientId,
			T_CreationTime, T_MimeType, T_Hash, T_Size, T_ReferenceIdList, T_ElgaHash, T_ElgaFlag, T_AuthorInstitution, T_TypeCode);

	public XdsDoc(Element extrinsicObject)
	{
		super(extrinsicObject, TAGS);
	}

	/**
	 * The entry's id (entryUUID).
	 */
	public XdsValue getId()
	{
		XdsValue v = getTagMap().get(T_ID.getId());
		return v != null ? v : new XdsValueString(null);
	}

	/**
	 * The entry's logical id.
	 */
	public XdsValue getLid()
	{
		XdsValue v = getTagMap().get(T_LID.getId());
		return v != null ? v : new XdsValueString(null);
	}

	/**
	 * The document's unique id; when it has none: an exception when mandatory, else null.
	 */
	public String getUniqueId(boolean mandatory) throws SException
	{
		XdsValueString v = T_UniqueID.read(this, mandatory);
		return v != null ? v.value() : null;
	}

	/**
	 * The document's creation time; when it has none: an exception when mandatory, else null.
	 */
	public Date getCreationTime(boolean mandatory) throws SException
	{
		XdsValueDate v = T_CreationTime.read(this, mandatory);
		return v != null ? v.value() : null;
	}
}
