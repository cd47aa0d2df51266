/*
 * Holds one labelled entry of the patient trace client configuration: a text label and an integer
 * DTO index. Loading the class registers it and both attribute descriptors with the COBClassModel.
 * afterInitCS then copies the configured values into plain fields, and the getters hand those
 * fields to client code.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.patienttrace;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CP;

public class PatientDataDisplay extends CP {

    private static final long serialVersionUID = -3812528091247785111L;

    @GwtIncompatible
    private static final AttrCfgStr COB_CFG_LABEL;
    @GwtIncompatible
    private static final AttrCfgInt COB_CFG_DTO_INDEX;

    protected String label;
    protected int dtoIndex;

    /**
     * Empty on purpose: calling it forces this class's static block to run, so a parent class can
     * register it before it builds descriptors that refer to it.
     */
    public static void init() {
    }

    static {
        COBClassModel.instance().addClassDef(
                "PatientDataDisplay",
                PatientDataDisplay.class,
                "The client-side configuration of the PatientDataDisplay"
        );

        COB_CFG_LABEL = new AttrCfgStr(
                "label",
                PatientDataDisplay.class,
                COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                null, false,
                "The label to display"
        );

        COB_CFG_DTO_INDEX = new AttrCfgInt(
                "dtoIndex",
                PatientDataDisplay.class,
                COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                -1, false,
                "The dto index to display"
        );
    }

    @GwtIncompatible
    @Override
    public void afterInitCS() throws CodeSystemException {
        super.afterInitCS();
        // Values are read only here, so until afterInitCS has run, label is null and dtoIndex is
        // 0, the Java field defaults.
        this.label = COB_CFG_LABEL.value(this);
        this.dtoIndex = COB_CFG_DTO_INDEX.value(this);
    }

    public String getLabel() {
        return label;
    }

    public int getDtoIndex() {
        return dtoIndex;
    }

}
