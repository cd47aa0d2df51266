/*
 * Reads the metadata of one form entry from the code-system configuration tree: a template, a
 * language, a name and a description as strings, a set of coded values as DocumentCode objects,
 * and four more strings that pass a literal where the others pass null. Every getter builds a new
 * accessor and resolves it against this instance with COB_ONLY, so nothing is cached and each call
 * repeats the lookup. The static block registers the class as "FormMetadata" when the class is
 * first initialized.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit;

import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.valueset.model.impl.DocumentCode;

public class FormMetadata extends CI {
	
	private static final long serialVersionUID = 2438064421502870090L;
	
	static {
		COBClassModel.instance().addClassDef("FormMetadata", FormMetadata.class, "The client-side configuration of the SpiritGwtApplicationModule");
	}
	/**
	 * Calling any static method initializes the class, so this first runs the registration above.
	 * It then calls DocumentCode.init() for the type of the coded values returned below.
	 */
	public static void init() {
		DocumentCode.init();
	}
	
	public String getFormTemplate() throws Exception {
		// String attributes use AttrCfgStr keyed by the attribute name. A failed lookup is not
		// caught here and leaves the getter through its throws clause.
		return (String) new AttrCfgStr("formTemplate", FormMetadata.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "").value(this);
	}	
	
	public String getLanguageCode() throws Exception {
		return (String) new AttrCfgStr("language", FormMetadata.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "").value(this);
	}
	
	public String getName() throws Exception {
		return (String) new AttrCfgStr("name", FormMetadata.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "").value(this);
	}
	
	public String getDescription() throws Exception {
		return (String) new AttrCfgStr("description", FormMetadata.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "").value(this);
	}
	
	public DocumentCode getClassCode() throws Exception {
		// Coded values go through COBCfg with an indexed filter on the key and DocumentCode.class
		// as the expected type. The result is cast to DocumentCode.
		return (DocumentCode) new COBCfg(new COBIteratorFilterIndexed("classCode"), FormMetadata.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCode.class, null, true, "").value(this);
	}	
	
	public DocumentCode getTypeCode() throws Exception {
		return (DocumentCode) new COBCfg(new COBIteratorFilterIndexed("typeCode"), FormMetadata.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCode.class, null, true, "").value(this);
	}		
	
	public DocumentCode getFormatCode() throws Exception {
		return (DocumentCode) new COBCfg(new COBIteratorFilterIndexed("formatCode"), FormMetadata.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCode.class, null, true, "").value(this);
	}
	public DocumentCode getPracticeSettingCode() throws Exception {
		return (DocumentCode) new COBCfg(new COBIteratorFilterIndexed("practiceSettingCode"), FormMetadata.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCode.class, null, true, "").value(this);
	}
	
	public DocumentCode getHealthcareFacilityTypeCode() throws Exception {
		return (DocumentCode) new COBCfg(new COBIteratorFilterIndexed("healthcareFacilityTypeCode"), FormMetadata.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCode.class, null, true, "").value(this);
	}
	
	public DocumentCode getConfidentialityCode() throws Exception {
		return (DocumentCode) new COBCfg(new COBIteratorFilterIndexed("confidentialityCode"), FormMetadata.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCode.class, null, true, "").value(this);
	}
	
	public DocumentCode getEventCodeOpen() throws Exception {
		// Unlike the other coded getters, this one passes false as the boolean argument.
		return (DocumentCode) new COBCfg(new COBIteratorFilterIndexed("eventCodeOpen"), FormMetadata.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCode.class, null, false, "").value(this);
	}
	
	public DocumentCode getContentTypeCode() throws Exception {
		return (DocumentCode) new COBCfg(new COBIteratorFilterIndexed("contentTypeCode"), FormMetadata.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCode.class, null, true, "").value(this);
	}
	
	public String getFUCO() throws Exception {
		// The four getters from here on pass a literal as the fourth argument instead of null, and
		// false as the boolean argument.
		return (String) new AttrCfgStr("fuco", FormMetadata.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "11999911", false, "").value(this);
	}
	
	public String getElgaSOO() throws Exception {
		return (String) new AttrCfgStr("elgaSOO", FormMetadata.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "0", false, "").value(this);
	}
	
	public String getEncounter() throws Exception {
		return (String) new AttrCfgStr("encounter", FormMetadata.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "NA", false, "").value(this);
	}
	
	public String getArchiveFlag() throws Exception {
		return (String) new AttrCfgStr("archiveFlag", FormMetadata.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "AR", false, "").value(this);
	}
	
}
