package com.lanbelor.gwt.module.clientconfiguration.module.covidstayfreeuserprofile;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.StringValidationInfo;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.valueset.model.interfaces.ValueSet;

import java.util.Map;

/**
 * This class contains the client-side configuration of the CovidStayFreeUserProfileModule.
 */
public class CovidStayFreeUserProfileModuleConfig extends SpiritGwtApplicationModuleConfig
{

    // -----------------------------------------------------------------------------------------------------------------
    // Variables
    // -----------------------------------------------------------------------------------------------------------------

    private static final long serialVersionUID = -2298799128800559886L;

    static
    {
        // Runs once when the class is initialized, registering it in the class model under the
        // user profile module resource name. init() exists to trigger this.
        COBClassModel.instance().addClassDef ( ModuleResource.MODULE_COVID_STAY_FREE_USER_PROFILE.getName(),
            CovidStayFreeUserProfileModuleConfig.class,
            "The client-side configuration of the CovidStayFreeUserProfileModuleConfig" );
    }

    /**
     * An EntityProperty / StringValidationInfo Lookup map.
     */
    protected Map<String, StringValidationInfo> dataValidationInfos;
    /**
     * A Lookup Map that maps the entity property (key) to the ValueSet (value).
     */
    protected Map<String, ValueSet> initialValueSets;


    // -----------------------------------------------------------------------------------------------------------------
    // Constructor & Co.
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * Creates a new instance of this class.
     */
    public CovidStayFreeUserProfileModuleConfig()
    {
        super();
    }

    /**
     * Forces loading of this class so that its static class definition is registered.
     */
    public static void init() {}

    @Override
    @GwtIncompatible
    public void afterInitCS() throws CodeSystemException
    {
        // Only the base initialization runs here. Both maps are left as they are.
        super.afterInitCS();
    }

    public Map<String, StringValidationInfo> getDataValidationInfos()
    {
        // Returns the stored map itself, not a copy. It is null unless something has set it.
        return dataValidationInfos;
    }

    public void setDataValidationInfos ( Map<String, StringValidationInfo> dataValidationInfos )
    {
        // Keeps the caller's map by reference, so later changes to that map show through this
        // configuration.
        this.dataValidationInfos = dataValidationInfos;
    }

    public Map<String, ValueSet> getInitialValueSets()
    {
        // Like getDataValidationInfos, this returns the stored map itself and is null unless set.
        return initialValueSets;
    }

    public void setInitialValueSets ( Map<String, ValueSet> initialValueSets )
    {
        // Stores the reference as given. Passing null clears the lookup.
        this.initialValueSets = initialValueSets;
    }
}
