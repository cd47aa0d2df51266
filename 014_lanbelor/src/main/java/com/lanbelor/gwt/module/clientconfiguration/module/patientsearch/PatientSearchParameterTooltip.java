/*
 * Registers the tooltip node type and exposes its single "tooltip" text attribute, read afresh on
 * every call and passing CodeSystemException on to the caller.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.patientsearch;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CP;

public class PatientSearchParameterTooltip extends CP {

    private static final long serialVersionUID = 2318290711108288027L;

    public static void init() {
    }

    static {
        // Runs when the class is initialized, usually through PatientSearchParameter's call to
        // init().
        COBClassModel.instance().addClassDef("PatientSearchParameterTooltip", PatientSearchParameterTooltip.class, "");
    }

    @Override
    @GwtIncompatible
    public void afterInitCS() throws CodeSystemException {
        super.afterInitCS();
    }

    public String getTooltip() throws CodeSystemException {
        return (String) new AttrCfgStr("tooltip", PatientSearchParameterTooltip.class, COBCfgValueResolver.COB_ONLY, null, true, "").value(this);
    }
}
