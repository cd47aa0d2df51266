/*
 * Turns ebRIM registry objects into query result items in two stages. parseObjects walks the
 * element tree and sorts ExtrinsicObject, RegistryPackage, Association and Classification elements
 * into lists without descending into them. The parse methods then build association, submission
 * set, folder and document items from those lists by reading slots, external identifiers,
 * localized names and nested classifications. Associations are parsed before documents because
 * each document keeps the associations that name it, and createDocumentRelationShip uses those
 * same association objects to link submission sets, folders and documents into a PatientContent.
 * The class keeps no state besides its constant identifiers.
 */
package com.lanbelor.xds.query;

import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.metadata.MimeType;
import com.lanbelor.xds.query.exception.ResultParserException;
import com.lanbelor.xds.query.metadata.AssociationItem;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.FolderItem;
import com.lanbelor.xds.query.metadata.PatientContent;
import com.lanbelor.xds.query.metadata.SubmissionSetItem;

import java.util.ArrayList;
import java.util.List;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses ebRIM metadata (ebRIM 3.0 of a stored query response, or 2.1 / 3.0 of a
 * SubmitObjectsRequest) into query results: submission sets, folders, document entries and
 * associations, and relates them to each other.
 */
public class ResultParser
{
	/**
	 * The identifiers below are compared verbatim with objectType, classificationNode,
	 * classificationScheme and identificationScheme attributes; each is looked up only on the kind
	 * of object its parsing method handles.
	 */
	private static final String	SUBMISSION_SET		= "urn:uuid:a54d6aa5-d40d-43f9-88c5-b4633d873bdd";
	private static final String	FOLDER				= "urn:uuid:d9d542f3-6cc4-48b6-8870-ea235fbc94c2";

	private static final String	DE_CLASS_CODE		= "urn:uuid:41a5887f-8865-4c09-adf7-e362475b143a";
	private static final String	DE_CONFIDENTIALITY	= "urn:uuid:f4f85eac-e6cb-4883-b524-f2705394840f";
	private static final String	DE_EVENT_CODE		= "urn:uuid:2c6b8cb7-8b2a-4051-b291-b1ae6a575ef4";
	private static final String	DE_FORMAT_CODE		= "urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d";
	private static final String	DE_FACILITY_CODE	= "urn:uuid:f33fb8ac-18af-42cc-ae0e-ed0b0bdb91e1";
	private static final String	DE_PRACTICE_CODE	= "urn:uuid:cccf5598-8b07-4b77-a05e-ae952c785ead";
	private static final String	DE_TYPE_CODE		= "urn:uuid:f0306f51-975f-434e-a61c-c59651d9da31";
	private static final String	DE_AUTHOR			= "urn:uuid:93606bcf-9494-43ec-9b4e-a7748d1a838d";
	private static final String	DE_PATIENT_ID		= "urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427";
	private static final String	DE_UNIQUE_ID		= "urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab";
	private static final String	SS_AUTHOR			= "urn:uuid:a7058bb9-b4e4-4307-ba5b-e3f0ab85e12d";
	private static final String	SS_CONTENT_TYPE		= "urn:uuid:aa543740-bdda-424e-8c96-df4873be8500";
	private static final String	SS_PATIENT_ID		= "urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446";
	private static final String	SS_SOURCE_ID		= "urn:uuid:554ac39e-e3fe-47fe-b233-965d2a147832";
	private static final String	SS_UNIQUE_ID		= "urn:uuid:96fdda7c-d067-4183-912e-bf5ee74998a8";
	private static final String	FD_CODE_LIST		= "urn:uuid:1ba97051-7806-41a8-a48b-8fce7af683c5";
	private static final String	FD_PATIENT_ID		= "urn:uuid:f64ffdf0-4b97-4e06-b79f-a52b38ec2f8a";
	private static final String	FD_UNIQUE_ID		= "urn:uuid:75df8f67-9973-4fbe-a900-df66cefecc5a";

	/**
	 * Parses the whole metadata in the body of a SOAP message and relates it.
	 */
	public PatientContent parseAll(SOAPMessage soap) throws ResultParserException, SOAPException
	{
		// Takes the first element child of the SOAP body as the metadata root, skipping text and
		// comment nodes; the loop stops as soon as one is found.
		Element body = null;
		for(Node n = soap.getSOAPBody().getFirstChild(); n != null && body == null; n = n.getNextSibling())
			if(n instanceof Element)
				body = (Element) n;
		if(body == null)
			throw new ResultParserException("the SOAP body holds no metadata");
		ResultParsedObjects objects = parseObjects(body);
		// Associations are parsed without a submission set; createDocumentRelationShip sets it
		// later on these same objects, which the documents hold as well.
		List<AssociationItem> associations = parseAssociations(objects, null);
		List<SubmissionSetItem> submissionSets = parseSubmissionSets(objects);
		List<FolderItem> folders = parseFolders(objects);
		List<DocumentItem> documents = parseDocuments(null, objects, associations);
		// The patient of the content is the patient id of the first submission set found, or null
		// when the metadata holds no submission set.
		PatientContent content = new PatientContent(submissionSets.isEmpty() ? null : submissionSets.get(0).getPatientID());
		return createDocumentRelationShip(associations, submissionSets, folders, documents, content);
	}

	/**
	 * Parses the metadata below the element; with relate, the objects are related by their
	 * associations (as parseAll of a SOAP message), else the content holds the documents and folders
	 * as found.
	 *
	 * @param homeCommunityID the community of the documents, null for the local one
	 */
	public PatientContent parseAll(String homeCommunityID, Element root, boolean relate) throws ResultParserException
	{
		// Same pipeline as the SOAP variant, but the caller picks the root element and the home
		// community handed to documents that lack one.
		ResultParsedObjects objects = parseObjects(root);
		List<AssociationItem> associations = parseAssociations(objects, null);
		List<SubmissionSetItem> submissionSets = parseSubmissionSets(objects);
		List<FolderItem> folders = parseFolders(objects);
		List<DocumentItem> documents = parseDocuments(homeCommunityID, objects, associations);
		PatientContent content = new PatientContent(submissionSets.isEmpty() ? null : submissionSets.get(0).getPatientID());
		if(relate)
			return createDocumentRelationShip(associations, submissionSets, folders, documents, content);
		// Without relating, every folder and every document goes to the content, including
		// documents that a folder association would have placed inside a folder.
		for(FolderItem folder : folders)
			content.addFolder(folder);
		for(DocumentItem document : documents)
			content.addDocument(document);
		return content;
	}

	/**
	 * The document entries below the element.
	 *
	 * @param homeCommunityID the community of the documents, null for the local one
	 */
	public List<DocumentItem> parseDocument(String homeCommunityID, Element root) throws ResultParserException
	{
		ResultParsedObjects objects = parseObjects(root);
		// Associations are still parsed so that each returned document carries the associations
		// that name it.
		return parseDocuments(homeCommunityID, objects, parseAssociations(objects, null));
	}

	/**
	 * Sorts the ebRIM objects below the element by kind.
	 */
	public ResultParsedObjects parseObjects(Element root)
	{
		ResultParsedObjects objects = new ResultParsedObjects();
		collect(root, objects);
		return objects;
	}

	private void collect(Element e, ResultParsedObjects objects)
	{
		// Only direct children are examined; an element of one of the four kinds is collected and
		// not searched further, so a Classification nested in an ExtrinsicObject or
		// RegistryPackage stays out of the standalone list, while any other element, such as a
		// list wrapper, is descended into.
		for(Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if(!(n instanceof Element))
				continue;
			Element child = (Element) n;
			String name = localName(child);
			if("ExtrinsicObject".equals(name))
				objects.getExtrinsicObjects().add(child);
			else if("RegistryPackage".equals(name))
				objects.getRegistryPackages().add(child);
			else if("Association".equals(name))
				objects.getAssociations().add(child);
			else if("Classification".equals(name))
				objects.getClassifications().add(child);
			else
				collect(child, objects);
		}
	}

	/**
	 * @param submissionSet the submission set the associations came with, null when not known
	 */
	public List<AssociationItem> parseAssociations(ResultParsedObjects objects, SubmissionSetItem submissionSet)
	{
		List<AssociationItem> items = new ArrayList<AssociationItem>();
		for(Element a : objects.getAssociations())
		{
			// DOM getAttribute gives an empty string for an absent attribute, so every value
			// passed here is a non-null string.
			AssociationItem item = new AssociationItem(a.getAttribute("status"), a.getAttribute("id"), a.getAttribute("sourceObject"),
					a.getAttribute("targetObject"), a.getAttribute("associationType"));
			item.setSubmissionSet(submissionSet);
			items.add(item);
		}
		return items;
	}

	public List<SubmissionSetItem> parseSubmissionSets(ResultParsedObjects objects) throws ResultParserException
	{
		List<SubmissionSetItem> items = new ArrayList<SubmissionSetItem>();
		for(Element rp : objects.getRegistryPackages())
		{
			// A package counts as a submission set when its objectType, a nested Classification or
			// a standalone Classification naming its id points at that node; a package matching
			// both nodes would appear here and among the folders.
			if(!isClassifiedAs(rp, SUBMISSION_SET, objects))
				continue;
			SubmissionSetItem ss = new SubmissionSetItem(rp.getAttribute("id"));
			ss.setUniqueID(identifier(rp, SS_UNIQUE_ID));
			ss.setPatientID(identifier(rp, SS_PATIENT_ID));
			ss.setSourceID(identifier(rp, SS_SOURCE_ID));
			ss.setName(localizedString(rp, "Name"));
			ss.setDescription(localizedString(rp, "Description"));
			ss.setSubmissionTime(slot(rp, "submissionTime"));
			ss.setContentTypeCode(code(rp, SS_CONTENT_TYPE));
			ss.setAuthor(authors(rp, SS_AUTHOR));
			// Absent home and lid attributes become null through attribute(), unlike the id given
			// to the constructor, which stays an empty string.
			ss.setHomeCommunityID(attribute(rp, "home"));
			ss.setLogicalID(attribute(rp, "lid"));
			items.add(ss);
		}
		return items;
	}

	public List<FolderItem> parseFolders(ResultParsedObjects objects) throws ResultParserException
	{
		List<FolderItem> items = new ArrayList<FolderItem>();
		for(Element rp : objects.getRegistryPackages())
		{
			if(!isClassifiedAs(rp, FOLDER, objects))
				continue;
			FolderItem folder = new FolderItem(rp.getAttribute("id"));
			folder.setUniqueID(identifier(rp, FD_UNIQUE_ID));
			folder.setPatientID(identifier(rp, FD_PATIENT_ID));
			folder.setName(localizedString(rp, "Name"));
			folder.setDescription(localizedString(rp, "Description"));
			folder.setCodeList(codes(rp, FD_CODE_LIST));
			folder.setLastUpdateTime(slot(rp, "lastUpdateTime"));
			folder.setFolderStatus(attribute(rp, "status"));
			folder.setHomeCommunityID(attribute(rp, "home"));
			folder.setLogicalID(attribute(rp, "lid"));
			folder.setVersion(versionName(rp));
			items.add(folder);
		}
		return items;
	}

	/**
	 * @param homeCommunityID the community the entries come from when they do not tell it (may be
	 *        null)
	 * @param associations the associations each entry gets those of that it is source or target
	 */
	public List<DocumentItem> parseDocuments(String homeCommunityID, ResultParsedObjects objects, List<AssociationItem> associations)
			throws ResultParserException
	{
		List<DocumentItem> items = new ArrayList<DocumentItem>();
		for(Element eo : objects.getExtrinsicObjects())
		{
			DocumentItem doc = new DocumentItem(eo.getAttribute("id"));
			doc.setUniqueID(identifier(eo, DE_UNIQUE_ID));
			doc.setPatientID(identifier(eo, DE_PATIENT_ID));
			doc.setName(localizedString(eo, "Name"));
			doc.setDescription(localizedString(eo, "Description"));
			// Read with getAttribute, so a missing mimeType yields a MimeType built from an empty
			// string, passed as both arguments.
			String mimeType = eo.getAttribute("mimeType");
			doc.setMimeType(new MimeType(mimeType, mimeType));
			doc.setObjectType(attribute(eo, "objectType"));
			doc.setDocumentStatus(attribute(eo, "status"));
			doc.setLogicalID(attribute(eo, "lid"));
			doc.setVersion(versionName(eo));
			// The entry's own home attribute wins; the parameter is only the fallback, and when
			// both are absent the entry's community stays null.
			doc.setHomeCommunityID(attribute(eo, "home") != null ? attribute(eo, "home") : homeCommunityID);
			doc.setClassCode(code(eo, DE_CLASS_CODE));
			doc.setTypeCode(code(eo, DE_TYPE_CODE));
			doc.setFormatCode(code(eo, DE_FORMAT_CODE));
			doc.setHealthcareFacilityCode(code(eo, DE_FACILITY_CODE));
			doc.setPracticeSettingCode(code(eo, DE_PRACTICE_CODE));
			doc.setConfidentialityCode(codes(eo, DE_CONFIDENTIALITY));
			doc.setEventCode(codes(eo, DE_EVENT_CODE));
			doc.setAuthor(authors(eo, DE_AUTHOR));
			doc.setCreationTime(slot(eo, "creationTime"));
			doc.setServiceStartTime(slot(eo, "serviceStartTime"));
			doc.setServiceStopTime(slot(eo, "serviceStopTime"));
			doc.setLanguageCode(slot(eo, "languageCode"));
			doc.setLegalAuthenticator(slot(eo, "legalAuthenticator"));
			doc.setSourceRecordTargetID(slot(eo, "sourcePatientId"));
			List<String> info = slotValues(eo, "sourcePatientInfo");
			// A missing sourcePatientInfo or referenceIdList slot is stored as null rather than as
			// an empty list.
			doc.setSourceRecordTargetInfo(info.isEmpty() ? null : info);
			List<String> refIds = slotValues(eo, "urn:ihe:iti:xds:2013:referenceIdList");
			doc.setReferenceIdList(refIds.isEmpty() ? null : refIds);
			doc.setHash(slot(eo, "hash"));
			doc.setURI(slot(eo, "URI"));
			doc.setRepositoryUniqueID(slot(eo, "repositoryUniqueId"));
			// The slot text is already trimmed, so " 42 " gives 42, while text such as 4k aborts
			// the whole parse with an exception naming the entry.
			String size = slot(eo, "size");
			if(size != null)
			{
				try
				{
					doc.setSize(Long.valueOf(size));
				}
				catch(NumberFormatException e)
				{
					throw new ResultParserException("size of document entry " + doc.getUUID() + " is no number: " + size);
				}
			}
			// Each association whose source or target equals the entry's id is attached, so an
			// association between two entries appears on both; a null association list leaves the
			// entry with an empty list.
			List<AssociationItem> own = new ArrayList<AssociationItem>();
			if(associations != null)
				for(AssociationItem a : associations)
					if(doc.getUUID().equals(a.getSource()) || doc.getUUID().equals(a.getTarget()))
						own.add(a);
			doc.setAssociationItems(own);
			items.add(doc);
		}
		return items;
	}

	/**
	 * Relates the parsed objects by their associations: documents and folders to the submission set
	 * they are members of, documents to their folders, documents to the documents that replace,
	 * amend, transform or sign them. The content gets the folders and the documents that are in no
	 * folder.
	 */
	public PatientContent createDocumentRelationShip(List<AssociationItem> associations, List<SubmissionSetItem> submissionSets,
			List<FolderItem> folders, List<DocumentItem> documents, PatientContent content)
	{
		// Collects the documents filed into a folder so that the final loop keeps them out of the
		// content's top-level documents.
		List<DocumentItem> inFolder = new ArrayList<DocumentItem>();
		for(AssociationItem a : associations)
		{
			// All four lookups run for every association; when an id matches both a submission set
			// and a folder, the submission set branch is the one taken.
			SubmissionSetItem ss = find(submissionSets, a.getSource());
			FolderItem folder = findFolder(folders, a.getSource());
			DocumentItem sourceDoc = findDocument(documents, a.getSource());
			DocumentItem targetDoc = findDocument(documents, a.getTarget());
			// HasMember is matched by suffix, so any type string ending in HasMember counts; every
			// other type goes to the relation branch.
			if(a.getAssociationType().endsWith("HasMember"))
			{
				// A submission set source marks the target entry or target folder as submitted
				// with it; a target that is neither is ignored.
				if(ss != null)
				{
					a.setSubmissionSet(ss);
					if(targetDoc != null)
						targetDoc.setSubmissionSet(ss);
					FolderItem targetFolder = findFolder(folders, a.getTarget());
					if(targetFolder != null)
						targetFolder.setSubmissionSet(ss);
				}
				else if(folder != null && targetDoc != null)
				{
					folder.addDocument(targetDoc);
					inFolder.add(targetDoc);
				}
			}
			// a replacement (RPLC, XFRM_RPLC) names the entry it replaces as its previous version; the other relations
			// (addenda, transformations, signatures) are children of their target
			else if(sourceDoc != null && targetDoc != null)
			{
				// Both ends must be parsed entries. With source B and target A, a type ending in
				// RPLC makes A the previous version of B. Any other type makes B a child of A and
				// records that type on B.
				if(a.getAssociationType().endsWith("RPLC"))
					sourceDoc.setPreviousVersionDocument(targetDoc);
				else
				{
					targetDoc.addChildDocument(sourceDoc);
					sourceDoc.setParentDocumentRelationship(a.getAssociationType());
				}
			}
		}
		// Every folder is added whether or not it belongs to a submission set; submission sets
		// reach the content only through their members.
		for(FolderItem folder : folders)
			content.addFolder(folder);
		// contains relies on DocumentItem equality, and an entry filed in several folders is left
		// out of the top level just the same.
		for(DocumentItem doc : documents)
			if(!inFolder.contains(doc))
				content.addDocument(doc);
		return content;
	}

	/**
	 * Linear search by UUID that returns the first match, so relating n associations over m items
	 * costs about n times m comparisons.
	 */
	private static SubmissionSetItem find(List<SubmissionSetItem> items, String uuid)
	{
		for(SubmissionSetItem item : items)
			if(item.getUUID().equals(uuid))
				return item;
		return null;
	}

	private static FolderItem findFolder(List<FolderItem> items, String uuid)
	{
		for(FolderItem item : items)
			if(item.getUUID().equals(uuid))
				return item;
		return null;
	}

	private static DocumentItem findDocument(List<DocumentItem> items, String uuid)
	{
		for(DocumentItem item : items)
			if(item.getUUID().equals(uuid))
				return item;
		return null;
	}

	/**
	 * True when a Classification (nested or standing alone) or the objectType puts the package in
	 * this node.
	 */
	private static boolean isClassifiedAs(Element rp, String node, ResultParsedObjects objects)
	{
		// getAttribute returns an empty string for a missing objectType, which equals no node, so
		// the classification checks below decide.
		if(node.equals(rp.getAttribute("objectType")))
			return true;
		String id = rp.getAttribute("id");
		// Standalone classifications must name this package through classifiedObject.
		for(Element c : objects.getClassifications())
			if(node.equals(c.getAttribute("classificationNode")) && id.equals(c.getAttribute("classifiedObject")))
				return true;
		// Nested classifications are accepted by node alone, without checking their
		// classifiedObject.
		for(Element c : children(rp, "Classification"))
			if(node.equals(c.getAttribute("classificationNode")))
				return true;
		return false;
	}

	private static String localName(Node n)
	{
		// getLocalName is null for nodes built without namespace support; the fallback strips any
		// prefix, so "rim:Slot" gives "Slot", and "Slot" stays whole because indexOf returns -1.
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName().substring(n.getNodeName().indexOf(':') + 1);
	}

	private static List<Element> children(Element e, String name)
	{
		// Only direct children are matched, and by local name, so namespace prefixes do not
		// matter.
		List<Element> list = new ArrayList<Element>();
		for(Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if(n instanceof Element && name.equals(localName(n)))
				list.add((Element) n);
		return list;
	}

	private static String attribute(Element e, String name)
	{
		String value = e.getAttribute(name);
		// Turns DOM's empty string for a missing attribute into null; an attribute present but
		// empty also becomes null.
		return value.length() == 0 ? null : value;
	}

	/** The version the registry gave the entry (its VersionInfo's versionName), null where it has none. */
	private static String versionName(Element e)
	{
		// Only the first VersionInfo child is read.
		for(Element info : children(e, "VersionInfo"))
			return attribute(info, "versionName");
		return null;
	}

	private static List<String> slotValues(Element e, String name)
	{
		List<String> values = new ArrayList<String>();
		for(Element slot : children(e, "Slot"))
		{
			if(!name.equals(slot.getAttribute("name")))
				continue;
			// Value elements are searched at any depth, so values wrapped in a ValueList are
			// found; the plain tag-name lookup is tried when the namespace search finds none.
			NodeList nl = slot.getElementsByTagNameNS("*", "Value");
			if(nl.getLength() == 0)
				nl = slot.getElementsByTagName("Value");
			// Values are trimmed and kept in document order; several slots with the same name add
			// their values to one list.
			for(int i = 0; i < nl.getLength(); i++)
				values.add(nl.item(i).getTextContent().trim());
		}
		return values;
	}

	private static String slot(Element e, String name)
	{
		List<String> values = slotValues(e, name);
		// First value of the slot, or null when the slot is missing or holds no value.
		return values.isEmpty() ? null : values.get(0);
	}

	private static String localizedString(Element e, String name)
	{
		// Returns the first LocalizedString of the first such child that has one; its value
		// attribute is returned as is, so an absent attribute yields an empty string rather than
		// null.
		for(Element n : children(e, name))
			for(Element ls : children(n, "LocalizedString"))
				return ls.getAttribute("value");
		return null;
	}

	private static String identifier(Element e, String scheme)
	{
		// The first ExternalIdentifier with the scheme wins; an empty value stays an empty string,
		// unlike in attribute().
		for(Element ei : children(e, "ExternalIdentifier"))
			if(scheme.equals(ei.getAttribute("identificationScheme")))
				return ei.getAttribute("value");
		return null;
	}

	private static List<IHEClassification> codes(Element e, String scheme)
	{
		List<IHEClassification> codes = new ArrayList<IHEClassification>();
		// Each Classification child with the scheme becomes one code carrying nodeRepresentation,
		// the first localized string of its Name and all its codingScheme slot values, in document
		// order.
		for(Element c : children(e, "Classification"))
			if(scheme.equals(c.getAttribute("classificationScheme")))
				codes.add(new IHEClassification(c.getAttribute("nodeRepresentation"), localizedString(c, "Name"), slotValues(c, "codingScheme")));
		return codes;
	}

	private static IHEClassification code(Element e, String scheme)
	{
		List<IHEClassification> codes = codes(e, scheme);
		// Only the first code of the scheme is kept, or null when there is none.
		return codes.isEmpty() ? null : codes.get(0);
	}

	private static List<AuthorMetadata> authors(Element e, String scheme)
	{
		List<AuthorMetadata> authors = new ArrayList<AuthorMetadata>();
		for(Element c : children(e, "Classification"))
		{
			if(!scheme.equals(c.getAttribute("classificationScheme")))
				continue;
			// Institution, telecommunication, role and specialty keep every slot value, while the
			// person keeps only the first authorPerson value.
			AuthorMetadata author = new AuthorMetadata(slotValues(c, "authorInstitution"), slot(c, "authorPerson"), slotValues(c, "authorTelecommunication"));
			author.setAuthorRole(slotValues(c, "authorRole"));
			author.setAuthorSpeciality(slotValues(c, "authorSpecialty"));
			authors.add(author);
		}
		return authors;
	}
}
