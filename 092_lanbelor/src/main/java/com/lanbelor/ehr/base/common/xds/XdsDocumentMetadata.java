package com.lanbelor.ehr.base.common.xds;

import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.valueset.model.impl.DocumentCode;
import com.lanbelor.valueset.model.interfaces.Code;

/**
 * Base of the configurations that hold the XDS metadata of a document to submit: the codes of the
 * document entry and its submission set (DocumentCode children named by their key, e.g.
 * key="classCode") and the XdsSource to submit with (attribute "xdsSource"; none: the XDS source
 * plugin's default).
 */
public class XdsDocumentMetadata extends CI
{
	private static final long serialVersionUID = 1L;

	static
	{
		DocumentCode.init();
	}

	public Code getClassCode()
	{
		return getDocumentCode("classCode");
	}

	public Code getFormatCode()
	{
		return getDocumentCode("formatCode");
	}

	public Code getHealthcareFacilityTypeCode()
	{
		return getDocumentCode("healthcareFacilityTypeCode");
	}

	public Code getPracticeSettingCode()
	{
		return getDocumentCode("practiceSettingCode");
	}

	public Code getContentTypeCode()
	{
		return getDocumentCode("contentTypeCode");
	}

	public Code getEventCode()
	{
		return getDocumentCode("eventCode");
	}

	public String getXdsSource()
	{
		return getAttrVal("xdsSource");
	}

	/**
	 * The code child with the given key, or null.
	 */
	protected Code getDocumentCode(String key)
	{
		for (COB child : getChilds())
		{
			if (child instanceof Code && key.equals(child.getAttrVal("key")))
			{
				return (Code) child;
			}
		}
		return null;
	}
}
