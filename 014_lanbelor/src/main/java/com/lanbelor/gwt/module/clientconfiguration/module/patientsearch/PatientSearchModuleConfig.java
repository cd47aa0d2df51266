/*
 * Holds the client-side settings of the patient search module as one code-system node. Class
 * initialization registers the type under the module resource name, then forces registration of
 * every related config class, and only after that builds three shared static descriptors.
 * afterInitCS uses those descriptors to copy patient actions, policy context entries and the photo
 * flag into instance fields, which their plain getters return. The other getters build a new
 * descriptor on every call and pass CodeSystemException on to the caller.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.patientsearch;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationConfig;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.patientdata.PatientDataBaseModuleConfig;

public class PatientSearchModuleConfig extends SpiritGwtApplicationModuleConfig {

    private static final long serialVersionUID = 4647221791994492008L;
    /**
     * Static and final, so one descriptor is shared by every instance; it is only read, through
     * value(this) in afterInitCS.
     */
    private static final COBCfg<PatientActions> patientActionsCfg;
    private static final COBCfg<PatientPolicyContextEntries> patientPolicyContextEntriesCfg;
    private static final AttrCfgBool enablePatientPhotoCfg;

    public static void init() {
    };

    static {
        COBClassModel.instance().addClassDef(ModuleResource.MODULE_PATIENT_SEARCH.getName(),
                PatientSearchModuleConfig.class,
                "The client-side configuration of the SpiritGwtApplicationModule");

        // These init calls must run before the descriptors below are built, so that every child
        // class they name is already registered.
        PatientDataBaseModuleConfig.init();
        PatientSearchStandardParameter.init();
        PatientSearchDestinations.init();
        PatientSearchResultTable.init();
        PatientActions.init();
        PatientPolicyContextEntries.init();

        // Its fourth argument is a new PatientActions object, while the policy entries descriptor
        // below passes null there.
        patientActionsCfg = new COBCfg<PatientActions>(new COBIteratorFilterIndexed("PatientActions"),
                                             PatientSearchModuleConfig.class,
                                             COBCfgValueResolver.COB_ONLY,
                                             PatientActions.class,
                                             new PatientActions(),
                                             false,
                                             "The allowed actions (etc. edit consent), which the user can perform");
        // Selects the child by its class rather than by an indexed name as patientActionsCfg does.
        patientPolicyContextEntriesCfg = new COBCfg<PatientPolicyContextEntries>(new COBIteratorFilterClass(PatientPolicyContextEntries.class),
                                             PatientSearchModuleConfig.class,
                                             COBCfgValueResolver.COB_ONLY,
                                             PatientPolicyContextEntries.class,
                                             null,
                                             false,
                                             "The policies creations to show in the context menu");
        // Keyed on SpiritGwtApplicationConfig.class rather than on this class, with true as its
        // fourth argument.
        enablePatientPhotoCfg = new AttrCfgBool("enablePatientPhoto",
                                             SpiritGwtApplicationConfig.class,
                                             COBCfgValueResolver.COB_ONLY,
                                             true,
                                             false,
                                             "Indicates if the Patient Photo should be enabled/disabled.");
        
    };

    @GwtIncompatible
    @Override
    public void afterInitCS() throws CodeSystemException {
        super.afterInitCS();
        // Must run after super.afterInitCS() so the base initialization has finished before this
        // node's values are resolved; until then the cached fields keep their initial values.
        patientActions = patientActionsCfg.value(this);
        patientPolicyContextEntries = patientPolicyContextEntriesCfg.value(this);
        // The Boolean result is unboxed into the primitive field.
        enablePatientPhoto = (Boolean) enablePatientPhotoCfg.value(this);
    }

    public PatientSearchStandardParameter getPatientSearchStandardParameter() throws CodeSystemException {
        // Built anew on each call and not cached, unlike patientActions; the final true here
        // differs from the false used by getPatientSearchDestinations.
        return new COBCfg<PatientSearchStandardParameter>(
                new COBIteratorFilterIndexed("PatientSearchStandardParameter"), PatientSearchModuleConfig.class,
                COBCfgValueResolver.COB_ONLY, PatientSearchStandardParameter.class, null, true, "").value(this);

    }

    public PatientSearchDestinations getPatientSearchDestinations() throws CodeSystemException {
        return new COBCfg<PatientSearchDestinations>(new COBIteratorFilterIndexed("PatientSearchDestinations"),
                PatientSearchModuleConfig.class, COBCfgValueResolver.COB_ONLY, PatientSearchDestinations.class, null,
                false, "").value(this);

    }

    public PatientSearchResultTable getPatientSearchResultTable() throws CodeSystemException {
        return new COBCfg<PatientSearchResultTable>(new COBIteratorFilterIndexed("PatientSearchResultTable"),
                PatientSearchModuleConfig.class, COBCfgValueResolver.COB_ONLY, PatientSearchResultTable.class, null,
                true, "").value(this);
    }

    public String getDocumentSearchTarget() throws CodeSystemException {
        return (String) new AttrCfgStr("documentSearchTarget", PatientSearchModuleConfig.class,
                COBCfgValueResolver.COB_ONLY, null, false, "").value(this);

    }

    /**
     * Filled only by afterInitCS; before it runs, the getters below return null, null and true.
     */
    protected PatientActions patientActions = null;
    protected PatientPolicyContextEntries patientPolicyContextEntries = null;
    protected boolean enablePatientPhoto = true;

    public PatientActions getPatientActions() {
        return patientActions;
    }

    public PatientPolicyContextEntries getPatientPolicyContextEntries() {
        return patientPolicyContextEntries;
    }
    public boolean isEnablePatientPhoto() {
        return enablePatientPhoto;
    }

    public Boolean isCollapseParameterAfterSearch() throws CodeSystemException {
        // Read on every call with true as the fourth argument, unlike the cached flags above.
        return (Boolean) new AttrCfgBool("isCollapseParameterAfterSearch", PatientSearchModuleConfig.class, COBCfgValueResolver.COB_ONLY, true, false, "").value(this);
    }
}
