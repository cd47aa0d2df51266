/*
 * Extends the document-submit configuration with policy children and registers itself in the class
 * model under two names. After the code system initializes the object, afterInitCS collects every
 * PolicyCfg child into a list. getPolicyForKey does not read that list: it runs a fresh filtered
 * search over the children on each call. Calling init also forces the policy class to register.
 */
package com.lanbelor.ehr.base.plugin.xdssource.config.shared;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterAttribute;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;

import java.util.List;

public class BppcDocumentSubmit extends DocumentSubmit
{
    /** serialVersionUID */
    private static final long serialVersionUID = 3858882075894810490L;
    
    public static void init()
    {
        // PolicyCfg.init has an empty body, but calling it still forces PolicyCfg's class
        // initialization, which runs its static registration.
        PolicyCfg.init();
    }
    
    static
    {
        // Both names map to this same class, so configuration under either name yields a
        // BppcDocumentSubmit.
        COBClassModel.instance().addClassDef("BppcDocumentSubmit", BppcDocumentSubmit.class, "Config");
        COBClassModel.instance().addClassDef("EvdsSubmit", BppcDocumentSubmit.class, "Config");
    }
    
    /** Access to PolicyCfg members */
    protected List<PolicyCfg>  policies  = null;
    
    @Override
    @GwtIncompatible
    public void afterInitCS() throws CodeSystemException
    {
        super.afterInitCS();
        
        // The parent must run first. The list stays null until this line runs, so getPolicies
        // returns null if it is called earlier.
        policies  = new IteratorCOBImpl(this.getChilds(), new COBIteratorFilter[] {new COBIteratorFilterClass(PolicyCfg.class)}).getList();
    }
    
    public List<PolicyCfg> getPolicies()
    {
        return policies;
    }
    
    /**
     * Returns the policyCfg for a given key.
     * @param keyOfPolicy key of the policy
     * @return the first matching policy, or {@code null} if none is found
     */
    public PolicyCfg getPolicyForKey(String keyOfPolicy)
    {
        List<PolicyCfg> foundPolicies = null;
        
        if (keyOfPolicy == null || keyOfPolicy.isEmpty())
        {
            return null;
        }
          
        //search all policies in the child objects of this object
        foundPolicies = new IteratorCOBImpl(this.getChilds(), new COBIteratorFilter[] {new COBIteratorFilterClass(PolicyCfg.class), new COBIteratorFilterAttribute("key", keyOfPolicy, false)}).getList();
        
        if (foundPolicies == null || foundPolicies.size() == 0)
        {
          return null;
        }
        else
        {
          return foundPolicies.get(0);
        }
      }

}
