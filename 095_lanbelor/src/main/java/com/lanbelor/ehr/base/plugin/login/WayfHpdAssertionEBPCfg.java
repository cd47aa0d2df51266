/*
 * Configuration for the same login plugin, read from the code system. The static block registers
 * the class under the plugin name and builds one accessor per setting. afterInitCS then resolves
 * every setting against this instance once, applying fallbacks, and caches the results in fields.
 * The getters only return those cached fields, so they report the field initialisers until
 * afterInitCS has run. Two settings, the role/application mapping flag and the directory flag, use
 * accessors that are built inside afterInitCS rather than in the static block.
 */
package com.lanbelor.ehr.base.plugin.login;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.security.KeyStoreCfg;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;

public class WayfHpdAssertionEBPCfg extends EhrConfigBaseCS {

    // *****************************************************************************************
    // Static Fields
    // *****************************************************************************************
    /**
     * The constant serialVersionUID.
     */
    private static final long serialVersionUID = 8404752029240178829L;

    /**
     * These accessors are assigned only in the static block below, which is why they can be final
     * without initialisers.
     */
    private static final COBCfg<WSE> postTokenURLCfg;
    private static final COBCfg<WSE> postAssertionGetURLCfg;
    private static final COBCfg<WSE> logoutURLCfg;
    private static final COBCfg<KeyStoreCfg> keyStoreCfg;
    private static final COBCfg<CodeItem> authorizationCfg;
    private static final COBCfg<CodeItem> tokenGrantTypeCfg;
    private static final COBCfg<CodeItem> assertionGrantTypeCfg;
    private static final COBCfg<CodeItem> clientIDCfg;
    private static final COBCfg<CodeItem> isUpdateOnLoginCfg;
    private static final COBCfg<CodeItem> assertionIDAttributeCfg;
    private static final COBCfg<CodeItem> userIDSystemCfg;
    private static final COBCfg<CodeItem> organizationIDSystemCfg;
    private static final COBCfg<CodeItem> departmentSystemCfg;

    // *****************************************************************************************
    // Fields
    // *****************************************************************************************
    private WSE postTokenURL = null;
    private WSE postAssertionGetURL = null;
    private WSE logoutURL = null;
    private KeyStoreCfg keyStore = null;
    private String authorization = null;
    private String tokenGrantType = null;
    private String assertionGrantType = null;
    private String clientID = null;
    /**
     * Stays false unless afterInitCS finds a value whose text equals "true".
     */
    private boolean isUpdateOnLogin = false;
    private String assertionIDAttribute = null;
    private String userIDSystem = null;
    private String organizationIDSystem = null;
    private String departmentSystem = null;
    /**
     * Stays false unless the useRoleApplicationMapping attribute is set, and
     * roleApplicationMapping is read only when this is true.
     */
    private boolean useRoleApplicationMapping = false;
    private CodeItem roleApplicationMapping = null;
    /**
     * Starts as true, and afterInitCS also uses true as the attribute's default, so the directory
     * counts as active unless configured otherwise.
     */
    private boolean isDirectoryActive = true;

    // *****************************************************************************************
    // Constructor
    // *****************************************************************************************
    /**
     * Registers the class definition and creates the configuration accessors.
     */
    static {
        // Registration in codeitem class model
        COBClassModel.instance().addClassDef(WayfHpdAssertionEBPCreator.PLUGIN_NAME, WayfHpdAssertionEBPCfg.class, "WayfHpdAssertionEBPCfg");

        // The three URL settings are picked out by index name and typed as WSE, so they resolve to
        // endpoint objects rather than plain strings.
        postTokenURLCfg = new COBCfg<>(new COBIteratorFilterIndexed("postTokenURL"), WayfHpdAssertionEBPCfg.class,
                COBCfgValueBase.COBCfgValueResolver.COB_ONLY, WSE.class, null, false, "");

        postAssertionGetURLCfg = new COBCfg<>(new COBIteratorFilterIndexed("postAssertionGetURL"), WayfHpdAssertionEBPCfg.class,
                COBCfgValueBase.COBCfgValueResolver.COB_ONLY, WSE.class, null, false, "");

        logoutURLCfg = new COBCfg<>(new COBIteratorFilterIndexed("logoutURL"), WayfHpdAssertionEBPCfg.class,
                COBCfgValueBase.COBCfgValueResolver.COB_ONLY, WSE.class, null, false, "");

        // The key store is selected by class, not by index name, so it picks up a KeyStoreCfg item
        // attached to this configuration.
        keyStoreCfg = new COBCfg<>(new COBIteratorFilterClass(KeyStoreCfg.class), WayfHpdAssertionEBPCfg.class,
                COBCfgValueBase.COBCfgValueResolver.COB_ONLY, KeyStoreCfg.class, null, true,
                "KeyStore for signing AuthenticationRequest");

        authorizationCfg = new COBCfg<>(new COBIteratorFilterIndexed("authorization"), WayfHpdAssertionEBPCfg.class,
                COBCfgValueBase.COBCfgValueResolver.COB_ONLY, CodeItem.class, null, false, "");

        tokenGrantTypeCfg = new COBCfg<>(new COBIteratorFilterIndexed("tokenGrantType"), WayfHpdAssertionEBPCfg.class,
                COBCfgValueBase.COBCfgValueResolver.COB_ONLY, CodeItem.class, null, false, "");

        assertionGrantTypeCfg = new COBCfg<>(new COBIteratorFilterIndexed("assertionGrantType"), WayfHpdAssertionEBPCfg.class,
                COBCfgValueBase.COBCfgValueResolver.COB_ONLY, CodeItem.class, null, false, "");

        // The index key is "client_id", which differs from the field and getter names, and the
        // code-system data must use this key.
        clientIDCfg = new COBCfg<>(new COBIteratorFilterIndexed("client_id"), WayfHpdAssertionEBPCfg.class,
                COBCfgValueBase.COBCfgValueResolver.COB_ONLY, CodeItem.class, null, false, "");

        // Unlike the other string settings, this accessor is given false instead of null in the
        // same argument position.
        isUpdateOnLoginCfg = new COBCfg<>(new COBIteratorFilterIndexed("isUpdateOnLogin"), WayfHpdAssertionEBPCfg.class,
                COBCfgValueBase.COBCfgValueResolver.COB_ONLY, CodeItem.class, false, false, "");

        assertionIDAttributeCfg = new COBCfg<>(new COBIteratorFilterIndexed("assertionIDAttribute"), WayfHpdAssertionEBPCfg.class,
                COBCfgValueBase.COBCfgValueResolver.COB_ONLY, CodeItem.class, null, false, "");

        userIDSystemCfg = new COBCfg<>(new COBIteratorFilterIndexed("userIDSystem"), WayfHpdAssertionEBPCfg.class,
                COBCfgValueBase.COBCfgValueResolver.COB_ONLY, CodeItem.class, null, false, "");

        organizationIDSystemCfg = new COBCfg<>(new COBIteratorFilterIndexed("organizationIDSystem"), WayfHpdAssertionEBPCfg.class,
                COBCfgValueBase.COBCfgValueResolver.COB_ONLY, CodeItem.class, null, false, "");

        departmentSystemCfg = new COBCfg<>(new COBIteratorFilterIndexed("departmentSystem"), WayfHpdAssertionEBPCfg.class,
                COBCfgValueBase.COBCfgValueResolver.COB_ONLY, CodeItem.class, null, false, "");
    }

    /**
     * Trigger Static init.
     */
    public static void init() {
    }

    // *****************************************************************************************
    // Methods
    // *****************************************************************************************
    @Override
    public void afterInitCS() throws CodeSystemException {
        // The base initialisation runs first, before any setting is resolved against this
        // instance.
        super.afterInitCS();

        this.postTokenURL = postTokenURLCfg.value(this);
        this.postAssertionGetURL = postAssertionGetURLCfg.value(this);
        this.logoutURL = logoutURLCfg.value(this);
        this.keyStore = keyStoreCfg.value(this);
        // These four settings call getValue() with no null check, so the items must be configured,
        // or initialisation ends in a NullPointerException.
        this.authorization = authorizationCfg.value(this).getValue();
        this.tokenGrantType = tokenGrantTypeCfg.value(this).getValue();
        this.assertionGrantType = assertionGrantTypeCfg.value(this).getValue();
        this.clientID = clientIDCfg.value(this).getValue();
        // The item is resolved twice, and only text equal to "true" in any case counts: "TRUE"
        // gives true, while "yes" or "1" give false.
        this.isUpdateOnLogin = isUpdateOnLoginCfg.value(this) == null ? false : isUpdateOnLoginCfg.value(this).getValue().equalsIgnoreCase("true");
        // Optional setting: when it is absent, the field keeps its null initialiser.
        if (assertionIDAttributeCfg.value(this) != null) {
            this.assertionIDAttribute = assertionIDAttributeCfg.value(this).getValue();
        }
        if (userIDSystemCfg.value(this) != null) {
            this.userIDSystem = userIDSystemCfg.value(this).getValue();
        }
        // Both a missing and an empty value fall back to a fixed system URN; the organization
        // system below follows the same rule.
        if (userIDSystem == null || userIDSystem.isEmpty()) {
            userIDSystem = "urn:noe:lkh:activedirectory:id";
        }
        if (organizationIDSystemCfg.value(this) != null) {
            this.organizationIDSystem = organizationIDSystemCfg.value(this).getValue();
        }
        if (organizationIDSystem == null || organizationIDSystem.isEmpty()) {
            organizationIDSystem = "urn:noe:lkh:organization:id";
        }
        if (departmentSystemCfg.value(this) != null) {
            this.departmentSystem = departmentSystemCfg.value(this).getValue();
        }
        // Only null triggers the fallback here, so a configured empty string is kept as empty,
        // unlike the user and organization systems.
        if (departmentSystem == null) {
            departmentSystem = "urn:noe:lkh:activedirectory:department";
        }

        // A fresh boolean accessor is built on each initialisation, with false as its default when
        // the attribute is absent.
        this.useRoleApplicationMapping = new AttrCfgBool("useRoleApplicationMapping", WayfHpdAssertionEBPCfg.class,
                COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
        // The mapping is resolved only when the flag is on; otherwise the field stays null, and
        // callers should check the flag first.
        if (useRoleApplicationMapping) {
            this.roleApplicationMapping = new COBCfg<CodeItem>(new COBIteratorFilterIndexed("roleApplicationMapping"), WayfHpdAssertionEBPCfg.class,
                    COBCfgValueBase.COBCfgValueResolver.COB_ONLY, CodeItem.class, null, false, "").value(this);
        }

        // Resolved with true as its default, which matches the field initialiser.
        this.isDirectoryActive = new AttrCfgBool("isDirectoryActive", WayfHpdAssertionEBPCfg.class,
                COBCfgValueBase.COBCfgValueResolver.COB_ONLY, true, false, "").value(this);
    }

    // *****************************************************************************************
    // Accessors
    // *****************************************************************************************
    public WSE getPostTokenURL() throws CodeSystemException {
        // All getters return values cached by afterInitCS; before it runs, the URL and key store
        // getters return null.
        return postTokenURL;
    }

    public WSE getPostAssertionGetURL() throws CodeSystemException {
        return postAssertionGetURL;
    }

    public WSE getLogoutURL() throws CodeSystemException {
        return logoutURL;
    }

    public KeyStoreCfg getKeyStore() throws CodeSystemException {
        return this.keyStore;
    }

    public String getAuthorization() {
        return authorization;
    }

    public String getTokenGrantType() {
        return tokenGrantType;
    }

    public String getAssertionGrantType() {
        return assertionGrantType;
    }

    /**
     * Returns the value stored under the "client_id" key.
     */
    public String getClientiD() {
        return clientID;
    }

    public boolean isUpdateOnLogin() {
        return isUpdateOnLogin;
    }

    public String getAssertionIDAttribute() {
        return assertionIDAttribute;
    }

    /**
     * Never null or empty after afterInitCS, because of the fallback URN.
     */
    public String getUserIDSystem() {
        return userIDSystem;
    }

    public String getOrganizationIDSystem() {
        return organizationIDSystem;
    }

    /**
     * Never null after afterInitCS, but it can be an empty string.
     */
    public String getDepartmentSystem() {
        return departmentSystem;
    }

    /**
     * When this returns false, getRoleApplicationMapping returns null.
     */
    public boolean useRoleApplicationMapping() {
        return this.useRoleApplicationMapping;
    }

    public CodeItem getRoleApplicationMapping() {
        return this.roleApplicationMapping;
    }

    /**
     * Returns true unless the isDirectoryActive attribute is configured as false.
     */
    public boolean isDirectoryActive() {
        return isDirectoryActive;
    }
}
