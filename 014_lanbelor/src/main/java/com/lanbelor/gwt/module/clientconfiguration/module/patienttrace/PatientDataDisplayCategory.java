/*
 * Groups patient data displays under one label for the patient trace configuration. The static
 * block registers the class and calls PatientDataDisplay.init so that class registers too. It then
 * builds two descriptors: a label attribute, and an iterator that selects child objects of class
 * PatientDataDisplay. afterInitCS reads the label and collects those children into a list that the
 * getters return.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.patienttrace;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.access.CobCfgIteratorSimple;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.CP;
import com.lanbelor.codesystem.model.IteratorCOB;

import java.util.List;

public class PatientDataDisplayCategory extends CP {

    private static final long serialVersionUID = 5768009241524168324L;

    @GwtIncompatible
    private static final AttrCfgStr COB_CFG_LABEL;
    @GwtIncompatible
    private static final CobCfgIteratorSimple<PatientDataDisplay> COB_CFG_PATIENT_DATA_DISPLAYS;

    protected String label;
    protected List<PatientDataDisplay> patientDataDisplays;

	public static void init() {}

    static {
        COBClassModel.instance().addClassDef(
                "PatientDataDisplayCategory",
                PatientDataDisplayCategory.class,
                "The client-side configuration of the PatientDataDisplayCategory"
        );

        // This runs before the iterator below is created, so PatientDataDisplay is already
        // registered in the model when a descriptor names it as its element class.
        PatientDataDisplay.init();

        COB_CFG_LABEL = new AttrCfgStr(
                "label",
                PatientDataDisplayCategory.class,
                COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                null,
                false,
                "The label to display"
        );

        COB_CFG_PATIENT_DATA_DISPLAYS = new CobCfgIteratorSimple<>(
                new COBIteratorFilterClass(PatientDataDisplay.class),
                PatientDataDisplayCategory.class,
                PatientDataDisplay.class,
                false,
                "The list of PatientDataDisplays"
        );
    }

    @GwtIncompatible
    @Override
    public void afterInitCS() throws CodeSystemException {
        super.afterInitCS();
        this.label = COB_CFG_LABEL.value(this);
        // The class filter keeps only children of class PatientDataDisplay. getList turns the
        // matches into the list that getPatientDataDisplays returns, and that getter returns null
        // until afterInitCS has run.
        final IteratorCOB<PatientDataDisplay> iteratorPatientDataDisplays = COB_CFG_PATIENT_DATA_DISPLAYS.value(this);
        this.patientDataDisplays = iteratorPatientDataDisplays.getList();
    }

    public String getLabel() {
        return label;
    }

    public List<PatientDataDisplay> getPatientDataDisplays() {
        return patientDataDisplays;
    }

}
