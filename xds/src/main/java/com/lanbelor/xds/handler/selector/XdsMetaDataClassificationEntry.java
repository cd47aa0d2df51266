package com.lanbelor.xds.handler.selector;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.xds.metadata.IHEClassification;

/**
 * A coded XDS metadata value taken from the configuration: the element's value (attribute "value") is the code, its
 * attribute "displayName" the display name and its attribute "codingScheme" the coding scheme.
 */
public class XdsMetaDataClassificationEntry extends IHEClassification
{
	private static final long serialVersionUID = 1L;

	public XdsMetaDataClassificationEntry(CodeObject codeObject)
	{
		super(codeObject.getValue(), codeObject.getAttrVal("displayName"), codeObject.getAttrVal("codingScheme"));
	}
}
