/*
 * Resolves which user a call applies to (an explicit user, or else the session's user), copies
 * that user's identity and login organisation onto an STL transaction-log entry, and stores audit
 * parameters. The session overload of setUserAndOrgForStl hands the session's user to the user
 * overload. That overload fills the entry's existing user and organisation objects with non-blank
 * values only, or creates new ones from the raw values. It then adds each non-blank value as an
 * index ID. Audit parameters go either into a given map or into the map held by a connection
 * context.
 */
package com.lanbelor.ehr.base.plugin.util;

import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLOrganization;
import com.lanbelor.translog.log.obj.STLUser;

import java.util.Map;

public class UtilEhrBasePlugin {

    /**
     * returns the login organisation OID from the
     * user object in the given EhrSessionBase.
     */

    public static String getUserOrganisation(EhrSessionBase ehrSession) {
        // The session must be non-null and hold a user, otherwise this throws a
        // NullPointerException.
        return ehrSession.getUsr().getLoginOrganisationOID();
    }


    public static String getUserOrganisationFromUser(EhrSessionBase ehrSession, EhrBaseUser user) {
        EhrBaseUser userToUse = null;
        // An explicit user always wins, so the session is only read when user is null and may
        // itself be null otherwise.
        if (user != null) {
            userToUse = user;
        } else {
            userToUse = ehrSession.getUsr();
        }
        String organisationOid = userToUse.getLoginOrganisationOID();
        return organisationOid;
    }


    /**
     * Applies the same choice as getUserOrganisationFromUser but returns the chosen user instead
     * of its organisation OID.
     */
    public static EhrBaseUser getUserToUse(EhrSessionBase ehrSession, EhrBaseUser user) {
        EhrBaseUser userToUse = null;
        if (user != null) {
            userToUse = user;
        } else {
            userToUse = ehrSession.getUsr();
        }
        return userToUse;
    }


    public static void setUserAndOrgForStl(EhrSessionBase ehrSession, STL t) {
        // Does nothing if either argument is null; otherwise uses the session's user.
        if ((t != null) && (ehrSession != null)) {
            setUserAndOrgForStl(ehrSession.getUsr(), t);
        }
    }


    public static void setUserAndOrgForStl(EhrBaseUser user, STL t) {
        if ((t != null) && (user != null)) {
            String userId = user.getUserID();
            String userCommonName = user.getUserCommonName();
            String userRole = user.getLoginRole();
            STLUser stlUser = t.getUser();
            // An existing user object only gets its non-blank values overwritten, e.g. id "u1",
            // name "  " and role null set only the id and keep the old name and role.
            if (stlUser != null) {
                if ((userId != null) && (!userId.trim().isEmpty())) {
                    stlUser.setId(userId);
                }

                if ((userCommonName != null) && (!userCommonName.trim().isEmpty())) {
                    stlUser.setName(userCommonName);
                }

                if ((userRole != null) && (!userRole.trim().isEmpty())) {
                    stlUser.setRole(userRole);
                }
            } else {
                // A new user object is built from the raw values, so null or blank fields are
                // passed through as they are.
                t.setUser(new STLUser(userId, userCommonName, userRole));
            }
            // Index IDs are added in both branches above, skipping null or blank values.
            if ((userId != null) && (!userId.trim().isEmpty())) {
                t.addIndexIDs(userId);
            }
            if ((userCommonName != null) && (!userCommonName.trim().isEmpty())) {
                t.addIndexIDs(userCommonName);
            }
            if ((userRole != null) && (!userRole.trim().isEmpty())) {
                t.addIndexIDs(userRole);
            }

            String organisationId = user.getLoginOrganisationOID();
            String organisationName = user.getLoginOrganisationName();
            STLOrganization stlOrganisation = t.getOrganization();
            if (stlOrganisation != null) {
                if ((organisationId != null) && (!organisationId.trim().isEmpty())) {
                    stlOrganisation.setId(organisationId);
                }

                if ((organisationName != null) && (!organisationName.trim().isEmpty())) {
                    stlOrganisation.setName(organisationName);
                }
            } else {
                // Like the new user, the organisation is set from the raw, possibly null or blank
                // values.
                t.setOrganization(organisationId, organisationName);
            }
            if ((organisationId != null) && (!organisationId.trim().isEmpty())) {
                t.addIndexIDs(organisationId);
            }
            if ((organisationName != null) && (!organisationName.trim().isEmpty())) {
                t.addIndexIDs(organisationName);
            }
        }
    }


    public static void addAuditParameter(String key, String value, EhrBasePluginConnectionContext connectionContext, STL log) {
        // connectionContext must be non-null; its audit map is then filled by the overload below.
        Map<String, String> auditParameters = connectionContext.getAuditParameters();
        addAuditParameter(auditParameters, key, value, log);
    }


    public static void addAuditParameter(Map<String, String> auditParameters, String key, String value, STL log) {
        // A null map or a blank key is ignored, while a null value is stored; Map.put replaces any
        // earlier value for the same key.
        if ((auditParameters != null) && (key != null) && (!key.trim().isEmpty())) {
            auditParameters.put(key, value);
        }
    }
}
