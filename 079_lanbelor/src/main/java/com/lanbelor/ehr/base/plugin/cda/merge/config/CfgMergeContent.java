package com.lanbelor.ehr.base.plugin.cda.merge.config;

import com.lanbelor.xml.inspection.data.CNode;

import java.io.Serializable;

/**
 * <p>
 * Description: Class (Merge Configuration) Merge Content For Nodes In 2 Different Nodes
 */

public class CfgMergeContent implements Serializable {
    /**
     * Element 1.0+ for java.io.Serializable.
     */

    private static final long serialVersionUID = -1760464750836913034L;

    /**
     * Source Content name to merge for source and existing section.
     */

    private CNode objMergeContent;

    /**
     * Define delimiter between Source and Existing Content.
     * Delimiter may be tag,character or etc.
     */

    private String strDelimiter;

    /**
     * Empty constructor.
     */

    public CfgMergeContent () {
        // The node stays null until the other constructor or setMergeContent supplies one.
        this.objMergeContent = null;
        // The delimiter defaults to an empty string rather than null. The other constructor and
        // setDelimiter may still store null.
        this.strDelimiter = "";
    }

    /**
     * Constructor.
     *
     * @param objMergeContent merge content node
     * @param strDelimiter    delimiter between Source and Existing Content
     */

    public CfgMergeContent ( CNode objMergeContent, String strDelimiter ) {
        this.objMergeContent = objMergeContent;
        this.strDelimiter = strDelimiter;
    }

    /**
     * Returns merge node
     *
     * @return merge node
     */

    public CNode getMergeContent () {
        return this.objMergeContent;
    }

    /**
     * Sets merge content node
     *
     * @param objMergeContent to use
     */

    public void setMergeContent ( CNode objMergeContent ) {
        this.objMergeContent = objMergeContent;
    }

    /**
     * Gets delimter between Source and Existing Content.
     *
     * @return delimiter
     */

    public String getDelimiter () {
        return strDelimiter;
    }

    /**
     * Sets delimiter between Source and Existing Content.
     *
     * @param strDelimiter to use
     */

    public void setDelimiter ( String strDelimiter ) {
        this.strDelimiter = strDelimiter;
    }

    public String toString () {
        // Both fields are concatenated as they are, so a null node or delimiter prints as "null".
        return "CfgMergeContent [" +
                "MergeContent=" + objMergeContent +
                ", Delimiter=" + strDelimiter + "]";
    }
}
