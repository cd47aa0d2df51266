package com.lanbelor.ehr.base.susi;

import com.lanbelor.codesystem.model.CP;

/**
 * The ehr base service of an application's susi configuration (element "EhrBaseService", a child of the
 * configuration's root): it holds the application's configuration (element "EhrApplication") and the
 * configurations of its plugins.
 */
public class EhrBaseService extends CP {

	private static final long serialVersionUID = -6405066530651311590L;

	public EhrBaseService() {
		super();
	}
}
