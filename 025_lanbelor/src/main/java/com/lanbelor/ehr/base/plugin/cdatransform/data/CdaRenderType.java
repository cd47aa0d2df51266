package com.lanbelor.ehr.base.plugin.cdatransform.data;

/**
 * 
 * Type of CdaTransformation
 *
 */
public enum CdaRenderType {
	/**
	 * transform to xml
	 */
	XML,
	/**
	 * transform to html
	 */
	HTML,
    /**
     * transform to pdf
     */
	PDF;
}
