/*
 * Describes one configurable patient search input field through typed getters, each building a
 * fresh attribute descriptor and resolving it against this node. Most getters let
 * CodeSystemException reach the caller; isWildcardAllowed and getMinimumCharacter instead swallow
 * it and return false and -1. Tooltips are not attributes but child nodes, gathered by class from
 * this node's children. The static block registers the type and forces
 * PatientSearchParameterTooltip to register, since getTooltip filters on that class.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.patientsearch;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.CP;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.gwt.module.clientconfiguration.module.patientdata.PatientDataField;

import java.util.List;

public class PatientSearchParameter extends CP {

    private static final long serialVersionUID = 2318290711108288027L;

    public static void init() {
    }

    static {
        COBClassModel.instance().addClassDef("PatientSearchParameter", PatientSearchParameter.class, "");
        // Makes sure the tooltip class is registered before children of that type are read.
        PatientSearchParameterTooltip.init();
    }

    @Override
    @GwtIncompatible
    public void afterInitCS() throws CodeSystemException {
        super.afterInitCS();
    }

    public String getParameterType() throws CodeSystemException {
        // The attribute key is "type", not "parameterType".
        return (String) new AttrCfgStr("type", PatientSearchParameter.class, COBCfgValueResolver.COB_ONLY, null, true, "").value(this);
    }

    public String getLabel() throws CodeSystemException {
        return (String) new AttrCfgStr("label", PatientSearchParameter.class, COBCfgValueResolver.COB_ONLY, null, true, "").value(this);
    }

    public String getIDDomain() throws CodeSystemException {
        return (String) new AttrCfgStr("idDomain", PatientSearchParameter.class, COBCfgValueResolver.COB_ONLY, null, true, "").value(this);
    }

    public int getDtoIndex() throws CodeSystemException {
        // The Integer result is unboxed into the int return value.
        return (Integer) new AttrCfgInt("dtoIndex", PatientSearchParameter.class, COBCfgValueResolver.COB_ONLY, null, true, "").value(this);
    }

    public String getCodeSystem() throws CodeSystemException {
        // This descriptor, and the one in getSchemeSet, is keyed on PatientDataField.class rather
        // than this class.
        return (String) new AttrCfgStr("codeSystem", PatientDataField.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
    }

    public String getSchemeSet() throws CodeSystemException {
        return (String) new AttrCfgStr("schemeSet", PatientDataField.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
    }

    public Boolean isMandatory() throws CodeSystemException {
        return (Boolean) new AttrCfgBool("isMandatory", PatientSearchParameter.class, COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
    }

    public Boolean isWildcardAllowed() {
        try {
            return (Boolean) new AttrCfgBool("isWildcardAllowed", PatientSearchParameter.class, COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
        } catch (CodeSystemException e) {
        }
        // Reached only when the read throws; the exception is discarded without logging.
        return false;
    }

    public int getMinimumCharacter() {
        try {
            return (Integer) new AttrCfgInt("minimumCharacter", PatientSearchParameter.class, COBCfgValueResolver.COB_ONLY, -1, false, "").value(this);
        } catch (CodeSystemException e) {
        }
        // -1 is both the fourth constructor argument and the value returned when the read throws.
        return -1;
    }

    public Boolean isFocused() throws CodeSystemException {
        return (Boolean) new AttrCfgBool("isFocused", PatientSearchParameter.class, COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
    }

    public String getRegex() throws CodeSystemException {
        return (String) new AttrCfgStr("regex", PatientSearchParameter.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
    }

    public String getRegexMessage() throws CodeSystemException {
        return (String) new AttrCfgStr("regexMessage", PatientSearchParameter.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
    }

    // childs

    public List<PatientSearchParameterTooltip> getTooltip() {
        // Filters this node's direct children by class, so children of any other type are skipped.
        return new IteratorCOBImpl<PatientSearchParameterTooltip>(getChilds(),
                new COBIteratorFilter[] { new COBIteratorFilterClass(PatientSearchParameterTooltip.class) }).getList();
    }
}
