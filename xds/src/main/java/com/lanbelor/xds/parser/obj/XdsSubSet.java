/*
 * Reads a submission set registry package into metadata values, the same way as a folder. The
 * constructor hands the element and TAGS to XdsObjBase, which stores each value found under its
 * tag id, in list order.
 */
package com.lanbelor.xds.parser.obj;

import com.lanbelor.xds.parser.obj.values.XdsValueClassification;
import com.lanbelor.xds.parser.obj.values.XdsValueClassificationList;
import com.lanbelor.xds.parser.obj.values.XdsValueDate;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.parser.obj.values.XdsValueStringList;

import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A submission set (rim:RegistryPackage classified as XDSSubmissionSet) of a submission or query
 * response.
 */
public class XdsSubSet extends XdsObjBase
{
	public static final String CLASSIFICATION_NODE = "urn:uuid:a54d6aa5-d40d-43f9-88c5-b4633d873bdd";

	/**
	 * No lid or status tag is listed, so getLid and isDeprecated read those attributes straight
	 * from the element.
	 */
	public static final XdsTag<XdsValueString> T_ID = XdsTag.attribute("id", "id");
	public static final XdsTag<XdsValueString> T_UniqueID = XdsTag.externalIdentifier("uniqueId", "urn:uuid:96fdda7c-d067-4183-912e-bf5ee74998a8");
	public static final XdsTag<XdsValueString> T_PatId = XdsTag.externalIdentifier("patientId", "urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446");
	public static final XdsTag<XdsValueString> T_SourceID = XdsTag.externalIdentifier("sourceId", "urn:uuid:554ac39e-e3fe-47fe-b233-965d2a147832");
	public static final XdsTag<XdsValueDate> T_SubmissionTime = XdsTag.slotDate("submissionTime", "submissionTime");
	/**
	 * Collects every classification of this scheme, and each one keeps its element. When none
	 * matches, parse returns null and no authors entry is stored.
	 */
	public static final XdsTag<XdsValueClassificationList> T_Authors = XdsTag.classificationList("authors", "urn:uuid:a7058bb9-b4e4-4307-ba5b-e3f0ab85e12d");
	/**
	 * Only the first classification of this scheme is taken, with its node representation, display
	 * name and codingScheme slot values.
	 */
	public static final XdsTag<XdsValueClassification> T_ContentTypeCode = XdsTag.classificationCode("contentTypeCode", "urn:uuid:aa543740-bdda-424e-8c96-df4873be8500");
	public static final XdsTag<XdsValueString> T_Name = XdsTag.localizedString("title", "Name");
	public static final XdsTag<XdsValueString> T_Description = XdsTag.localizedString("comments", "Description");
	/**
	 * Keeps all values of the intendedRecipient slot together with the slot element; a missing
	 * slot leaves the tag unset.
	 */
	public static final XdsTag<XdsValueStringList> T_IntendedRecipient = XdsTag.slotList("intendedRecipient", "intendedRecipient");

	private static final List<XdsTag<?>> TAGS = Arrays.<XdsTag<?>>asList(T_ID, T_UniqueID, T_PatId, T_SourceID, T_SubmissionTime, T_Authors,
			T_ContentTypeCode, T_Name, T_Description, T_IntendedRecipient);

	public XdsSubSet(Element registryPackage)
	{
		super(registryPackage, TAGS);
	}
}
