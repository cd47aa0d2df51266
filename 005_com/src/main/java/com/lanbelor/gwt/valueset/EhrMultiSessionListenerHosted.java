/*
 * Servlet session listener that pairs each HTTP session with an EHR session, and refuses to run in
 * production mode. On creation it marks the HTTP session, builds a plain EHR session keyed by the
 * HTTP session id, gives it the admin user and registers it with the application singleton. On
 * destruction it looks up the EHR session by the same id inside a logging transaction. It then
 * either detaches the HTTP session from a multi-servlet session or destroys a plain one.
 */
package com.lanbelor.gwt.valueset;

import com.google.gwt.core.shared.GWT;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.servlet.EhrMultiServletSession;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ldap.user.SpiritUser;
import com.lanbelor.ldap.user.UserManager;
import com.lanbelor.user.listener.EhrBaseUserImpl;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.log.base.Action;

import jakarta.servlet.http.HttpSessionEvent;
import jakarta.servlet.http.HttpSessionListener;

import org.apache.log4j.xml.DOMConfigurator;

public class EhrMultiSessionListenerHosted implements HttpSessionListener {

    static {
        // Runs once at class load; the log4j file is rechecked every 60 * 1000 = 60000 ms, one
        // minute.
        DOMConfigurator.configureAndWatch("log4j.xml", 60 * 1000);
    }

    public static final String SESSION_CREATED = "SESSION_CREATED";

    public void sessionCreated(final HttpSessionEvent se) {
        if (GWT.isProdMode()) {
            throw new IllegalArgumentException("cannot be used in NON hosted mode");
        }

        System.out.println("sessionCreated: httpSessionId: " + se.getSession().getId());

        // The attribute's value is its own key, so it only marks that creation ran.
        se.getSession().setAttribute(SESSION_CREATED, SESSION_CREATED);


        final EhrPlainSession session;
        try {
            // The HTTP session id becomes the lookup key that sessionDestroyed passes to
            // getEhrSession.
            session = new EhrPlainSession(se.getSession().getId());
        } catch (final EhrException | CodeSystemException e) {
            throw new IllegalArgumentException(e);
        }

        // hosted mode: every session runs as the admin user
        final UserManager um = new UserManager();
        SpiritUser user;
        try {
            user = um.getUserForUID("admin");
        } catch (final Exception e1) {
            throw new IllegalArgumentException(e1);
        }
        session.setUsr(new EhrBaseUserImpl(user));


        try {
            // A failed registration is wrapped unchecked and aborts session creation.
            EhrApplication.getInstance().addEhrSession(session);
        } catch (final EhrException | CodeSystemException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void sessionDestroyed(final HttpSessionEvent se) {

        // The transaction gathers info and error entries from every branch below until stop is
        // called.
        final Transaction t = new Transaction(Action.EHR_SESS_STOP, "MultiSession Destroy", EhrApplication.getApplicationName());

        final String httpSessionId = se.getSession().getId();
        t.addInfo("EhrMultiSessionListener.sessionDestroyed: for httpSessionId '" + httpSessionId + "'");

        final EhrSessionBase session = EhrApplication.getInstance().getEhrSession(httpSessionId);
        // Null occurs when creation failed before addEhrSession, so no session was registered
        // under this id.
        if (session == null) {
            t.addInfo("EhrMultiSessionListener.sessionDestroyed: no session found with httpSessionId '" + httpSessionId + "' --> nothing to do");
        } else if ((Object) session instanceof EhrMultiServletSession) {
            try {
                ((EhrMultiServletSession) (Object) session).removeHttpSession(se.getSession());
            } catch (final EhrException e) {
                // The failure is logged, not rethrown, so the transaction still reaches stop.
                t.addError("EhrMultiSessionListener.sessionDestroyed: ERROR removing httpSession", e);
            }
        } else if (session instanceof EhrPlainSession) {
            // destroy the session now
            EhrApplication.getInstance().destroyEhrSession(httpSessionId);
        }
        t.stop();
    }
}
