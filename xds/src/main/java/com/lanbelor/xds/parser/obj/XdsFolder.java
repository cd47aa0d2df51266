/*
 * Reads a folder registry package into metadata values. The constructor passes the element and
 * TAGS to XdsObjBase, which parses the tags in list order and keeps each value found under its tag
 * id. A tag that TAGS does not list can still be read later through XdsTag.read, which parses it
 * from the element on first use.
 */
package com.lanbelor.xds.parser.obj;

import com.lanbelor.xds.parser.obj.values.XdsValueClassificationList;
import com.lanbelor.xds.parser.obj.values.XdsValueDate;
import com.lanbelor.xds.parser.obj.values.XdsValueString;

import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A folder (rim:RegistryPackage classified as XDSFolder) of a submission or query response.
 */
public class XdsFolder extends XdsObjBase
{
	public static final String CLASSIFICATION_NODE = "urn:uuid:d9d542f3-6cc4-48b6-8870-ea235fbc94c2";

	/**
	 * getId, getLid and isDeprecated first look up the ids "id", "lid" and "status"; under other
	 * ids they would read the element's attribute directly.
	 */
	public static final XdsTag<XdsValueString> T_ID = XdsTag.attribute("id", "id");
	public static final XdsTag<XdsValueString> T_LID = XdsTag.attribute("lid", "lid");
	public static final XdsTag<XdsValueString> T_Status = XdsTag.attribute("status", "status");
	public static final XdsTag<XdsValueString> T_UniqueID = XdsTag.externalIdentifier("uniqueId", "urn:uuid:75df8f67-9973-4fbe-a900-df66cefecc5a");
	public static final XdsTag<XdsValueString> T_PatId = XdsTag.externalIdentifier("patientId", "urn:uuid:f64ffdf0-4b97-4e06-b79f-a52b38ec2f8a");
	public static final XdsTag<XdsValueClassificationList> T_CodeList = XdsTag.classificationList("codeList", "urn:uuid:1ba97051-7806-41a8-a48b-8fce7af683c5");
	public static final XdsTag<XdsValueDate> T_LastUpdateTime = XdsTag.slotDate("lastUpdateTime", "lastUpdateTime");
	public static final XdsTag<XdsValueString> T_Name = XdsTag.localizedString("title", "Name");
	public static final XdsTag<XdsValueString> T_Description = XdsTag.localizedString("comments", "Description");

	private static final List<XdsTag<?>> TAGS = Arrays.<XdsTag<?>>asList(T_ID, T_LID, T_Status, T_UniqueID, T_PatId, T_CodeList, T_LastUpdateTime,
			T_Name, T_Description);

	/**
	 * With a null element nothing is parsed and the tag map stays empty.
	 */
	public XdsFolder(Element registryPackage)
	{
		super(registryPackage, TAGS);
	}
}
