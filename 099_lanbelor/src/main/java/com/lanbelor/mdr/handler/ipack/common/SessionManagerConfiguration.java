/*
 * Reads the session manager's settings from a handler object once, at construction. It collects a
 * list of assertion issuer configurations parsed from child resources, six attribute-name keys,
 * and a lookup from hospital id to the hospital's code, taken from the FacilityGDAIMapping scheme
 * set. SessionManager later uses the keys to pull attribute values from the looked-up code.
 * Nothing is reloaded afterwards, and the getters return the same list and table that were built
 * here.
 */
package com.lanbelor.mdr.handler.ipack.common;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.SusiObject;
import com.lanbelor.valueset.model.access.SchemeSetAccess;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;
import com.lanbelor.mdr.handler.massscan.AssertionIssuerConfiguration;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SessionManagerConfiguration {
    private List<AssertionIssuerConfiguration> assertionIssuerConfigurations = null;
    private Hashtable<String, Code> institutionDetailsMapping = null;
    private String hospitalIdKey = null;
    private String documentOidKey = null;
    private String institutionOidKey = null;
    private String patientOidKey = null;
    private String sendingApplicationOidKey = null;
    private String userOidKey = null;

    public SessionManagerConfiguration(SusiObject handler) throws CodeSystemException {
        this.assertionIssuerConfigurations = new ArrayList<>();
        // Each child of the assertionIssuerConfiguration resource becomes one entry, in child
        // order. That order is the order in which SessionManager issues and stores the assertions.
        for (CodeObject config : handler.filter().resource("assertionIssuerConfiguration").getChilds()) {
            AssertionIssuerConfiguration assertionIssuerConfiguration = new AssertionIssuerConfiguration();
            assertionIssuerConfiguration.parse(config);
            assertionIssuerConfigurations.add(assertionIssuerConfiguration);
        }

        // All six values are attribute names rather than attribute values; the five OID keys are
        // later passed to Code.getAttrVal by SessionManager.
        hospitalIdKey = handler.getAttrValNotNull("hospitalIdKey");
        documentOidKey = handler.getAttrValNotNull("documentOidKey");
        institutionOidKey = handler.getAttrValNotNull("institutionOidKey");
        patientOidKey = handler.getAttrValNotNull("patientOidKey");
        sendingApplicationOidKey = handler.getAttrValNotNull("sendingApplicationOidKey");
        userOidKey = handler.getAttrValNotNull("userOidKey");

        institutionDetailsMapping = new Hashtable<>();
        SchemeSetAccess schemeSetAccess = new SchemeSetAccess(CodeSystemDef.general, "EN");
        SchemeSet schemeSet = ((SchemeSetSystem) schemeSetAccess.cs()).schemeSetNN(SchemeSetDefinition.FacilityGDAIMapping);
        // Codes without the hospital-id attribute are skipped, which also keeps null keys out of
        // the Hashtable, since it rejects them. If two codes share a hospital id, put lets the
        // later code replace the earlier one.
        for (Code code : schemeSet.getCodes()) {
            String hospitaId = code.getAttrVal(hospitalIdKey);
            if (hospitaId != null) {
                institutionDetailsMapping.put(hospitaId, code);
            }
        }
    }

    public List<AssertionIssuerConfiguration> getAssertionIssuerConfigurations() {
        return assertionIssuerConfigurations;
    }

    public Hashtable<String, Code> getInstitutionDetailsMapping() {
        return institutionDetailsMapping;
    }

    public String getHospitalIdKey() {
        return hospitalIdKey;
    }

    public String getDocumentOidKey() {
        return documentOidKey;
    }

    public String getInstitutionOidKey() {
        return institutionOidKey;
    }

    public String getPatientOidKey() {
        return patientOidKey;
    }

    public String getSendingApplicationOidKey() {
        return sendingApplicationOidKey;
    }

    public String getUserOidKey() {
        return userOidKey;
    }
}
