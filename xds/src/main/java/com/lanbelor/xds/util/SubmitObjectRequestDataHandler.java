package com.lanbelor.xds.util;

import com.lanbelor.xds.exception.MetadataParseException;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads single values from a SubmitObjectsRequest (ebRIM 2.1 or 3.0): the submission set's
 * uniqueId and patient id, the source patient id, the author institutions, classifications.
 */
public class SubmitObjectRequestDataHandler
{
	public static final String SUBMISSION_SET_NODE		= "urn:uuid:a54d6aa5-d40d-43f9-88c5-b4633d873bdd";
	public static final String SUBMISSION_SET_UNIQUE_ID	= "urn:uuid:96fdda7c-d067-4183-912e-bf5ee74998a8";
	public static final String SUBMISSION_SET_PATIENT_ID	= "urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446";
	public static final String DOCUMENT_ENTRY			= "urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1";

	/**
	 * @return the uniqueId of the submission set
	 * @throws MetadataParseException when the request holds no submission set with a uniqueId
	 */
	public String getSubmissionSetUniqueID(Document sor) throws MetadataParseException
	{
		return getSubmissionSetIdentifier(sor, SUBMISSION_SET_UNIQUE_ID, "uniqueId");
	}

	/**
	 * @return the XDS patient id of the submission set
	 * @throws MetadataParseException when the request holds no submission set with a patient id
	 */
	public String getPatientID(Document sor) throws MetadataParseException
	{
		return getSubmissionSetIdentifier(sor, SUBMISSION_SET_PATIENT_ID, "patientId");
	}

	/**
	 * @return the sourcePatientId of the first document entry that has one, null when none has
	 */
	public String getSourceRecordTargetID(Document sor) throws MetadataParseException
	{
		NodeList eos = sor.getElementsByTagNameNS("*", "ExtrinsicObject");
		for(int i = 0; i < eos.getLength(); i++)
		{
			List<String> values = getSlotValues((Element) eos.item(i), "sourcePatientId");
			if(!values.isEmpty())
				return values.get(0);
		}
		return null;
	}

	/**
	 * @return the authorInstitution values of all authors in the request, each once
	 */
	public String[] getAuthorInstitution(Document sor) throws MetadataParseException
	{
		List<String> institutions = new ArrayList<String>();
		NodeList slots = sor.getElementsByTagNameNS("*", "Slot");
		for(int i = 0; i < slots.getLength(); i++)
		{
			Element slot = (Element) slots.item(i);
			if(!"authorInstitution".equals(slot.getAttribute("name")))
				continue;
			for(String value : values(slot))
				if(!institutions.contains(value))
					institutions.add(value);
		}
		return institutions.toArray(new String[0]);
	}

	/**
	 * @return the classificationScheme of the first Classification of the object with this id,
	 *         null when the object has none
	 */
	public String getClassificationSchemeForId(Document sor, String id)
	{
		NodeList classifications = sor.getElementsByTagNameNS("*", "Classification");
		for(int i = 0; i < classifications.getLength(); i++)
		{
			Element classification = (Element) classifications.item(i);
			if(id.equals(classifiedObject(classification)))
				return classification.getAttribute("classificationScheme");
		}
		return null;
	}

	private String getSubmissionSetIdentifier(Document sor, String scheme, String what) throws MetadataParseException
	{
		Element submissionSet = getSubmissionSet(sor);
		if(submissionSet == null)
			throw new MetadataParseException("no submission set in the SubmitObjectsRequest");
		NodeList eis = submissionSet.getElementsByTagNameNS("*", "ExternalIdentifier");
		for(int i = 0; i < eis.getLength(); i++)
		{
			Element ei = (Element) eis.item(i);
			if(scheme.equals(ei.getAttribute("identificationScheme")) && ei.getAttribute("value").length() != 0)
				return ei.getAttribute("value");
		}
		throw new MetadataParseException("the submission set has no " + what);
	}

	/**
	 * The RegistryPackage classified as submission set (by a Classification or its objectType).
	 */
	private Element getSubmissionSet(Document sor)
	{
		List<String> ids = new ArrayList<String>();
		NodeList classifications = sor.getElementsByTagNameNS("*", "Classification");
		for(int i = 0; i < classifications.getLength(); i++)
		{
			Element classification = (Element) classifications.item(i);
			if(SUBMISSION_SET_NODE.equals(classification.getAttribute("classificationNode")))
				ids.add(classifiedObject(classification));
		}
		NodeList packages = sor.getElementsByTagNameNS("*", "RegistryPackage");
		for(int i = 0; i < packages.getLength(); i++)
		{
			Element rp = (Element) packages.item(i);
			if(ids.contains(rp.getAttribute("id")) || SUBMISSION_SET_NODE.equals(rp.getAttribute("objectType")))
				return rp;
		}
		return null;
	}

	/**
	 * The classified object: the attribute, else the object the Classification is nested in.
	 */
	private static String classifiedObject(Element classification)
	{
		String id = classification.getAttribute("classifiedObject");
		if(id.length() == 0 && classification.getParentNode() instanceof Element)
			id = ((Element) classification.getParentNode()).getAttribute("id");
		return id;
	}

	private static List<String> getSlotValues(Element object, String name)
	{
		NodeList slots = object.getElementsByTagNameNS("*", "Slot");
		for(int i = 0; i < slots.getLength(); i++)
		{
			Element slot = (Element) slots.item(i);
			if(name.equals(slot.getAttribute("name")) && slot.getParentNode() == object)
				return values(slot);
		}
		return new ArrayList<String>();
	}

	private static List<String> values(Element slot)
	{
		List<String> values = new ArrayList<String>();
		NodeList nl = slot.getElementsByTagNameNS("*", "Value");
		for(int i = 0; i < nl.getLength(); i++)
			values.add(nl.item(i).getTextContent().trim());
		return values;
	}
}
