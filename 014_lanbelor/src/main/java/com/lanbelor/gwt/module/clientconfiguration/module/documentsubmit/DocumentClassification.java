package com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;

/**
 * Class model for all upload/submit document preferences.
 */
public class DocumentClassification extends CI {

	/**
	 * Every class in this package uses the same serialVersionUID. That is allowed because the ID
	 * is checked per class, but changing it makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 2318290711108288027L;

	static {
		// Runs once, when this class is first initialized. It registers this class before the
		// calls below initialize the child classes.
		COBClassModel.instance().addClassDef("DocumentClassification", DocumentClassification.class, "");
		// static initialization of sub classes
		UploadMimeTypes.init();
		// Each empty init() call only forces that class to initialize, so its static block
		// registers it with COBClassModel. Dropping a call leaves that class unregistered until
		// something else first uses it.
		DocumentClassificationMimeTypes.init();
		DocumentClassificationEventCodes.init();
		// Initializing this subclass first initializes DocumentClassificationDataGroup, so the
		// data group class is registered as a side effect even though it is not listed here.
		DocumentClassificationDescription.init();
		DocumentClassificationAuthor.init();
		DocumentClassificationMetadata.init();
		DocumentSubmitDestinations.init();
		// DocumentClassificationDataGroup also initializes DocumentCustomSlots and
		// DocumentReferenceIDList. A class initializes only once, so the second call has no
		// further effect.
		DocumentCustomSlots.init();
		DocumentReferenceIDList.init();
	}

	/**
	 * Default init method to ensure all classes (and sub classes) are loaded.
	 */
	public static void init() {
	}

	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
	}

	/**
	 * The label of this document classification setting.
	 *
	 * @return the label
	 */
	public String getLabel() {
		// A lookup failure is printed and swallowed. Callers get null and cannot tell a failed
		// lookup from an unset label.
		try {
			return (String) new AttrCfgStr("label", DocumentClassification.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The quantity of this document classification setting.
     * Default: 1
	 *
	 * @return the quantity allowed
	 */
	public int getUploadQuantity() {
		// On failure this returns 1, the same as the configured default, so a failed lookup looks
		// like an unset quantity.
		try {
			return (int) new AttrCfgInt("uploadQuantity", DocumentClassification.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 1, false, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
			return 1;
		}
	}

	/**
	 * Is upload of summary allowed.
     * Default: false
	 *
	 * @return upload of summary allowed
	 */
	public boolean isUploadSummary() {
		// On failure this returns false, matching the default, so a failed lookup and an unset
		// flag look the same.
		try {
			return (boolean) new AttrCfgBool("isUploadSummary", DocumentClassification.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Is service start/stop time visualized or not
     * Default: false
	 *
	 * @return service start/stop time visualized or not
	 */
	public boolean isServiceStartStopTime() {
		try {
			return (boolean) new AttrCfgBool("isServiceStartStopTime", DocumentClassification.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The document classification description config.
	 *
	 * @return the document classification description config
	 * @throws CodeSystemException get value fails
	 */
	public DocumentClassificationDescription getDescription() throws CodeSystemException {
		// Unlike the scalar getters, the config group getters let CodeSystemException reach the
		// caller. The filter string is the name the child class registers under in its static
		// block.
		return (DocumentClassificationDescription) new COBCfg(new COBIteratorFilterIndexed("DocumentClassificationDescription"),
				DocumentClassification.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentClassificationDescription.class, null, false, "").value(this);
	}

	/**
	 * Gets the document classification author config.
	 *
	 * @return the document classification author config
	 * @throws CodeSystemException the code system exception
	 */
	public DocumentClassificationAuthor getAuthor() throws CodeSystemException {
		return (DocumentClassificationAuthor) new COBCfg(new COBIteratorFilterIndexed("DocumentClassificationAuthor"), DocumentClassification.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentClassificationAuthor.class, null, false, "").value(this);
	}

	/**
	 * The document classification meta data config.
	 *
	 * @return the document classification meta data config
	 * @throws CodeSystemException get value fails
	 */
	public DocumentClassificationMetadata getMetadata() throws CodeSystemException {
		return (DocumentClassificationMetadata) new COBCfg(new COBIteratorFilterIndexed("DocumentClassificationMetadata"), DocumentClassification.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentClassificationMetadata.class, null, false, "").value(this);
	}

	/**
	 * The type code name and value.
	 *
	 * @return the type code name and value
	 */
	public String getTypeCode() {
		// The five code getters (type, class, confidentiality, facility, practice) pass true as
		// the fifth constructor argument, where the other attributes here pass false.
		try {
			return (String) new AttrCfgStr("typeCode", DocumentClassification.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The class code name and value.
	 *
	 * @return the class code name and value
	 */
	public String getClassCode() {
		try {
			return (String) new AttrCfgStr("classCode", DocumentClassification.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The confidentiality code name and value.
	 *
	 * @return the confidentiality code name and value
	 */
	public String getConfidentialityCode() {
		try {
			return (String) new AttrCfgStr("confidentialityCode", DocumentClassification.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The facility code name and value.
	 *
	 * @return the facility code name and value
	 */
	public String getFacilityCode() {
		try {
			return (String) new AttrCfgStr("facilityCode", DocumentClassification.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The practice code name and value.
	 *
	 * @return the practice code name and value
	 */
	public String getPracticeCode() {
		try {
			return (String) new AttrCfgStr("practiceCode", DocumentClassification.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The language code name and value.
     * Default: de-AT
	 *
	 * @return the language code name and value
	 */
	public String getLanguageCode() {
		// The configured default is de-AT, but a failed lookup returns null, so callers still need
		// a null check.
		try {
			return (String) new AttrCfgStr("languageCode", DocumentClassification.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "de-AT", false, "")
					.value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The content type code name and value.
	 *
	 * @return the content type code name and value
	 */
	public String getContentTypeCode() {
		try {
			return (String) new AttrCfgStr("contentTypeCode", DocumentClassification.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "")
					.value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Does patient registration is possible or not.
     * Default: false
	 *
	 * @return patient registration is possible or not
	 */
	public boolean isPatientRegistrationRequired() {
		try {
			return (boolean) new AttrCfgBool("isPatientRegistrationRequired", DocumentClassification.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "")
					.value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The allowed mime types available for upload.
	 *
	 * @return the mime types
	 * @throws CodeSystemException get value fails
	 */
	public UploadMimeTypes getUploadMimeTypes() throws CodeSystemException {
		return (UploadMimeTypes) new COBCfg(new COBIteratorFilterIndexed("UploadMimeTypes"), DocumentClassification.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
				UploadMimeTypes.class, null, false, "").value(this);
	}

	/**
	 * The document classification mime types for this document type{@link DocumentClassificationMimeTypes}.
	 *
	 * @return the document classification mime types
	 */
	public DocumentClassificationMimeTypes getDocumentClassificationMimeTypes() throws CodeSystemException {
		return (DocumentClassificationMimeTypes) new COBCfg(new COBIteratorFilterIndexed("DocumentClassificationMimeTypes"), DocumentClassification.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentClassificationMimeTypes.class, null, false, "").value(this);
	}

	/**
	 * The document classification event codes for this document type.
	 *
	 * @return the document classification event code
	 */
	public DocumentClassificationEventCodes getDocumentClassificationEventCodes() throws CodeSystemException {
		return (DocumentClassificationEventCodes) new COBCfg(new COBIteratorFilterIndexed("DocumentClassificationEventCodes"), DocumentClassification.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentClassificationEventCodes.class, null, false, "").value(this);
	}

	/**
	 * The document submit destinations for document upload.
	 *
	 * @return the document submit destinations
	 */
	public DocumentSubmitDestinations getDocumentSubmitDestinations() throws CodeSystemException {
		return (DocumentSubmitDestinations) new COBCfg(new COBIteratorFilterIndexed("DocumentSubmitDestinations"), DocumentClassification.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentSubmitDestinations.class, null, false, "").value(this);
	}

	/**
	 * The list of all document custom slots.
	 *
	 * @return the document custom slots
	 */
	public DocumentCustomSlots getDocumentCustomSlots() throws CodeSystemException {
		return (DocumentCustomSlots) new COBCfg(new COBIteratorFilterIndexed("DocumentCustomSlots"), DocumentClassification.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCustomSlots.class, null, false, "").value(this);
	}

	/**
	 * The list of all document reference id.
	 *
	 * @return the document reference id list config
	 */
	public DocumentReferenceIDList getDocumentReferenceIDList() throws CodeSystemException {
		return (DocumentReferenceIDList) new COBCfg(new COBIteratorFilterIndexed("DocumentReferenceIDList"), DocumentClassification.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentReferenceIDList.class, null, false, "").value(this);
	}

	/**
	 * The document title of the upload file.
	 *
	 * @return the document title
	 */
	public String getDocumentTitle() throws CodeSystemException {
		// This getter and the three below let CodeSystemException reach the caller instead of
		// catching it. They return null when unset.
		return (String) new AttrCfgStr("documentTitle", DocumentClassification.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	/**
	 * The document description of the upload file.
	 *
	 * @return the document description
	 */
	public String getDocumentDescription() throws CodeSystemException {
		return (String) new AttrCfgStr("documentDescription", DocumentClassification.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	/**
	 * The link id of the upload file.
	 *
	 * @return the link id
	 */
	public String getDLinkID() throws CodeSystemException {
		return (String) new AttrCfgStr("dlinkID", DocumentClassification.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	/**
	 * The form id of the upload file.
	 *
	 * @return the form id
	 */
	public String getFormID() throws CodeSystemException {
		return (String) new AttrCfgStr("formID", DocumentClassification.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

}
