/*
 * Configures the patient search result table: its default page size and page size list as
 * attributes, and its columns as child nodes gathered by class. Each getter builds a fresh
 * descriptor per call, and the attribute getters pass CodeSystemException on to the caller. Unlike
 * the other config classes shown, it extends CI rather than CP.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.patientsearch;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;

import java.util.List;

public class PatientSearchResultTable extends CI {

    private static final long serialVersionUID = -3255192061930369966L;

    public static void init() {};

    static {
        COBClassModel.instance().addClassDef("PatientSearchResultTable", PatientSearchResultTable.class, "");
        // Registers the column type before getPatientSearchResultTableColumns filters children by
        // that class.
        PatientSearchResultTableColumn.init();
    }

    @GwtIncompatible
    @Override
    public void afterInitCS() throws CodeSystemException {
        super.afterInitCS();
    }

    public int getDefaultPageSize() throws CodeSystemException
    {
        // The fourth argument is Integer.valueOf(0), and the Integer result is unboxed into the
        // int return value.
        return (Integer) new AttrCfgInt("defaultPageSize", PatientSearchResultTable.class, COBCfgValueResolver.COB_ONLY, Integer.valueOf(0), false, "").value(this);
    }

    public String getPageSizes() throws CodeSystemException
    {
        // Returned as a single raw string; this class does not split or parse it.
        return (String) new AttrCfgStr("pageSizes", PatientSearchResultTable.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
    }

    //childs

    public List<PatientSearchResultTableColumn> getPatientSearchResultTableColumns()
    {
        // Keeps only the direct children whose class is PatientSearchResultTableColumn.
        return new IteratorCOBImpl<PatientSearchResultTableColumn>(getChilds(), new COBIteratorFilter[] { new COBIteratorFilterClass(PatientSearchResultTableColumn.class) }).getList();
    }

}
