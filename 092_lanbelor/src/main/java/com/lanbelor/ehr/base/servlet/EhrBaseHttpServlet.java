package com.lanbelor.ehr.base.servlet;

import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContextCreator;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.translog.soap.STLSoap;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Custom base HTTP servlet: Use this servlet to connect to plugins.
 */

public class EhrBaseHttpServlet extends HttpServlet {
    private static final long serialVersionUID = -8315149416668643029L;

    /**
     * Internal logger
     */
    protected static final Logger LOGGER = LogManager.getLogger(EhrBaseHttpServlet.class.getName());


    /**
     * Creates a transaction log for the servlet for the given servlet-call
     *
     * @param action
     * @return
     */
    protected STLSoap startStl(String action) {
        STLSoap log = newStl(this.getClass().getSimpleName(), action);
        return log;
    }


    protected STLSoap newStl(String action) {
        return newStl(this.getClass().getSimpleName(), action);
    }


    /**
     * Create the instance of a STL with the given application instance id
     * and with the given action
     *
     * @param actorInstance id of the instance to use in the trans-log
     * @param action        name of the action to add to the trans-log
     * @return STL
     */
    protected STLSoap newStl(String actorInstance, String action) {
        return EhrApplication.newSTL(actorInstance, action);
    }


    /**
     * This method creates a connection context for the given HTTP connection.
     *
     * @param request  HTTP request structure
     * @param response HTTP response structure
     * @return EhrBasePluginConnectionContext used to connect to the plugins
     */
    protected EhrBasePluginConnectionContext createEhrBasePluginConnectionContext(HttpServletRequest request, HttpServletResponse response) {
        return EhrBasePluginConnectionContextCreator.createEhrBasePluginConnectionContext(request, response, getServletContext());
    }


    /**
     * Returns the BaseURL to the application from the given http request
     *
     * @param request
     * @return
     */
    protected String getBaseUrl(HttpServletRequest request) {
        if (LOGGER.isDebugEnabled()) LOGGER.debug("GetBaseUrl");
        String requestUrl = request.getRequestURL().toString();
        if (LOGGER.isDebugEnabled()) LOGGER.debug("RequestUrl: " + requestUrl);
        String baseUrl = requestUrl;
        String toRemove = "";
        String servletPath = request.getServletPath();
        if (LOGGER.isDebugEnabled()) LOGGER.debug("ServletPath: " + servletPath);
        if ((servletPath != null) && (!servletPath.trim().isEmpty())) {
            toRemove += servletPath;
        }
        String pathInfo = request.getPathInfo();
        if (LOGGER.isDebugEnabled()) LOGGER.debug("PathInfo: " + pathInfo);
        if ((pathInfo != null) && (!pathInfo.trim().isEmpty())) {
            toRemove += pathInfo;
        }
        if (LOGGER.isDebugEnabled()) LOGGER.debug("ToRemove: " + toRemove);
        if ((requestUrl != null) && (!requestUrl.trim().isEmpty()) && (toRemove != null) && (!toRemove.trim().isEmpty())) {
            // the path is removed literally, not as a regular expression
            baseUrl = requestUrl.replaceFirst(Pattern.quote(toRemove), "");
        }

        if (LOGGER.isDebugEnabled()) LOGGER.debug("Final BaseUrl: " + baseUrl);
        return baseUrl;
    }


    /**
     * Creates an encoded http post parameter string from all the given parameters
     *
     * @param parameters
     * @return the post parameter part for this request
     * @throws Exception
     */
    protected String createPostParameterContentString(Map<String, String> parameters) throws Exception {
        if (LOGGER.isDebugEnabled()) LOGGER.debug("CreatePostParameterContentString");
        StringBuilder postContent = new StringBuilder();
        boolean first = true;

        // Iterate through all parameters
        Set<Map.Entry<String, String>> paramSet = parameters.entrySet();
        for (Map.Entry<String, String> currentParameter : paramSet) {
            String parameterName = currentParameter.getKey();
            String parameterValue = currentParameter.getValue();
            if (LOGGER.isDebugEnabled()) LOGGER.debug("PostParameterName: " + parameterName);
            if (LOGGER.isDebugEnabled()) LOGGER.debug("PostParameterName: " + parameterName);

            if (first) first = false;
            else postContent.append("&");

            postContent.append(URLEncoder.encode(parameterName, "UTF-8"));
            postContent.append("=");
            postContent.append(URLEncoder.encode(parameterValue, "UTF-8"));
        }
        return postContent.toString();

    }


    /**
     * Extracts the action name from the request path. If this is not possible the simple name of the servlet class is returned
     *
     * @param request
     * @return
     */
    protected String getActionFromRequest(HttpServletRequest request) {
        String action = request.getServletPath().replace("/", "");
        if ((action == null) || (action.trim().isEmpty())) {
            action = this.getClass().getSimpleName();
        }
        return action;

    }


}
