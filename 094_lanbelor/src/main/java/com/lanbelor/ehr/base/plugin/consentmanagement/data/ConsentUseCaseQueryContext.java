package com.lanbelor.ehr.base.plugin.consentmanagement.data;

/**
 * The query context for the consent use cases.
 *
 */
public enum ConsentUseCaseQueryContext
{
    /**
     * The query contex READABLE is used if the healt care provider (the owner)
     * want to have the consent use cases from an other patient for reading the
     * stored information.
     */
    READABLE,

    /**
     * The query contex SUBSCRIBABLE is used if the health care provider (the owner)
     * want to share his stored information to an other patient.
     */
    SUBSCRIBABLE
}
