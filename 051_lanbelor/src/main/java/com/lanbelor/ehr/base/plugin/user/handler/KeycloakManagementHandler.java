/*
 * Exposes Keycloak user lookup, creation, update and password change as handler operations of an
 * EHR base plugin, each taking a KeycloakUserRequest (or only the session) and returning a
 * KeycloakUserResponse. The public methods hand their arguments to a private wrapper field of the
 * same name through execBase (the one-argument addUser through its two-argument form), and that
 * wrapper's exec override calls the matching underscored method, which does the work. The worker
 * methods check required request fields, create a fresh KeycloakManager per call, and convert
 * between request, KeycloakUser and response with the two private mappers at the end. Apart from
 * _getLoggedInUser, each worker opens a named part on the STLSoap and closes and commits it in
 * finally. Failures inside each try leave as an EhrException whose code is built from the caught
 * exception's class.
 */
package com.lanbelor.ehr.base.plugin.user.handler;

import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionNoRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExecRsp;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.user.KeycloakManagementEBPCfg;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserRequest;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserResponse;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ldap.user.keycloak.KeycloakManager;
import com.lanbelor.ldap.user.keycloak.KeycloakUser;
import com.lanbelor.ldap.user.keycloak.PasswordQuality;
import com.lanbelor.translog.soap.STLSoap;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Suppresses the compiler warning about a missing serialVersionUID, which Java raises only for
 * Serializable classes, so this class is Serializable through its superclass chain.
 */
@SuppressWarnings("serial")
public class KeycloakManagementHandler extends EhrBasePluginHandler<KeycloakManagementEBPCfg> {

    /**
     * Returned by getHandlerName; built from the class's simple name, so it reads
     * "KeycloakManagementHandler" and follows any rename of the class.
     */
    public static final String HANDLER_NAME = KeycloakManagementHandler.class.getSimpleName();

    @Override protected String getHandlerName() { return HANDLER_NAME; }

    /**
     * Entry point that needs no request, because the user comes from the session. The name
     * getLoggedInUser in the body resolves to the field below, since Java keeps fields and methods
     * in separate namespaces.
     */
    public KeycloakUserResponse getLoggedInUser(STLSoap t) throws EhrException {
        return getLoggedInUser.execBase(t);
    }

    /**
     * Wrapper whose exec routes to _getLoggedInUser. Unlike the other wrappers it is an
     * SHandlerExecRsp built directly on this handler and the operation name, with no request type
     * and no SExecPlanSessionNoRqValidation plan.
     */
    private SHandlerExecRsp<KeycloakUserResponse> getLoggedInUser = new SHandlerExecRsp<KeycloakUserResponse>(this, "getLoggedInUser") {
        @Override protected KeycloakUserResponse exec(STLSoap t) throws EhrException { return _getLoggedInUser(t); }
    };

    /**
     * Builds a request holding only the session user's ID as uniqueIdentifier and runs it through
     * the public getUserForUniqueIdentifier, so the lookup passes that operation's own execBase
     * and trace part. It logs with t.info instead of opening a part of its own, and t is
     * dereferenced before the try, so t must be non-null. Any failure, including an EhrException
     * from the nested call, is printed and wrapped once more.
     */
    protected KeycloakUserResponse _getLoggedInUser(STLSoap t) throws EhrException {
        t.info("getLoggedInUser");
        try {
            KeycloakUserRequest request = new KeycloakUserRequest();
            // getSession() and getUsr() come from the superclass; a null session or user throws
            // here, inside the try, and is wrapped by the catch below.
            request.setUniqueIdentifier(getSession().getUsr().getUserID());
            return getUserForUniqueIdentifier(request, t);
        } catch (Exception e) {
            // Prints the stack trace and rethrows with an error code made of the exception's full
            // and simple class names, e.g. java.lang.NullPointerException and
            // NullPointerException, keeping e as the cause. Every worker below ends with this same
            // pattern.
            e.printStackTrace();
            throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
        }
    }

    /**
     * Looks up a user by uniqueIdentifier; the request must carry that identifier.
     */
    public KeycloakUserResponse getUserForUniqueIdentifier(KeycloakUserRequest request, STLSoap t) throws EhrException {
        return getUserForUniqueIdentifier.execBase(request, t);
    }

    /**
     * Per-instance wrapper field whose exec forwards to _getUserForUniqueIdentifier; its plan
     * object is made from this handler and the operation name, the pattern every request-taking
     * wrapper below repeats.
     */
    private SHandlerExecRspRq<KeycloakUserResponse, KeycloakUserRequest> getUserForUniqueIdentifier = new SHandlerExecRspRq<KeycloakUserResponse, KeycloakUserRequest>(new SExecPlanSessionNoRqValidation(this, "getUserForUniqueIdentifier")) {
        @Override protected KeycloakUserResponse exec(KeycloakUserRequest request, STLSoap t) throws EhrException { return _getUserForUniqueIdentifier(request, t); }
    };

    protected KeycloakUserResponse _getUserForUniqueIdentifier(KeycloakUserRequest request, STLSoap t) throws EhrException {
        // Opens the trace part named after the operation; the finally block stops the active part
        // and commits on both the success and the failure path, so each opened part is closed
        // again.
        t.startPart(getClass(), "getUserForUniqueIdentifier");
        try {
            // Only null is rejected here; an empty or blank identifier is passed on to
            // KeycloakManager, unlike _updateUser and _updatePassword, which also reject blanks.
            // This EhrException is caught by the catch below and rewrapped, so the caller's outer
            // code names EhrException and the IllegalArgumentException-coded one becomes its
            // cause.
            if (request.getUniqueIdentifier() == null) {
                throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), IllegalArgumentException.class.getSimpleName()), "User has no uniqueIdentifier!");
            }
            // A new KeycloakManager per call; the handler keeps no manager state between
            // operations.
            KeycloakManager kcManager = new KeycloakManager();
            KeycloakUser kcUser = kcManager.getUserForUniqueIdentifier(request.getUniqueIdentifier());
            // The mapper reads the first uid, surname and given name without checks, so the found
            // user must have them; see createKeycloakUserResponse.
            return createKeycloakUserResponse(kcUser);
        } catch (Exception e) {
            e.printStackTrace();
            throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
        } finally {
            t.stopActPart();
            t.commitCatched();
        }
    }

    /**
     * Looks up a user by uid instead of uniqueIdentifier; otherwise the same flow as
     * getUserForUniqueIdentifier.
     */
    public KeycloakUserResponse getUserForUid(KeycloakUserRequest request, STLSoap t) throws EhrException {
        return getUserForUid.execBase(request, t);
    }

    private SHandlerExecRspRq<KeycloakUserResponse, KeycloakUserRequest> getUserForUid = new SHandlerExecRspRq<KeycloakUserResponse, KeycloakUserRequest>(new SExecPlanSessionNoRqValidation(this, "getUserForUid")) {
        @Override protected KeycloakUserResponse exec(KeycloakUserRequest request, STLSoap t) throws EhrException { return _getUserForUid(request, t); }
    };

    protected KeycloakUserResponse _getUserForUid(KeycloakUserRequest request, STLSoap t) throws EhrException {
        t.startPart(getClass(), "getUserForUid");
        try {
            // Null check only; a blank uid still reaches KeycloakManager.getUserForUID.
            if (request.getUid() == null) {
                throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), IllegalArgumentException.class.getSimpleName()), "User has no uid!");
            }
            KeycloakManager kcManager = new KeycloakManager();
            KeycloakUser kcUser = kcManager.getUserForUID(request.getUid());
            return createKeycloakUserResponse(kcUser);
        } catch (Exception e) {
            e.printStackTrace();
            throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
        } finally {
            t.stopActPart();
            t.commitCatched();
        }
    }

    /**
     * Lookup that needs both kvnr and birthdate; either one missing fails before any
     * KeycloakManager is created.
     */
    public KeycloakUserResponse getUserForKvnrBirthdate(KeycloakUserRequest request, STLSoap t) throws EhrException {
        return getUserForKvnrBirthdate.execBase(request, t);
    }

    private SHandlerExecRspRq<KeycloakUserResponse, KeycloakUserRequest> getUserForKvnrBirthdate = new SHandlerExecRspRq<KeycloakUserResponse, KeycloakUserRequest>(new SExecPlanSessionNoRqValidation(this, "getUserForKvnrBirthdate")) {
        @Override protected KeycloakUserResponse exec(KeycloakUserRequest request, STLSoap t) throws EhrException { return _getUserForKvnrBirthdate(request, t); }
    };

    protected KeycloakUserResponse _getUserForKvnrBirthdate(KeycloakUserRequest request, STLSoap t) throws EhrException {
        t.startPart(getClass(), "getUserForKvnrBirthdate");
        try {
            // The checks run kvnr first, then birthdate, so a request missing both reports only
            // "User has no kvnr!".
            if (request.getKvnr() == null) {
                throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), IllegalArgumentException.class.getSimpleName()), "User has no kvnr!");
            }
            if (request.getBirthdate() == null) {
                throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), IllegalArgumentException.class.getSimpleName()), "User has no birthdate!");
            }
            KeycloakManager kcManager = new KeycloakManager();
            // Both values are passed exactly as given, with no trimming or format check.
            KeycloakUser kcUser = kcManager.getUserForKvnrBirthdate(request.getKvnr(), request.getBirthdate());
            return createKeycloakUserResponse(kcUser);
        } catch (Exception e) {
            e.printStackTrace();
            throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
        } finally {
            t.stopActPart();
            t.commitCatched();
        }
    }

    /**
     * Lookup by the request's mail field, with the same null-only check as uid.
     */
    public KeycloakUserResponse getUserForEMail(KeycloakUserRequest request, STLSoap t) throws EhrException {
        return getUserForEMail.execBase(request, t);
    }

    private SHandlerExecRspRq<KeycloakUserResponse, KeycloakUserRequest> getUserForEMail = new SHandlerExecRspRq<KeycloakUserResponse, KeycloakUserRequest>(new SExecPlanSessionNoRqValidation(this, "getUserForEMail")) {
        @Override protected KeycloakUserResponse exec(KeycloakUserRequest request, STLSoap t) throws EhrException { return _getUserForEMail(request, t); }
    };

    protected KeycloakUserResponse _getUserForEMail(KeycloakUserRequest request, STLSoap t) throws EhrException {
        t.startPart(getClass(), "getUserForEMail");
        try {
            if (request.getMail() == null) {
                throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), IllegalArgumentException.class.getSimpleName()), "User has no email!");
            }
            KeycloakManager kcManager = new KeycloakManager();
            KeycloakUser kcUser = kcManager.getUserForEMail(request.getMail());
            return createKeycloakUserResponse(kcUser);
        } catch (Exception e) {
            e.printStackTrace();
            throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
        } finally {
            t.stopActPart();
            t.commitCatched();
        }
    }

    /**
     * Lookup by the request's phone field, with the same null-only check as uid.
     */
    public KeycloakUserResponse getUserForPhone(KeycloakUserRequest request, STLSoap t) throws EhrException {
        return getUserForPhone.execBase(request, t);
    }

    private SHandlerExecRspRq<KeycloakUserResponse, KeycloakUserRequest> getUserForPhone = new SHandlerExecRspRq<KeycloakUserResponse, KeycloakUserRequest>(new SExecPlanSessionNoRqValidation(this, "getUserForPhone")) {
        @Override protected KeycloakUserResponse exec(KeycloakUserRequest request, STLSoap t) throws EhrException { return _getUserForPhone(request, t); }
    };

    protected KeycloakUserResponse _getUserForPhone(KeycloakUserRequest request, STLSoap t) throws EhrException {
        t.startPart(getClass(), "getUserForPhone");
        try {
            if (request.getPhone() == null) {
                throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), IllegalArgumentException.class.getSimpleName()), "User has no phone!");
            }
            KeycloakManager kcManager = new KeycloakManager();
            // Only the first stored phone and mail of the returned user reach the response.
            KeycloakUser kcUser = kcManager.getUserForPhone(request.getPhone());
            return createKeycloakUserResponse(kcUser);
        } catch (Exception e) {
            e.printStackTrace();
            throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
        } finally {
            t.stopActPart();
            t.commitCatched();
        }
    }

    /**
     * Lookup by identification; the request holds a list, but only its first entry is searched.
     */
    public KeycloakUserResponse getUserForIdentification(KeycloakUserRequest request, STLSoap t) throws EhrException {
        return getUserForIdentification.execBase(request, t);
    }

    private SHandlerExecRspRq<KeycloakUserResponse, KeycloakUserRequest> getUserForIdentification = new SHandlerExecRspRq<KeycloakUserResponse, KeycloakUserRequest>(new SExecPlanSessionNoRqValidation(this, "getUserForIdentification")) {
        @Override protected KeycloakUserResponse exec(KeycloakUserRequest request, STLSoap t) throws EhrException { return _getUserForIdentification(request, t); }
    };

    protected KeycloakUserResponse _getUserForIdentification(KeycloakUserRequest request, STLSoap t) throws EhrException {
        t.startPart(getClass(), "getUserForIdentification");
        try {
            // Null and an empty list are told apart so the message says which: an empty list gives
            // "User identification is empty!" instead of get(0) failing below.
            if (request.getIdentification() == null) {
                throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), IllegalArgumentException.class.getSimpleName()), "User has no identification!");
            }
            if(request.getIdentification().isEmpty()) {
                throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), IllegalArgumentException.class.getSimpleName()), "User identification is empty!");
            }
            KeycloakManager kcManager = new KeycloakManager();
            // Only element 0 is searched: with a list of "A" and "B", the user for "A" is returned
            // and "B" is ignored. A null first entry is not checked here.
            KeycloakUser kcUser = kcManager.getUserForIdentification(request.getIdentification().get(0));
            return createKeycloakUserResponse(kcUser);
        } catch (Exception e) {
            e.printStackTrace();
            throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
        } finally {
            t.stopActPart();
            t.commitCatched();
        }
    }

    /**
     * One-argument form that passes null as the STLSoap to the two-argument addUser.
     */
    public KeycloakUserResponse addUser(KeycloakUserRequest request) throws EhrException {
        return this.addUser(request, null);
    }

    public KeycloakUserResponse addUser(KeycloakUserRequest request, STLSoap t) throws EhrException {
        // execBase runs the addUser wrapper, whose exec calls _addUser.
        return addUser.execBase(request, t);
    }

    private SHandlerExecRspRq<KeycloakUserResponse, KeycloakUserRequest> addUser = new SHandlerExecRspRq<KeycloakUserResponse, KeycloakUserRequest>(new SExecPlanSessionNoRqValidation(this, "addUser")) {
        @Override protected KeycloakUserResponse exec(KeycloakUserRequest request, STLSoap t) throws EhrException { return _addUser(request, t); }
    };

    /**
     * Creates a user after checking the fields the configuration marks mandatory and the
     * password's quality. getCfg() is read before startPart and outside the try, so a failure
     * there is neither traced nor wrapped.
     */
    protected KeycloakUserResponse _addUser(KeycloakUserRequest request, STLSoap t) throws EhrException {
        KeycloakManagementEBPCfg config = getCfg();
        t.startPart(getClass(), "addUser");
        try {
            // Each mandatory check rejects null and also strings that are empty after trim, so "
            // " counts as missing; fields whose flag is off may be absent. The checks run in a
            // fixed order and stop at the first failure.
            if(config.isMandatoryUid() && (request.getUid() == null || request.getUid().trim().length() == 0)) {
                throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), IllegalArgumentException.class.getSimpleName()), "User has no uid!");
            }
            if(config.isMandatoryPassword() && (request.getPassword() == null || request.getPassword().trim().length() == 0)) {
                throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), IllegalArgumentException.class.getSimpleName()), "User has no password!");
            }
            if(config.isMandatorySurname() && (request.getSurname() == null || request.getSurname().trim().length() == 0)) {
                throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), IllegalArgumentException.class.getSimpleName()), "User has no surname!");
            }
            if(config.isMandatoryName() && (request.getName() == null || request.getName().trim().length() == 0)) {
                throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), IllegalArgumentException.class.getSimpleName()), "User has no name!");
            }
            if(config.isMandatoryPatientID() && (request.getPatientID() == null || request.getPatientID().trim().length() == 0)) {
                throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), IllegalArgumentException.class.getSimpleName()), "User has no patientID!");
            }
            if(config.isMandatoryKvnr() && (request.getKvnr() == null || request.getKvnr().trim().length() == 0)) {
                throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), IllegalArgumentException.class.getSimpleName()), "User has no kvnr!");
            }
            if(config.isMandatoryBirthdate() && (request.getBirthdate() == null || request.getBirthdate().trim().length() == 0)) {
                throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), IllegalArgumentException.class.getSimpleName()), "User has no birthdate!");
            }
            if(config.isMandatoryMail() && (request.getMail() == null || request.getMail().trim().length() == 0)) {
                throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), IllegalArgumentException.class.getSimpleName()), "User has no mail!");
            }
            if(config.isMandatoryPhone() && (request.getPhone() == null || request.getPhone().trim().length() == 0)) {
                throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), IllegalArgumentException.class.getSimpleName()), "User has no phone!");
            }

            // validate password
            PasswordQuality passwordQuality = new PasswordQuality(
                config.getPasswordMimimumLength(),
                config.getPasswordMinimumUpperCase(),
                config.getPasswordMinimumLowerCase(),
                config.getPasswordMinimumDigits(),
                config.getPasswordMinimumSpecialCharacter());
            // Quality rules come from five config minima: length, upper case, lower case, digits
            // and special characters. The password is checked even when isMandatoryPassword is
            // off, and only after every mandatory-field check has passed; whatever
            // validatePassword throws is wrapped by the catch.
            passwordQuality.validatePassword(request.getPassword());

            KeycloakManager kcManager = new KeycloakManager();
            // The request is mapped to a KeycloakUser first; the response is built from the user
            // the manager returns, not from the request.
            KeycloakUser kcUser = kcManager.addUser(createKeycloakUser(request));
            return createKeycloakUserResponse(kcUser);
        } catch (Exception e) {
            e.printStackTrace();
            throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
        } finally {
            t.stopActPart();
            t.commitCatched();
        }
    }

    /**
     * Updates an existing user; unlike addUser, the password is neither required nor
     * quality-checked here.
     */
    public KeycloakUserResponse updateUser(KeycloakUserRequest request, STLSoap t) throws EhrException {
        return updateUser.execBase(request, t);
    }

    private SHandlerExecRspRq<KeycloakUserResponse, KeycloakUserRequest> updateUser = new SHandlerExecRspRq<KeycloakUserResponse, KeycloakUserRequest>(new SExecPlanSessionNoRqValidation(this, "updateUser")) {
        @Override protected KeycloakUserResponse exec(KeycloakUserRequest request, STLSoap t) throws EhrException { return _updateUser(request, t); }
    };

    protected KeycloakUserResponse _updateUser(KeycloakUserRequest request, STLSoap t) throws EhrException {
        KeycloakManagementEBPCfg config = getCfg();
        t.startPart(getClass(), "updateUser");
        try {
            // uniqueIdentifier is required whatever the config says, and blank values are
            // rejected, so createKeycloakUser below always sets it on the KeycloakUser.
            if (request.getUniqueIdentifier() == null || request.getUniqueIdentifier().trim().length() == 0) {
                throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), IllegalArgumentException.class.getSimpleName()), "User has no uniqueIdentifier!");
            }
            // Same mandatory-field rules as _addUser, minus the password check.
            if(config.isMandatoryUid() && (request.getUid() == null || request.getUid().trim().length() == 0)) {
                throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), IllegalArgumentException.class.getSimpleName()), "User has no uid!");
            }
            if(config.isMandatorySurname() && (request.getSurname() == null || request.getSurname().trim().length() == 0)) {
                throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), IllegalArgumentException.class.getSimpleName()), "User has no surname!");
            }
            if(config.isMandatoryName() && (request.getName() == null || request.getName().trim().length() == 0)) {
                throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), IllegalArgumentException.class.getSimpleName()), "User has no name!");
            }
            if(config.isMandatoryPatientID() && (request.getPatientID() == null || request.getPatientID().trim().length() == 0)) {
                throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), IllegalArgumentException.class.getSimpleName()), "User has no patientID!");
            }
            if(config.isMandatoryKvnr() && (request.getKvnr() == null || request.getKvnr().trim().length() == 0)) {
                throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), IllegalArgumentException.class.getSimpleName()), "User has no kvnr!");
            }
            if(config.isMandatoryBirthdate() && (request.getBirthdate() == null || request.getBirthdate().trim().length() == 0)) {
                throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), IllegalArgumentException.class.getSimpleName()), "User has no birthdate!");
            }
            if(config.isMandatoryMail() && (request.getMail() == null || request.getMail().trim().length() == 0)) {
                throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), IllegalArgumentException.class.getSimpleName()), "User has no mail!");
            }
            if(config.isMandatoryPhone() && (request.getPhone() == null || request.getPhone().trim().length() == 0)) {
                throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), IllegalArgumentException.class.getSimpleName()), "User has no phone!");
            }

            KeycloakManager kcManager = new KeycloakManager();
            // createKeycloakUser also copies any password present in the request into the user
            // handed to updateUser.
            KeycloakUser kcUser = kcManager.updateUser(createKeycloakUser(request));
            return createKeycloakUserResponse(kcUser);
        } catch (Exception e) {
            e.printStackTrace();
            throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
        } finally {
            t.stopActPart();
            t.commitCatched();
        }
    }

    /**
     * Changes the password of the session's user; any uniqueIdentifier in the caller's request is
     * ignored.
     */
    public KeycloakUserResponse updatePasswordForLoggedInUser(KeycloakUserRequest request, STLSoap t) throws EhrException {
        return updatePasswordForLoggedInUser.execBase(request, t);
    }

    private SHandlerExecRspRq<KeycloakUserResponse, KeycloakUserRequest> updatePasswordForLoggedInUser = new SHandlerExecRspRq<KeycloakUserResponse, KeycloakUserRequest>(new SExecPlanSessionNoRqValidation(this, "updatePasswordForLoggedInUser")) {
        @Override protected KeycloakUserResponse exec(KeycloakUserRequest request, STLSoap t) throws EhrException { return _updatePasswordForLoggedInUser(request, t); }
    };

    protected KeycloakUserResponse _updatePasswordForLoggedInUser(KeycloakUserRequest request, STLSoap t) throws EhrException {
        t.startPart(getClass(), "updatePasswordForLoggedInUser");
        try {
            // Both nested calls go through their public methods, so each runs its own execBase and
            // opens its own part inside this one, which the finally here closes last.
            KeycloakUserResponse responseLoggedInUser = getLoggedInUser(t);
            // The new request carries only uniqueIdentifier, password and passwordChange; every
            // other field of the caller's request is dropped.
            KeycloakUserRequest newRequest = new KeycloakUserRequest();
            newRequest.setUniqueIdentifier(responseLoggedInUser.getUniqueIdentifier());
            newRequest.setPassword(request.getPassword());
            newRequest.setPasswordChange(request.getPasswordChange());

            // Checks on password, passwordChange and quality happen in _updatePassword; its errors
            // arrive here already wrapped and are wrapped again.
            return updatePassword(newRequest, t);
        } catch (Exception e) {
            e.printStackTrace();
            throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
        } finally {
            t.stopActPart();
            t.commitCatched();
        }
    }

    /**
     * Changes a password; requires uniqueIdentifier, password and passwordChange, each non-blank
     * after trim.
     */
    public KeycloakUserResponse updatePassword(KeycloakUserRequest request, STLSoap t) throws EhrException {
        return updatePassword.execBase(request, t);
    }

    private SHandlerExecRspRq<KeycloakUserResponse, KeycloakUserRequest> updatePassword = new SHandlerExecRspRq<KeycloakUserResponse, KeycloakUserRequest>(new SExecPlanSessionNoRqValidation(this, "updatePassword")) {
        @Override protected KeycloakUserResponse exec(KeycloakUserRequest request, STLSoap t) throws EhrException { return _updatePassword(request, t); }
    };

    protected KeycloakUserResponse _updatePassword(KeycloakUserRequest request, STLSoap t) throws EhrException {
        t.startPart(getClass(), "updatePassword");
        try {
            if (request.getUniqueIdentifier() == null || request.getUniqueIdentifier().trim().length() == 0) {
                throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), IllegalArgumentException.class.getSimpleName()), "User has no uniqueIdentifier!");
            }
            // password travels inside the KeycloakUser built by createKeycloakUser, while
            // passwordChange is validated below and handed to changePassword on its own.
            if (request.getPassword() == null || request.getPassword().trim().length() == 0) {
                throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), IllegalArgumentException.class.getSimpleName()), "User has no password!");
            }
            if (request.getPasswordChange() == null || request.getPasswordChange().trim().length() == 0) {
                throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(), IllegalArgumentException.class.getSimpleName()), "User has no password change!");
            }

            // validate password
            KeycloakManagementEBPCfg passwordConfiguration = getCfg();
            PasswordQuality passwordQuality = new PasswordQuality(
                passwordConfiguration.getPasswordMimimumLength(),
                passwordConfiguration.getPasswordMinimumUpperCase(),
                passwordConfiguration.getPasswordMinimumLowerCase(),
                passwordConfiguration.getPasswordMinimumDigits(),
                passwordConfiguration.getPasswordMinimumSpecialCharacter());
            // Quality rules apply to passwordChange, not to password, using the same five config
            // minima as _addUser.
            passwordQuality.validatePassword(request.getPasswordChange());

            KeycloakManager kcManager = new KeycloakManager();
            KeycloakUser kcUser = kcManager.changePassword(createKeycloakUser(request), request.getPasswordChange());
            return createKeycloakUserResponse(kcUser);
        } catch (Exception e) {
            e.printStackTrace();
            throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
        } finally {
            t.stopActPart();
            t.commitCatched();
        }
    }

    /**
     * Maps a request to a new KeycloakUser. uniqueIdentifier is set only when non-null and
     * non-empty (a blank string still counts as set); uid, password, surname, name, mail and phone
     * go through the add calls unconditionally, while the list, version and accept fields are
     * copied only when non-null. The password is added with null as its second argument.
     */
    private KeycloakUser createKeycloakUser(KeycloakUserRequest request) {
        KeycloakUser kcUser = new KeycloakUser();
        if (request.getUniqueIdentifier() != null && !request.getUniqueIdentifier().isEmpty()) {
            kcUser.setUniqueIdentifier(request.getUniqueIdentifier());
        }
        kcUser.addUid(request.getUid());
        kcUser.addUserPassword(request.getPassword(), null);
        kcUser.addSN(request.getSurname());
        kcUser.addGivenName(request.getName());
        kcUser.setGender(request.getGender());
        kcUser.setBirthdate(request.getBirthdate());
        kcUser.setPatientID(request.getPatientID());
        kcUser.setKvnr(request.getKvnr());
        kcUser.addEmail(request.getMail());
        kcUser.addTelephoneNumber(request.getPhone());
        if (request.getSecurityQuestion() != null) {
            // toArray(new String[0]) sizes the result to the list, so an empty list gives an empty
            // array, not null.
            kcUser.setSecurityQuestion(request.getSecurityQuestion().toArray(new String[0]));
        }
        if (request.getIdentification() != null) {
            kcUser.setIdentification(request.getIdentification().toArray(new String[0]));
        }
        if (request.getNBVersion() != null) {
            kcUser.setNBVersion(request.getNBVersion());
        }
        if (request.getNBAccept() != null) {
            kcUser.setNBAccept(request.getNBAccept());
        }
        if (request.getDSVersion() != null) {
            kcUser.setDSVersion(request.getDSVersion());
        }
        if (request.getDSAccept() != null) {
            kcUser.setDSAccept(request.getDSAccept());
        }
        // CN is surname, a space, then name: "Doe" and "Jane" give "Doe Jane". Java concatenation
        // writes null as the text "null", so a request without a surname gives "null Jane".
        kcUser.setCN(new String[] {request.getSurname() + " " + request.getName()});
        return kcUser;
    }

    /**
     * Maps a KeycloakUser to a response, taking the first value of each multi-valued attribute.
     * Uid, SN and given name are indexed without checks, so a null or empty array there throws and
     * the calling worker wraps it into an EhrException; mail and phone are guarded and stay unset
     * when absent.
     */
    private KeycloakUserResponse createKeycloakUserResponse(KeycloakUser kcUser) {
        KeycloakUserResponse response = new KeycloakUserResponse();
        response.setUniqueIdentifier(kcUser.getUniqueIdentifier());
        response.setUid(kcUser.getUid()[0]);
        response.setSurname(kcUser.getSN()[0]);
        response.setName(kcUser.getGivenName()[0]);
        response.setGender(kcUser.getGender());
        response.setBirthdate(kcUser.getBirthdate());
        response.setPatientID(kcUser.getPatientID());
        response.setKvnr(kcUser.getKvnr());
        if (kcUser.getEmail() != null && kcUser.getEmail().length != 0) {
            response.setMail(kcUser.getEmail()[0]);
        }
        if(kcUser.getTelephoneNumber() != null && kcUser.getTelephoneNumber().length != 0) {
        	response.setPhone(kcUser.getTelephoneNumber()[0]);
        }
        if(kcUser.getSecurityQuestion() != null) {
            // Arrays.asList is a fixed-size view over the user's array; copying it into a new
            // ArrayList gives the response its own resizable list.
            response.setSecurityQuestion(new ArrayList<>(Arrays.asList(kcUser.getSecurityQuestion())));
        }
        if(kcUser.getIdentification() != null) {
            response.setIdentification(new ArrayList<>(Arrays.asList(kcUser.getIdentification())));
        }
        // Version and accept values are copied only when non-null; otherwise the response's fields
        // are left untouched.
        if(kcUser.getNBVersion() != null) {
            response.setNBVersion(kcUser.getNBVersion());
        }
        if(kcUser.getNBAccept() != null) {
            response.setNBAccept(kcUser.getNBAccept());
        }
        if(kcUser.getDSVersion() != null) {
            response.setDSVersion(kcUser.getDSVersion());
        }
        if(kcUser.getDSAccept() != null) {
            response.setDSAccept(kcUser.getDSAccept());
        }
        return response;
    }
}
