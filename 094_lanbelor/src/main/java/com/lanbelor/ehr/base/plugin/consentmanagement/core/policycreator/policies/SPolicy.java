/*
 * Holds one policy as a serializable data object: an identifier, a description, a rule-combining
 * algorithm, a target and an ordered list of rules. The no-argument constructor gives empty
 * strings, an empty target and an empty rule list, leaving only the algorithm null. The full
 * constructor stores its arguments as given. toString includes each rule's own text.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement.core.policycreator.policies;

import java.io.Serializable;
import java.util.ArrayList;

public class SPolicy
  implements Serializable
{
    /**
     * A fixed serialization identifier keeps serialized policies readable as long as the class's
     * serial form stays compatible.
     */
    private static final long serialVersionUID = -7181637565847906281L;

    /**
     * Instance Field for PolicyID
     */
    private String strPolicyId;
    
    /**
     * Instance Field for RuleCombiningAlgorithm
     */
    private EnumSCombiningAlgorithm enumRuleCombiningAlgorithm;
    
    /**
     * Instance Field for Description
     */
    private String strDescription;
    
    /**
     * Instance Field for Target
     */
    private STarget objTarget;
    
    /**
     * Instance Field for Rules
     */
    private ArrayList<SRule> objRuleList;

    
    /**
     * Constructor SPolicy Empty
     * Description: Constructor for SPolicy
     */
    public SPolicy()
    {
        this.strPolicyId                = "";
        this.enumRuleCombiningAlgorithm = null;
        this.strDescription             = "";
        this.objTarget                  = new STarget();
        this.objRuleList                = new ArrayList<SRule>();
    }
    
    /**
     * Constructor SPolicy Full
     * Description: Constructor for SPolicy
     * @param strPolicyId
     * @param enumRuleCombiningAlgorithm
     * @param strDescription
     * @param objTarget
     * @param objRuleList
     */
    public SPolicy(String strPolicyId, EnumSCombiningAlgorithm enumRuleCombiningAlgorithm, String strDescription, STarget objTarget, ArrayList<SRule> objRuleList)
    {
        // Arguments are stored without copying or null checks. The rule list is therefore shared
        // with the caller, and a null target or rule list makes toString throw
        // NullPointerException.
        this.strPolicyId                = strPolicyId;
        this.enumRuleCombiningAlgorithm = enumRuleCombiningAlgorithm;
        this.strDescription             = strDescription;
        this.objTarget                  = objTarget;
        this.objRuleList                = objRuleList;
    }
    
    public String getPolicyId()
    {
        return this.strPolicyId;
    }
    
    public void setPolicyId(String strPolicyId)
    {
        this.strPolicyId = strPolicyId;
    }
    
    public EnumSCombiningAlgorithm getRuleCombiningAlgorithm()
    {
        return this.enumRuleCombiningAlgorithm;
    }
    
    public void setRuleCombiningAlgorithm(EnumSCombiningAlgorithm enumRuleCombiningAlgorithm)
    {
        this.enumRuleCombiningAlgorithm = enumRuleCombiningAlgorithm;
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
     * Returns the live list, so adding or removing rules through it changes this policy.
     */
    public ArrayList<SRule> getRuleList()
    {
        return this.objRuleList;
    }
    
    public void setRuleList(ArrayList<SRule> objRuleList)
    {
        this.objRuleList = objRuleList;
    }

    @Override
    public String toString()
    {
        String strRuleList = "";
        // Each rule's text is followed by a newline; with no rules the Rules section is empty.
        for(SRule objRule : this.objRuleList)
            strRuleList += objRule.toString() + "\n";
        
        // String.valueOf prints "null" for an unset algorithm, but the target is dereferenced
        // directly and must not be null.
        return ">>> Policy <<< [" +
              "\n >> PolicyId: " + this.strPolicyId +
              "\n >> Description: " + this.strDescription +
              "\n >> RuleCombiningAlgorithm: " + String.valueOf(this.enumRuleCombiningAlgorithm) +
              "\n >> Rules: \n" + strRuleList +
              " >> " + this.objTarget.toString() + "]";
    }
}
