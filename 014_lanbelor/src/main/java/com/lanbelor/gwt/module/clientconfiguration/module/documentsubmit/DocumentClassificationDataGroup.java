package com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;

/**
 * Class model for all document classification data group preferences.
 */
public class DocumentClassificationDataGroup extends CI {

	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
	}

	private static final long serialVersionUID = 2318290711108288027L;

	static {
		// Runs before the static block of any subclass, because Java initializes a superclass
		// first. This also initializes DocumentCustomSlots and DocumentReferenceIDList.
		COBClassModel.instance().addClassDef("DocumentClassificationDataGroup", DocumentClassificationDataGroup.class, "");
		// static initialization of sub classes
		DocumentCustomSlots.init();
		DocumentReferenceIDList.init();
	}

	/**
	 * Default init method to ensure all classes (and sub classes) are loaded.
	 */
	public static void init() {
	}

	/**
	 * Whether this data group is visible: 0 (not visible), 1 (visible), 2 (visible and expanded).
	 * Default: 1
	 *
	 * @return the visibility of the document data group.
	 */
	public int getVisibility() throws CodeSystemException {
		// The range 0, 1, 2 is documented only. Any configured int is returned unchanged, so
		// callers must handle other values. The description string goes into the attribute
		// definition.
		return (int) new AttrCfgInt("visibility", DocumentClassificationDataGroup.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 1, false,
				"Defines if this data group should be visible. Possible values: 0 (Not visible), 1 (Visible), 2 (Visible and expanded)")
				.value(this);
	}

	/**
	 * The document custom slots of this data group.
	 *
	 * @return the document custom slots
	 */
	public DocumentCustomSlots getDocumentCustomSlots() throws CodeSystemException {
		// The same lookup as in DocumentClassification, declared here so every data group subclass
		// inherits it.
		return (DocumentCustomSlots) new COBCfg(new COBIteratorFilterIndexed("DocumentCustomSlots"), DocumentClassificationDataGroup.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCustomSlots.class, null, false, "").value(this);
	}

	/**
	 * The document reference id list config of this data group.
	 *
	 * @return the document reference id list config
	 */
	public DocumentReferenceIDList getDocumentReferenceIDList() throws CodeSystemException {
		return (DocumentReferenceIDList) new COBCfg(new COBIteratorFilterIndexed("DocumentReferenceIDList"), DocumentClassificationDataGroup.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentReferenceIDList.class, null, false, "").value(this);
	}

}
