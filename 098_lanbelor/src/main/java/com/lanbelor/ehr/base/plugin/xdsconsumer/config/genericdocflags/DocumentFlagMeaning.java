package com.lanbelor.ehr.base.plugin.xdsconsumer.config.genericdocflags;

/**
 * Stored as text in the meaning setting; valueOf is case-sensitive, so configured names must match
 * exactly.
 */
public enum DocumentFlagMeaning {

    UNKNOWN, // no specific Meaning

    COMMUNITY_OWN, // document is from the local community

    COMMUNITY_PRIVATE, // document is a private document contained in a central xds

    COMMUNITY_OTHER // document is from another community

}
