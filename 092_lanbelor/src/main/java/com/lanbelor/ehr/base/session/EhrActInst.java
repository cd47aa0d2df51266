package com.lanbelor.ehr.base.session;

/**
 * The actor instances of the ehr base that write transaction logs of their own (not of a plugin handler).
 */
public enum EhrActInst
{
	EhrApplication,
	SessionListener,
	MonitorThread,
	LoaderServlet,
	EhrWsRemoting
}
