/*
 * Decides which patient context-menu actions are enabled by requiring both a configured flag and
 * the module's access check, and carries optional policy context entries.
 */
package com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.gui.widget;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientActions;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PolicyContextEntry;

import java.util.List;

public class PatientContextMenuSettings {

    private PatientActions patientActionsConfig = null;
    /**
     * Stays null when built through the two-argument constructor, so callers of the getter must
     * handle null.
     */
    private List<PolicyContextEntry> policyContextEntries = null;

    private Module module = null;

    public PatientContextMenuSettings(PatientActions patientActionsConfig, Module module) {
        this(patientActionsConfig, module, null);
    }

    public PatientContextMenuSettings(PatientActions patientActionsConfig, Module module, List<PolicyContextEntry> policyContextEntries) {
        this.patientActionsConfig = patientActionsConfig;
        this.policyContextEntries = policyContextEntries;
        this.module = module;
    }

    public boolean isEditConsent() {

        // A null configuration disables the action without consulting module; otherwise module
        // must be non-null and both checks must pass.
        if (patientActionsConfig != null) {
            return patientActionsConfig.isAllowEditConsent() && module.getAuthorizationForAccess("allowEditConsent");
        }

        return false;
    }

    public boolean isCreateLocal() {

        // Same rule as edit consent, checked against the "allowPatientCreateLocal" key.
        if (patientActionsConfig != null) {
            return patientActionsConfig.isAllowPatientCreateLocal() && module.getAuthorizationForAccess("allowPatientCreateLocal");
        }

        return false;
    }

    public List<PolicyContextEntry> getPolicyContextEntries() { return this.policyContextEntries; }

    /**
     * Stores the given list itself, so the getter returns that same object.
     */
    public void setPolicyContextEntries(List<PolicyContextEntry> policyContextEntries) { this.policyContextEntries = policyContextEntries; }
}
