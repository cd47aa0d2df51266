/*
 * Registers this class in the class model under the document viewer module's name on first load,
 * along with DicomViewer, and exposes that module's DICOM viewer settings as a typed config
 * object.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsearch;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.gwt.authorizations.client.ModuleResource;

public class DocumentViewerModuleConfig extends DocumentSearchBaseModuleConfig {
	
	private static final long serialVersionUID = 228729815404208091L;
	
	static {
		//register COB
		COBClassModel.instance().addClassDef(ModuleResource.MODULE_DOCUMENT_VIEWER.getName(), DocumentViewerModuleConfig.class, "The client-side configuration of the SpiritGwtApplicationModule");
		// Runs as part of this class's one-time static setup, so DicomViewer is initialized
		// whenever this class is.
		DicomViewer.init();
	}
	
	public DocumentViewerModuleConfig() {
		super();
	}
	
	/**
	 * Calling any static method loads the class, which runs the static block exactly once; later
	 * calls do nothing.
	 */
	public static void init() {
		//doesnt do anything, the static constructor method is invoked when this method is called here
	}
	
	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		
	}
	
	public DicomViewer getDicomViewerConfig() throws CodeSystemException {
		// Looks up the entry indexed as "DicomViewer" relative to this instance, resolving COB
		// values only, and casts the result to DicomViewer.
		return (DicomViewer) new COBCfg(
			new COBIteratorFilterIndexed("DicomViewer"),
			DocumentViewerModuleConfig.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
			DicomViewer.class,
			null,
			false,
			""
		).value(this);
	}
}
