/*
 * Common argument type for every CMPD query; it inherits all its fields from XdsQArgsDocument.
 */
package com.lanbelor.ehr.base.plugin.cmpd.data;

import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocument;

public class CmpdQArgs extends XdsQArgsDocument {
    /**
	 * serial id
	 */
	private static final long serialVersionUID = -4486637603132796309L;
}
