/*
 * Holds a policy set as a serializable data object that can nest. Besides an identifier, a
 * description, a policy-combining algorithm and a target, it keeps a list of policies and a list
 * of child policy sets. A tree of sets is built by adding sets to the list from getPolicySetList.
 * The no-argument constructor gives empty strings, an empty target and two empty lists, with a
 * null algorithm. The full constructor stores its arguments as given. toString walks the tree
 * recursively.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement.core.policycreator.policies;

import java.io.Serializable;
import java.util.ArrayList;

public class SPolicySet
  implements Serializable
{
    /**
     * A fixed serialization identifier keeps serialized policy sets readable as long as the
     * class's serial form stays compatible.
     */
    private static final long serialVersionUID = -2297779001835878124L;

    /**
     * Instance Field for PolicySetId
     */
    private String strPolicySetId;
    
    /**
     * Instance Field for PolicyCombiningAlgorithm
     */
    private EnumSCombiningAlgorithm enumPolicyCombiningAlgorithm;
    
    /**
     * Instance Field for Description
     */
    private String strDescription;
    
    /**
     * Instance Field for Target
     */
    private STarget objTarget;
    
    /**
     * Instance Field for Policylist
     */
    private ArrayList<SPolicy> objPolicyList;    
    
    /**
     * Instance Field for Policysetlist
     */
    private ArrayList<SPolicySet> objPolicySetList;    
    

    /**
     * Constructor SPolicySet Empty
     * Description: Constructor for SPolicySet
     */
    public SPolicySet()
    {
        this.strPolicySetId             = "";
        this.enumPolicyCombiningAlgorithm = null;
        this.strDescription             = "";
        this.objTarget                  = new STarget();
        this.objPolicyList                = new ArrayList<SPolicy>();
        this.objPolicySetList             = new ArrayList<SPolicySet>();
    }
    
    /**
     * Constructor SPolicySet Full
     * Description: Constructor for SPolicySet
     * @param strPolicySetId
     * @param enumPolicyCombiningAlgorithm
     * @param strDescription
     * @param objTarget
     * @param objPolicyList
     * @param objPolicySetList
     */
    public SPolicySet(String strPolicySetId, EnumSCombiningAlgorithm enumPolicyCombiningAlgorithm, String strDescription, STarget objTarget, ArrayList<SPolicy> objPolicyList, ArrayList<SPolicySet> objPolicySetList)
    {
        // No copies or null checks are made, so both lists are shared with the caller. Passing
        // null for either list or for the target makes toString throw NullPointerException.
        this.strPolicySetId             = strPolicySetId;
        this.enumPolicyCombiningAlgorithm = enumPolicyCombiningAlgorithm;
        this.strDescription             = strDescription;
        this.objTarget                  = objTarget;
        this.objPolicyList                = objPolicyList;
        this.objPolicySetList             = objPolicySetList;
    }
    
    public String getPolicySetId()
    {
        return this.strPolicySetId;
    }
    
    public void setPolicySetId(String strPolicySetId)
    {
        this.strPolicySetId = strPolicySetId;
    }
    
    public EnumSCombiningAlgorithm getPolicyCombiningAlgorithm()
    {
        return this.enumPolicyCombiningAlgorithm;
    }
    
    public void setPolicyCombiningAlgorithm(EnumSCombiningAlgorithm enumPolicyCombiningAlgorithm)
    {
        this.enumPolicyCombiningAlgorithm = enumPolicyCombiningAlgorithm;
    }
    
    public String getDescription()
    {
        return this.strDescription;
    }
    
    public void setDescription(String strDescription)
    {
        this.strDescription = strDescription;
    }
    
    public STarget getTarget()
    {
        return this.objTarget;
    }
    
    public void setTarget(STarget objTarget)
    {
        this.objTarget = objTarget;
    }

    /**
     * Returns the live list; changes made through it alter this set.
     */
    public ArrayList<SPolicy> getPolicyList()
    {
        return this.objPolicyList;
    }
    
    public void setPolicyList(ArrayList<SPolicy> objPolicyList)
    {
        this.objPolicyList = objPolicyList;
    }
    
    /**
     * Child sets are held by reference. A set that contains itself, directly or through its
     * descendants, would make toString recurse until StackOverflowError.
     */
    public ArrayList<SPolicySet> getPolicySetList()
    {
        return this.objPolicySetList;
    }
    
    public void setPolicySetList(ArrayList<SPolicySet> objPolicySetList)
    {
        this.objPolicySetList = objPolicySetList;
    }
    
    @Override
    public String toString()
    {
        String strPolicyList = "";
        // Each policy's text is followed by a newline; an empty list yields an empty Policies
        // section.
        for(SPolicy objPolicy : this.objPolicyList)
            strPolicyList += objPolicy.toString() + "\n";
        
        String strPolicySetList = "";
        // The recursive call renders each child set in full, including its own policies and
        // children. Two levels of nesting therefore show up as nested "### PolicySet ###" blocks.
        for(SPolicySet objPolicySet : this.objPolicySetList)
            strPolicySetList += objPolicySet.toString() + "\n";
        
        // String.valueOf prints "null" for an unset algorithm, while the target is dereferenced
        // directly and must be set.
        return "### PolicySet ### [" +
              "\n ## PolicySetId: " + this.strPolicySetId +
              "\n ## Description: " + this.strDescription +
              "\n ## PolicyCombiningAlgorithm: " + String.valueOf(this.enumPolicyCombiningAlgorithm) +
              "\n ## Policies: \n" + strPolicyList +
              " ## PolicySets: \n" + strPolicySetList +
              " ## " + this.objTarget.toString() + "]";
    }
}
