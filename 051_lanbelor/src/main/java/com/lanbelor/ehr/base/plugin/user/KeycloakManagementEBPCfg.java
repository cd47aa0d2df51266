/*
 * Configuration for the Keycloak user plugin: nine flags that say whether a user field is
 * mandatory, and five integer password rules. The flags come from static AttrCfgBool descriptors.
 * afterInitCS reads them once and caches them in protected fields, which the is… getters return.
 * Until afterInitCS runs, those fields keep their initializer values, which are all true except
 * mandatoryPhone. The password rules are not cached: each getter builds a fresh AttrCfgInt and
 * reads it when called, so every call can throw CodeSystemException.
 */
package com.lanbelor.ehr.base.plugin.user;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;

public class KeycloakManagementEBPCfg extends EhrConfigBaseCS {

    private static final long serialVersionUID = 1L;

    /**
     * Each descriptor names its attribute key, the owning config class and the COB_ONLY resolver.
     * The other eight flags repeat this pattern and differ only in the key string.
     */
    private static final AttrCfgBool mandatoryPhoneCfg =
            new AttrCfgBool("mandatoryPhone",
                    KeycloakManagementEBPCfg.class,
                    COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                    false,
                    false,
                    "If mandatory"
            );
    private static final AttrCfgBool mandatoryUidCfg =
            new AttrCfgBool("mandatoryUid",
                    KeycloakManagementEBPCfg.class,
                    COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                    false,
                    false,
                    "If mandatory"
            );
    private static final AttrCfgBool mandatoryPasswordCfg =
            new AttrCfgBool("mandatoryPassword",
                    KeycloakManagementEBPCfg.class,
                    COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                    false,
                    false,
                    "If mandatory"
            );
    private static final AttrCfgBool mandatorySurnameCfg =
            new AttrCfgBool("mandatorySurname",
                    KeycloakManagementEBPCfg.class,
                    COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                    false,
                    false,
                    "If mandatory"
            );
    private static final AttrCfgBool mandatoryNameCfg =
            new AttrCfgBool("mandatoryName",
                    KeycloakManagementEBPCfg.class,
                    COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                    false,
                    false,
                    "If mandatory"
            );
    private static final AttrCfgBool mandatoryPatientIDCfg =
            new AttrCfgBool("mandatoryPatientID",
                    KeycloakManagementEBPCfg.class,
                    COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                    false,
                    false,
                    "If mandatory"
            );
    private static final AttrCfgBool mandatoryKvnrCfg =
            new AttrCfgBool("mandatoryKvnr",
                    KeycloakManagementEBPCfg.class,
                    COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                    false,
                    false,
                    "If mandatory"
            );
    private static final AttrCfgBool mandatoryBirthdateCfg =
            new AttrCfgBool("mandatoryBirthdate",
                    KeycloakManagementEBPCfg.class,
                    COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                    false,
                    false,
                    "If mandatory"
            );
    private static final AttrCfgBool mandatoryMailCfg =
            new AttrCfgBool("mandatoryMail",
                    KeycloakManagementEBPCfg.class,
                    COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                    false,
                    false,
                    "If mandatory"
            );

    /**
     * These initial values hold only until afterInitCS copies in the configured values. Code that
     * reads the getters earlier sees true for every flag except this one.
     */
    protected boolean mandatoryPhone = false;
    protected boolean mandatoryUid = true;
    protected boolean mandatoryPassword = true;
    protected boolean mandatorySurname = true;
    protected boolean mandatoryName = true;
    protected boolean mandatoryPatientID = true;
    protected boolean mandatoryKvnr = true;
    protected boolean mandatoryBirthdate = true;
    protected boolean mandatoryMail = true;

    /**
     * Calls the base initialization first, then overwrites the cached flags one by one. If a read
     * throws CodeSystemException, the flags already assigned keep their new values and the rest
     * keep their initial ones.
     */
    @Override
    public void afterInitCS() throws CodeSystemException {
        super.afterInitCS();

        mandatoryPhone = mandatoryPhoneCfg.value(this);
        mandatoryBirthdate = mandatoryBirthdateCfg.value(this);
        mandatoryKvnr = mandatoryKvnrCfg.value(this);
        mandatoryName = mandatoryNameCfg.value(this);
        mandatoryMail = mandatoryMailCfg.value(this);
        mandatoryUid = mandatoryUidCfg.value(this);
        mandatorySurname = mandatorySurnameCfg.value(this);
        mandatoryPassword = mandatoryPasswordCfg.value(this);
        mandatoryBirthdate = mandatoryBirthdateCfg.value(this);
        mandatoryPatientID = mandatoryPatientIDCfg.value(this);
    }

    /**
     * Builds the descriptor on each call and reads it from this object. The key string
     * passwordMimimumLength is passed exactly as spelled, and -1 is given as its default, as with
     * the other password rules.
     */
    public Integer getPasswordMimimumLength() throws CodeSystemException {
        return new AttrCfgInt("passwordMimimumLength",
                KeycloakManagementEBPCfg.class,
                COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                -1,
                false,
                ""
        ).value(this);
    }

    /**
     * Minimum number of uppercase letters in a password (default -1).
     */
    public Integer getPasswordMinimumUpperCase() throws CodeSystemException {
        // The value is read at call time rather than at afterInitCS, so it is never held in a
        // field.
        return new AttrCfgInt("passwordMinimumUpperCase",
                KeycloakManagementEBPCfg.class,
                COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                -1,
                false,
                ""
        ).value(this);
    }

    /**
     * Minimum number of lowercase letters in a password (default -1).
     */
    public Integer getPasswordMinimumLowerCase() throws CodeSystemException {
        return new AttrCfgInt("passwordMinimumLowerCase",
                KeycloakManagementEBPCfg.class,
                COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                -1,
                false,
                ""
        ).value(this);
    }

    /**
     * Same pattern as the other password rules: returns the configured minimum count of digits, or
     * the -1 given to the descriptor.
     */
    public Integer getPasswordMinimumDigits() throws CodeSystemException {
        return new AttrCfgInt("passwordMinimumDigits",
                KeycloakManagementEBPCfg.class,
                COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                -1,
                false,
                ""
        ).value(this);
    }

    /**
     * Same pattern again, for the minimum count of special characters, with -1 given as the
     * default.
     */
    public Integer getPasswordMinimumSpecialCharacter() throws CodeSystemException {
        return new AttrCfgInt("passwordMinimumSpecialCharacter",
                KeycloakManagementEBPCfg.class,
                COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                -1,
                false,
                ""
        ).value(this);
    }

    /**
     * Like every is… getter here, returns the cached field, so it reflects configuration only
     * after afterInitCS has run.
     */
    public boolean isMandatoryPhone() {
        return mandatoryPhone;
    }

    public boolean isMandatoryUid() {
        return mandatoryUid;
    }

    public boolean isMandatoryPassword() {
        return mandatoryPassword;
    }

    public boolean isMandatorySurname() {
        return mandatorySurname;
    }

    public boolean isMandatoryName() {
        return mandatoryName;
    }

    public boolean isMandatoryPatientID() {
        return mandatoryPatientID;
    }

    public boolean isMandatoryKvnr() {
        return mandatoryKvnr;
    }

    public boolean isMandatoryBirthdate() {
        return mandatoryBirthdate;
    }

    public boolean isMandatoryMail() {
        return mandatoryMail;
    }
}
