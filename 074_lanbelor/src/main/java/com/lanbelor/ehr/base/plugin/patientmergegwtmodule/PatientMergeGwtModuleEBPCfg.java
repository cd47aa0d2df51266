/*
 * Holds the plugin's configuration values read from the code system. A static block registers the
 * class definition, and static descriptors name each attribute. afterInitCS copies the resolved
 * values into instance fields, which the getters then return. The static block sits above the
 * descriptors, so under Java's textual order of static initializers the definition exists before
 * any descriptor is built. The empty init method lets the creator reference the class, and calling
 * a static method makes the JVM run these static initializers.
 */
package com.lanbelor.ehr.base.plugin.patientmergegwtmodule;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.ehr.base.config.EhrDomains;

/**
 * The field values become meaningful only after the code system has called afterInitCS; before
 * that they hold their initializer values.
 */
public class PatientMergeGwtModuleEBPCfg extends EhrConfigBaseCS
{
    /* ------------------------------------------------------------------
     *  static fields
     * ------------------------------------------------------------------ */
    private static final long serialVersionUID = -2479744969718285395L;
    
    static
    {
        // register the class definition before the attribute configs are created
        COBClassModel.instance().addClassDef("PatientMergeGwtModuleEBP", PatientMergeGwtModuleEBPCfg.class, "TODO: Add description");
    }
    
    /**
     * Descriptor for configString with the COB_ONLY resolver; its fourth argument is null, while
     * the boolean and integer descriptors pass false and -1, the same values their fields start
     * with.
     */
    private static final AttrCfgStr configStringCfg = new AttrCfgStr(
            "configString",
            PatientMergeGwtModuleEBPCfg.class,
            COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
            null,
            false,
            "configStringCfg");
    
    /**
     * Boolean attribute descriptor; false here matches the configBoolean field initializer.
     */
    private static final AttrCfgBool configBooleanCfg = new AttrCfgBool(
            "configBoolean",
            PatientMergeGwtModuleEBPCfg.class,
            COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
            false,
            false,
            "configBooleanCfg");
    
    /**
     * Integer attribute descriptor; -1 here matches the configInteger field initializer.
     */
    private static final AttrCfgInt configIntegerCfg = new AttrCfgInt(
            "configInteger",
            PatientMergeGwtModuleEBPCfg.class,
            COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
            -1,
            false,
            "configIntegerCfg");
    
    /**
     * Unlike the class-filtered descriptors, this one selects by the indexed name configObject and
     * yields a CodeItem.
     */
    private static final COBCfg<CodeItem> configObjectCfg = new COBCfg<CodeItem>(
            new COBIteratorFilterIndexed("configObject"),
            PatientMergeGwtModuleEBPCfg.class,
            COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
            CodeItem.class,
            null,
            false,
            "configObjectCfg");
    
    /**
     * The only descriptor here with the COB_AND_PARENTS resolver instead of COB_ONLY; like the
     * plugin descriptor, it selects its object by class.
     */
    private static final COBCfg<EhrDomains> COB_CFG_EHR_DOMAINS = new COBCfg<EhrDomains>(
            new COBIteratorFilterClass(EhrDomains.class),
            PatientMergeGwtModuleEBPCfg.class,
            COBCfgValueBase.COBCfgValueResolver.COB_AND_PARENTS,
            EhrDomains.class,
            null,
            false,
            "EhrDomains");
    
    /* ------------------------------------------------------------------
     * static method
     * ------------------------------------------------------------------ */
    public static void init()
    {
    }
    
    /* ------------------------------------------------------------------
     * members
     * ------------------------------------------------------------------ */
    protected String configString;
    /**
     * Keeps false until afterInitCS overwrites it.
     */
    protected boolean configBoolean = false;
    /**
     * Keeps -1 until afterInitCS overwrites it.
     */
    protected int configInteger = -1;
    /**
     * Typed CodeItem, so no cast is needed when it is filled.
     */
    protected CodeItem configObject;
    /**
     * Filled from the descriptor that uses the parent-aware resolver.
     */
    protected EhrDomains ehrDomains;
    
    /* ------------------------------------------------------------------
     * initializer
     * ------------------------------------------------------------------ */
    @Override
    public void afterInitCS() throws CodeSystemException
    {
        // The base initialization runs before any attribute is read, so the values below are
        // resolved on a fully initialized object.
        super.afterInitCS();
        
        // The string value is cast directly; a null result simply leaves configString null.
        configString = (String) configStringCfg.value(this);
        // Casts to Boolean and unboxes into the primitive field, so the resolved value has to be a
        // non-null Boolean; the next line needs a non-null Integer in the same way.
        configBoolean = (Boolean) configBooleanCfg.value(this);
        configInteger = (Integer) configIntegerCfg.value(this);
        // The generic descriptor already returns CodeItem, so no cast is required.
        configObject = configObjectCfg.value(this);
        
        // Read last, after the other four attributes.
        ehrDomains = COB_CFG_EHR_DOMAINS.value(this);
    }
    
    /* ------------------------------------------------------------------
     * public methods
     * ------------------------------------------------------------------ */
    public String getConfigString()
    {
        // Value copied in afterInitCS; null before that call.
        return configString;
    }
    
    public boolean isConfigBoolean()
    {
        // false until afterInitCS has run.
        return configBoolean;
    }
    
    public int getConfigInteger()
    {
        // -1 until afterInitCS has run.
        return configInteger;
    }
    
    public CodeItem getConfigObject()
    {
        // null until afterInitCS has set it.
        return configObject;
    }
    
    public EhrDomains getEhrDomains()
    {
        // Domains resolved in afterInitCS; null before that call.
        return ehrDomains;
    }
}
