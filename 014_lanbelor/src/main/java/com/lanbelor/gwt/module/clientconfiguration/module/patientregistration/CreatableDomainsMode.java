package com.lanbelor.gwt.module.clientconfiguration.module.patientregistration;

/**
 * Which domains a new patient identifier may be created in: the creatable domains of the
 * configuration and the local domain (DEFAULT), only the local domain, or only the configured ones.
 */
public enum CreatableDomainsMode {
	DEFAULT,
	ONLY_LOCAL,
	ONLY_CREATABLE
}
