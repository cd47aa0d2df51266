package com.lanbelor.ehr.base.plugin.xdsconsumer.config;

/**
 * Which document entry types ($XDSDocumentEntryType) a query asks for: stable documents, on-demand
 * documents or both.
 */
public enum ODDBehavior
{
	STABLE,
	ODD,
	STABLE_AND_ODD
}
