/*
 * Dispatches POST requests to executers chosen by the request's path info, and subclasses fill
 * executerMap. A request gets a 404 when REST is disabled, when the configuration lookup fails, or
 * when no executer is registered for the path. An EhrException from an executer is printed and not
 * passed on.
 */
package com.lanbelor.ehr.base.rest;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.HashMap;

/**
 * Servlet implementation class SpiritRestServiceServlet
 */

public abstract class SpiritRestServiceServlet extends HttpServlet {
    private static final long serialVersionUID = 2007622741484914040L;

    /**
     * Keys are compared with getPathInfo(), which starts with "/" when present, e.g. "/patients".
     */
    protected HashMap<String, SpiritRestServiceExecuter> executerMap = new HashMap<String, SpiritRestServiceExecuter>(0);


    /**
     * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        boolean allowRest = false;
        try {
            // A CodeSystemException leaves allowRest false, so the request is answered with 404.
            allowRest = EhrApplication.getInstance().getEhrApplicationCfg().isEnableRest();
        } catch (CodeSystemException e1) {
            e1.printStackTrace();
        }
        if (allowRest) {
            String route = request.getPathInfo();
            SpiritRestServiceExecuter<?, EhrRequestBase, EhrResponseBase> foundExecuter = executerMap.get(route);
            if (foundExecuter != null) {
                try {
                    // The executer writes its own JSON body and status, including for errors.
                    foundExecuter.execute(request, response, getServletContext());
                } catch (EhrException e) {
                    e.printStackTrace();
                }
            } else {
                response.sendError(404);
            }
        } else {
            response.sendError(404);
        }

    }
}
