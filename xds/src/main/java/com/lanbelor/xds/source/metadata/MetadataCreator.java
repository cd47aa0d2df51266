package com.lanbelor.xds.source.metadata;

import com.lanbelor.exception.SException;
import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.metadata.FolderMetadata;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.metadata.SourceDocumentItem;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.source.metadata.validation.DocumentValidation;
import com.lanbelor.xds.source.metadata.validation.exception.MetadataCreationException;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.FolderItem;
import com.lanbelor.xds.query.metadata.SubmissionSetItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Creates the SubmitObjectsRequest (ebXML registry 2.1, unprefixed) of a submission set with its
 * documents and, optionally, a folder holding those of the documents that are its members. The
 * ExtrinsicObjects, packages and associations take the entryUUIDs of the given metadata as ids;
 * the packages carry their classification node (submission set, folder) as objectType too.
 */
public class MetadataCreator
{
	public static final String	RS_NS				= "urn:oasis:names:tc:ebxml-regrep:registry:xsd:2.1";
	public static final String	RIM_NS				= "urn:oasis:names:tc:ebxml-regrep:rim:xsd:2.1";

	private static final String	DOCUMENT_ENTRY		= "urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1";
	private static final String	SUBMISSION_SET		= "urn:uuid:a54d6aa5-d40d-43f9-88c5-b4633d873bdd";
	private static final String	FOLDER				= "urn:uuid:d9d542f3-6cc4-48b6-8870-ea235fbc94c2";

	private final SourceDocumentItem[]	documents;
	private final SubmissionSetMetadata	submissionSet;
	private final FolderMetadata		folder;
	private Document					doc;

	/**
	 * @param documents the documents (with their metadata)
	 * @param submissionSet the submission set
	 * @param folder the folder, null for none
	 */
	public MetadataCreator(SourceDocumentItem[] documents, SubmissionSetItem submissionSet, FolderMetadata folder)
	{
		this.documents = documents;
		this.submissionSet = submissionSet;
		this.folder = folder;
	}

	/**
	 * The documents (with their metadata) of a submission set that is no query result. A document
	 * without entryUUID gets a new one, a submission set without entryUUID or uniqueId new ones.
	 */
	public MetadataCreator(SourceDocumentItem[] documents, SubmissionSetMetadata submissionSet, FolderMetadata folder)
	{
		this.documents = documents;
		for(SourceDocumentItem document : documents)
			withId(document.getMetadata());
		this.submissionSet = withIds(submissionSet);
		this.folder = folder;
	}

	/**
	 * A submission of document metadata without content. A submission set without entryUUID or
	 * uniqueId gets new ones.
	 *
	 * @param documents the documents' metadata
	 * @param submissionSet the submission set
	 * @param folder the folder, null for none
	 */
	public MetadataCreator(DocumentMetadata[] documents, SubmissionSetMetadata submissionSet, FolderMetadata folder)
	{
		this.documents = new SourceDocumentItem[documents.length];
		for(int i = 0; i < documents.length; i++)
		{
			final DocumentMetadata m = withId(documents[i]);
			this.documents[i] = new SourceDocumentItem()
			{
				public java.io.File getDocument()
				{
					return null;
				}

				public DocumentMetadata getMetadata()
				{
					return m;
				}

				private String documentID = null;

				public String getDocumentID()
				{
					return documentID;
				}

				public void setDocumentID(String documentID)
				{
					this.documentID = documentID;
				}
			};
		}
		this.submissionSet = withIds(submissionSet);
		this.folder = folder;
	}

	/**
	 * A submission of one document's metadata without content (none for null).
	 */
	public MetadataCreator(DocumentMetadata document, SubmissionSetMetadata submissionSet, FolderMetadata folder)
	{
		this(document == null ? new DocumentMetadata[0] : new DocumentMetadata[] { document }, submissionSet, folder);
	}

	/**
	 * The document, given a new entryUUID where it has none (e.g. a new version of a replaced one).
	 */
	private static DocumentMetadata withId(DocumentMetadata document)
	{
		if(document != null && (document.getUUID() == null || document.getUUID().isEmpty()))
			document.setUUID(newId());
		return document;
	}

	/**
	 * The submission set, given a new entryUUID and uniqueId where it has none.
	 */
	private static SubmissionSetMetadata withIds(SubmissionSetMetadata submissionSet)
	{
		if(submissionSet.getUUID() == null)
			submissionSet.setUUID(newId());
		if(submissionSet.getUniqueID() == null)
			submissionSet.setUniqueID(newUniqueId());
		return submissionSet;
	}

	private DocumentValidation documentValidator = null;

	/**
	 * The check each document entry's metadata passes before the submission is created; null for
	 * none.
	 */
	public void setDocumentValidator(DocumentValidation documentValidator)
	{
		this.documentValidator = documentValidator;
	}

	/**
	 * The submission set of this submission.
	 */
	public DocumentMetadata[] getDocumentMetadata()
	{
		DocumentMetadata[] metadata = new DocumentMetadata[documents.length];
		for (int i = 0; i < documents.length; i++)
			metadata[i] = documents[i].getMetadata();
		return metadata;
	}

	public SubmissionSetMetadata getSubmissionSetMetadata()
	{
		return submissionSet;
	}

	/**
	 * The submission as create() makes it; with a home community id (a cross-community submission)
	 * its registry objects carry it as their home attribute.
	 */
	public Document create(String homeCommunityID) throws MetadataCreationException
	{
		Document d = create();
		if(homeCommunityID != null)
			for(org.w3c.dom.Node n = d.getDocumentElement().getFirstChild().getFirstChild(); n != null; n = n.getNextSibling())
				if(n instanceof Element)
					((Element) n).setAttribute("home", homeCommunityID);
		return d;
	}

	public Document create() throws MetadataCreationException
	{
		// new entries without uniqueId (e.g. imported from media) get new ones
		for(SourceDocumentItem item : documents)
			if(item.getMetadata().getUniqueID() == null)
				item.getMetadata().setUniqueID(newUniqueId());
		if(folder != null && folder.isCreateFolder() && folder.getUniqueID() == null)
			folder.setUniqueID(newUniqueId());
		if(documentValidator != null)
			for(SourceDocumentItem item : documents)
				try
				{
					documentValidator.validate(item.getMetadata());
				}
				catch(SException e)
				{
					throw new MetadataCreationException(e);
				}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		try
		{
			doc = factory.newDocumentBuilder().newDocument();
		}
		catch(ParserConfigurationException e)
		{
			throw new MetadataCreationException(e);
		}
		Element sor = doc.createElementNS(RS_NS, "SubmitObjectsRequest");
		doc.appendChild(sor);
		Element list = add(sor, "LeafRegistryObjectList");

		String ssId = submissionSet.getUUID();
		for(SourceDocumentItem item : documents)
			list.appendChild(extrinsicObject(item.getMetadata()));

		Element ss = registryPackage(list, ssId, SUBMISSION_SET, submissionSet.getName(), submissionSet.getDescription());
		slot(ss, "submissionTime", submissionSet.getSubmissionTime());
		authors(ss, ssId, "urn:uuid:a7058bb9-b4e4-4307-ba5b-e3f0ab85e12d", submissionSet.getAuthor());
		code(ss, ssId, "urn:uuid:aa543740-bdda-424e-8c96-df4873be8500", submissionSet.getContentTypeCode());
		identifier(ss, "urn:uuid:96fdda7c-d067-4183-912e-bf5ee74998a8", submissionSet.getUniqueID(), "XDSSubmissionSet.uniqueId");
		identifier(ss, "urn:uuid:554ac39e-e3fe-47fe-b233-965d2a147832", submissionSet.getSourceID(), "XDSSubmissionSet.sourceId");
		identifier(ss, "urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446", submissionSet.getPatientID(), "XDSSubmissionSet.patientId");
		nodeClassification(list, ssId, SUBMISSION_SET);

		// a folder that exists already (createFolder false) only gets the documents as members
		if(folder != null && folder.isCreateFolder())
		{
			// a new folder without entryUUID gets one, as documents and submission sets do
			if(folder.getUUID() == null || folder.getUUID().isEmpty())
				folder.setUUID(newId());
			String fdId = folder.getUUID();
			Element fd = registryPackage(list, fdId, FOLDER, folder.getName(), folder.getDescription());
			if(folder.getCodeList() != null)
				for(IHEClassification c : folder.getCodeList())
					code(fd, fdId, "urn:uuid:1ba97051-7806-41a8-a48b-8fce7af683c5", c);
			identifier(fd, "urn:uuid:75df8f67-9973-4fbe-a900-df66cefecc5a", folder.getUniqueID(), "XDSFolder.uniqueId");
			identifier(fd, "urn:uuid:f64ffdf0-4b97-4e06-b79f-a52b38ec2f8a", folder.getPatientID(), "XDSFolder.patientId");
			nodeClassification(list, fdId, FOLDER);
			association(list, newId(), ssId, fdId, true);
		}

		for(SourceDocumentItem item : documents)
		{
			String docId = item.getMetadata().getUUID();
			association(list, newId(), ssId, docId, true);
			DocumentMetadata m = item.getMetadata();
			if(m.getParentDocumentID() != null && m.getParentDocumentRelationship() != null)
			{
				// the document's relationship (RPLC, APND, XFRM, ...) to its parent document
				Element a = add(list, "Association");
				a.setAttribute("id", newId());
				a.setAttribute("associationType", m.getParentDocumentRelationship());
				a.setAttribute("sourceObject", docId);
				a.setAttribute("targetObject", m.getParentDocumentID());
			}
			if(folder != null && isInFolder(docId))
			{
				String folderAssociation = newId();
				association(list, folderAssociation, folder.getUUID(), docId, false);
				association(list, newId(), ssId, folderAssociation, false);
			}
		}
		return doc;
	}

	private boolean isInFolder(String docId)
	{
		// a folder given by its metadata holds all documents of the submission
		if(!(folder instanceof FolderItem))
			return true;
		for(DocumentItem d : ((FolderItem) folder).getDocuments())
			if(docId.equals(d.getUUID()))
				return true;
		return false;
	}

	private Element extrinsicObject(DocumentMetadata m)
	{
		String id = m.getUUID();
		Element eo = doc.createElementNS(RIM_NS, "ExtrinsicObject");
		eo.setAttribute("id", id);
		eo.setAttribute("mimeType", m.getMimeType() != null ? m.getMimeType().getMimeType() : "application/octet-stream");
		eo.setAttribute("objectType", DOCUMENT_ENTRY);
		localized(eo, "Name", m.getName());
		localized(eo, "Description", m.getDescription());
		slot(eo, "creationTime", m.getCreationTime());
		slot(eo, "languageCode", m.getLanguageCode());
		slot(eo, "legalAuthenticator", m.getLegalAuthenticator());
		slot(eo, "serviceStartTime", m.getServiceStartTime());
		slot(eo, "serviceStopTime", m.getServiceStopTime());
		slot(eo, "sourcePatientId", m.getSourceRecordTargetID());
		slot(eo, "sourcePatientInfo", m.getSourceRecordTargetInfo());
		slot(eo, "urn:ihe:iti:xds:2013:referenceIdList", m.getReferenceIdList());
		// a registered entry's new version (a metadata update) stays at the repository of its content
		if(m instanceof DocumentItem)
			slot(eo, "repositoryUniqueId", ((DocumentItem) m).getRepositoryUniqueID());
		if(m.getCustomSlotMap() != null)
			for(Map.Entry<String, List<String>> e : m.getCustomSlotMap().entrySet())
				slot(eo, e.getKey(), e.getValue());
		authors(eo, id, "urn:uuid:93606bcf-9494-43ec-9b4e-a7748d1a838d", m.getAuthor());
		code(eo, id, "urn:uuid:41a5887f-8865-4c09-adf7-e362475b143a", m.getClassCode());
		if(m.getConfidentialityCode() != null)
			for(IHEClassification c : m.getConfidentialityCode())
				code(eo, id, "urn:uuid:f4f85eac-e6cb-4883-b524-f2705394840f", c);
		if(m.getEventCode() != null)
			for(IHEClassification c : m.getEventCode())
				code(eo, id, "urn:uuid:2c6b8cb7-8b2a-4051-b291-b1ae6a575ef4", c);
		code(eo, id, "urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d", m.getFormatCode());
		code(eo, id, "urn:uuid:f33fb8ac-18af-42cc-ae0e-ed0b0bdb91e1", m.getHealthcareFacilityCode());
		code(eo, id, "urn:uuid:cccf5598-8b07-4b77-a05e-ae952c785ead", m.getPracticeSettingCode());
		code(eo, id, "urn:uuid:f0306f51-975f-434e-a61c-c59651d9da31", m.getTypeCode());
		identifier(eo, "urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427", m.getPatientID(), "XDSDocumentEntry.patientId");
		identifier(eo, "urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab", m.getUniqueID(), "XDSDocumentEntry.uniqueId");
		return eo;
	}

	private Element registryPackage(Element list, String id, String node, String name, String description)
	{
		Element rp = add(list, "RegistryPackage");
		rp.setAttribute("id", id);
		rp.setAttribute("objectType", node);
		localized(rp, "Name", name);
		localized(rp, "Description", description);
		return rp;
	}

	private void nodeClassification(Element list, String id, String node)
	{
		Element c = add(list, "Classification");
		c.setAttribute("classifiedObject", id);
		c.setAttribute("classificationNode", node);
	}

	private void association(Element list, String id, String source, String target, boolean original)
	{
		Element a = add(list, "Association");
		a.setAttribute("id", id);
		a.setAttribute("associationType", "HasMember");
		a.setAttribute("sourceObject", source);
		a.setAttribute("targetObject", target);
		if(original)
			slot(a, "SubmissionSetStatus", "Original");
	}

	private void authors(Element object, String id, String scheme, List<AuthorMetadata> authors)
	{
		if(authors == null)
			return;
		for(AuthorMetadata author : authors)
		{
			Element c = add(object, "Classification");
			c.setAttribute("classificationScheme", scheme);
			c.setAttribute("classifiedObject", id);
			c.setAttribute("nodeRepresentation", "");
			slot(c, "authorPerson", author.getAuthorPerson());
			slot(c, "authorInstitution", author.getAuthorInstitution());
			slot(c, "authorRole", author.getAuthorRole());
			slot(c, "authorSpecialty", author.getAuthorSpeciality());
			slot(c, "authorTelecommunication", author.getAuthorTelecommunication());
		}
	}

	private void code(Element object, String id, String scheme, IHEClassification code)
	{
		if(code == null)
			return;
		Element c = add(object, "Classification");
		c.setAttribute("classificationScheme", scheme);
		c.setAttribute("classifiedObject", id);
		c.setAttribute("nodeRepresentation", code.getNodeRepresentation());
		localized(c, "Name", code.getValue());
		slot(c, "codingScheme", code.getSchema());
	}

	private void identifier(Element object, String scheme, String value, String name)
	{
		if(value == null)
			return;
		Element ei = add(object, "ExternalIdentifier");
		ei.setAttribute("identificationScheme", scheme);
		ei.setAttribute("value", value);
		localized(ei, "Name", name);
	}

	private void localized(Element object, String element, String value)
	{
		if(value == null)
			return;
		add(add(object, element), "LocalizedString").setAttribute("value", value);
	}

	private void slot(Element object, String name, String value)
	{
		if(value == null)
			return;
		List<String> values = new ArrayList<String>();
		values.add(value);
		slot(object, name, values);
	}

	private void slot(Element object, String name, List<String> values)
	{
		if(values == null || values.isEmpty())
			return;
		Element slot = add(object, "Slot");
		slot.setAttribute("name", name);
		Element list = add(slot, "ValueList");
		for(String value : values)
			add(list, "Value").setTextContent(value);
	}

	private Element add(Element parent, String name)
	{
		Element e = doc.createElementNS(RIM_NS, name);
		parent.appendChild(e);
		return e;
	}

	/**
	 * A new OID: 2.25 and a random UUID as number.
	 */
	static String newUniqueId()
	{
		return "2.25." + new java.math.BigInteger(UUID.randomUUID().toString().replace("-", ""), 16);
	}

	static String newId()
	{
		return "urn:uuid:" + UUID.randomUUID();
	}
}
