/*
 * Static helpers that read and write attributes on the servlet HttpSession behind an application
 * session. Only EhrMultiServletSession has one; for any other session, or null, setters do nothing
 * and getters return null.
 */
package com.lanbelor.ehr.base.session;

import com.lanbelor.ehr.base.session.servlet.EhrMultiServletSession;

import jakarta.servlet.http.HttpSession;

public class EhrSessionUtil {

    public static void setSessionAttribute(EhrSessionBase ehrSession, String name, Object value) {
        // Null session, null or blank name, or null value make the call a no-op, so this cannot be
        // used to clear an attribute.
        if(ehrSession!=null && name !=null && !name.trim().isEmpty() && value!=null) {
            HttpSession httpSession = getHttpSession(ehrSession);
            if(httpSession!=null) {
                httpSession.setAttribute(name,value);
            }
        }
    }

    public static Object getSessionAttribute(EhrSessionBase ehrSession, String name) {
        Object foundAttribute = null;
        if(ehrSession!=null) {
            HttpSession httpSession = getHttpSession(ehrSession);
            if(httpSession!=null) {
                foundAttribute = httpSession.getAttribute(name);
            }
        }
        return foundAttribute;

    }

    /**
     * The typed getters cast the stored value and throw ClassCastException if it was stored under
     * another type; a missing attribute returns null.
     */
    public static String getSessionAttributeString(EhrSessionBase ehrSession, String name) {
        return (String) getSessionAttribute(ehrSession,name);
    }

    public static Boolean getSessionAttributeBoolean(EhrSessionBase ehrSession, String name) {
        return (Boolean) getSessionAttribute(ehrSession,name);
    }

    public static Long getSessionAttributeLong(EhrSessionBase ehrSession, String name) {
        return (Long) getSessionAttribute(ehrSession,name);
    }

    public static Integer getSessionAttributeInteger(EhrSessionBase ehrSession, String name) {
        return (Integer) getSessionAttribute(ehrSession,name);
    }

    public static HttpSession getHttpSession(EhrSessionBase ehrSession) {
        HttpSession httpSession = null;
        // instanceof is already false for null, so the explicit null check adds no case.
        if(ehrSession!=null && ehrSession instanceof EhrMultiServletSession) {
            httpSession = ((EhrMultiServletSession) ehrSession).getHttpSession();
        }
        return httpSession;
    }
}
