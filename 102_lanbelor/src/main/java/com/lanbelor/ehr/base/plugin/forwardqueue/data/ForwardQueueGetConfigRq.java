/*
 * Request carrying three view settings: a reload URL, the number of entries per filter-view page,
 * and whether the detail view allows uploading data. Its defaults are "", 10 and false, the same
 * as ForwardQueueGetConfigRsp.
 */
package com.lanbelor.ehr.base.plugin.forwardqueue.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.io.Serializable;

public class ForwardQueueGetConfigRq extends EhrRequestBase implements Serializable {

    private static final long serialVersionUID = -5380069021275773735L;

    /**
     * Starts as an empty string, so it is non-null until a setter stores null.
     */
    private String reloadUrl = new String();
    /**
     * Defaults to 10, matching the default page size used by ForwardQueueFilterQueryRsp.
     */
    private int filterViewPageSize = 10;
    private boolean detailViewEnableUploadData = false;

    public String getReloadUrl() {
        return reloadUrl;
    }

    public void setReloadUrl(String reloadUrl) {
        this.reloadUrl = reloadUrl;
    }

    public int getFilterViewPageSize() {
        return filterViewPageSize;
    }

    public void setFilterViewPageSize(int filterViewPageSize) {
        this.filterViewPageSize = filterViewPageSize;
    }

    public boolean isDetailViewEnableUploadData() {
        return detailViewEnableUploadData;
    }

    public void setDetailViewEnableUploadData(boolean detailViewEnableUploadData) {
        this.detailViewEnableUploadData = detailViewEnableUploadData;
    }

    /**
     * With the defaults this gives "-----ForwardQueueGetConfigRq-----\nReloadUrl:
     * \nFilterViewPageSize: 10\nDetailViewEnableUploadData: false", with no trailing newline.
     */
    @Override
    public String toString() {
        return "-----ForwardQueueGetConfigRq-----\nReloadUrl: " + reloadUrl + "\nFilterViewPageSize: " + filterViewPageSize + "\nDetailViewEnableUploadData: " + detailViewEnableUploadData;
    }
}
