package com.lanbelor.xds.parser.obj.values;

import java.util.List;

/**
 * The classifications of one scheme that an object has several of (authors, event codes,
 * confidentiality codes, folder codes).
 */
public class XdsValueClassificationList extends XdsValue
{
	private final List<XdsValueClassification> values;

	public XdsValueClassificationList(List<XdsValueClassification> values)
	{
		this.values = values;
	}

	@Override
	public List<XdsValueClassification> value()
	{
		return values;
	}
}
