package com.lanbelor.ehr.base.session;

/**
 * Told when an EHR session ends (EhrSessionBase.addSessionListener): before and after the session
 * drops its plugins, servlet executers and user.
 */
public interface EhrSessionBaseListener {

	public void beforeDestroySession(EhrSessionBase session);

	public void afterDestroySession(EhrSessionBase session);
}
