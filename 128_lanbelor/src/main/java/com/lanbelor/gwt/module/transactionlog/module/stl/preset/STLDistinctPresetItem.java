/*
 * Holds a named preset of STLDistinct entries. The constructor copies a given list into its own
 * list, or leaves that list empty when given null. toString summarises the name and the number of
 * entries.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.preset;

import com.lanbelor.translog.query.obj.STLDistinct;

import java.util.ArrayList;
import java.util.List;

public class STLDistinctPresetItem {

    protected String displayName = "None";
    protected List<STLDistinct> stlDistincts = new ArrayList<STLDistinct>();

    public STLDistinctPresetItem(String displayName, List<STLDistinct> stlDistincts) {
        this.displayName = displayName;
        if (stlDistincts != null) {
            // Copies the elements into this preset's own list, so later adds or removes on the
            // caller's list do not reach this preset.
            this.stlDistincts.addAll(stlDistincts);
        }
    }

    public STLDistinctPresetItem(String displayName) {
        this(displayName, null);
    }

    /**
     * @return the displayName
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * @return the stlDistincts
     */
    public List<STLDistinct> getSTLDistincts() {
        // Returns the internal list itself, so a caller that modifies it changes this preset.
        return stlDistincts;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("STLDistinctPresetItem[DisplayName: '" + displayName + "', STLDistincts: ");
        if (stlDistincts == null) {
            sb.append("NULL");
        } else if (stlDistincts.isEmpty()) {
            sb.append("EMPTY");
        } else {
            sb.append(stlDistincts.size());
        }
        sb.append("]");
        return sb.toString();
    }
}
