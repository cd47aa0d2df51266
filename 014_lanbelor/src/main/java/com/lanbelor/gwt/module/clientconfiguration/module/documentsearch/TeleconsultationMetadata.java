/*
 * Describes the document metadata used when a teleconsultation document is submitted: name,
 * description, MIME type, five coded values and a custom slot block. The static block registers
 * this class and loads DocumentCode and DocumentCustomSlots, the two child types its getters
 * return. String getters use AttrCfgStr, while coded values come from named child nodes found
 * through COBIteratorFilterIndexed. Subclasses for accompanying data and letters inherit every
 * getter but still pass TeleconsultationMetadata.class to each descriptor.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsearch;

import static com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver.COB_ONLY;

import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentCustomSlots;
import com.lanbelor.valueset.model.impl.DocumentCode;

public class TeleconsultationMetadata extends CI {
	private static final long serialVersionUID = 2438064421502870090L;

	static {
		COBClassModel.instance().addClassDef("TeleconsultationMetadata",
				TeleconsultationMetadata.class, "");
		// Both dependent types are loaded here so they are registered before any getter casts a
		// resolved child to them.
		DocumentCode.init();
		DocumentCustomSlots.init();
	}

	public static void init() {
		/* dummy method to force class loading */
	}

	/**
	 * Passes "Fremdbefundung" as the default argument, the same value used by the folder and
	 * submission nodes.
	 */
	public String getName() throws Exception {
		return (String) new AttrCfgStr("name", TeleconsultationMetadata.class, COB_ONLY, "Fremdbefundung", false, "")
				.value(this);
	}

	public String getDescription() throws Exception {
		return (String) new AttrCfgStr("description", TeleconsultationMetadata.class, COB_ONLY, "Fremdbefundung", false, "")
				.value(this);
	}

	/**
	 * Unlike name and description, this passes null as the default and true as the fifth argument.
	 */
	public String getMimeType() throws Exception {
		return (String) new AttrCfgStr("mimeType", TeleconsultationMetadata.class, COB_ONLY, null, true, "").value(this);
	}

	/**
	 * The classCode, typeCode, formatCode, practiceSettingCode, healthcareFacilityTypeCode and
	 * confidentialityCode getters differ only in the child key they look up; each casts the result
	 * to DocumentCode.
	 */
	public DocumentCode getClassCode() throws Exception {
		return (DocumentCode) new COBCfg(new COBIteratorFilterIndexed("classCode"),
				TeleconsultationMetadata.class, COB_ONLY, DocumentCode.class, null, true, "").value(this);
	}

	public DocumentCode getTypeCode() throws Exception {
		return (DocumentCode) new COBCfg(new COBIteratorFilterIndexed("typeCode"),
				TeleconsultationMetadata.class, COB_ONLY, DocumentCode.class, null, true, "").value(this);
	}

	public DocumentCode getFormatCode() throws Exception {
		return (DocumentCode) new COBCfg(new COBIteratorFilterIndexed("formatCode"),
				TeleconsultationMetadata.class, COB_ONLY, DocumentCode.class, null, true, "").value(this);
	}

	public DocumentCode getPracticeSettingCode() throws Exception {
		return (DocumentCode) new COBCfg(new COBIteratorFilterIndexed("practiceSettingCode"),
				TeleconsultationMetadata.class, COB_ONLY, DocumentCode.class, null, true, "")
				.value(this);
	}

	public DocumentCode getHealthcareFacilityTypeCode() throws Exception {
		return (DocumentCode) new COBCfg(new COBIteratorFilterIndexed("healthcareFacilityTypeCode"),
				TeleconsultationMetadata.class, COB_ONLY, DocumentCode.class, null, true, "")
				.value(this);
	}

	public DocumentCode getConfidentialityCode() throws Exception {
		return (DocumentCode) new COBCfg(new COBIteratorFilterIndexed("confidentialityCode"),
				TeleconsultationMetadata.class, COB_ONLY, DocumentCode.class, null, true, "")
				.value(this);
	}

	/**
	 * Alone among this class's getters, this one passes false as the sixth argument and declares
	 * only CodeSystemException.
	 */
	public DocumentCustomSlots getDocumentCustomSlots() throws CodeSystemException {
		return (DocumentCustomSlots) new COBCfg(new COBIteratorFilterIndexed("DocumentCustomSlots"),
				TeleconsultationMetadata.class, COB_ONLY, DocumentCustomSlots.class, null, false, "")
				.value(this);
	}
}
