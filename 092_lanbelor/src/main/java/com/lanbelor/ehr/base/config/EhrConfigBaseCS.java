package com.lanbelor.ehr.base.config;

import com.lanbelor.codesystem.model.CP;

/**
 * Base of the configuration objects of the ehr base and its plugins: an element of the application's
 * configuration (below the EhrBaseService), read into the subclass registered for its name in the
 * COBClassModel. A subclass reads its settings in afterInitCS and calls super.afterInitCS() first.
 */
public class EhrConfigBaseCS extends CP {

	private static final long serialVersionUID = -3402196616530811466L;

	public EhrConfigBaseCS() {
		super();
	}
}
