/*
 * Request that carries one context identifier string, set through the constructor or the setter,
 * and prints it as a single labelled line for logging.
 */
package com.lanbelor.ehr.base.plugin.forwardqueue.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.io.Serializable;

public class ForwardQueueClearingFilterQueryRq extends EhrRequestBase implements Serializable {

    private static final long serialVersionUID = -4774439720137307321L;

    /**
     * Starts as null, which the no-argument constructor leaves in place, so toString then prints
     * "STLContextID: null".
     */
    private String stlContextID = null;

    public ForwardQueueClearingFilterQueryRq() {
    }

    public ForwardQueueClearingFilterQueryRq(String stlContextID) {
        this.stlContextID = stlContextID;
    }

    public String getSTLContextID() {
        return stlContextID;
    }

    public void setSTLContextID(String stlContextID) {
        this.stlContextID = stlContextID;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("STLContextID: ");
        sb.append(stlContextID);
        sb.append("\n");
        return sb.toString();
    }
}
