/*
 * Reads the DICOM viewer settings as attributes of an item registered as "DicomViewer"; the
 * screenshot URL comes from a child indexed by the key "screenshot".
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsearch;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.codesystem.model.CI;

/**
 * The DICOM viewer settings of the document viewer.
 */
public class DicomViewer extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("DicomViewer", DicomViewer.class, "");
	}

	public DicomViewer() {
	}

	/**
	 * Empty; calling it registers the class through the static block.
	 */
	public static void init() {
	}

	public String getViewerUrl() {
		return getAttrVal("viewerUrl");
	}

	public String getVisualControlUrl() {
		return getAttrVal("visualControlUrl");
	}

	public String getVisualStartUrl() {
		return getAttrVal("visualStartUrl");
	}

	public String getVisualStopUrl() {
		return getAttrVal("visualStopUrl");
	}

	/** The url of the child {@code <DicomVisual key="screenshot" url="..."/>}, or null. */
	public String getVisualScreenshotUrl() {
		// Looks the child up by key in the index map; without such a child the result is null
		// rather than an exception.
		COB screenshot = getIndexMap().get("screenshot");
		return screenshot == null ? null : screenshot.getAttrVal("url");
	}
}
