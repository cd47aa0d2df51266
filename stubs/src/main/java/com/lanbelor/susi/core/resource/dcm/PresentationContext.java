/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.resource.dcm;

import com.lanbelor.susi.core.resource.SusiResourceImpl;

/**
 * A DICOM presentation context a service accepts or an SCU proposes (element "PresentationContext"):
 * its key is the abstract syntax (SOP class UID), attribute "tsx" the transfer syntax UIDs (comma
 * separated; default Explicit and Implicit VR Little Endian).
 */
public class PresentationContext extends SusiResourceImpl {

	private static final long serialVersionUID = 1L;

	public String[] tsxAsArray() {
		String tsx = getAttrVal("tsx", "1.2.840.10008.1.2.1,1.2.840.10008.1.2");
		String[] a = tsx.split(",");
		for (int i = 0; i < a.length; i++) {
			a[i] = a[i].trim();
		}
		return a;
	}
}
