/*
 * Config object for the CDA transformation plugin. Loading the class registers its definition and
 * those of the nested PDFParameter and stylesheet classes. afterInitCS then reads the render type,
 * the embedded-content flag and the PDF parameters into fields, while stylesheets are looked up
 * again on every call.
 */
package com.lanbelor.ehr.base.plugin.cdatransform;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.ehr.base.plugin.cdatransform.data.CdaRenderType;
import com.lanbelor.ehr.base.plugin.cdatransform.data.CdaStylesheet;
import com.lanbelor.ehr.base.plugin.cdatransform.data.CdaStylesheets;
import com.lanbelor.ehr.base.plugin.cdatransform.data.PDFParameter;

public class CdaTransformEBPCfg extends EhrConfigBaseCS {
	

	private static final long serialVersionUID = -5850966208875194726L;
	
	static{
		COBClassModel.instance().addClassDef( CdaTransformEBPCreator.PLUGIN_NAME, CdaTransformEBPCfg.class, "The CdaTransformation configuration");
	    
		// Calling the empty init() methods forces PDFParameter and CdaStylesheets to load, so
		// their static blocks register their class definitions before any config is read.
		PDFParameter.init();
		CdaStylesheets.init();
	}
	
	/** Use this method to initialize the config object structure. It is important to init nested object model.
	*/
	public static void init(){}

    /** Is called after load of config object structure.
     *  @throws CodeSystemException
     */
	@Override
	public void afterInitCS() throws CodeSystemException {

		super.afterInitCS();
		// Kept as a String here and turned into an enum only when getRenderType is called.
		this.cdaRenderType = (String) new AttrCfgStr("cdaRenderType",CdaTransformEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,null,true,"CDA Render Type").value(this);
		// The Boolean is unboxed into a primitive field, so a null result from value() would throw
		// NullPointerException here.
		this.displayEmbeddedContentOnly = (Boolean)  new AttrCfgBool("displayOnlyEmbeddedContent",CdaTransformEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,false,false,"Display only Embedded Content").value(this);

	    pdfParameter =  (PDFParameter)new COBCfg<PDFParameter>(new COBIteratorFilterIndexed("PDFParameter"), CdaStylesheets.class,COBCfgValueBase.COBCfgValueResolver.COB_ONLY,PDFParameter.class,null,false,"").value(this);
	}
	
	public CdaStylesheet getStylesheetWithClassCode(String classCode, String typeCode) throws CodeSystemException{
	
		// Resolved again on each call rather than cached, so each lookup sees the current
		// stylesheet list.
		CdaStylesheets stylesheets = (CdaStylesheets)new COBCfg<CdaStylesheets>(new COBIteratorFilterClass(CdaStylesheets.class),
				CdaTransformEBPCfg.class,COBCfgValueBase.COBCfgValueResolver.COB_ONLY, CdaStylesheets.class,null,true,"List of Stylesheets").value(this);
		
		return stylesheets.getStylesheetForClasscode(classCode, typeCode);
	}
	
	public CdaRenderType getRenderType() throws CodeSystemException{
		
		// Enum.valueOf throws IllegalArgumentException unless the stored text is exactly XML, HTML
		// or PDF, and throws NullPointerException if it is null.
		return CdaRenderType.valueOf(this.cdaRenderType);
	}
	
	public PDFParameter getPDFParameter() throws CodeSystemException{
		
		return this.pdfParameter;	
	}
	
	public boolean isDisplayEmbeddedContentOnly() {
		return displayEmbeddedContentOnly;
	}
	
	private String cdaRenderType;
	private boolean displayEmbeddedContentOnly;
	private PDFParameter pdfParameter;

}
