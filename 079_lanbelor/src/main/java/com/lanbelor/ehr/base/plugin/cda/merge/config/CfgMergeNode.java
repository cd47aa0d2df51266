package com.lanbelor.ehr.base.plugin.cda.merge.config;

import com.lanbelor.xml.inspection.data.CNode;

import java.io.Serializable;
import java.util.ArrayList;

import org.w3c.dom.Document;

/**
 * <p>
 * Description: Class (Merge Configuration) MergeDelete Node For Nodes In 2 Different Nodes
 */

public class CfgMergeNode implements Serializable {
    /**
     * Element 1.0+ for java.io.Serializable.
     */

    private static final long serialVersionUID = -2369811233874299994L;

    /**
     * CNode description for source node.
     */

    private CNode objSrcNode;

    /**
     * Node attributes for source node.
     */

    private String strAttributes[];

    /**
     * CNode description for compare node list.
     */

    private ArrayList<CfgCompareNode> objCompareNodeList;

    /**
     * CNode description for merge content node list.
     */

    private ArrayList<CfgMergeContent> objMergeContentList;

    /**
     * Merge before save.
     */

    private boolean bolMerge;

    /**
     * Deep compare of content node. Parent attribute is ignored.
     */

    private boolean bolDeepCompare;

    /**
     * Merge content of source node and exists/dest node.
     */

    private boolean bolMergeContent;

    /**
     * CDA document input.
     */

    private Document xmlInput;

    /**
     * Empty constructor.
     */

    public CfgMergeNode () {
        this.objSrcNode = null;
        // Attributes start null here, not as an empty array, so readers must handle both.
        this.strAttributes = null;
        // Both lists are always created, so callers can add compare nodes and merge contents
        // through the getters without a null check. Only the list setters can put null here.
        this.objCompareNodeList = new ArrayList< CfgCompareNode > ();
        this.objMergeContentList = new ArrayList< CfgMergeContent > ();
        this.bolMerge = false;
        this.bolDeepCompare = false;
        this.bolMergeContent = false;
        // No input document until setInput is called.
        this.xmlInput = null;
    }

    /**
     * Constructor.
     *
     * @param objSrcNode          source node
     * @param strAttributes       node attributes to identify the node. Send empty array if no attributes
     * @param bolMerge            merge before Save
     * @param bolDeepCompare      deep compare of content node. Parent attribute is ignored
     * @param bolMergeContent     merge content
     * @param xmlInput            CDA document input
     */

    public CfgMergeNode ( CNode objSrcNode, String strAttributes[], boolean bolMerge, boolean bolDeepCompare, boolean bolMergeContent, Document xmlInput ) {
        this.objSrcNode = objSrcNode;
        // The array is kept by reference; the caller's later changes to it show here.
        this.strAttributes = strAttributes;
        // This constructor also starts with empty lists. Compare nodes and merge contents are
        // filled in afterwards through the getters.
        this.objCompareNodeList = new ArrayList< CfgCompareNode > ();
        this.objMergeContentList = new ArrayList< CfgMergeContent > ();
        // The three flags are independent booleans taken in the order merge, deep compare, merge
        // content. Swapped arguments still compile, so check the order at call sites.
        this.bolMerge = bolMerge;
        this.bolDeepCompare = bolDeepCompare;
        this.bolMergeContent = bolMergeContent;
        // Keeps the caller's Document itself, so DOM edits made through either reference are seen
        // by both.
        this.xmlInput = xmlInput;
    }

    /**
     * Returns source node
     *
     * @return source node
     */

    public CNode getSrcNode () {
        return this.objSrcNode;
    }

    /**
     * Sets source node
     *
     * @param objSrcNode to use
     */

    public void setSrcNode ( CNode objSrcNode ) {
        this.objSrcNode = objSrcNode;
    }

    /**
     * Returns node attributes. Empty array if no attributes
     *
     * @return attributes
     */

    public String[] getAttributes () {
        return strAttributes;
    }

    /**
     * Sets node attributes. Empty array if no attributes
     *
     * @param strAttributes to use
     */

    public void setAttributes ( String[] strAttributes ) {
        this.strAttributes = strAttributes;
    }

    /**
     * Get list of compare node
     *
     * @return list of @compare node
     */

    public ArrayList< CfgCompareNode > getCompareNodeList () {
        // Returns the live list; adding or removing entries changes this node's configuration.
        return this.objCompareNodeList;
    }

    /**
     * Sets list of compare node
     *
     * @param objCompareNodeList to set with
     */

    public void setCompareNodeList ( ArrayList< CfgCompareNode > objCompareNodeList ) {
        // Stores the given list itself; a null argument is then returned by getCompareNodeList.
        this.objCompareNodeList = objCompareNodeList;
    }

    /**
     * Get list of merge content node
     *
     * @return list of @mergeContent node
     */

    public ArrayList< CfgMergeContent > getMergeContentList () {
        // Returns the live list; changes to it change this node's configuration.
        return this.objMergeContentList;
    }

    /**
     * Sets list of merge content node
     *
     * @param objMergeContentList to set with
     */

    public void setMergeContentList ( ArrayList< CfgMergeContent > objMergeContentList ) {
        // Stores the given list itself; a null argument is then returned by getMergeContentList.
        this.objMergeContentList = objMergeContentList;
    }

    /**
     * Determines if merge before save is checked
     *
     * @return merge root node if true, otherwise false
     */

    public boolean isMerge () {
        return this.bolMerge;
    }

    /**
     * Sets merge before save
     *
     * @param bolMerge add if true, otherwise false
     */

    public void setMerge ( boolean bolMerge ) {
        this.bolMerge = bolMerge;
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

    /**
     * Determines if merge content of source node and exists/dest node is checked
     *
     * @return MergeContent of source node and exists/dest node if true, otherwise false
     */

    public boolean isMergeContent () {
        return this.bolMergeContent;
    }

    /**
     * Sets merge content
     *
     * @param bolMergeContent to use
     */

    public void setMergeContent ( boolean bolMergeContent ) {
        // Sets only the boolean flag. The CfgMergeContent entries are set through
        // setMergeContentList.
        this.bolMergeContent = bolMergeContent;
    }

    /**
     * Returns CDA document input
     *
     * @return input XML document
     */

    public Document getInput () {
        return this.xmlInput;
    }

    /**
     * Sets CDA document input
     *
     * @param xmlInput to use
     */

    public void setInput ( Document xmlInput ) {
        this.xmlInput = xmlInput;
    }
}
