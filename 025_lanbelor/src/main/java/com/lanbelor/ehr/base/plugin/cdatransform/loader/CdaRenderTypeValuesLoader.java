/*
 * Supplies the four CDA render types as fixed label and value pairs, each row holding a short
 * display label followed by its CDARENDERTYPE constant, returned in the same order on every call.
 */
package com.lanbelor.ehr.base.plugin.cdatransform.loader;

import com.lanbelor.ehr.base.config.EhrBaseTemplateValuesLoader;

public class CdaRenderTypeValuesLoader extends EhrBaseTemplateValuesLoader {

	public static final String CDARENDERTYPE_CDA = "CDARENDERTYPE_CDA";
	public static final String CDARENDERTYPE_HTML = "CDARENDERTYPE_HTML";
	public static final String CDARENDERTYPE_PDF = "CDARENDERTYPE_PDF";
	public static final String CDARENDERTYPE_CDA_LEVEL1 = "CDARENDERTYPE_CDA_LEVEL1";
	
	public String[][] getLabeledMultiValues() {
		return new String[][]{
				{"CDA", CDARENDERTYPE_CDA},
				{"HTML", CDARENDERTYPE_HTML},
				{"PDF", CDARENDERTYPE_PDF},
				{"CDA_LEVEL1", CDARENDERTYPE_CDA_LEVEL1}
		};
	}
}
