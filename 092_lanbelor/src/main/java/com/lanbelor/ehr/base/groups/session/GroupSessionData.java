/*
 * Serializable carrier for session state sent between cluster members. It holds either a full copy
 * built from an EhrSessionBase or a partial one where the sender sets only what it needs, such as
 * the id alone or the id plus properties. Unset fields stay null. The user travels as the byte
 * array from getUserDto rather than as the user object.
 */
package com.lanbelor.ehr.base.groups.session;

import com.lanbelor.ehr.base.config.SessionPropHolder;
import com.lanbelor.ehr.base.session.EhrSessionBase;

import java.io.Serializable;
import java.util.Locale;

/**
 * session data to broadcast via the Group-Framework
 */
public class GroupSessionData implements Serializable {

    private static final long serialVersionUID = 4001875788027315665L;

    /**
     * Set only by broadcastIdpUnlock; the receiving callback passes it to
     * IdentityAssertionWaitQueue.unlock to pick the waiter.
     */
    private String inResponseTo = null;
    
    /**
     * serialized EhrBaseUser-Object for the private-variable usr in EhrSessionBase
     */
    private byte[] usrDto = null;

    private String sessionId = null;

    private String applicationName = null;

    private Locale locale = null;

    private String theme = null;

    private SessionPropHolder sessionPropHolder = null;

    public GroupSessionData() {

    }

    /**
     * Reads the user four times through getUsr(), so the session must have a user or this throws
     * NullPointerException; inResponseTo is left null.
     */
    public GroupSessionData(EhrSessionBase session) {

        setSessionId(session.getSessionId());
        setUsrDto(session.getUsr().getUserDto());
        setApplicationName(session.getUsr().getApplicationName());
        setLocale(session.getUsr().getLocale());
        setTheme(session.getUsr().getEhrPortalTheme());
        setSessionPropHolder(session.getSessionPropHolder());
    }

    public String toString() {

        // Shows only the byte length of the user, e.g. usr.bytes= 512, not its contents; the
        // property holder follows on a new line when present.
        return "*** GroupSessionData: sessionId= " + sessionId + ", usr.bytes= "
                + (usrDto == null ? null : usrDto.length) + ", applicationName= " + applicationName + ", locale= " +
                locale + ", theme= " + theme
                + "\n"
                + (sessionPropHolder != null ? sessionPropHolder.toString() : "");
    }

    public String getSessionId() {

        return sessionId;
    }

    public void setSessionId(String sessionId) {

        this.sessionId = sessionId;
    }

    public String getInResponseTo() {
        return inResponseTo;
    }

    public void setInResponseTo(String inResponseTo) {
        this.inResponseTo = inResponseTo;
    }

    public String getApplicationName() {

        return applicationName;
    }

    public void setApplicationName(String applicationName) {

        this.applicationName = applicationName;
    }

    public String getTheme() {

        return theme;
    }

    public void setTheme(String theme) {

        this.theme = theme;
    }

    public Locale getLocale() {

        return locale;
    }

    public void setLocale(Locale locale) {

        this.locale = locale;
    }

    public byte[] getUsrDto() {

        return usrDto;
    }

    public void setUsrDto(byte[] usrDto) {

        this.usrDto = usrDto;
    }

    public SessionPropHolder getSessionPropHolder() {

        return sessionPropHolder;
    }

    public void setSessionPropHolder(SessionPropHolder sessionPropHolder) {

        this.sessionPropHolder = sessionPropHolder;
    }

}
