package com.lanbelor.xds.source.metadata;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.source.io.RequestDocumentV3;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.query.metadata.AssociationItem;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.FolderItem;
import com.lanbelor.xds.query.metadata.SubmissionSetItem;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Creates the metadata update requests of ITI-57 (lcm:SubmitObjectsRequest): a submission set and,
 * per updated document entry, an association from the submission set to the entry whose type
 * names the update and whose slots carry the new values.
 */
public class MetadataUpdateCreator
{
	public static final String LCM_NS = "urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0";
	public static final String RIM_NS = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";
	public static final String ASSOC_UPDATE_AVAILABILITY_STATUS = "urn:ihe:iti:2010:AssociationType:UpdateAvailabilityStatus";
	/**
	 * The update of the ELGA attributes of a document entry without a new version.
	 */
	public static final String ASSOC_NON_VERSIONING_UPDATE = "urn:elga:iti:xds:2014:NonVersioningUpdate";
	public static final String SLOT_ELGA_HASH = "urn:elga-bes:elgaHash";
	public static final String SLOT_ELGA_FLAG = "urn:elga-bes:elgaFlag";
	public static final String RMD_NS = "urn:ihe:iti:rmd:2017";
	public static final String XDSB_NS = "urn:ihe:iti:xds-b:2007";
	public static final String STATUS_APPROVED = "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved";
	public static final String STATUS_DEPRECATED = "urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated";

	public MetadataUpdateCreator()
	{
	}

	/**
	 * @param restrictedUpdate whether the update goes out as a restricted update (ITI-92); its
	 *            request is the one of ITI-57, only the transaction differs
	 */
	public MetadataUpdateCreator(boolean restrictedUpdate)
	{
	}

	/**
	 * Trigger event AvailabilityStatusUpdate for each of the entries (by entryUUID): from Approved to
	 * Deprecated.
	 */
	public Document createDeprecateDocuments(String[] entryUUIDs, SubmissionSetMetadata subSet) throws SException
	{
		Element rol = newRequest();
		String ssId = submissionSet(rol, subSet);
		for (String uuid : entryUUIDs)
		{
			Element assoc = association(rol, ssId, uuid, ASSOC_UPDATE_AVAILABILITY_STATUS);
			slot(assoc, "OriginalStatus", STATUS_APPROVED);
			slot(assoc, "NewStatus", STATUS_DEPRECATED);
		}
		return rol.getOwnerDocument();
	}

	/**
	 * Trigger event DocumentEntry metadata update: the entry's metadata as a new version of it (a new
	 * entryUUID, the entry's logicalID), a member of the submission set whose association names the
	 * version it replaces (PreviousVersion).
	 */
	public Document createUpdatePreviousVersion(DocumentItem item, SubmissionSetMetadata subSet) throws SException
	{
		return createUpdatePreviousVersion(item, subSet, true, true);
	}

	/**
	 * As above.
	 *
	 * @param newEntryUUID whether the new version gets a new entryUUID (else the item's is kept, as
	 *            the caller set it)
	 * @param previousVersion whether the association names the replaced version (PreviousVersion)
	 */
	public Document createUpdatePreviousVersion(DocumentItem item, SubmissionSetMetadata subSet, boolean newEntryUUID, boolean previousVersion)
			throws SException
	{
		return newVersion(new MetadataCreator(new DocumentMetadata[] { item }, newIds(subSet), null), item.getUUID(), item.getLogicalID(),
				item.getVersion(), newEntryUUID, previousVersion);
	}

	/**
	 * Trigger event Folder metadata update: the folder's metadata as a new version of it.
	 */
	public Document createUpdatePreviousVersion(FolderItem folder, SubmissionSetMetadata subSet) throws SException
	{
		return newVersion(new MetadataCreator(new DocumentMetadata[0], newIds(subSet), folder), folder.getUUID(), folder.getLogicalID(),
				folder.getVersion(), true, true);
	}

	private Document newVersion(MetadataCreator creator, String uuid, String logicalID, String version, boolean newEntryUUID,
			boolean previousVersion) throws SException
	{
		try
		{
			String newId = newEntryUUID ? "urn:uuid:" + UUID.randomUUID() : uuid;
			Document doc = new RequestDocumentV3().convertToV3(creator.create());
			NodeList all = doc.getElementsByTagNameNS(RIM_NS, "*");
			for (int i = 0; i < all.getLength(); i++)
			{
				Element e = (Element) all.item(i);
				for (String a : new String[] { "id", "classifiedObject", "registryObject", "targetObject" })
					if (uuid.equals(e.getAttribute(a))) e.setAttribute(a, newId);
				if (newId.equals(e.getAttribute("id")) && !"Association".equals(e.getLocalName()))
					e.setAttribute("lid", logicalID != null ? logicalID : uuid);
				if (previousVersion && "Association".equals(e.getLocalName()) && newId.equals(e.getAttribute("targetObject")))
					slot(e, "PreviousVersion", version != null ? version : "1");
			}
			return doc;
		}
		catch (ParserConfigurationException e)
		{
			throw new SException(SExceptionInfoXDS.UnexpectedError, e.getMessage(), e);
		}
	}

	/**
	 * Trigger event AvailabilityStatusUpdate: the entry's status from its current one to the new one.
	 */
	public Document createUpdateAvailabilityStatus(DocumentItem item, String newStatus, SubmissionSetMetadata subSet)
			throws SException
	{
		return updateAvailabilityStatus(item.getUUID(), item.getDocumentStatus(), newStatus, subSet);
	}

	/**
	 * Trigger event AvailabilityStatusUpdate of a folder.
	 */
	public Document createUpdateAvailabilityStatus(FolderItem item, String newStatus, SubmissionSetMetadata subSet) throws SException
	{
		return updateAvailabilityStatus(item.getUUID(), item.getFolderStatus(), newStatus, subSet);
	}

	/**
	 * Trigger event AvailabilityStatusUpdate of an association.
	 */
	public Document createUpdateAvailabilityStatus(AssociationItem item, String newStatus, SubmissionSetMetadata subSet)
			throws SException
	{
		return updateAvailabilityStatus(item.getId(), item.getAssociationStatus(), newStatus, subSet);
	}

	private Document updateAvailabilityStatus(String uuid, String originalStatus, String newStatus, SubmissionSetMetadata subSet)
			throws SException
	{
		Element rol = newRequest();
		String ssId = submissionSet(rol, subSet);
		Element assoc = association(rol, ssId, uuid, ASSOC_UPDATE_AVAILABILITY_STATUS);
		slot(assoc, "OriginalStatus", originalStatus);
		slot(assoc, "NewStatus", newStatus);
		return rol.getOwnerDocument();
	}

	/**
	 * The associations (their source, target and type) as new members of a submission set; null for
	 * none.
	 */
	public Document createSubmitAssociation(List<AssociationItem> associations, SubmissionSetMetadata subSet) throws SException
	{
		if (associations == null || associations.isEmpty()) return null;
		Element rol = newRequest();
		String ssId = submissionSet(rol, subSet);
		for (AssociationItem item : associations)
			association(rol, ssId, association(rol, item.getSource(), item.getTarget(), item.getAssociationType()).getAttribute("id"),
					"urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember");
		return rol.getOwnerDocument();
	}

	/**
	 * A relation (e.g. APND, RPLC, signs) from the source document to the target document as a new
	 * member of a submission set.
	 */
	public Document createSubmitAssociation(DocumentItem source, DocumentItem target, String relation, SubmissionSetMetadata subSet)
			throws SException
	{
		AssociationItem item = new AssociationItem(STATUS_APPROVED, null, source.getUUID(), target.getUUID(), relation);
		return createSubmitAssociation(java.util.Collections.singletonList(item), subSet);
	}

	/**
	 * Trigger event NonVersioningUpdate: per row {entryUUID, ElgaHash, ElgaFlag} the new ELGA values
	 * (a null value is left unchanged).
	 */
	public Document createNonVersioningUpdate(String[][] docElgaDatas, SubmissionSetMetadata subSet) throws SException
	{
		Element rol = newRequest();
		String ssId = submissionSet(rol, subSet);
		for (String[] row : docElgaDatas)
		{
			Element assoc = association(rol, ssId, row[0], ASSOC_NON_VERSIONING_UPDATE);
			if (row[1] != null) slot(assoc, SLOT_ELGA_HASH, row[1]);
			if (row[2] != null) slot(assoc, SLOT_ELGA_FLAG, row[2]);
		}
		return rol.getOwnerDocument();
	}

	/**
	 * Trigger event NonVersioningUpdate of one document entry: the new ELGA values are the entry's
	 * custom slots of their names (an absent slot is left unchanged).
	 */
	public Document createNonVersioningUpdate(DocumentItem doc, SubmissionSetMetadata subSet) throws SException
	{
		return createNonVersioningUpdate(new String[][] { { doc.getUUID(), customSlot(doc, SLOT_ELGA_HASH), customSlot(doc, SLOT_ELGA_FLAG) } }, subSet);
	}

	private static String customSlot(DocumentItem doc, String name)
	{
		List<String> values = doc.getCustomSlotMap() != null ? doc.getCustomSlotMap().get(name) : null;
		return values != null && !values.isEmpty() ? values.get(values.size() - 1) : null;
	}

	/**
	 * ITI-86 Remove Documents (rmd:RemoveDocumentsRequest): per document entry a DocumentRequest with
	 * its homeCommunityId (when known), repositoryUniqueId and uniqueId.
	 */
	public Document createRemoveDocuments(List<DocumentItem> docs) throws SException
	{
		Document doc = newDocument();
		Element rq = doc.createElementNS(RMD_NS, "rmd:RemoveDocumentsRequest");
		doc.appendChild(rq);
		for (DocumentItem item : docs)
		{
			Element dr = doc.createElementNS(XDSB_NS, "xdsb:DocumentRequest");
			rq.appendChild(dr);
			if (item.getHomeCommunityID() != null)
				xdsb(dr, "HomeCommunityId", item.getHomeCommunityID());
			xdsb(dr, "RepositoryUniqueId", item.getRepositoryUniqueID());
			xdsb(dr, "DocumentUniqueId", item.getUniqueID());
		}
		return doc;
	}

	/**
	 * ITI-62 Delete Document Set (lcm:RemoveObjectsRequest): an ObjectRef for each document entry,
	 * folder, submission set and association given (null lists give none).
	 */
	public Document createDeleteDocumentSet(List<DocumentItem> docs, List<FolderItem> folders, List<SubmissionSetItem> subSets,
			List<AssociationItem> assocs) throws SException
	{
		List<String> ids = new ArrayList<String>();
		if (docs != null)
			for (DocumentItem item : docs)
				ids.add(item.getUUID());
		if (folders != null)
			for (FolderItem item : folders)
				ids.add(item.getUUID());
		if (subSets != null)
			for (SubmissionSetItem item : subSets)
				ids.add(item.getUUID());
		if (assocs != null)
			for (AssociationItem item : assocs)
				ids.add(item.getId());
		Document doc = newDocument();
		Element rq = doc.createElementNS(LCM_NS, "lcm:RemoveObjectsRequest");
		doc.appendChild(rq);
		Element refs = add(rq, "ObjectRefList");
		for (String id : ids)
			add(refs, "ObjectRef").setAttribute("id", id);
		return doc;
	}

	private static void xdsb(Element parent, String name, String value)
	{
		Element e = parent.getOwnerDocument().createElementNS(XDSB_NS, "xdsb:" + name);
		e.setTextContent(value);
		parent.appendChild(e);
	}

	private static Document newDocument() throws SException
	{
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		try
		{
			return f.newDocumentBuilder().newDocument();
		}
		catch (ParserConfigurationException e)
		{
			throw new SException(SExceptionInfoXDS.UnexpectedError, e.getMessage(), e);
		}
	}

	/**
	 * A new request; answers its RegistryObjectList.
	 */
	private Element newRequest() throws SException
	{
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document doc;
		try
		{
			doc = f.newDocumentBuilder().newDocument();
		}
		catch (ParserConfigurationException e)
		{
			throw new SException(SExceptionInfoXDS.UnexpectedError, e.getMessage(), e);
		}
		Element rq = doc.createElementNS(LCM_NS, "lcm:SubmitObjectsRequest");
		doc.appendChild(rq);
		return add(rq, "RegistryObjectList");
	}

	/**
	 * The submission set of an update, one of its own (a queried set's ids are registered): given a
	 * new entryUUID and uniqueId.
	 */
	private static SubmissionSetMetadata newIds(SubmissionSetMetadata ss)
	{
		ss.setUUID(MetadataCreator.newId());
		ss.setUniqueID(MetadataCreator.newUniqueId());
		return ss;
	}

	/**
	 * The submission set (RegistryPackage classified as SubmissionSet) with new ids; answers its id.
	 */
	private String submissionSet(Element rol, SubmissionSetMetadata ss)
	{
		String id = newIds(ss).getUUID();
		Element rp = add(rol, "RegistryPackage");
		rp.setAttribute("id", id);
		rp.setAttribute("objectType", "urn:oasis:names:tc:ebxml-regrep:ObjectType:RegistryObject:RegistryPackage");
		slot(rp, "submissionTime", ss.getSubmissionTime());
		localized(add(rp, "Name"), ss.getName());
		localized(add(rp, "Description"), ss.getDescription());
		if (ss.getAuthor() != null)
		{
			for (AuthorMetadata author : ss.getAuthor())
			{
				Element c = classification(rp, id, "urn:uuid:a7058bb9-b4e4-4307-ba5b-e3f0ab85e12d", "");
				slot(c, "authorInstitution", author.getAuthorInstitution());
				if (author.getAuthorPerson() != null) slot(c, "authorPerson", author.getAuthorPerson());
			}
		}
		if (ss.getContentTypeCode() != null)
		{
			Element c = classification(rp, id, "urn:uuid:aa543740-bdda-424e-8c96-df4873be8500", ss.getContentTypeCode().getNodeRepresentation());
			slot(c, "codingScheme", ss.getContentTypeCode().getSchema());
			localized(add(c, "Name"), ss.getContentTypeCode().getValue());
		}
		externalIdentifier(rp, id, "urn:uuid:96fdda7c-d067-4183-912e-bf5ee74998a8", ss.getUniqueID(), "XDSSubmissionSet.uniqueId");
		externalIdentifier(rp, id, "urn:uuid:554ac39e-e3fe-47fe-b233-965d2a147832", ss.getSourceID(), "XDSSubmissionSet.sourceId");
		externalIdentifier(rp, id, "urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446", ss.getPatientID(), "XDSSubmissionSet.patientId");
		Element c = add(rol, "Classification");
		c.setAttribute("id", "urn:uuid:" + UUID.randomUUID());
		c.setAttribute("classifiedObject", id);
		c.setAttribute("classificationNode", "urn:uuid:a54d6aa5-d40d-43f9-88c5-b4633d873bdd");
		return id;
	}

	private Element association(Element rol, String source, String target, String type)
	{
		Element a = add(rol, "Association");
		a.setAttribute("id", "urn:uuid:" + UUID.randomUUID());
		a.setAttribute("associationType", type);
		a.setAttribute("sourceObject", source);
		a.setAttribute("targetObject", target);
		return a;
	}

	private Element classification(Element parent, String classified, String scheme, String nodeRepresentation)
	{
		Element c = add(parent, "Classification");
		c.setAttribute("id", "urn:uuid:" + UUID.randomUUID());
		c.setAttribute("classificationScheme", scheme);
		c.setAttribute("classifiedObject", classified);
		c.setAttribute("nodeRepresentation", nodeRepresentation);
		return c;
	}

	private void externalIdentifier(Element parent, String registryObject, String scheme, String value, String name)
	{
		if (value == null) return;
		Element e = add(parent, "ExternalIdentifier");
		e.setAttribute("id", "urn:uuid:" + UUID.randomUUID());
		e.setAttribute("registryObject", registryObject);
		e.setAttribute("identificationScheme", scheme);
		e.setAttribute("value", value);
		localized(add(e, "Name"), name);
	}

	private void slot(Element parent, String name, String value)
	{
		if (value == null) return;
		slot(parent, name, java.util.Collections.singletonList(value));
	}

	private void slot(Element parent, String name, List<String> values)
	{
		if (values == null) return;
		Element slot = add(parent, "Slot");
		slot.setAttribute("name", name);
		Element vl = add(slot, "ValueList");
		for (String v : values)
			add(vl, "Value").setTextContent(v);
	}

	private void localized(Element parent, String value)
	{
		if (value == null) return;
		add(parent, "LocalizedString").setAttribute("value", value);
	}

	private static Element add(Element parent, String rimName)
	{
		Element e = parent.getOwnerDocument().createElementNS(RIM_NS, "rim:" + rimName);
		parent.appendChild(e);
		return e;
	}
}
