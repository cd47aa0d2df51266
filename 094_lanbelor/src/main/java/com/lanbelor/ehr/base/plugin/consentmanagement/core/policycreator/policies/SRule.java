/*
 * Holds a single rule as a serializable data object: an identifier, an effect, a description and
 * an optional target. Unlike the policy classes, both the no-argument and the effect-only
 * constructors leave the target null. toString checks for a null target and a null effect and
 * prints "NULL" markers instead of failing.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement.core.policycreator.policies;

import java.io.Serializable;

public class SRule
  implements Serializable
{
    /**
     * A fixed serialization identifier keeps serialized rules readable as long as the class's
     * serial form stays compatible.
     */
    private static final long serialVersionUID = 7259686856637190123L;

    /**
     * Instance Field for RuleID
     */
    private String strRuleId;
    
    /**
     * Instance Field for Effect
     */
    private EnumSEffect enumEffect;
    
    /**
     * Instance Field for Description
     */
    private String strDescription;
    
    /**
     * Instance Field for Target
     */
    private STarget objTarget;

    
    /**
     * Constructor SRule Empty
     * Description: Constructor for SRule
     */
    public SRule()
    {
        // Both identifier and description start as empty strings; the effect and target stay null
        // until set.
        this.strRuleId     = "";
        this.enumEffect    = null;
        this.strDescription = "";
        this.objTarget     = null;            
    }
    
    /**
     * Constructor SRule Full
     * Description: Constructor for SRule
     * @param strRuleId
     * @param enumEffect
     * @param strDescription
     * @param objTarget
     */
    public SRule(String strRuleId, EnumSEffect enumEffect, String strDescription, STarget objTarget)
    {
        // Stores the arguments as given; a null target is allowed because toString guards it.
        this.strRuleId     = strRuleId;
        this.enumEffect    = enumEffect;
        this.strDescription = strDescription;
        this.objTarget     = objTarget;
    }
    
    /**
     * Constructor SRule Effect
     * Description: Constructor for SRule
     * @param enumEffect
     */
    public SRule(EnumSEffect enumEffect)
    {
        // Builds a rule that carries only an effect, with an empty identifier, an empty
        // description and no target.
        this.strRuleId     = "";
        this.enumEffect    = enumEffect;
        this.strDescription = "";
        this.objTarget     = null;            
    }
    
    public String getRuleId()
    {
        return this.strRuleId;
    }
    
    public void setRuleId(String strRuleId)
    {
        this.strRuleId = strRuleId;
    }
    
    public EnumSEffect getEffect()
    {
        return this.enumEffect;
    }
    
    public void setEffect(EnumSEffect enumEffect)
    {
        this.enumEffect = enumEffect;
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
    
    @Override
    public String toString()
    {
        // A null identifier or description prints as "null" through string concatenation. Only the
        // effect and the target get explicit "NULL" handling, for example "Effect=NULL" when no
        // effect was set.
        return "Rule [\n * RuleId="    + this.strRuleId + 
                "\n * Effect="       + (this.enumEffect==null?"NULL":this.enumEffect.toString()) + 
                "\n * Description=" + this.strDescription +
                "\n * " + (this.objTarget==null?"Target=NULL":this.objTarget.toString()) + "]";
    }
}
