/*
 * Wraps one configured patient search destination node as a set of typed getters, each of which
 * builds a fresh attribute descriptor keyed on this class and resolves it against this node on
 * every call. Most getters turn a CodeSystemException into a printed stack trace plus a fallback
 * value (null, an empty string or false), so callers never see the exception. The static block
 * registers the type under "PatientSearchDestination" and forces PatientActions to register,
 * because getPatientActions reads a child of that type. isContextElga combines two attributes,
 * preferring an explicit flag and otherwise comparing the context string.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.patientsearch;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.codesystem.model.CP;

public class PatientSearchDestination extends CP {

    private static final long serialVersionUID = 2318290711108288027L;

    /**
     * Intentionally empty: calling any static method makes the JVM initialize the class, so
     * callers invoke this only to run the static block below.
     */
    public static void init() {
    }

    static {
        // Registration must happen during class initialization so the code system can map the
        // "PatientSearchDestination" name to this class.
        COBClassModel.instance().addClassDef("PatientSearchDestination", PatientSearchDestination.class, "");
        // Forces PatientActions' own static registration before any instance of this class asks
        // for a PatientActions child.
        PatientActions.init();
    }

    @Override
    @GwtIncompatible
    public void afterInitCS() throws CodeSystemException {
        super.afterInitCS();
    }

    public String getPdqConsumer(){
        try {
            // Nothing is cached: each call builds a new AttrCfgStr and re-reads the attribute, so
            // a changed configuration is seen on the next call.
            return (String) new AttrCfgStr("pdqConsumer", PatientSearchDestination.class, COBCfgValueResolver.COB_ONLY, null, true, "").value(this);
        } catch (CodeSystemException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getPixClient(){
        try {
            // Built like getPdqConsumer except for the attribute name and the fifth constructor
            // argument, which is false here.
            return (String) new AttrCfgStr("pixClient", PatientSearchDestination.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
        } catch (CodeSystemException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getLabel(){
        try {
            return (String) new AttrCfgStr("label", PatientSearchDestination.class, COBCfgValueResolver.COB_ONLY, null, true, "").value(this);
        } catch (CodeSystemException e) {
            e.printStackTrace();
            // Unlike the other string getters, a failed label read yields an empty string instead
            // of null.
            return "";
        }
    }

    public Boolean isPreSelected(){
        try {
            // The fallback in the catch block is false, the same value passed as the fourth
            // argument.
            return (Boolean) new AttrCfgBool("isPreSelected", PatientSearchDestination.class, COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
        } catch (CodeSystemException e) {
            e.printStackTrace();
            return false;
        }
    }

    public PatientActions getPatientActions(){
        try {
            // Finds the child with an indexed filter on "PatientActions" rather than reading a
            // plain attribute; a failure falls through to the null return below.
            COBCfg<PatientActions> patientActionsCfg = new COBCfg<>(new COBIteratorFilterIndexed("PatientActions"), PatientSearchDestination.class, COBCfgValueResolver.COB_ONLY, PatientActions.class, null, false, "");
            return patientActionsCfg.value(this);
        } catch (CodeSystemException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getDocumentSearchTarget() {
        try {

            return (String) new AttrCfgStr("documentSearchTarget", PatientSearchDestination.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
        } catch (CodeSystemException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getLinkDomain() {
        try {

            return (String) new AttrCfgStr("linkDomain", PatientSearchDestination.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
        } catch (CodeSystemException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean isMainContext() {
        try {
            return (Boolean) new AttrCfgBool("isMainContext", PatientSearchDestination.class, COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
        } catch (CodeSystemException e) {
            e.printStackTrace();
        }
        // Reached only after a CodeSystemException, because the try block always returns
        // otherwise.
        return false;
    }

    public String getContext() {
        try {
            return (String) new AttrCfgStr("context", PatientSearchDestination.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
        } catch (CodeSystemException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getContextFlag() {
        try {
            return (String) new AttrCfgStr("contextFlag", PatientSearchDestination.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
        } catch (CodeSystemException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getContextFlagStyle() {
        try {
            return (String) new AttrCfgStr("contextFlagStyle", PatientSearchDestination.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
        } catch (CodeSystemException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Boolean isContextElga() {
        try {
            // The fourth argument is null here, unlike the other boolean getters, so an unset flag
            // can be told apart from an explicit false and trigger the fallback below.
            Boolean isElga = (Boolean) new AttrCfgBool("isContextElga", PatientSearchDestination.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
            if (isElga != null){
                return isElga;
            } else if (getContext() != null){
                // getContext is called a second time here, so the attribute is read twice.
                return getContext().equals("elga");
            }
        } catch (CodeSystemException e) {
            e.printStackTrace();
        }
        return false;
    }
}
