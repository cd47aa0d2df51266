/*
 * Names the query implementations a consumer can select; the configured string must match one
 * exactly.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.config;

public enum XdsQueryImpl
{
	unused,
	GetAll,
	StepByStep,
	OnlyDoc,
	XCF
}
