package com.lanbelor.ehr.base.plugin.login;

/**
 * The WAYF log-in with the practitioner from the HPD: the same token exchange and log-out as the
 * WayfAssertionEBP, so the cockpit's service calls either.
 */
public interface WayfHpdAssertionEBPAccess extends WayfAssertionEBPAccess
{
}
