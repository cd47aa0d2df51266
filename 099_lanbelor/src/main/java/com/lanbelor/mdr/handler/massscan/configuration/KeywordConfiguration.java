/*
 * Reads one keyword's archive slot and its type, class and optional confidentiality codes from a
 * configuration resource. Each code becomes an XdsMetaDataClassificationEntry after
 * ConfigurationUtil.addCodeAttributes tags it with its classification scheme and a scheme
 * language. The language comes from the resource, else from its parent, else "de".
 */
package com.lanbelor.mdr.handler.massscan.configuration;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.xds.handler.selector.XdsMetaDataClassificationEntry;
import com.lanbelor.xds.metadata.IHEClassification;

import java.util.stream.Stream;

public class KeywordConfiguration {

	private ArchiveSlotValue archiveSlotValue = null;
	private IHEClassification typeCode = null;
	private IHEClassification classCode = null;
	private IHEClassification confidentialityCode = null;
	
	public void parse(final SusiResource resource) throws CodeSystemException {
		if (resource != null) {
			String schemeLanguage = resource.getAttrVal("schemeLanguage", resource.getParent().getAttrVal("schemeLanguage")); 
			if (schemeLanguage == null) {
				schemeLanguage = "de";
			}
			// The attribute is matched against the ArchiveSlotValue names ignoring case: "ar"
			// yields AR, while an unknown value such as "XY" yields null. An absent attribute
			// leaves the field unchanged.
			if (resource.getAttrVal("archiveSlot") != null) {
				this.archiveSlotValue = Stream.of(ArchiveSlotValue.values()).filter(x -> resource.getAttrVal("archiveSlot").equalsIgnoreCase(x.name())).findAny().orElse(null);
			}
			// typeCode and classCode are read with getCINotNull, while confidentialityCode below
			// is read with getCI and skipped when null, which leaves that field null.
			this.setTypeCode(new XdsMetaDataClassificationEntry(ConfigurationUtil.addCodeAttributes(resource.getCINotNull("typeCode"), "urn:uuid:f0306f51-975f-434e-a61c-c59651d33983", schemeLanguage)));
			this.setClassCode(new XdsMetaDataClassificationEntry(ConfigurationUtil.addCodeAttributes(resource.getCINotNull("classCode"), "urn:uuid:41a5887f-8865-4c09-adf7-e362475b143a", schemeLanguage)));
			CodeItem confidentialityCodeObject = resource.getCI("confidentialityCode");
			if (confidentialityCodeObject != null) {
				this.setConfidentialityCode(new XdsMetaDataClassificationEntry(ConfigurationUtil.addCodeAttributes(confidentialityCodeObject, "urn:uuid:f4f85eac-e6cb-4883-b524-f2705394840f", schemeLanguage)));
			}
		}
		
	}

	public ArchiveSlotValue getArchiveSlotValue() {
		return archiveSlotValue;
	}

	public void setArchiveSlotValue(ArchiveSlotValue archiveSlotValue) {
		this.archiveSlotValue = archiveSlotValue;
	}

	public IHEClassification getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(IHEClassification typeCode) {
		this.typeCode = typeCode;
	}

	public IHEClassification getClassCode() {
		return classCode;
	}

	public void setClassCode(IHEClassification classCode) {
		this.classCode = classCode;
	}

	public IHEClassification getConfidentialityCode() {
		return confidentialityCode;
	}

	public void setConfidentialityCode(IHEClassification confidentialityCode) {
		this.confidentialityCode = confidentialityCode;
	}
	
}
