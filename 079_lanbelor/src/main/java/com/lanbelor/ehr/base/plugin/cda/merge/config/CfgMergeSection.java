package com.lanbelor.ehr.base.plugin.cda.merge.config;

import com.lanbelor.xml.inspection.data.CNode;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * <p>
 * Description: Class (Merge Configuration) Identify Section For merge In 2 Different Nodes
 */

public class CfgMergeSection implements Serializable {
    /**
     * Element 1.0+ for java.io.Serializable.
     */

    private static final long serialVersionUID = -660052331999459838L;

    /**
     * CNode description for source node.
     */

    private CNode objSrcNode;

    /**
     * CNode for merge node list.
     */

    private ArrayList<CfgMergeNode> objMergeNodeList;

    /**
     * Template name for source node.
     */

    private String strTemplateName;

    /**
     * Just copy section from src to dest when the section doesn't exist in src.
     */

    private boolean bolCopySection;

    /**
     * Empty constructor.
     */

    public CfgMergeSection () {
        this.objSrcNode = null;
        // The default list is empty and the template name is "", so a default-built section never
        // returns null from these getters.
        this.objMergeNodeList = new ArrayList< CfgMergeNode > ();
        this.strTemplateName = "";
        this.bolCopySection = false;
    }

    /**
     * Constructor.
     *
     * @param objSrcNode        source node
     * @param objMergeNodeList  merge node list
     * @param strTemplateName   template name
     * @param bolCopySection    just copy section from src to dest when the section doesn't exist in src
     */

    public CfgMergeSection ( CNode objSrcNode, ArrayList< CfgMergeNode > objMergeNodeList, String strTemplateName, boolean bolCopySection ) {
        this.objSrcNode = objSrcNode;
        // Unlike CfgMergeNode, this constructor keeps the caller's list instead of creating one. A
        // null argument makes getMergeNodeList return null, and later changes to the caller's list
        // show here.
        this.objMergeNodeList = objMergeNodeList;
        this.strTemplateName = strTemplateName;
        this.bolCopySection = bolCopySection;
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
     * Get list of merge node
     *
     * @return list of @merge node
     */

    public ArrayList< CfgMergeNode > getMergeNodeList () {
        // Returns the live list; adding merge nodes to it changes this section's configuration.
        return this.objMergeNodeList;
    }

    /**
     * Sets list of merge node
     *
     * @param objMergeNodeList to set with
     */

    public void setMergeNodeList ( ArrayList< CfgMergeNode > objMergeNodeList ) {
        // Stores the given list itself; null is accepted.
        this.objMergeNodeList = objMergeNodeList;
    }

    /**
     * Return template name for section
     *
     * @return template name
     */

    public String getTemplateName () {
        return strTemplateName;
    }

    /**
     * Sets template name for section
     *
     * @param strTemplateName to set with
     */

    public void setTemplateName ( String strTemplateName ) {
        // null is accepted here, even though the default constructor uses "".
        this.strTemplateName = strTemplateName;
    }

    /**
     * Determines if Just copy section from src to dest when the section doesn't exist in src
     *
     * @return copy section if true, otherwise false
     */

    public boolean isCopySection () {
        return this.bolCopySection;
    }

    /**
     * Sets copy section
     *
     * @param bolCopySection add if true, otherwise false
     */

    public void setCopySection ( boolean bolCopySection ) {
        this.bolCopySection = bolCopySection;
    }
}
