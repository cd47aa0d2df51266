/*
 * Lets a request through only when it already has an HTTP session that maps to an application
 * session whose user carries an identity assertion. Otherwise it answers 401 and stops the chain.
 * Every request that has a session also has that session's inactivity timeout turned off.
 */
package com.lanbelor.ehr.base.plugin.login.servlet.filter;

import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;

import java.io.IOException;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StrictSessionFilter implements Filter {

    private static final Logger logger = LogManager.getLogger(StrictSessionFilter.class.getName());

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

        // No session is created here, so a request without a session is rejected.
        final HttpSession httpSession = ((HttpServletRequest)request).getSession(false);
        // getSession(false) returns null when the request has no session, and the request is
        // rejected without reaching the chain.
        if (httpSession == null) {
            ((HttpServletResponse)response).sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }
        if (httpSession != null) {
            // A negative interval means the session never expires from inactivity; this is applied
            // before the checks below, so it also affects sessions whose requests are rejected.
            httpSession.setMaxInactiveInterval(-1);

            // Application sessions are looked up by the HTTP session id, so one is found only if
            // it was registered under that id.
            final EhrSessionBase baseSession = EhrApplication.getInstance().getEhrSession(httpSession.getId());
            logger.debug("StrictSessionFilter ehrBaseSession exist: " + (baseSession != null));

            // The checks run in order: no application session, then no user, then a user without
            // an identity assertion. Each one sends 401 and returns without calling the chain.
            if (baseSession == null) {
                ((HttpServletResponse)response).sendError(HttpServletResponse.SC_UNAUTHORIZED);
                    return;
            }else if (baseSession.getUsr() == null || baseSession.getUsr().getIdentityAssertion() == null){
                ((HttpServletResponse)response).sendError(HttpServletResponse.SC_UNAUTHORIZED);
                return;
            }
        }

        // Reached only when every check above has passed.
        chain.doFilter(request, response);
    }

    @Override
    public void destroy() {
    }

}
