package com.lanbelor.ehr.base.plugin.xdsviewermodule.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * This class is the response from delete documents plugin.
 *
 */
public class XdsViewerModuleDeleteDocumentRsp extends EhrResponseBase {

	/*============================ Members ============================*/

	private static final long serialVersionUID = 4102816416672926325L;
	
	/*============================ Methods ============================*/

	/** @return {@link XdsViewerModuleDeleteDocumentRsp} as {@link String} for logging purposes */
	@Override
	public String toString() {
		// This response has no fields of its own, so the text is the base response text plus a
		// trailing newline.
		final StringBuilder sb = toStringBaseRsp(getClass());
		
		sb.append("\n");
		
		return sb.toString();
	}

}
