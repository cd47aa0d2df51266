package com.lanbelor.cdm.define.model;

/**
 * The outcome the CDD (content deletion daemon) confirms for an order at the CDM.
 */
public enum CDDStatus
{
	SUCCESS,
	FAILED
}
