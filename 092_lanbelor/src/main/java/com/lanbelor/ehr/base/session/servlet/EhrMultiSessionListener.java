/*
 * Ties each HttpSession's lifecycle to an EHR session held by the EhrApplication singleton. When a
 * session is created, the application builds a multi-servlet EHR session around it. When a session
 * is destroyed, the EHR session is torn down by the same session id. Each handler logs through its
 * own STL and commits it before returning.
 */
package com.lanbelor.ehr.base.session.servlet;

import com.lanbelor.ehr.base.session.EhrActInst;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.translog.log.msg.STL;

import jakarta.servlet.http.HttpSessionEvent;
import jakarta.servlet.http.HttpSessionListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@link EhrMultiSessionListener} is a listener-class for HttpSessionEvens.<br>
 */

public class EhrMultiSessionListener implements HttpSessionListener
{
	private static final Logger logger = LogManager.getLogger(EhrMultiSessionListener.class.getName());

	public void sessionCreated(HttpSessionEvent se)
	{
		logger.info("SessionListener sessionCreated " + se.getSession().getId());
		STL l = EhrApplication.newSTL(EhrActInst.SessionListener, "MultiSessionCreate");

		try {
			EhrApplication.getInstance().createEhrMultiServletSession(se.getSession(), l);
		} catch (Exception e) {
			l.error("EhrMultiSessionListener.sessionCreated: failed: " + e.getMessage(), e);
			// Invalidating here keeps an HTTP session from living on without an EHR session behind
			// it.
			l.error("EhrMultiSessionListener.sessionCreated: failed -> invalidate created HTTP-Session");
			se.getSession().invalidate();
			return;
		} finally {
			// This runs on both the success path and the failure path, even after the return in
			// the catch block.
			l.commitCatched();
		}
	}

	public void sessionDestroyed(HttpSessionEvent se)
	{
		logger.info("SessionListener sessionDestroyed " + se.getSession().getId());
		STL l = EhrApplication.newSTL(EhrActInst.SessionListener, "MultiSessionDestroy");
		l.info("EhrMultiSessionListener.sessionDestroyed: for sessionId '" + se.getSession().getId() + "'");

		// The EHR session is found by the destroyed HttpSession's id.
		EhrApplication.getInstance().destroyEhrSession(se.getSession().getId(), false);

		l.commitCatched();
	}
}
