/*
 * Lists the xsl stylesheets found in the transformer's configuration directory as labeled choices.
 */
package com.lanbelor.ehr.base.plugin.cdatransform.loader;

import com.lanbelor.ehr.base.config.EhrBaseTemplateValuesLoader;
import com.lanbelor.ehr.base.plugin.cdatransform.CdaTransformer;

public class CDAStylesheetValuesLoader extends EhrBaseTemplateValuesLoader {

	public static final String StylesheetExtension = "xsl";
	
	public String[][] getLabeledMultiValues()	{
		CdaTransformer transfomer = null;
		try {
			transfomer = new CdaTransformer();
		} catch (Exception e) {
			e.printStackTrace();
			// A failed transformer construction yields an empty array instead of an exception.
			return new String[0][];
		}
		return getLabeledMultiValues(transfomer.getConfigDirectory().getAbsolutePath(), new String[] { StylesheetExtension }, "styles", false);
	}
}
