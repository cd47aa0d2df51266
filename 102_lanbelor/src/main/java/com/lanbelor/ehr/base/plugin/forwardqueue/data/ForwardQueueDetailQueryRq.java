/*
 * Request naming one queue entry by its primary key string, passed in the constructor or the
 * setter, with a one-line toString.
 */
package com.lanbelor.ehr.base.plugin.forwardqueue.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.io.Serializable;

public class ForwardQueueDetailQueryRq extends EhrRequestBase implements Serializable {

    private static final long serialVersionUID = 7727407915690868885L;

    private String pk = null;

    public ForwardQueueDetailQueryRq() {
    }

    public ForwardQueueDetailQueryRq(String pk) {
        this.pk = pk;
    }

    public String getPK() {
        return pk;
    }

    public void setPK(String pk) {
        this.pk = pk;
    }

    @Override
    public String toString() {
        return "ForwardQueueDetailQueryRq - PK: " + pk;
    }

}
