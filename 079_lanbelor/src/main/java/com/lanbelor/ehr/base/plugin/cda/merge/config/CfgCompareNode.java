package com.lanbelor.ehr.base.plugin.cda.merge.config;

import com.lanbelor.xml.inspection.data.CNode;

import java.io.Serializable;

/**
 * <p>
 * Description: Class (Merge Configuration) Compare Node For Nodes In 2 Different Nodes
 */

public class CfgCompareNode implements Serializable {
    /**
     * Element 1.0+ for java.io.Serializable.
     */

    private static final long serialVersionUID = 4411303510184721300L;

    /**
     * Malib node for compare for node.
     */

    private CNode objCompareNode;

    /**
     * Node attributes for compare for node.
     */

    private String strAttributes[];

    /**
     * Deep compare of content node. Parent attribute is ignored.
     */

    private boolean bolDeepCompare;

    /**
     * Empty constructor.
     */

    public CfgCompareNode () {
        // This constructor leaves the attributes null, so readers of getAttributes must handle
        // null as well as an empty array.
        this.objCompareNode = null;
        this.strAttributes = null;
        this.bolDeepCompare = false;
    }

    /**
     * Constructor.
     *
     * @param objCompareNode        compare node
     * @param strAttributes         node attributes, Should be empty array if no attributes
     * @param bolDeepCompare        deep compare of content node. Parent attribute is ignored
     */

    public CfgCompareNode ( CNode objCompareNode, String strAttributes[], boolean bolDeepCompare ) {
        // The attributes array is stored by reference, not copied. Later writes by the caller into
        // it show through getAttributes.
        this.objCompareNode = objCompareNode;
        this.strAttributes = strAttributes;
        this.bolDeepCompare = bolDeepCompare;
    }

    /**
     * Returns compare node
     *
     * @return compare node
     */

    public CNode getCompareNode () {
        return this.objCompareNode;
    }

    /**
     * Sets compare node
     *
     * @param objCompareNode to use
     */

    public void setCompareNode ( CNode objCompareNode ) {
        this.objCompareNode = objCompareNode;
    }

    /**
     * Returns node attributes. Empty array if no attributes
     *
     * @return attributes
     */

    public String[] getAttributes () {
        // Returns the internal array; writing into it changes this configuration entry.
        return strAttributes;
    }

    /**
     * Sets node attributes. Empty array if no attributes
     *
     * @param strAttributes to use
     */

    public void setAttributes ( String[] strAttributes ) {
        // Stores the given array itself; null is accepted and returned as is.
        this.strAttributes = strAttributes;
    }

    /**
     * Determines if deep compare of content node checked
     *
     * @return DeepCompare node if true, otherwise false
     */

    public boolean isDeepCompare () {
        return this.bolDeepCompare;
    }

    /**
     * Sets deep compare of content node
     *
     * @param bolDeepCompare to use
     */

    public void setDeepCompare ( boolean bolDeepCompare ) {
        this.bolDeepCompare = bolDeepCompare;
    }
}
