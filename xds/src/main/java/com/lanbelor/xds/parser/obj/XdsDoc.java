package com.lanbelor.xds.parser.obj;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.iterator.XdsIteratorDocChilds;
import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.parser.obj.values.XdsValueClassification;
import com.lanbelor.xds.parser.obj.values.XdsValueClassificationList;
import com.lanbelor.xds.parser.obj.values.XdsValueDate;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.parser.obj.values.XdsValueStringList;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A document entry (ExtrinsicObject) of a registry query response.
 */
public class XdsDoc extends XdsObjBase
{
	public static final String XDSB_NS = "urn:ihe:iti:xds-b:2007";
	public static final String XOP_NS = "http://www.w3.org/2004/08/xop/include";

	public static final XdsTag<XdsValueString> T_ID = XdsTag.attribute("id", "id");
	public static final XdsTag<XdsValueString> T_LID = XdsTag.attribute("lid", "lid");
	public static final XdsTag<XdsValueString> T_Status = XdsTag.attribute("status", "status");
	public static final XdsTag<XdsValueString> T_PatId = XdsTag.externalIdentifier("patientId", "urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427");
	public static final XdsTag<XdsValueString> T_UniqueID = XdsTag.externalIdentifier("uniqueId", "urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab");
	public static final XdsTag<XdsValueString> T_SourcePatientId = XdsTag.slot("sourcePatientId", "sourcePatientId");
	public static final com.lanbelor.xds.parser.tags.XdsTagDate T_CreationTime = XdsTag.slotDate("creationTime", "creationTime");
	public static final XdsTag<XdsValueString> T_MimeType = XdsTag.attribute("mimeType", "mimeType");
	public static final XdsTag<XdsValueString> T_Hash = XdsTag.slot("hash", "hash");
	public static final XdsTag<XdsValueString> T_Size = XdsTag.slot("size", "size");
	public static final XdsTag<XdsValueStringList> T_RefIdList = XdsTag.slotList("referenceIdList", "urn:ihe:iti:xds:2013:referenceIdList");
	public static final XdsTag<XdsValueString> T_ElgaHash = XdsTag.slot("ElgaHash", "urn:elga-bes:elgaHash");
	public static final XdsTag<XdsValueString> T_ElgaFlag = XdsTag.slot("ElgaFlag", "urn:elga-bes:elgaFlag");
	public static final XdsTag<XdsValueStringList> T_AuthorInstitution = XdsTag.classificationSlotList("authorInstitution",
			"urn:uuid:93606bcf-9494-43ec-9b4e-a7748d1a838d", "authorInstitution");
	public static final XdsTag<XdsValueStringList> T_AuthorPerson = XdsTag.classificationSlotList("authorPerson",
			"urn:uuid:93606bcf-9494-43ec-9b4e-a7748d1a838d", "authorPerson");
	public static final XdsTag<XdsValueStringList> T_AuthorTelecommunication = XdsTag.classificationSlotList("authorTelecommunication",
			"urn:uuid:93606bcf-9494-43ec-9b4e-a7748d1a838d", "authorTelecommunication");
	public static final XdsTag<XdsValueClassification> T_TypeCode = XdsTag.classificationCode("typeCode", "urn:uuid:f0306f51-975f-434e-a61c-c59651d9da31");
	public static final XdsTag<XdsValueClassification> T_ClassCode = XdsTag.classificationCode("classCode", "urn:uuid:41a5887f-8865-4c09-adf7-e362475b143a");
	public static final XdsTag<XdsValueClassification> T_FormatCode = XdsTag.classificationCode("formatCode", "urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d");
	public static final XdsTag<XdsValueClassification> T_HealthcareFacilityTypeCode = XdsTag.classificationCode("healthcareFacilityTypeCode",
			"urn:uuid:f33fb8ac-18af-42cc-ae0e-ed0b0bdb91e1");
	public static final XdsTag<XdsValueClassification> T_PracticeSettingCode = XdsTag.classificationCode("practiceSettingCode",
			"urn:uuid:cccf5598-8b07-4b77-a05e-ae952c785ead");
	public static final XdsTag<XdsValueClassificationList> T_ConfidentialityCode = XdsTag.classificationList("confidentialityCode",
			"urn:uuid:f4f85eac-e6cb-4883-b524-f2705394840f");
	public static final XdsTag<XdsValueClassificationList> T_EventCode = XdsTag.classificationList("eventCodeList", "urn:uuid:2c6b8cb7-8b2a-4051-b291-b1ae6a575ef4");
	public static final XdsTag<XdsValueClassificationList> T_Authors = XdsTag.classificationList("authors", "urn:uuid:93606bcf-9494-43ec-9b4e-a7748d1a838d");
	public static final XdsTag<XdsValueString> T_Name = XdsTag.localizedString("title", "Name");
	public static final XdsTag<XdsValueString> T_Description = XdsTag.localizedString("comments", "Description");
	public static final XdsTag<XdsValueString> T_LanguageCode = XdsTag.slot("languageCode", "languageCode");
	public static final XdsTag<XdsValueString> T_RepositoryUniqueId = XdsTag.slot("repositoryUniqueId", "repositoryUniqueId");
	public static final XdsTag<XdsValueStringList> T_LegalAuthenticator = XdsTag.slotList("legalAuthenticator", "legalAuthenticator");
	public static final XdsTag<XdsValueStringList> T_SourcePatientInfo = XdsTag.slotList("sourcePatientInfo", "sourcePatientInfo");
	public static final com.lanbelor.xds.parser.tags.XdsTagDate T_ServiceStartTime = XdsTag.slotDate("serviceStartTime", "serviceStartTime");
	public static final com.lanbelor.xds.parser.tags.XdsTagDate T_ServiceStopTime = XdsTag.slotDate("serviceStopTime", "serviceStopTime");
	/** The electronic signature (CAdES token, compressed and base64, in numbered chunks) of the document. */
	public static final XdsTag<XdsValueStringList> T_TsToken = XdsTag.slotList("TsToken", "TsToken");
	/** The time of the signature's time-stamp. */
	public static final XdsTag<XdsValueString> T_TsCreationTime = XdsTag.slot("TsCreationTime", "TsCreationTime");
	/** The signatures of retrieved documents in a response slot list, "('uid','token')" entries. */
	public static final XdsTag<XdsValueStringList> T_TsTokenInfo = XdsTag.slotList("TsTokenInfo", "TsTokenInfo");

	/** All slots of the entry (each with its Slot element as XML reference). */
	public static final XdsTag<com.lanbelor.xds.parser.obj.values.XdsValueObj<List<XdsValueStringList>>> T_ALL_Slots = XdsTag.allSlots("allSlots");

	private static final List<XdsTag<?>> TAGS = Arrays.<XdsTag<?>>asList(T_ID, T_LID, T_Status, T_PatId, T_UniqueID, T_SourcePatientId,
			T_CreationTime, T_MimeType, T_Hash, T_Size, T_RefIdList, T_ElgaHash, T_ElgaFlag, T_AuthorInstitution, T_TypeCode,
			T_ClassCode, T_FormatCode, T_HealthcareFacilityTypeCode, T_PracticeSettingCode, T_ConfidentialityCode, T_EventCode, T_Authors, T_Name,
			T_Description, T_LanguageCode, T_RepositoryUniqueId, T_LegalAuthenticator, T_SourcePatientInfo, T_ServiceStartTime, T_ServiceStopTime);

	private final List<XdsDoc> docChilds = new ArrayList<XdsDoc>();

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
	 * The bytes of the document of this entry in a Provide-and-Register message (the xdsb:Document of
	 * the entry's id): inline (base64) or the MIME part its XOP include names.
	 */
	public byte[] attachmentForUUID(SOAPMessage soap, STL log) throws SException
	{
		String id = (String) getId().value();
		try
		{
			NodeList docs = soap.getSOAPBody().getElementsByTagNameNS(XDSB_NS, "Document");
			for (int i = 0; i < docs.getLength(); i++)
			{
				Element d = (Element) docs.item(i);
				if (!d.getAttribute("id").equals(id)) continue;
				NodeList include = d.getElementsByTagNameNS(XOP_NS, "Include");
				if (include.getLength() == 0) return Base64.getMimeDecoder().decode(d.getTextContent().trim());
				String cid = URLDecoder.decode(((Element) include.item(0)).getAttribute("href").replaceFirst("^cid:", ""), StandardCharsets.UTF_8);
				Iterator<?> parts = soap.getAttachments();
				while (parts.hasNext())
				{
					AttachmentPart part = (AttachmentPart) parts.next();
					if (part.getContentId() != null && part.getContentId().replaceAll("^<|>$", "").equals(cid)) return part.getRawContentBytes();
				}
				throw new SException(SExceptionInfoXDS.IHE_XDSRepositoryMetadataError, "attachment " + cid + " of document " + id + " is missing");
			}
		}
		catch (SOAPException e)
		{
			throw new SException(SExceptionInfoXDS.IHE_XDSRepositoryMetadataError, "unable to read the document " + id + ": " + e.getMessage(), toString(), e);
		}
		log.debug("no document for entry " + id + " in the message");
		return null;
	}

	/**
	 * The document of this entry in a Provide-and-Register message: as its attachment part when it
	 * comes as MIME part and asAttachmentPart is set, else its bytes; null when the message has none.
	 */
	@SuppressWarnings("unchecked")
	public <T> T attachmentForUUID(SOAPMessage soap, STL log, boolean asAttachmentPart) throws SException
	{
		if (!asAttachmentPart) return (T) attachmentForUUID(soap, log);
		String id = (String) getId().value();
		try
		{
			NodeList docs = soap.getSOAPBody().getElementsByTagNameNS(XDSB_NS, "Document");
			for (int i = 0; i < docs.getLength(); i++)
			{
				Element d = (Element) docs.item(i);
				if (!d.getAttribute("id").equals(id)) continue;
				NodeList include = d.getElementsByTagNameNS(XOP_NS, "Include");
				if (include.getLength() == 0) return (T) attachmentForUUID(soap, log);
				String cid = URLDecoder.decode(((Element) include.item(0)).getAttribute("href").replaceFirst("^cid:", ""), StandardCharsets.UTF_8);
				Iterator<?> parts = soap.getAttachments();
				while (parts.hasNext())
				{
					AttachmentPart part = (AttachmentPart) parts.next();
					if (part.getContentId() != null && part.getContentId().replaceAll("^<|>$", "").equals(cid)) return (T) part;
				}
				return null;
			}
		}
		catch (SOAPException e)
		{
			throw new SException(SExceptionInfoXDS.IHE_XDSRepositoryMetadataError, "unable to read the document " + id + ": " + e.getMessage(), toString(), e);
		}
		log.debug("no document for entry " + id + " in the message");
		return null;
	}

	/**
	 * Removes the slot of this tag from the entry.
	 */
	public void removeSlot(XdsTag<?> tag, STL log)
	{
		getTagMap().remove(tag.getId());
		Element ro = getXmlRef();
		if (ro == null) return;
		for (Element slot : XdsTag.children(ro, "Slot"))
		{
			if (!tag.slotName().equals(slot.getAttribute("name"))) continue;
			ro.removeChild(slot);
			log.debug("removed slot " + tag.slotName() + " of " + getId().value());
		}
	}

	/**
	 * Adds the value to the slot of this tag (the slot made when the entry has none).
	 */
	public void addSlotValue(XdsTag<?> tag, String value, STL log)
	{
		addSlotValue(tag, Arrays.asList(value), log);
	}

	/**
	 * Adds the values, in order, to the slot of this tag (the slot made when the entry has none).
	 */
	public void addSlotValue(XdsTag<?> tag, List<String> values, STL log)
	{
		getTagMap().remove(tag.getId());
		Element ro = getXmlRef();
		Element slot = XdsTag.slot(ro, tag.slotName());
		if (slot == null)
		{
			slot = XdsMetadataBuilder.createSlot(ro.getOwnerDocument(), tag.slotName(), values);
			// slots come first in a registry object (before Name, Description, Classification, ...)
			Node first = ro.getFirstChild();
			while (first != null && (!(first instanceof Element) || "Slot".equals(first.getLocalName())))
				first = first.getNextSibling();
			ro.insertBefore(slot, first);
			return;
		}
		List<Element> lists = XdsTag.children(slot, "ValueList");
		Element valueList = lists.get(0);
		for (String v : values)
		{
			Element value = ro.getOwnerDocument().createElementNS(XdsTag.RIM_NS, "rim:Value");
			value.setTextContent(v);
			valueList.appendChild(value);
		}
		log.debug("added " + values.size() + " values to slot " + tag.slotName());
	}

	/**
	 * The entry's id (entryUUID); when it has none: an exception when mandatory, else null.
	 */
	public String getUUID(boolean mandatory) throws SException
	{
		XdsValueString v = T_ID.read(this, mandatory);
		return v != null ? v.value() : null;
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

	/**
	 * The document's reference ids (referenceIdList); when it has none: an exception when mandatory,
	 * else null.
	 */
	public List<String> getRefIdList(boolean mandatory) throws SException
	{
		XdsValueStringList v = T_RefIdList.read(this, mandatory);
		return v != null ? v.value() : null;
	}

	/**
	 * The documents related to this one as its children (replacements, addenda, transformations);
	 * the entries of a query response stand side by side, with none.
	 */
	public XdsIteratorDocChilds iteratorDocChilds()
	{
		return new XdsIteratorDocChilds(docChilds);
	}
}
